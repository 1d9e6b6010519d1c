/*
 * Sets up the company-side monitor for tests. openMonitor creates both services, registers their
 * binders so the app's bind requests reach them, logs in through the company fields of the login
 * screen, and builds the monitor from the intent the login starts. The static controllers hold the
 * one monitor and its two services for a test, and closeMonitor tears them down after each test.
 * data() is the fixture the stub server answers from; monitorWithData writes it, opens the monitor
 * and waits until the map has markers.
 */
package com.galravio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galravio.company.main.EVMonitorActivity;
import com.galravio.company.service.DataService;
import com.galravio.company.service.VehicleService;
import com.galravio.main.LoginActivity;
import com.galravio.vm_new.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Company login, then the company monitor it opens, its services bound; the data the stub server answers from. */
@Config(shadows = Places.class)
@RunWith(RobolectricTestRunner.class)
public abstract class EVTestBase extends AppTestBase {
	static ServiceController<VehicleService> vehicles;
	static ServiceController<DataService> live;
	static ActivityController<EVMonitorActivity> screen;

	/**
	 * Builds one realtime entry; only the id, status, alarm and power vary between vehicles, while
	 * the place, time and the other fields are the same for all three.
	 */
	private static JSONObject record(String id, String status, String alarm, String power) throws Exception {
		return new JSONObject().put("F", id).put("A", "2026-12-17 09:00").put("B", 114.05).put("C", 22.54).put("D", "60")
				.put("E", "90").put("G", status).put("H", alarm).put("J", "1").put("K", power);
	}

	static JSONObject data() throws Exception {
		JSONArray list = new JSONArray()
				.put(new JSONObject().put("A", "e1").put("B", "1390001").put("C", "粤B001").put("D", "GPRS_DVR").put("F", "0138001").put("G", "4"))
				.put(new JSONObject().put("A", "e2").put("B", "1390002").put("C", "粤B002").put("D", "A5").put("F", "0138002").put("G", "0"))
				.put(new JSONObject().put("A", "e3").put("B", "1390003").put("C", "粤B003").put("D", "GT06").put("F", "0138003").put("G", "0"));
		// e2 is the only vehicle with a non-empty alarm list and a power value; the single group
		// below lists e1 and e2, so e3 belongs to no group.
		JSONArray realtime = new JSONArray().put(record("e1", "17", "[]", ""))
				.put(record("e2", "272", "[超速,断电]", "20%")).put(record("e3", "0", "[]", ""));
		return new JSONObject()
				.put("invites", new JSONObject().put("by01", new JSONObject().put("web", "http://api.example/api/")
						.put("center", "c").put("login", "l").put("load", "d").put("VideoPort", "v")))
				.put("companyUsers", new JSONObject().put("boss", new JSONObject().put("psw", "pw").put("Uid", "7").put("Token", "tk")))
				.put("company", new JSONObject().put("vehicles", list).put("realtime", realtime)
						.put("groups", new JSONArray().put(new JSONObject().put("name", "深圳车队").put("vehicles", new JSONArray().put("e1").put("e2")))))
				.put("kept", new JSONObject().put("/app/App/commandDown.json", "/commands").put("/Push/Register", "/registered"));
	}

	/** Logs in on the company page (auto-login ticked or not) and starts the monitor it opens, its services bound as Android binds them. */
	static EVMonitorActivity openMonitor(boolean autoLogin) throws Exception {
		// Both services are created before the login so their binders exist when the monitor binds
		// them; each binder is registered for its service's intent, so a bind to that intent gets
		// that binder back.
		vehicles = Robolectric.buildService(VehicleService.class).create();
		live = Robolectric.buildService(DataService.class).create();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, VehicleService.class),
				new ComponentName(app, VehicleService.class), vehicles.get().onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DataService.class),
				new ComponentName(app, DataService.class), live.get().onBind(null));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_company_acount_et)).setText("boss");
		((EditText) login.findViewById(R.id.login_company_password_et)).setText("pw");
		((EditText) login.findViewById(R.id.login_company_invite_et)).setText("by01");
		CheckBox auto = login.findViewById(R.id.login_company_auto_login_cb);
		// Clicks only when the box differs from the wanted state, so the helper works whatever
		// state the login screen restored.
		if (auto.isChecked() != autoLogin) {
			click(auto);
		}
		click(login.findViewById(R.id.login_company_rl));
		waitFor(login::isFinishing);
		// The monitor is built from the intent the login started, so it receives whatever extras
		// the login put there.
		screen = Robolectric.buildActivity(EVMonitorActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		return screen.get();
	}

	static EVMonitorActivity monitorWithData() throws Exception {
		writeData(data());
		EVMonitorActivity monitor = openMonitor(false);
		// Returning before any marker appears would let callers read an empty map.
		waitFor(() -> !map(monitor).getMapScreenMarkers().isEmpty());
		return monitor;
	}

	@After
	public void closeMonitor() {
		// A test may already have destroyed the monitor, so it is torn down only while still
		// alive, and before the services it is bound to.
		if (screen != null && !screen.get().isDestroyed()) {
			screen.pause().stop().destroy();
		}
		screen = null;
		// live is set together with vehicles in openMonitor, so one null check covers both.
		if (vehicles != null) {
			vehicles.destroy();
			live.destroy();
		}
		vehicles = null;
		live = null;
	}

	static String shown(Activity monitor) throws Exception {
		// The marker title holds a JSON record whose F field carries the id passed to record(),
		// e.g. e2.
		return new JSONObject(marker(monitor).getTitle()).getString("F");
	}

}
