/*
 * Drives each screen reached from the cloud monitor through Robolectric: the trip list by date
 * range and its replay, vehicle detail, street view and navigation, A5 wake-up settings, the
 * low-battery list and alarm records. Every test starts from monitorWithShanghai, so the 上海车队
 * vehicles from data() are on the map. Each screen is then built from the Intent the monitor, or a
 * previous screen, started, so it receives exactly the extras that were sent. Some tests rewrite
 * the stub answers with writeData and build a second instance from the same Intent to check how
 * the screen handles the new answer.
 */
package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.galravio.cloud.main.CloudARActivity;
import com.galravio.cloud.main.CloudDetailInfoActivity;
import com.galravio.cloud.main.CloudMonitorActivity;
import com.galravio.cloud.main.CloudPathActivity;
import com.galravio.cloud.main.CloudPlayActivity;
import com.galravio.cloud.main.monitor.CloudA5SettingActivity;
import com.galravio.cloud.main.monitor.CloudLowpowerActivity;
import com.galravio.company.monitor.StreetActivity;
import com.galravio.personal.navi.NaviOverviewActivity;
import com.galravio.vm_new.R;
import com.galravio.widget.PickerView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CloudScreensTest extends CloudTestBase {

	/** Opens a screen from the marker's info window, as the monitor does. */
	private static Intent fromInfoWindow(CloudMonitorActivity monitor, int button, Class<?> screen) throws Exception {
		click(marker(monitor).getInfoWindowView().findViewById(button));
		return started(monitor, screen);
	}

	/**
	 * Tests index straight into this list, so they depend on the order getMapScreenMarkers gives.
	 * In navigation the phone comes first and the vehicle second; in replay and street view the
	 * only marker is index 0.
	 */
	private static List<Marker> markers(android.app.Activity activity, int mapId) {
		return ((MapView) activity.findViewById(mapId)).getMap().getMapScreenMarkers();
	}

	/**
	 * Uses the same pattern and default locale as data() for its track times. Because of that, an
	 * offset of -86400000 (one day) names the day of the three "yesterday" track points, and 0
	 * names today.
	 */
	private static String day(long offset) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis() + offset));
	}

	@Test
	public void pathListsTodayYesterdayAndCustomRangesThenDeletesAndPlays() throws Exception {
		// listNotes is reached through the class, so rows left by an earlier test in the same run
		// would otherwise add to the adapter counts checked below.
		CloudPathActivity.listNotes = null;
		CloudMonitorActivity monitor = monitorWithShanghai();
		CloudPathActivity path = Robolectric.buildActivity(CloudPathActivity.class,
				fromInfoWindow(monitor, R.id.layout_marker_textview_path, CloudPathActivity.class)).setup().get();
		ListView list = path.findViewById(R.id.activity_path_listview_notes);
		click(path.findViewById(R.id.activity_path_imageview_date));
		View dates = latestPopup().getContentView();
		click(dates.findViewById(R.id.layout_selectdate_yestoday));
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Only yesterday's three points fall in the range, so mileage is 1350 - 1200 = 150.
		assertEquals(day(-86400000L) + " 00:00 - " + day(-86400000L) + " 23:59\n里程：150", ((TextView) ((LinearLayout) row(list, 0)).getChildAt(0)).getText().toString());
		click(dates.findViewById(R.id.layout_selectdate_today));
		// Each query adds a row at the top rather than replacing the list: after yesterday (1
		// row), today makes 2, and row 0 is today's range.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(((TextView) ((LinearLayout) row(list, 0)).getChildAt(0)).getText().toString().startsWith(day(0) + " 00:00 - " + day(0)));

		click(dates.findViewById(R.id.layout_selectdate_custom));
		View range = latestPopup().getContentView();
		click(range.findViewById(R.id.window_date_textview_startdate));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// A start date far before the end still fills the field, but it raises the toast saying
		// the span cannot exceed 3 days.
		picker.updateDate(2026, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2026-01-01", ((TextView) range.findViewById(R.id.window_date_textview_startdate)).getText().toString());
		assertEquals("时间跨度不能超过3天", ShadowToast.getTextOfLatestToast());
		((TextView) range.findViewById(R.id.window_date_textview_startdate)).setText(day(0));
		// With the start set to today, the start is not before the end, so confirming shows the
		// "start must be earlier than end" toast and adds no row.
		click(range.findViewById(R.id.window_date_textview_sure));
		assertEquals("开始时间不能大于或等于结束时间", ShadowToast.getTextOfLatestToast());
		((TextView) range.findViewById(R.id.window_date_textview_startdate)).setText(day(-2 * 86400000L));
		// Two days back is within the 3-day limit, so the query goes through and a third row
		// appears.
		click(range.findViewById(R.id.window_date_textview_sure));
		waitFor(() -> list.getAdapter().getCount() == 3);

		// Child 1 of a row deletes it. The rows were custom, today, yesterday; after deleting row
		// 0 they are today, yesterday.
		click(((LinearLayout) row(list, 0)).getChildAt(1));
		assertEquals(2, list.getAdapter().getCount());
		// Child 2 of row 1, which is now yesterday's trip, starts the replay.
		click(((LinearLayout) row(list, 1)).getChildAt(2));
		CloudPlayActivity play = Robolectric.buildActivity(CloudPlayActivity.class, started(path, CloudPlayActivity.class)).setup().get();
		Marker car = markers(play, R.id.activity_map_mapview).get(0);
		// The car starts on the first of yesterday's points (31.20).
		assertEquals(31.20, car.getPosition().latitude, 1e-9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// After 500 ms of looper time it has stepped to the second point (31.21).
		assertEquals(31.21, car.getPosition().latitude, 1e-9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// After 1500 ms more, the replay has passed the last point and the status text ends with
		// the "replay finished" message.
		assertTrue(((TextView) play.findViewById(R.id.activity_map_text)).getText().toString().endsWith("回放结束"));
	}

	/**
	 * The first instance reads v1's entry in details. The second instance runs after the stub data
	 * is wiped, and the test checks that the loading indicator still goes away.
	 */
	@Test
	public void detailFillsTheFieldsAndDashesWhatIsEmpty() throws Exception {
		CloudMonitorActivity monitor = monitorWithShanghai();
		Intent opened = fromInfoWindow(monitor, R.id.layout_marker_textview_detail, CloudDetailInfoActivity.class);
		CloudDetailInfoActivity detail = Robolectric.buildActivity(CloudDetailInfoActivity.class, opened).setup().get();
		waitFor(() -> ((TextView) detail.findViewById(R.id.detail_vehicle_name)).getText().length() > 0);
		assertEquals("沪A001", ((TextView) detail.findViewById(R.id.detail_plate)).getText().toString());
		assertEquals("1350", ((TextView) detail.findViewById(R.id.detail_location_mileage)).getText().toString());
		// In v1's details only u is empty, and this field shows the "- -" placeholder instead of
		// blank text.
		assertEquals("- -", ((TextView) detail.findViewById(R.id.detail_state_location_ele)).getText().toString());
		assertEquals("超速", ((TextView) detail.findViewById(R.id.detail_alarm_info)).getText().toString());

		writeData(new JSONObject());
		CloudDetailInfoActivity failed = Robolectric.buildActivity(CloudDetailInfoActivity.class, opened).setup().get();
		// The request fails because of the empty data, yet the loading image must still be hidden.
		waitFor(() -> failed.findViewById(R.id.activity_detail_img_loading).getVisibility() == View.GONE);
	}

	@Test
	public void streetAndNavigationShowThePlacesOnTheMap() throws Exception {
		// Sets the phone's location, which navigation shows as its first marker at 31.1.
		phoneAt(31.1, 121.3);
		CloudMonitorActivity monitor = monitorWithShanghai();
		click(monitor.findViewById(R.id.activity_monitor_img_street));
		StreetActivity street = Robolectric.buildActivity(StreetActivity.class, started(monitor, StreetActivity.class)).setup().get();
		Marker place = markers(street, R.id.activity_map_mapview).get(0);
		assertEquals("沪A001", place.getTitle());
		// Street view takes its marker from the selected vehicle, 沪A001, at the default 31.23 set
		// by vehicle().
		assertEquals(31.23, place.getPosition().latitude, 1e-9);

		NaviOverviewActivity navi = Robolectric.buildActivity(NaviOverviewActivity.class,
				fromInfoWindow(monitor, R.id.layout_marker_textview_lead, NaviOverviewActivity.class)).setup().get();
		List<Marker> shown = markers(navi, R.id.activity_map_mapview);
		assertEquals(31.1, shown.get(0).getPosition().latitude, 1e-9);
		// The second marker is the vehicle, and the status text uses v1's g value, 行驶 (moving).
		assertEquals(31.23, shown.get(1).getPosition().latitude, 1e-9);
		assertEquals("车辆状态：行驶", ((TextView) navi.findViewById(R.id.activity_map_text)).getText().toString());
		// The right arrow on the monitor, which is still alive, selects 沪A002 (31.3, p 0). The
		// navigation screen's existing marker and text follow that selection without being
		// rebuilt.
		click(monitor.findViewById(R.id.activity_monitor_imageview_right));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(31.3, shown.get(1).getPosition().latitude, 1e-9);
		// The status changes to 离线 (offline) for 沪A002.
		assertEquals("车辆状态：离线", ((TextView) navi.findViewById(R.id.activity_map_text)).getText().toString());
	}

	@Test
	public void a5SettingsQueryChecksPickAndSendWhatTheNextQueryReturns() throws Exception {
		CloudMonitorActivity monitor = monitorWithShanghai();
		// Selects 沪A002, the A5 vehicle; the A5 return entry in the control popup is then used for
		// it.
		click(monitor.findViewById(R.id.activity_monitor_imageview_right));
		click(monitor.findViewById(R.id.activity_monitor_linear_control));
		click(latestPopup().getContentView().findViewById(R.id.control_tva5return));
		Intent opened = started(monitor, CloudA5SettingActivity.class);
		CloudA5SettingActivity a5 = Robolectric.buildActivity(CloudA5SettingActivity.class, opened).setup().get();
		CheckBox timer = a5.findViewById(R.id.activity_monitor_setting_timer_cb);
		// The settings load asynchronously from v2's a5 entry; once the timer box is checked, the
		// other fields below are filled too.
		waitFor(timer::isChecked);
		assertEquals("60", ((EditText) a5.findViewById(R.id.activity_monitor_setting_timer_et)).getText().toString());
		assertEquals("12:00", ((TextView) a5.findViewById(R.id.activity_monitor_setting_second_click_tv)).getText().toString());
		assertTrue(((CheckBox) a5.findViewById(R.id.activity_monitor_setting_wednesday_cb)).isChecked());
		assertEquals("07:00", ((TextView) a5.findViewById(R.id.activity_monitor_setting_week_time_click_tv)).getText().toString());

		View send = a5.findViewById(R.id.activity_monitor_setting_send_A5_setting_btn);
		((CheckBox) a5.findViewById(R.id.activity_monitor_setting_clock_first_cb)).setChecked(false);
		((CheckBox) a5.findViewById(R.id.activity_monitor_setting_clock_second_cb)).setChecked(false);
		// The send checks run in a fixed order, and each check stops at its own toast. With both
		// alarm clocks unchecked, the first check fails: "please set an alarm".
		click(send);
		assertEquals("请设置闹钟", ShadowToast.getTextOfLatestToast());
		((RadioButton) a5.findViewById(R.id.activity_monitor_setting_clock_close_rb)).setChecked(true);
		((EditText) a5.findViewById(R.id.activity_monitor_setting_timer_et)).setText("0");
		// Choosing the close option passes the alarm check. The timer of 0 then fails the next
		// check: "please set the timer".
		click(send);
		assertEquals("请设置定时时间", ShadowToast.getTextOfLatestToast());
		((EditText) a5.findViewById(R.id.activity_monitor_setting_timer_et)).setText("30");
		for (int id : new int[] { R.id.activity_monitor_setting_monday_cb, R.id.activity_monitor_setting_wednesday_cb,
				R.id.activity_monitor_setting_friday_cb }) {
			((CheckBox) a5.findViewById(id)).setChecked(false);
		}
		// With 30 as the timer but no weekday checked, the weekday check fails.
		click(send);
		assertEquals("请选择星期", ShadowToast.getTextOfLatestToast());

		((CheckBox) a5.findViewById(R.id.activity_monitor_setting_sunday_cb)).setChecked(true);
		click(a5.findViewById(R.id.activity_monitor_setting_week_time_click_tv));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The time picker must open as an ordinary application window.
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, dialog.getWindow().getAttributes().type);
		PickerView hour = dialog.findViewById(R.id.activity_monitor_setting_select_hour_pv);
		click(hour.getChildAt(2));
		click(dialog.findViewById(R.id.activity_monitor_setting_select_time_sure_tv));
		// Tapping child 2 of the hour picker and confirming changes the weekly time from 07:00 to
		// 13:30.
		assertEquals("13:30", ((TextView) a5.findViewById(R.id.activity_monitor_setting_week_time_click_tv)).getText().toString());
		click(send);
		// All checks now pass, and the send is confirmed by the "settings sent" toast.
		waitFor(() -> "设置已下发".equals(ShadowToast.getTextOfLatestToast()));

		// A fresh instance queries again and shows Sunday, 30, 13:30 and the close option. This is
		// how the test checks that the stub stored what was sent.
		CloudA5SettingActivity again = Robolectric.buildActivity(CloudA5SettingActivity.class, opened).setup().get();
		CheckBox sunday = again.findViewById(R.id.activity_monitor_setting_sunday_cb);
		waitFor(sunday::isChecked);
		assertEquals("30", ((EditText) again.findViewById(R.id.activity_monitor_setting_timer_et)).getText().toString());
		assertEquals("13:30", ((TextView) again.findViewById(R.id.activity_monitor_setting_week_time_click_tv)).getText().toString());
		assertTrue(((RadioButton) again.findViewById(R.id.activity_monitor_setting_clock_close_rb)).isChecked());
	}

	@Test
	public void lowPowerListsVehiclesAtOrUnderThirtyPercent() throws Exception {
		CloudMonitorActivity monitor = monitorWithShanghai();
		click(monitor.findViewById(R.id.activity_monitor_linear_lowpower));
		click(latestPopup().getContentView().findViewById(R.id.datareport_lowpower));
		CloudLowpowerActivity low = Robolectric.buildActivity(CloudLowpowerActivity.class, started(monitor, CloudLowpowerActivity.class)).setup().get();
		ListView list = low.findViewById(R.id.activity_lowpower_listview);
		waitFor(() -> list.getAdapter() != null);
		// Only v2 has an o value ("20"), so it is the single row, shown as 20%.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("20%", ((TextView) row(list, 0).findViewById(R.id.list_lowpower_item_tvele)).getText().toString());

		// The vehicle list is emptied, and the screen is started without extras. It must then show
		// the "no low-battery vehicles" prompt.
		writeData(data().put("cloud", data().getJSONObject("cloud").put("vehicles", new org.json.JSONArray())));
		CloudLowpowerActivity none = Robolectric.buildActivity(CloudLowpowerActivity.class).setup().get();
		waitFor(() -> "无低电量车辆".equals(((TextView) none.findViewById(R.id.activity_lowpower_tvprompt)).getText().toString()));
	}

	@Test
	public void alarmRecordsShowNewestFirstAndAnotherVehicleCanBeChosen() throws Exception {
		CloudMonitorActivity monitor = monitorWithShanghai();
		click(monitor.findViewById(R.id.activity_monitor_linear_lowpower));
		click(latestPopup().getContentView().findViewById(R.id.datareport_alarm));
		CloudARActivity records = Robolectric.buildActivity(CloudARActivity.class, started(monitor, CloudARActivity.class)).setup().get();
		ListView list = records.findViewById(R.id.activity_alarm_record_list);
		waitFor(() -> list.getAdapter() != null);
		// Two records come from records.v1. The power-cut record has the later time, so it is
		// listed first, even though it comes second in data().
		assertEquals("断电报警", ((TextView) row(list, 0).findViewById(R.id.alarmdetail_item_tvalarmtype)).getText().toString());
		assertEquals("超速报警", ((TextView) row(list, 1).findViewById(R.id.alarmdetail_item_tvalarmtype)).getText().toString());

		((EditText) records.findViewById(R.id.activity_alarm_record_search)).setText("A002");
		// Typing A002 into the search box brings up the vehicle list. Picking the first row runs
		// the query for 沪A002.
		ListView vehicles = records.findViewById(R.id.activity_alarm_record_vehicles);
		waitFor(() -> vehicles.getVisibility() == View.VISIBLE);
		row(vehicles, 0).performClick();
		TextView prompt = records.findViewById(R.id.activity_alarm_record_prompt);
		waitFor(() -> prompt.getText().toString().startsWith("沪A002"));
		// records only has an entry for v1, so 沪A002 gets the prompt with its plate followed by
		// "no alarm records".
		assertEquals("沪A002  无报警记录", prompt.getText().toString());
	}
}
