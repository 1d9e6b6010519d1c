/*
 * Sets up the cloud screen tests. data() builds the JSON the stub server answers from. openMonitor
 * writes that data, creates the cloud service, registers its binder so that binding to the service
 * reaches this instance, logs in with the account listed under cloudUsers, and builds the monitor
 * from the Intent the login started. The service and monitor controllers are kept in static fields
 * so that closeMonitor can take both down after each test. monitorWithShanghai adds a query for
 * one vehicle group on top of openMonitor.
 */
package com.galravio;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud.main.CloudLoginActivity;
import com.galravio.cloud.main.CloudMonitorActivity;
import com.galravio.cloud.service.EmuVehCloudService;
import com.galravio.vm_new.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

/** Cloud login, then the cloud monitor it opens, bound to its service; the data the stub server answers from. */
@Config(shadows = Places.class)
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTestBase extends AppTestBase {
	/**
	 * Set by openMonitor and destroyed after every test by closeMonitor.
	 */
	static ServiceController<EmuVehCloudService> service;
	static ActivityController<CloudMonitorActivity> screen;

	@After
	public void closeMonitor() {
		// Some tests may already have destroyed the monitor themselves; the lifecycle steps are
		// skipped then, and only the service is destroyed.
		if (!screen.get().isDestroyed()) {
			screen.pause().stop().destroy();
		}
		service.destroy();
	}

	/**
	 * Every vehicle gets the same position (31.23, 121.47) and status fields. Callers override
	 * single keys with put, as v2 does for its position and its o value.
	 */
	private static JSONObject vehicle(String id, String plate, String group, int state, String type) throws Exception {
		return new JSONObject().put("a", id).put("c", plate).put("group", group).put("p", state).put("d", type)
				.put("i", 121.47).put("j", 31.23).put("t", 1).put("h", "2026-12-17 08:00").put("k", "40").put("m", "90")
				.put("n", "1").put("g", "行驶");
	}

	private static JSONObject point(String time, double lat, int mileage) throws Exception {
		return new JSONObject().put("time", time).put("lat", lat).put("lon", 121.4).put("speed", "30").put("mileage", mileage);
	}

	/**
	 * Builds a new object on each call, so a test can change it and pass it to writeData without
	 * touching later calls. 华东 and 西部 are top-level groups (parent "0"), and 上海车队 sits under 华东.
	 * Only 沪A001 has a track, details and records; only v2 has a5 settings.
	 */
	static JSONObject data() throws Exception {
		JSONArray groups = new JSONArray()
				.put(new JSONObject().put("vehGroupID", "east").put("fVehGroupID", "0").put("vehGroupName", "华东"))
				.put(new JSONObject().put("vehGroupID", "sh").put("fVehGroupID", "east").put("vehGroupName", "上海车队"))
				.put(new JSONObject().put("vehGroupID", "west").put("fVehGroupID", "0").put("vehGroupName", "西部"));
		JSONArray vehicles = new JSONArray().put(vehicle("v1", "沪A001", "sh", 1, "GT06"))
				.put(vehicle("v2", "沪A002", "sh", 0, "A5").put("i", 121.5).put("j", 31.3).put("o", "20"))
				.put(vehicle("v3", "川B003", "west", 2, "GT06"));
		// Both dates are worked out at call time, so the track always straddles the current
		// midnight. The three points before midnight give the 1200 to 1350 mileage that the trip
		// test expects.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 86400000L));
		JSONArray track = new JSONArray().put(point(yesterday + " 10:00:00", 31.20, 1200)).put(point(yesterday + " 10:10:00", 31.21, 1250))
				.put(point(yesterday + " 10:20:00", 31.22, 1350)).put(point(today + " 00:00:00", 31.25, 1400));
		JSONObject details = new JSONObject().put("v1", new JSONObject().put("a", "v1").put("b", "GT06").put("c", "张三")
				.put("d", "868120").put("e", "2026-12-17 08:00").put("f", "121.47").put("g", "31.23").put("h", "40").put("i", "90")
				.put("j", "1350").put("m", "ACC开").put("n", "已定位").put("u", "").put("v", "超速"));
		JSONObject records = new JSONObject().put("v1", new JSONArray()
				.put(new JSONObject().put("a", "沪A001").put("b", "上海车队").put("c", "2026-12-16 09:00").put("d", "80").put("e", "超速报警"))
				.put(new JSONObject().put("a", "沪A001").put("b", "上海车队").put("c", "2026-12-17 07:00").put("d", "0").put("e", "断电报警")));
		JSONObject a5 = new JSONObject().put("v2", new JSONObject().put("AwakenTime", "*R:0830,1200*W:1,135,0700").put("TimeBackInterval", "60"));
		JSONArray alarms = new JSONArray()
				.put(new JSONObject().put("time", 5).put("P", "沪A001").put("T", "超速报警").put("V", "v1"));
		// kept maps the command endpoint to /commands, where the control test reads back the last
		// command sent.
		return new JSONObject()
				.put("cloudUsers", new JSONObject().put("fleet", new JSONObject().put("psw", "pw1")))
				.put("cloud", new JSONObject().put("groups", groups).put("vehicles", vehicles).put("alarms", alarms)
						.put("tracks", new JSONObject().put("沪A001", track)).put("details", details).put("records", records).put("a5", a5))
				.put("kept", new JSONObject().put("/app/App/commandDown.json", "/commands"));
	}

	/** Logs in on the cloud login and starts the monitor it opens, bound to its service as Android binds it. */
	static CloudMonitorActivity openMonitor() throws Exception {
		return openMonitor(data());
	}

	/**
	 * The data must be written before the service starts and the login is clicked, because both
	 * read from the stub.
	 */
	static CloudMonitorActivity openMonitor(JSONObject data) throws Exception {
		writeData(data);
		service = Robolectric.buildService(EmuVehCloudService.class).create();
		// Registers the service's own binder, so the monitor's bind connects to the service
		// controller created here and not to a new instance.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), EmuVehCloudService.class), service.get().onBind(null));
		CloudLoginActivity login = Robolectric.buildActivity(CloudLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_company_acount_et)).setText("fleet");
		((EditText) login.findViewById(R.id.login_company_password_et)).setText("pw1");
		click(login.findViewById(R.id.login_company_rl));
		// The login finishes itself once it has started the monitor, so after this the next
		// started activity is the monitor's Intent.
		waitFor(login::isFinishing);
		Intent opened = shadowOf(login).getNextStartedActivity();
		screen = Robolectric.buildActivity(CloudMonitorActivity.class, opened).setup();
		final CloudMonitorActivity monitor = screen.get();
		final TextView counts = monitor.findViewById(R.id.activity_monitor_onoffline);
		// Waits for both the online/offline counts and the static group list, so that callers can
		// open the group tree straight away.
		waitFor(() -> counts.getText().length() > 0 && CloudMonitorActivity.arrayEmu != null);
		return monitor;
	}

	/** Opens the group tree, goes into 华东 and asks for 上海车队's vehicles: 沪A001 moving, 沪A002 offline (an A5). */
	static CloudMonitorActivity monitorWithShanghai() throws Exception {
		CloudMonitorActivity monitor = openMonitor();
		// The close button opens the group tree popup. Row 0 is 华东; clicking it opens the group,
		// and its first row's query button then asks for the vehicles.
		click(monitor.findViewById(R.id.activity_monitor_imageview_close));
		ListView rows = latestPopup().getContentView().findViewById(R.id.window_cloud_emulist);
		row(rows, 0).performClick();
		row(rows, 0).findViewById(R.id.layout_cloud_emu_queryveh).performClick();
		// Waits for the static vehicle array and at least one marker, because the query answers
		// asynchronously.
		waitFor(() -> CloudMonitorActivity.arrayVehicle != null && !map(monitor).getMapScreenMarkers().isEmpty());
		return monitor;
	}

}
