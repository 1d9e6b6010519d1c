/*
 * Receives JPush broadcasts and branches on the intent action. Registration IDs, custom messages,
 * rich-push callbacks and connection changes are only logged. A received notification may record
 * when it arrived and briefly wakes a dark screen. An opened notification routes the user by the
 * last login type in preferences: it reuses a running EVMonitorActivity or MainActivity through
 * their static fields, or else launches the app from its package launch intent.
 */
package com.galravio.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.galravio.personal.application.TrackingApplication;
import com.galravio.company.main.EVMonitorActivity;
import com.galravio.util.CommonUtil;
import com.galravio.personal.main.MainActivity;
import com.galravio.util.UtilDate;

public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	private PowerManager pm;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set from other code; while true, each received notification saves the current formatted date
	 * under the pushTcpTime preference.
	 */
	public static boolean isCacheTime;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[JpushReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[JpushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[JpushReceiver] 接收到推送下来的通知");

			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

			Log.d(TAG, "[JpushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			if(isCacheTime) {
				CommonUtil.setPreferences("pushTcpTime", UtilDate.getDateFormatter());
			}
			pm = (PowerManager) TrackingApplication.getApplication().getSystemService(Context.POWER_SERVICE);
			// The wake lock is taken only when the screen is off. ACQUIRE_CAUSES_WAKEUP turns the
			// screen on, and the 10 000 ms timeout releases the lock without an explicit release
			// call.
			if(!pm.isScreenOn()) {
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "Tag");
				wakeLock.acquire(10 * 1000L);
			}
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// A false value means the last login was not personal, so the company monitor screen
			// handles the tap; only alerts matching the vehicle-alarm pattern are acted on.
			if(!(Boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal", Boolean.class)) {
				String pushContent = bundle.getString(JPushInterface.EXTRA_ALERT);
				if(pushContent.contains("车辆(") && pushContent.contains(")报警")) {
					if(EVMonitorActivity.context != null) {
						// When isNoicePause is true the running monitor instance gets the plate
						// directly. Otherwise the screen is started with NEW_TASK, needed when
						// starting from a receiver context, and CLEAR_TOP.
						if(EVMonitorActivity.isNoicePause) {
							// The opening marker is three characters long, so +3 starts just after
							// the parenthesis; for an alert reading 车辆(ABC123)报警 the plate is
							// ABC123.
							int startPostion = pushContent.indexOf("车辆(") + 3;
							int endPostion = pushContent.indexOf(")报警");
							((EVMonitorActivity) EVMonitorActivity.context)
								.getPushNotice(pushContent.substring(startPostion, endPostion));
						} else {
							Intent i = new Intent(context, EVMonitorActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.putExtra("isNoticeClick", true);
							int startPostion = pushContent.indexOf("车辆(") + 3;
							int endPostion = pushContent.indexOf(")报警");
							i.putExtra("plate", pushContent.substring(startPostion, endPostion));
							context.startActivity(i);
						}
					} else {
						// No monitor instance exists, so the app is started from its launcher
						// intent instead.
						Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.galravio.vmparty"); 
						context.startActivity(launchIntent);
					}
				}

			} else {
				if(MainActivity.instance != null) {
					// MainActivity is brought forward only when isNotice is false; otherwise the
					// tap does nothing beyond the log line.
					if(!MainActivity.isNotice) {
						Intent i = new Intent(context, MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(i);
					}
				} else {
					Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.galravio.vmparty"); 
					context.startActivity(launchIntent);
				}
			}
			Log.d(TAG, "[JpushReceiver] 用户点击打开了通知");
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[JpushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[JpushReceiver]" + intent.getAction() + " connected state change to "+connected);
		} else {
			Log.d(TAG, "[JpushReceiver] Unhandled intent - " + intent.getAction());
		}
	}
}
