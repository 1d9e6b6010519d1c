/*
 * Drives the personal side's home screen end to end. Each test sets the phone's position, its
 * looked-up address and the weather file, logs in through the personal fields, then follows clicks
 * into the screens the home page starts and checks what they show. data() is the fixture the stub
 * server answers from: one personal user, six news items, two pictures mapped to app image files,
 * and four places near the phone. Waits poll for work done off the main thread, while timed
 * behaviour is driven by advancing the main looper's clock.
 */
package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldetia.personal.homepage.CloudCarRecordActivity;
import com.galravio.main.BaseActivity;
import com.galravio.main.LoginActivity;
import com.galravio.personal.homepage.AccidentActivity;
import com.galravio.personal.homepage.AroundServiceActivity;
import com.galravio.personal.homepage.CarKnowledgeActivity;
import com.galravio.personal.homepage.EmergencyActivity;
import com.galravio.personal.homepage.IllegalQueryActivity;
import com.galravio.personal.homepage.InsureActvity;
import com.galravio.personal.homepage.ParkingTimeActivity;
import com.galravio.personal.main.MainActivity;
import com.galravio.vm_new.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = Places.class)
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

	/** A news item, its picture (if any) served by the stub server, as the news server serves it. */
	private static JSONObject news(String title, String picture) throws Exception {
		// An item without a picture gets an empty image list rather than no key; the picture URL
		// uses the stub server's current port, which can differ between runs.
		JSONArray images = picture == null ? new JSONArray()
				: new JSONArray().put(new JSONObject().put("url", "http://127.0.0.1:" + server.getPort() + "/pictures/" + picture));
		return new JSONObject().put("title", title).put("link", "http://news.example/" + title).put("imageurls", images);
	}

	private static JSONObject place(String type, String name, double lat) throws Exception {
		// Every place shares the phone's longitude of 121.3, so only the latitude sets its
		// distance: 0.001° of latitude is about 111 m.
		return new JSONObject().put("type", type).put("name", name).put("address", name + "路1号").put("lat", lat).put("lon", 121.3);
	}

	static JSONObject data() throws Exception {
		// The user's illegal and records lists feed the first rows of the query and record
		// screens; psw must match what openHome types.
		JSONObject me = new JSONObject().put("psw", "pp").put("Token", "t1").put("VehID", 9).put("Cph", "沪C777")
				.put("illegal", new JSONArray().put(new JSONObject().put("time", "2026-12-01 08:00").put("place", "延安路")
						.put("action", "闯红灯").put("fine", "200").put("points", "6")))
				.put("records", new JSONArray().put(new JSONObject().put("time", "2026-12-10").put("content", "保养：更换机油")));
		// The six news items include one without a picture. With the phone at latitude 31.1, the
		// three stations lie about 3.3 km, 111 m and 11 km away, and the car wash is of another
		// type.
		return new JSONObject().put("personalUsers", new JSONObject().put("me", me))
				.put("news", new JSONArray().put(news("新车上市", "car.png")).put(news("无图新闻", null)).put(news("油价调整", "oil.png"))
						.put(news("限行提醒", "car.png")).put(news("路况播报", "oil.png")).put(news("车展开幕", "car.png")))
				.put("pictures", new JSONObject().put("car.png", "src/main/res/mipmap/icon_sunny.png").put("oil.png", "src/main/res/mipmap/icon_rain.png"))
				.put("places", new JSONArray().put(place("加油站", "远的加油站", 31.13)).put(place("加油站", "近的加油站", 31.101))
						.put(place("加油站", "太远的加油站", 31.2)).put(place("洗车服务", "洗车店", 31.1)));
	}

	/** The phone's position and city, and the weather server's forecast for cities. */
	private static void device(JSONObject forecast) throws Exception {
		phoneAt(31.1, 121.3);
		Places.set("人民大道200号", "上海市");
		// The forecast reaches the app through a temporary file named by a system property, so
		// each test sets its own before the home screen starts; an empty object gives no city a
		// forecast.
		File weather = File.createTempFile("weather", ".json");
		weather.deleteOnExit();
		Files.write(weather.toPath(), forecast.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("amap.weather.file", weather.getPath());
	}

	private static JSONObject forecast(String dayWeather, String nightWeather) throws Exception {
		return new JSONObject().put("上海市", new JSONArray().put(new JSONObject().put("dayWeather", dayWeather)
				.put("nightWeather", nightWeather).put("dayTemp", "8").put("nightTemp", "15")));
	}

	/** The personal login, then the main screen it opens with its home page. */
	static MainActivity openHome() throws Exception {
		// The fixture is written before the login screen starts, so the login and the home
		// screen's first requests both read it.
		writeData(data());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_person_account_et)).setText("me");
		((EditText) login.findViewById(R.id.login_person_password_et)).setText("pp");
		click(login.findViewById(R.id.login_person_login_tv));
		waitFor(login::isFinishing);
		// The main screen is built from the intent the login started, as the system would start
		// it.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/**
	 * Reads the text of one row of the list view the list screens share; in these screens each row
	 * view is a TextView.
	 */
	private static String row(Activity screen, int position) {
		return ((TextView) row((ListView) screen.findViewById(R.id.activity_list_listview), position)).getText().toString();
	}

	@Test
	public void vehicleLifeScreensShowTheirRecordsTimerAndDates() throws Exception {
		device(new JSONObject());
		MainActivity home = openHome();
		click(home.findViewById(R.id.homepage_query_iv_cloud));
		IllegalQueryActivity illegal = Robolectric.buildActivity(IllegalQueryActivity.class, started(home, IllegalQueryActivity.class)).setup().get();
		// The adapter is set only once the records arrive, so its presence marks the load as done.
		waitFor(() -> ((ListView) illegal.findViewById(R.id.activity_list_listview)).getAdapter() != null);
		// Time, place, action, fine and points of the fixture's single illegal record, laid out
		// over two lines.
		assertEquals("2026-12-01 08:00  延安路\n闯红灯  罚款200元  扣6分", row(illegal, 0));

		click(home.findViewById(R.id.homepage_record_iv_cloud));
		CloudCarRecordActivity record = Robolectric.buildActivity(CloudCarRecordActivity.class, started(home, CloudCarRecordActivity.class)).setup().get();
		waitFor(() -> ((ListView) record.findViewById(R.id.activity_list_listview)).getAdapter() != null);
		assertEquals("2026-12-10\n保养：更换机油", row(record, 0));

		click(home.findViewById(R.id.homepage_meter_iv_cloud));
		ParkingTimeActivity parking = Robolectric.buildActivity(ParkingTimeActivity.class, started(home, ParkingTimeActivity.class)).setup().get();
		click(parking.findViewById(R.id.activity_parking_switch_btn));
		// The sleep lets over a second of wall-clock time pass, and advancing the looper by a
		// second runs the pending tick; the display is then expected to read one second.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("已停车 00:00:01", ((TextView) parking.findViewById(R.id.activity_parking_time_tv)).getText().toString());
		// A second click stops the timer and the text returns to its idle label.
		click(parking.findViewById(R.id.activity_parking_switch_btn));
		assertEquals("未开始计时", ((TextView) parking.findViewById(R.id.activity_parking_time_tv)).getText().toString());

		click(home.findViewById(R.id.homepage_insure_iv_cloud));
		InsureActvity insure = Robolectric.buildActivity(InsureActvity.class, started(home, InsureActvity.class)).setup().get();
		click(insure.findViewById(R.id.activity_insure_insurance_tv));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Ten days ahead is picked so the countdown suffix reads 10 days; Calendar months are
		// zero-based, as updateDate also takes them.
		java.util.Calendar inTen = java.util.Calendar.getInstance();
		inTen.add(java.util.Calendar.DATE, 10);
		picker.updateDate(inTen.get(java.util.Calendar.YEAR), inTen.get(java.util.Calendar.MONTH), inTen.get(java.util.Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((TextView) insure.findViewById(R.id.activity_insure_insurance_tv)).getText().toString().endsWith("（还有10天）"));
	}

	@Test
	public void nearbyServicesOpenByTypeAndListNearestFirst() throws Exception {
		device(new JSONObject());
		MainActivity home = openHome();
		View more = home.findViewById(R.id.homepage_fragment_poi_service_second_ll_cloud);
		// The second row of service buttons starts hidden, and the more button toggles it.
		assertEquals(View.GONE, more.getVisibility());
		click(home.findViewById(R.id.homepage_fragment_poi_service_more_ll_cloud));
		assertEquals(View.VISIBLE, more.getVisibility());
		// The two arrays are matched by index: each button's intent must carry its type in the
		// type extra, e.g. the second button must give 加油站.
		int[] ids = { R.id.homepage_4sshop_ll_cloud, R.id.homepage_gasstation_ll_cloud, R.id.homepage_carwash_ll_cloud,
				R.id.homepage_repair_ll_cloud, R.id.homepage_drive_ll_cloud, R.id.homepage_autoparts_ll_cloud, R.id.homepage_parking_ll_cloud };
		String[] types = { "4S店服务", "加油站", "洗车服务", "维修服务", "代驾服务", "汽配服务", "停车场" };
		for (int i = 0; i < ids.length; i++) {
			click(home.findViewById(ids[i]));
			assertEquals(types[i], started(home, AroundServiceActivity.class).getStringExtra("type"));
		}
		click(home.findViewById(R.id.homepage_fragment_poi_service_more_ll_cloud));
		assertEquals(View.GONE, more.getVisibility());

		click(home.findViewById(R.id.homepage_gasstation_ll_cloud));
		AroundServiceActivity around = Robolectric.buildActivity(AroundServiceActivity.class, started(home, AroundServiceActivity.class)).setup().get();
		waitFor(() -> ((ListView) around.findViewById(R.id.activity_list_listview)).getAdapter() != null);
		// Two stations are expected, the ones about 111 m and 3.3 km away; the one about 11 km off
		// and the car wash are left out.
		assertEquals("附近加油站2家", ((TextView) around.findViewById(R.id.activity_list_prompt)).getText().toString());
		// Rows run nearest first, each with name, address and distance in metres: 0.001° north of
		// the phone gives 111 m.
		assertTrue(row(around, 0).startsWith("近的加油站\n近的加油站路1号  111米"));
		assertTrue(row(around, 1).startsWith("远的加油站"));
	}

	@Test
	public void encyclopediaPagesShowTheirContent() throws Exception {
		device(new JSONObject());
		MainActivity home = openHome();
		click(home.findViewById(R.id.activity_homepage_linear_guide_cloud));
		// The guide and fuel buttons start the same activity, so each page is built from its own
		// started intent.
		CarKnowledgeActivity guide = Robolectric.buildActivity(CarKnowledgeActivity.class, started(home, CarKnowledgeActivity.class)).setup().get();
		assertEquals("保养指南", ((TextView) guide.findViewById(R.id.activity_base_title1_tv)).getText().toString());
		assertTrue(row(guide, 0).startsWith("机油和机油滤清器"));
		click(home.findViewById(R.id.activity_homepage_linear_fuel_cloud));
		CarKnowledgeActivity fuel = Robolectric.buildActivity(CarKnowledgeActivity.class, started(home, CarKnowledgeActivity.class)).setup().get();
		assertTrue(row(fuel, 0).startsWith("平稳起步"));
		click(home.findViewById(R.id.activity_homepage_linear_accident_cloud));
		AccidentActivity accident = Robolectric.buildActivity(AccidentActivity.class, started(home, AccidentActivity.class)).setup().get();
		assertTrue(row(accident, 0).startsWith("立即停车"));
		click(home.findViewById(R.id.activity_homepage_linear_emergency_cloud));
		EmergencyActivity emergency = Robolectric.buildActivity(EmergencyActivity.class, started(home, EmergencyActivity.class)).setup().get();
		assertEquals("交通事故报警：122", row(emergency, 0));
	}

	@Test
	public void weatherOfThePhonesCityShowsAndIsKeptForTheNextStart() throws Exception {
		// A day forecast of 雷阵雨 is expected to give the storm-rain icon and the not-fit-to-travel
		// advice.
		device(forecast("雷阵雨", "多云"));
		MainActivity home = openHome();
		TextView temperature = home.findViewById(R.id.homepage_temperature_tv_cloud);
		// The weather arrives asynchronously, and the temperature text stays empty until it does.
		waitFor(() -> temperature.getText().length() > 0);
		// Day then night temperature from the forecast, 8 and 15.
		assertEquals("8° /15°", temperature.getText().toString());
		assertEquals("不适宜出行", ((TextView) home.findViewById(R.id.homepage_is_fit_drive_tv_cloud)).getText().toString());
		assertEquals(R.mipmap.icon_storm_rain, shadowOf(((ImageView) home.findViewById(R.id.homepage_weather_icon_iv_cloud)).getBackground()).getCreatedFromResId());

		// With an empty forecast, the next start still shows the kept values at once, and the
		// failed lookup then ends in a no-data toast.
		device(new JSONObject());
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("8° /15°", ((TextView) again.findViewById(R.id.homepage_temperature_tv_cloud)).getText().toString());
		waitFor(() -> "未查询到天气数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newsCarouselShowsUpToFourPagesWithDotsAndSlides() throws Exception {
		device(new JSONObject());
		MainActivity home = openHome();
		ViewPager pager = home.findViewById(R.id.homepage_news_fragment_vp_cloud);
		// Five pages are expected for the six fixture items; at first only the first dot is
		// enabled.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
		assertTrue(home.findViewById(R.id.homepage_news_fragment_news_dot_01_iv_cloud).isEnabled());
		assertTrue(!home.findViewById(R.id.homepage_news_fragment_news_dot_02_iv_cloud).isEnabled());
		// Three seconds of looper time move the carousel one slide, and the enabled dot moves with
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		assertTrue(home.findViewById(R.id.homepage_news_fragment_news_dot_02_iv_cloud).isEnabled());
		// the refresh 25 minutes later keeps one slide a turn
		Object shownNews = pager.getAdapter();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
		waitFor(() -> pager.getAdapter() != shownNews);
		// After the refresh, two three-second steps check that the carousel moves by exactly one
		// page each time, wrapping from the fifth page back to the first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		int at = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals((at + 1) % 5, pager.getCurrentItem());

		// Only one news item now, for the next start to fetch.
		writeData(data().put("news", new JSONArray().put(news("新车到店", "car.png"))));
		BaseActivity.mIvProgress = null; // as in a fresh process, before any header has been set up
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager cached = again.get().findViewById(R.id.homepage_news_fragment_vp_cloud);
		// The new screen first shows the five pages kept from the last load, then the single
		// fetched item as two pages, with the old headline gone.
		assertEquals(5, cached.getAdapter().getCount());
		waitFor(() -> cached.getAdapter().getCount() == 2 && shows(cached, "新车到店"));
		assertTrue(!shows(cached, "新车上市"));

		// Once destroyed, the screen must clear its static instance, and the slide timer must
		// stop: three more seconds leave the page unchanged.
		again.pause().stop().destroy();
		assertTrue(again.get().isDestroyed());
		assertNull(MainActivity.instance);
		int left = cached.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(left, cached.getCurrentItem());
	}

	/** Whether one of the pager's pages shows the text. */
	private static boolean shows(ViewGroup pager, String text) {
		// Searches the pager's child views depth-first; views that are neither groups nor text
		// views are skipped.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// && binds tighter than ||, so each instanceof check guards its own cast.
			if (page instanceof ViewGroup && shows((ViewGroup) page, text)
					|| page instanceof TextView && text.equals(((TextView) page).getText().toString())) {
				return true;
			}
		}
		return false;
	}
}
