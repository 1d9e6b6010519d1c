/*
 * Drives the cloud monitor screen under Robolectric against the stub server. It checks the group
 * tree, refresh cycles, the vehicle list and arrows, search, marker info, map toggles, alarms, the
 * control centre, reports and exit. Each test opens the screen, taps views with the 350 ms click,
 * and runs the main looper with waitFor until asynchronous loads land. Several checks read the
 * last marker drawn and the static arrayVehicle, so they rely on that shared screen state.
 */
package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.galravio.cloud.main.CloudARActivity;
import com.galravio.cloud.main.CloudLoginActivity;
import com.galravio.cloud.main.CloudPathActivity;
import com.galravio.cloud.main.monitor.CloudA5SettingActivity;
import com.galravio.cloud.main.monitor.CloudLowpowerActivity;
import com.galravio.cloud.main.CloudMonitorActivity;
import com.galravio.company.adapter.FragmentAdapter;
import com.galravio.company.group.GroupFragment;
import com.galravio.vm_new.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Places stands in for a class during these tests; markerTapShowsInfoWithAddress uses it to set
 * the address that the info window shows.
 */
@Config(shadows = Places.class)
@RunWith(RobolectricTestRunner.class)
public class CloudMonitorTest extends CloudTestBase {
	@Test
	public void groupTreeOpensLevelsAndLoadsAGroupsVehicles() throws Exception {
		CloudMonitorActivity monitor = openMonitor();
		// The summary line reports three vehicles, two of them online.
		assertEquals("总共:3辆\t\t在线:2辆\t离线:1辆", ((TextView) monitor.findViewById(R.id.activity_monitor_onoffline)).getText().toString());
		click(monitor.findViewById(R.id.activity_monitor_imageview_close));
		PopupWindow groups = latestPopup();
		ListView rows = groups.getContentView().findViewById(R.id.window_cloud_emulist);
		assertEquals("华东", text(row(rows, 0), R.id.layout_cloud_emu_plate));
		// The top level lists 华东 with no count and 西部 with (1/1), and the back link is hidden
		// there.
		assertEquals("西部(1/1)", text(row(rows, 1), R.id.layout_cloud_emu_plate));
		View back = groups.getContentView().findViewById(R.id.window_cloud_emutvback);
		assertEquals(View.GONE, back.getVisibility());
		// Tapping a row opens that group's child level, here the single 上海车队 with (1/2), and
		// reveals the back link.
		row(rows, 0).performClick();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("上海车队(1/2)", text(row(rows, 0), R.id.layout_cloud_emu_plate));
		assertEquals(View.VISIBLE, back.getVisibility());
		click(back);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(View.GONE, back.getVisibility());
		row(rows, 0).performClick();
		// The query button on a group row loads that group's vehicles; the test waits until
		// arrayVehicle is set.
		row(rows, 0).findViewById(R.id.layout_cloud_emu_queryveh).performClick();
		waitFor(() -> CloudMonitorActivity.arrayVehicle != null);
		assertEquals("上海车队", text(monitor.getWindow().getDecorView(), R.id.activity_monitor_textview_title));
		assertEquals(2, CloudMonitorActivity.arrayVehicle.length());
		// Loading a group titles the screen with its name and draws its vehicles, with 沪A001 as
		// the last marker.
		assertEquals("沪A001", marker(monitor).getTitle());
	}

	@Test
	public void everyTopGroupIsListedWhenOneParentIdIsPartOfAnother() throws Exception {
		JSONObject data = data();
		// The parent id 10 of 北方 contains 0, the parent id of 华东, as text; both must still be
		// listed at the top, so containment of ids must not decide the level.
		data.getJSONObject("cloud").put("groups", new JSONArray()
				.put(new JSONObject().put("vehGroupID", "north").put("fVehGroupID", "10").put("vehGroupName", "北方"))
				.put(new JSONObject().put("vehGroupID", "east").put("fVehGroupID", "0").put("vehGroupName", "华东")));
		CloudMonitorActivity monitor = openMonitor(data);
		click(monitor.findViewById(R.id.activity_monitor_imageview_close));
		assertEquals(2, ((ListView) latestPopup().getContentView().findViewById(R.id.window_cloud_emulist)).getAdapter().getCount());
	}

	@Test
	public void eachCycleBringsTheVehiclesChangedSinceTheLastLoadAndNewerAlarms() throws Exception {
		CloudMonitorActivity monitor = monitorWithShanghai();
		// Waiting for context to be this screen and for one alarm ensures the first load is done
		// before the data changes.
		waitFor(() -> CloudMonitorActivity.context == monitor && alarms(monitor) == 1);
		JSONObject changed = data();
		JSONObject cloud = changed.getJSONObject("cloud");
		// Vehicle 0 gets a new j, which the marker's latitude follows, and a new t; vehicle 1 gets
		// only a new j.
		cloud.getJSONArray("vehicles").getJSONObject(0).put("j", 31.5).put("t", 2);
		cloud.getJSONArray("vehicles").getJSONObject(1).put("j", 30.0);
		cloud.getJSONArray("alarms").put(new JSONObject().put("time", 9).put("P", "沪A002").put("T", "断电报警").put("V", "v2"));
		writeData(changed);
		// The wait is stretched to 35 seconds to let a refresh cycle run.
		waitFor(35, () -> marker(monitor).getPosition().latitude == 31.5);
		waitFor(() -> alarms(monitor) == 2);
		// Vehicle 1 is expected to keep 31.3, because only its j changed; a row without a changed
		// t stays as first loaded.
		assertEquals(31.3, CloudMonitorActivity.arrayVehicle.getJSONObject(1).getDouble("j"), 1e-9);
	}

	/** How many vehicles the alarm list counts. */
	private static int alarms(CloudMonitorActivity monitor) throws Exception {
		// Each click waits 350 ms, so one count costs about 0.7 s; a missing list or adapter
		// counts as zero.
		click(monitor.findViewById(R.id.activity_monitor_linear_alarmrecord));
		View window = latestPopup().getContentView();
		ListView list = window.findViewById(R.id.window_cloud_alarmlist);
		int count = list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
		// The second tap closes the window, so the next call opens it afresh.
		click(monitor.findViewById(R.id.activity_monitor_linear_alarmrecord));
		return count;
	}

	@Test
	public void vehicleListTabsAndArrowsSwitchTheShownVehicle() throws Exception {
		CloudMonitorActivity monitor = monitorWithShanghai();
		click(monitor.findViewById(R.id.activity_monitor_imageview_veh));
		View window = latestPopup().getContentView();
		ViewPager pager = window.findViewById(R.id.window_vehicle_viewpager);
		// The first pager page is the all-vehicles list, reached through the adapter because the
		// fragment's view is the ListView.
		ListView all = (ListView) ((GroupFragment) ((FragmentAdapter) pager.getAdapter()).instantiateItem(pager, 0)).getView();
		assertEquals("沪A002", text(row(all, 1), R.id.layout_vehicle_textview_plate));
		row(all, 1).performClick();
		assertEquals("沪A002", marker(monitor).getTitle());
		// The right arrow moves from 沪A002, row 1 of two, back to 沪A001.
		click(monitor.findViewById(R.id.activity_monitor_imageview_right));
		assertEquals("沪A001", marker(monitor).getTitle());

		click(window.findViewById(R.id.window_vehicle_textview_tab_offline));
		// The offline tab is page 2 and shows its vehicle, 沪A002; the online tab then brings back
		// 沪A001.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("沪A002", marker(monitor).getTitle());
		click(window.findViewById(R.id.window_vehicle_textview_tab_online));
		assertEquals("沪A001", marker(monitor).getTitle());
		click(monitor.findViewById(R.id.activity_monitor_imageview_left));
		// After the online tab is chosen, the left arrow is expected to leave 沪A001 shown rather
		// than step to 沪A002.
		assertEquals("沪A001", marker(monitor).getTitle());
	}

	@Test
	public void searchFindsGroupsAndVehiclesFromTwoCharacters() throws Exception {
		CloudMonitorActivity monitor = openMonitor();
		EditText search = monitor.findViewById(R.id.activity_monitor_edittext_search);
		search.setText("沪");
		// A single character must not open the result window; the 300 ms sleep and one looper pass
		// give a pending search time to run before the check.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(null, latestPopup());

		search.setText("沪A");
		waitFor(() -> latestPopup() != null);
		ListView found = latestPopup().getContentView().findViewById(R.id.window_select_listview_select);
		// Two characters are enough: 沪A lists vehicles, with 沪A002 at row 1.
		assertEquals("沪A002", text(row(found, 1), R.id.layout_cloud_search_plate));
		row(found, 1).performClick();
		waitFor(() -> !map(monitor).getMapScreenMarkers().isEmpty());
		assertEquals("沪A002", marker(monitor).getTitle());

		search.setText("上海");
		// The wait holds until the shown list has exactly one row, the group 上海车队.
		waitFor(() -> latestPopup().isShowing() && latestPopup().getContentView().findViewById(R.id.window_select_listview_select) != null
				&& ((ListView) latestPopup().getContentView().findViewById(R.id.window_select_listview_select)).getAdapter().getCount() == 1);
		found = latestPopup().getContentView().findViewById(R.id.window_select_listview_select);
		assertEquals("上海车队", text(row(found, 0), R.id.layout_cloud_search_plate));
		row(found, 0).findViewById(R.id.layout_cloud_search_queryveh).performClick();
		waitFor(() -> CloudMonitorActivity.arrayVehicle != null);
		assertEquals(2, CloudMonitorActivity.arrayVehicle.length());

		search.setText("无此车辆");
		TextView none = latestPopup().getContentView().findViewById(R.id.window_select_textview_select_noresult);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("没有找到相关车辆", none.getText().toString());
	}

	@Test
	public void markerTapShowsInfoWithAddress() throws Exception {
		Places.set("人民大道200号", "上海市");
		CloudMonitorActivity monitor = monitorWithShanghai();
		Marker marker = marker(monitor);
		// The first tap leaves the info window closed; only the second opens it.
		map(monitor).clickMarker(marker);
		assertTrue(!marker.isInfoWindowShown());
		map(monitor).clickMarker(marker);
		final View info = marker.getInfoWindowView();
		// The address arrives after the window opens, so the test waits for it before checking
		// plate, time and speed.
		waitFor(() -> text(info, R.id.layout_marker_textview_info).contains("地址：人民大道200号"));
		assertTrue(text(info, R.id.layout_marker_textview_info).startsWith("车牌：沪A001\n时间：2026-12-17 08:00\n速度：40km/h"));
		assertEquals("GPS", text(info, R.id.layout_marker_textview_location));
	}

	@Test
	public void mapTypeTrafficAndLocateToggle() throws Exception {
		// The phone's last known location is set before the screen opens, so locate can find it.
		phoneAt(31.1, 121.3);
		CloudMonitorActivity monitor = monitorWithShanghai();
		click(monitor.findViewById(R.id.activity_monitor_imageview_maptype));
		assertEquals(AMap.MAP_TYPE_SATELLITE, map(monitor).getMapType());
		assertEquals("正在切换为卫星地图", ShadowToast.getTextOfLatestToast());
		click(monitor.findViewById(R.id.activity_monitor_imageview_maptype));
		assertEquals(AMap.MAP_TYPE_NORMAL, map(monitor).getMapType());
		click(monitor.findViewById(R.id.activity_monitor_imageview_traffic));
		assertTrue(map(monitor).isTrafficEnabled());
		click(monitor.findViewById(R.id.activity_monitor_imageview_traffic));
		assertTrue(!map(monitor).isTrafficEnabled());

		// Locate toggles: the first tap centres on the shown vehicle 沪A001, and the second draws
		// the phone at 31.1 and moves the camera there.
		click(monitor.findViewById(R.id.activity_monitor_imageview_location));
		assertEquals("沪A001", marker(monitor).getTitle());
		click(monitor.findViewById(R.id.activity_monitor_imageview_location));
		assertEquals(31.1, marker(monitor).getPosition().latitude, 1e-9);
		assertEquals(31.1, map(monitor).getCameraTarget().latitude, 1e-9);
	}

	@Test
	public void alarmListShowsAlarmsAndChoosingOneShowsThatVehicle() throws Exception {
		CloudMonitorActivity monitor = openMonitor();
		click(monitor.findViewById(R.id.activity_monitor_linear_alarmrecord));
		// Before the alarms load, a tap only shows a loading toast.
		assertEquals("正在加载数据，请稍后", ShadowToast.getTextOfLatestToast());
		waitFor(() -> {
			// performClick skips the 350 ms wait, so the loop keeps tapping until the window shows
			// its list.
			monitor.findViewById(R.id.activity_monitor_linear_alarmrecord).performClick();
			return latestPopup() != null && latestPopup().isShowing()
					&& latestPopup().getContentView().findViewById(R.id.window_cloud_alarmlist) != null;
		});
		View window = latestPopup().getContentView();
		// The count line reports one alarmed vehicle, and its row shows the alarm type.
		assertTrue(text(window, R.id.window_cloud_alarmnum).endsWith("报警:1辆"));
		View alarm = row((ListView) window.findViewById(R.id.window_cloud_alarmlist), 0);
		assertEquals("超速报警", text(alarm, R.id.layout_cloud_tvstate));
		alarm.performClick();
		waitFor(() -> !map(monitor).getMapScreenMarkers().isEmpty());
		assertEquals("沪A001", marker(monitor).getTitle());
	}

	@Test
	public void controlCentreChecksTypeAndPasswordBeforeSendingOilCommands() throws Exception {
		CloudMonitorActivity monitor = monitorWithShanghai();
		click(monitor.findViewById(R.id.activity_monitor_linear_control));
		View control = latestPopup().getContentView();
		click(control.findViewById(R.id.control_tva5return));
		// Vehicle v1 does not support A5 return, so the tap only shows the unsupported toast.
		assertEquals("该终端类型不支持此功能", ShadowToast.getTextOfLatestToast());
		click(control.findViewById(R.id.control_tvbreak_off));
		View dialog = latestPopup().getContentView();
		((EditText) dialog.findViewById(R.id.dialog_common_edit_pwd)).setText("guess");
		click(dialog.findViewById(R.id.dialog_common_edit_certain_tv));
		assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
		click(control.findViewById(R.id.control_tvbreak_off));
		dialog = latestPopup().getContentView();
		((EditText) dialog.findViewById(R.id.dialog_common_edit_pwd)).setText("CONTROL_PASSWORD_PLACEHOLDER");
		click(dialog.findViewById(R.id.dialog_common_edit_certain_tv));
		waitFor(() -> "ok".equals(ShadowToast.getTextOfLatestToast()));
		// After the accepted password, the stub server keeps the posted command at /commands, here
		// OFFOIL for v1.
		assertEquals("OFFOIL", server.kept("/commands").getString("commandType"));
		assertEquals("v1", server.kept("/commands").getString("vehicleId"));

		// The right arrow moves to v2, and the same control window now acts on it: recovery is
		// unsupported, while A5 return opens its settings with vehid v2.
		click(monitor.findViewById(R.id.activity_monitor_imageview_right));
		click(control.findViewById(R.id.control_tvrecovery));
		assertEquals("该终端类型不支持此功能", ShadowToast.getTextOfLatestToast());
		click(control.findViewById(R.id.control_tva5return));
		Intent a5 = shadowOf(monitor).getNextStartedActivity();
		assertEquals(CloudA5SettingActivity.class.getName(), a5.getComponent().getClassName());
		assertEquals("v2", a5.getStringExtra("vehid"));
	}

	@Test
	public void dataReportOpensLowPowerListAndAlarmRecords() throws Exception {
		CloudMonitorActivity monitor = monitorWithShanghai();
		click(monitor.findViewById(R.id.activity_monitor_linear_lowpower));
		View report = latestPopup().getContentView();
		// Low power opens its list screen.
		click(report.findViewById(R.id.datareport_lowpower));
		assertEquals(CloudLowpowerActivity.class.getName(), shadowOf(monitor).getNextStartedActivity().getComponent().getClassName());
		// The report window is opened again before the next item.
		click(monitor.findViewById(R.id.activity_monitor_linear_lowpower));
		click(report.findViewById(R.id.datareport_alarm));
		Intent records = shadowOf(monitor).getNextStartedActivity();
		assertEquals(CloudARActivity.class.getName(), records.getComponent().getClassName());
		// Alarm records receive the plate and id of the shown vehicle.
		assertEquals("沪A001", records.getStringExtra("vehicle"));
		assertEquals("v1", records.getStringExtra("vehid"));
	}

	@Test
	public void exitAsksThenSwitchesAccountOrCloses() throws Exception {
		CloudMonitorActivity monitor = openMonitor();
		// A mutable list with one entry lets the test see that exit clears it; a singleton list
		// alone could not be cleared.
		CloudPathActivity.listNotes = new ArrayList<>(Collections.singletonList(Collections.singletonMap("path", "[]")));
		click(monitor.findViewById(R.id.activity_monitor_imageview_setting));
		// Confirming the exit dialog finishes the screen and opens the login screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(monitor::isFinishing);
		assertEquals(CloudLoginActivity.class.getName(), shadowOf(monitor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(monitor.isFinishing());
		assertTrue(CloudPathActivity.listNotes.isEmpty());
	}
}
