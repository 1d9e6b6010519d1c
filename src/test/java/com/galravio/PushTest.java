/*
 * Tests push handling in Robolectric by broadcasting notices the way the push service does and
 * checking what the app does with them. One test logs in as a company user, reads back the
 * registration the stub server kept, and turns push off and on through the control and
 * push-setting screens. The other tests check that a received notice stores its time and holds a
 * wake lock. They also check that an opened notice leads to the app, the company monitor or the
 * main screen, depending on which screen is open.
 */
package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.galravio.cloud.main.monitor.CloudControlActivity;
import com.galravio.company.main.EVMonitorActivity;
import com.galravio.personal.main.JpushReceiver;
import com.galravio.personal.main.MainActivity;
import com.galravio.personal.setting.PushSettingActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.JpushUtil;
import com.galravio.vm_new.R;

import android.widget.CheckBox;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import cn.jpush.android.api.JPushInterface;

public class PushTest extends EVTestBase {

	/** A push as the push service broadcasts it to the app. */
	private static void push(String action, String alert) {
		// Every notice carries the app's category and the fixed notification id 3. The alert text
		// is added only when it is non-null.
		Intent intent = new Intent(action).addCategory("com.galravio.vmparty").putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 3);
		if (alert != null) {
			intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// sendBroadcast only queues delivery, so the main looper is idled to run the receiver
		// before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String registeredUser() {
		// Any failure, such as no registration kept yet or no userId in it, gives null, so waitFor
		// conditions keep polling instead of throwing.
		try {
			return server.kept("/registered").getString("userId");
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void companyLoginRegistersPushAndTheSettingTurnsItOffAndOn() throws Exception {
		EVMonitorActivity monitor = monitorWithData();
		// Registration happens after login without blocking, so the test waits for user 7 to
		// appear. The alias must equal what JpushUtil derives for "2".
		waitFor(() -> "7".equals(registeredUser()));
		assertEquals(JpushUtil.getAlias(RuntimeEnvironment.getApplication(), "2"), server.kept("/registered").getString("alias"));

		click(monitor.findViewById(R.id.activity_monitor_linear_control));
		CloudControlActivity control = Robolectric.buildActivity(CloudControlActivity.class, started(monitor, CloudControlActivity.class)).setup().get();
		click(control.findViewById(R.id.activity_control_linear_push));
		PushSettingActivity setting = Robolectric.buildActivity(PushSettingActivity.class, started(control, PushSettingActivity.class)).setup().get();
		CheckBox push = setting.findViewById(R.id.activity_push_setting_cb);
		assertTrue(push.isChecked());
		click(push);
		// Unchecking the box records that the setting has been changed once and stores push as
		// off.
		assertTrue((Boolean) CommonUtil.getPreference("firstPushSetting", Boolean.class));
		assertTrue(!(Boolean) CommonUtil.getPreference("isPushState", Boolean.class));

		closeMonitor();
		// A second company user with Uid 8 logs in while push is off. The kept registration must
		// stay on user 7.
		writeData(data().put("companyUsers", new JSONObject().put("boss", new JSONObject().put("psw", "pw").put("Uid", "8").put("Token", "tk"))));
		openMonitor(false);
		// The markers show the new login has loaded its data before the registration is checked.
		waitFor(() -> !map(screen.get()).getMapScreenMarkers().isEmpty());
		assertEquals("7", registeredUser());

		// Built without an intent, the setting screen reads the stored off state. Checking it
		// again registers the current user, 8.
		PushSettingActivity again = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
		assertTrue(!((CheckBox) again.findViewById(R.id.activity_push_setting_cb)).isChecked());
		click(again.findViewById(R.id.activity_push_setting_cb));
		waitFor(() -> "8".equals(registeredUser()));
	}

	@Test
	public void receivedNoticeKeepsItsTimeWhenAskedAndWakesTheScreen() throws Exception {
		PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
		// The screen is made non-interactive so the receiver has to take a wake lock. isCacheTime
		// makes it store the receipt time as yyyy-MM-dd HH:mm:ss.
		shadowOf(power).setIsInteractive(false);
		JpushReceiver.isCacheTime = true;
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "车辆(粤B002)报警");
		assertTrue(((String) CommonUtil.getPreference("pushTcpTime", String.class)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Advancing the looper clock by 11 s lets the wake lock's timed release run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// isCacheTime is static, so it is set back for the other tests.
		JpushReceiver.isCacheTime = false;
	}

	@Test
	public void openedNoticeShowsThatVehicleOnTheCompanyMonitor() throws Exception {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "您的车辆(粤B002)报警：超速");
		// With no screen open, opening a notice starts an activity in the app's own package.
		assertEquals("com.galravio.vmparty", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());

		EVMonitorActivity monitor = monitorWithData();
		// With the monitor open, the plate in the alert selects vehicle e2. A notice that is not
		// an alarm leaves e2 selected.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "您的车辆(粤B002)报警：超速");
		assertEquals("e2", shown(monitor));
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "车辆保养(周一)提醒");
		assertEquals("e2", shown(monitor));

		screen.pause();
		// With the monitor paused, the notice starts a new activity that carries isNoticeClick and
		// the plate.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "您的车辆(粤B003)报警：断电");
		Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(notice.getBooleanExtra("isNoticeClick", false));
		assertEquals("粤B003", notice.getStringExtra("plate"));
		screen.stop().destroy();
		// The monitor is rebuilt from that intent, and it must load its markers and then show e3.
		screen = Robolectric.buildActivity(EVMonitorActivity.class, notice).setup();
		waitFor(() -> !map(screen.get()).getMapScreenMarkers().isEmpty() && "e3".equals(shown(screen.get())));
	}

	@Test
	public void openedNoticeAfterAPersonalLoginOpensTheMainScreen() throws Exception {
		// After a personal login, an opened notice starts MainActivity instead.
		writeData(HomeTest.data());
		HomeTest.openHome();
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "您的车辆(沪C777)报警");
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
