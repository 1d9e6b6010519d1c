/*
 * Exercises the company EV monitor with the data from EVTestBase: auto-login, markers refreshed
 * from realtime data, the vehicle list tabs and arrows, the low-power list, search, the marker
 * info text, map toggles, the extras each child screen receives, vehicle control and exit. Most
 * tests start from monitorWithData, where e1 is selected first. Data changes are made with
 * writeData, and the main looper is then advanced so that the monitor's refresh picks them up.
 * shown(monitor) is compared with vehicle ids to check which vehicle the tabs, arrows, list clicks
 * and search selected.
 */
package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.galravio.cloud.main.CloudARActivity;
import com.galravio.cloud.main.CloudDetailInfoActivity;
import com.galravio.cloud.main.CloudPathActivity;
import com.galravio.cloud.main.monitor.CloudA5SettingActivity;
import com.galravio.cloud.main.monitor.CloudControlActivity;
import com.galravio.company.adapter.FragmentAdapter;
import com.galravio.company.group.GroupFragment;
import com.galravio.company.main.EVMonitorActivity;
import com.galravio.company.monitor.LowpowerActivity;
import com.galravio.company.monitor.StreetActivity;
import com.galravio.main.LoginActivity;
import com.galravio.personal.monitor.ReviewVideosActivity;
import com.galravio.personal.setting.PushSettingActivity;
import com.galravio.vm_new.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = Places.class)
@RunWith(RobolectricTestRunner.class)
public class EVMonitorTest extends EVTestBase {
	@Test
	public void autoLoginValidatesAgainThenGivesUpAfterThreeRefusals() throws Exception {
		// The first start logs in automatically with the stored account and shows e1. The monitor
		// is then destroyed so that a second one can be started from scratch.
		writeData(data());
		EVMonitorActivity monitor = openMonitor(true);
		waitFor(() -> !map(monitor).getMapScreenMarkers().isEmpty());
		assertEquals("e1", shown(monitor));
		screen.pause().stop().destroy();

		// The stored password no longer matches the stub, so the second start's automatic check is
		// refused.
		writeData(data().put("companyUsers", new JSONObject().put("boss", new JSONObject().put("psw", "changed"))));
		Intent again = new Intent(RuntimeEnvironment.getApplication(), EVMonitorActivity.class).putExtra("isNoticeClick", false);
		screen = Robolectric.buildActivity(EVMonitorActivity.class, again).setup();
		waitFor(() -> screen.get().isFinishing());
		// The refused check finishes the monitor with the "auto-login failed, please log in again"
		// toast and then opens LoginActivity.
		assertEquals("自动登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
		started(screen.get(), LoginActivity.class);
	}

	@Test
	public void liveDataShowsAsMarkersAndTabsAndArrowsStepThroughThem() throws Exception {
		EVMonitorActivity monitor = monitorWithData();
		assertEquals("e1", shown(monitor));
		assertEquals(270f, marker(monitor).getRotateAngle(), 0);
		assertEquals("粤B002*1,1,0*20%", EVMonitorActivity.mapLowpower.get("e2"));
		JSONObject moved = data();
		// Changes C of the first realtime record. After 30 seconds of looper time the refresh has
		// run, and the marker's latitude follows the new value, 22.6.
		moved.getJSONObject("company").getJSONArray("realtime").getJSONObject(0).put("C", 22.6);
		writeData(moved);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitFor(() -> marker(monitor).getPosition().latitude == 22.6);

		click(monitor.findViewById(R.id.activity_monitor_imageview_search));
		View window = latestPopup().getContentView();
		ViewPager pager = window.findViewById(R.id.window_vehicle_viewpager);
		// Page 0 of the pager holds the full list. Its fragment is taken from the adapter so that
		// the rows can be read and clicked directly.
		ListView all = (ListView) ((GroupFragment) ((FragmentAdapter) pager.getAdapter()).instantiateItem(pager, 0)).getView();
		assertEquals("深圳车队(2)", ((TextView) CloudMonitorTest.row(all, 0)).getText().toString());
		assertEquals("粤B003", ((TextView) CloudMonitorTest.row(all, 3)).getText().toString());
		CloudMonitorTest.row(all, 3).performClick();
		assertEquals("e3", shown(monitor));
		// From e3, the last vehicle, the right arrow wraps around to e1.
		click(monitor.findViewById(R.id.activity_monitor_imageview_right));
		assertEquals("e1", shown(monitor));

		click(monitor.findViewById(R.id.activity_monitor_imageview_search));
		// Choosing a tab selects the first vehicle in that tab: alarm selects e2, offline selects
		// e3, online selects e1. The matching pager page lists only that tab's plates.
		click(window.findViewById(R.id.window_vehicle_textview_tab_alarm));
		assertEquals("e2", shown(monitor));
		assertEquals("[粤B002]", plates(pager, 3));
		click(window.findViewById(R.id.window_vehicle_textview_tab_offline));
		assertEquals("e3", shown(monitor));
		assertEquals("[粤B003]", plates(pager, 2));
		click(window.findViewById(R.id.window_vehicle_textview_tab_online));
		assertEquals("e1", shown(monitor));
		assertEquals("[粤B001, 粤B002]", plates(pager, 1));
		// Inside the online tab, [粤B001, 粤B002], the left arrow from e1 wraps back to e2. So the
		// arrows step through the current tab, not through every vehicle.
		click(monitor.findViewById(R.id.activity_monitor_imageview_left));
		assertEquals("e2", shown(monitor));
	}

	/** The plates a page of the vehicle list shows. */
	private static String plates(ViewPager pager, int page) {
		// The same pager-to-fragment lookup as the test above. It returns the plates in row order
		// as a list string, such as "[粤B001, 粤B002]".
		ListView list = (ListView) ((GroupFragment) ((FragmentAdapter) pager.getAdapter()).instantiateItem(pager, page)).getView();
		List<String> plates = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			plates.add(((TextView) row(list, i)).getText().toString());
		}
		return plates.toString();
	}

	@Test
	public void lowPowerListsTheCompanysOwnLowVehicles() throws Exception {
		EVMonitorActivity monitor = monitorWithData();
		click(monitor.findViewById(R.id.activity_monitor_linear_lowpower));
		LowpowerActivity low = Robolectric.buildActivity(LowpowerActivity.class, started(monitor, LowpowerActivity.class)).setup().get();
		ListView list = low.findViewById(R.id.activity_lowpower_listview);
		// Only 粤B002 is low, at 20%, and its state icon is the online car.
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		assertEquals("粤B002", text(row, R.id.list_lowpower_item_tvplate));
		assertEquals("20%", text(row, R.id.list_lowpower_item_tvele));
		assertEquals(R.drawable.ic_car_online, shadowOf(((ImageView) row.findViewById(R.id.list_lowpower_item_ivstate)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void searchMatchesPlateDeviceAndSim() throws Exception {
		EVMonitorActivity monitor = monitorWithData();
		click(monitor.findViewById(R.id.activity_monitor_imageview_search));
		EditText search = monitor.findViewById(R.id.activity_monitor_edittext_search);
		// A plate part, a device number part and a SIM part each match only 粤B003. This shows the
		// search looks at all three fields.
		for (String key : new String[] { "B003", "0138003", "1390003" }) {
			search.setText(key);
			ListView found = latestPopup().getContentView()
					.findViewById(R.id.window_select_listview_select);
			assertEquals(1, found.getAdapter().getCount());
			assertEquals("粤B003", ((TextView) CloudMonitorTest.row(found, 0)).getText().toString());
		}
		CloudMonitorTest.row((ListView) latestPopup().getContentView()
				.findViewById(R.id.window_select_listview_select), 0).performClick();
		assertEquals("e3", shown(monitor));
		// A key that matches nothing shows the "no matching vehicle" text in the popup.
		search.setText("none");
		TextView none = latestPopup().getContentView().findViewById(R.id.window_select_textview_select_noresult);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals("没有找到相关车辆", none.getText().toString());
	}

	@Test
	public void markerInfoShowsStateAlarmAndAddress() throws Exception {
		// Sets the answer the Places shadow returns for address lookups; the info text must end
		// with that street.
		Places.set("深南大道1号", "深圳市");
		EVMonitorActivity monitor = monitorWithData();
		click(monitor.findViewById(R.id.activity_monitor_imageview_right));
		Marker marker = marker(monitor);
		map(monitor).clickMarker(marker);
		map(monitor).clickMarker(marker);
		View info = marker.getInfoWindowView();
		waitFor(() -> text(info, R.id.layout_marker_textview_info).endsWith("地址：深南大道1号"));
		// After the right arrow the info is for 粤B002: plate, time and speed first, then battery
		// and both alarm types.
		assertTrue(text(info, R.id.layout_marker_textview_info).startsWith("车牌：粤B002\n时间：2026-12-17 09:00\n速度：60\n方向："));
		assertTrue(text(info, R.id.layout_marker_textview_info).contains("电量：20%\n报警：超速 断电"));
	}

	@Test
	public void mapTypeTrafficAndLocate() throws Exception {
		EVMonitorActivity monitor = monitorWithData();
		click(monitor.findViewById(R.id.activity_monitor_imageview_maptype));
		// One click on each toggle switches to satellite and turns on traffic. Locating only shows
		// the "getting your position" toast.
		assertEquals(AMap.MAP_TYPE_SATELLITE, map(monitor).getMapType());
		click(monitor.findViewById(R.id.activity_monitor_imageview_traffic));
		assertTrue(map(monitor).isTrafficEnabled());
		click(monitor.findViewById(R.id.activity_monitor_imageview_location));
		assertEquals("正在获取您的位置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screensOpenWithTheExtrasTheyRead() throws Exception {
		EVMonitorActivity monitor = monitorWithData();
		View info = marker(monitor).getInfoWindowView();
		click(monitor.findViewById(R.id.activity_monitor_img_street));
		Intent street = started(monitor, StreetActivity.class);
		// Street view gets the coordinate as a string extra, not as a number.
		assertEquals("22.54", street.getStringExtra("lat"));
		assertEquals("粤B001", street.getStringExtra("plate"));
		click(info.findViewById(R.id.layout_marker_textview_path));
		assertEquals("e1", started(monitor, CloudPathActivity.class).getStringExtra("vehicleid"));
		click(info.findViewById(R.id.layout_marker_textview_detail));
		assertEquals("粤B001", started(monitor, CloudDetailInfoActivity.class).getStringExtra("plate"));
		click(info.findViewById(R.id.layout_marker_textview_lead));
		// No phone position is set in this test, so navigation is refused with the "current
		// position not available" toast instead of opening a screen.
		assertEquals("未获取到当前位置信息", ShadowToast.getTextOfLatestToast());
		click(monitor.findViewById(R.id.activity_monitor_linear_alarmrecord));
		assertEquals("e1", started(monitor, CloudARActivity.class).getStringExtra("vehid"));
		click(monitor.findViewById(R.id.activity_monitor_linear_video));
		Intent video = started(monitor, ReviewVideosActivity.class);
		assertEquals("粤B001", video.getStringExtra("CarPlate"));
		assertEquals("0138001", video.getStringExtra("SIM"));
		assertEquals("4", video.getStringExtra("CameraNum"));
		// Opening the video screen also fills the static videosList, here with one entry.
		assertEquals(1, EVMonitorActivity.videosList.size());
	}

	@Test
	public void controlPageCutsOilAfterPasswordAndOpensA5AndPushSettings() throws Exception {
		EVMonitorActivity monitor = monitorWithData();
		click(monitor.findViewById(R.id.activity_monitor_linear_control));
		Intent opened = started(monitor, CloudControlActivity.class);
		assertEquals("0138001", opened.getStringExtra("SIM"));
		CloudControlActivity control = Robolectric.buildActivity(CloudControlActivity.class, opened).setup().get();
		click(control.findViewById(R.id.activity_control_linear_a5reture));
		// e1 is not an A5 terminal, so the A5 entry is refused with "this terminal type does not
		// support this".
		assertEquals("该终端类型不支持此功能", ShadowToast.getTextOfLatestToast());
		click(control.findViewById(R.id.activity_control_linear_break_recovery));
		View dialog = latestPopup().getContentView();
		((EditText) dialog.findViewById(R.id.dialog_common_edit_pwd)).setText("wrong");
		// A wrong password only shows the "wrong password" toast; a new dialog has to be opened
		// for the next attempt.
		click(dialog.findViewById(R.id.dialog_common_edit_certain_tv));
		assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
		click(control.findViewById(R.id.activity_control_linear_break_recovery));
		dialog = latestPopup().getContentView();
		((EditText) dialog.findViewById(R.id.dialog_common_edit_pwd)).setText("pw");
		// Once the password is accepted, the command is sent, and the stub keeps its body at
		// /commands with the type and vehicle id.
		click(dialog.findViewById(R.id.dialog_common_edit_certain_tv));
		waitFor(() -> "ok".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("ONOIL", server.kept("/commands").getString("commandType"));
		assertEquals("e1", server.kept("/commands").getString("vehicleId"));
		click(control.findViewById(R.id.activity_control_linear_push));
		started(control, PushSettingActivity.class);

		// Moves to e2, the A5 vehicle. For it the cut-off entry is refused, while the A5 entry
		// opens the settings with vehid e2.
		click(monitor.findViewById(R.id.activity_monitor_imageview_right));
		click(monitor.findViewById(R.id.activity_monitor_linear_control));
		CloudControlActivity a5 = Robolectric.buildActivity(CloudControlActivity.class, started(monitor, CloudControlActivity.class)).setup().get();
		click(a5.findViewById(R.id.activity_control_linear_break_off));
		assertEquals("该终端类型不支持此功能", ShadowToast.getTextOfLatestToast());
		click(a5.findViewById(R.id.activity_control_linear_a5reture));
		assertEquals("e2", started(a5, CloudA5SettingActivity.class).getStringExtra("vehid"));
	}

	@Test
	public void exitAsksThenSwitchesAccount() throws Exception {
		EVMonitorActivity monitor = monitorWithData();
		click(monitor.findViewById(R.id.activity_monitor_imageview_setting));
		// The settings button asks for confirmation. Accepting it finishes the monitor and returns
		// to LoginActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(monitor::isFinishing);
		started(monitor, LoginActivity.class);
	}
}
