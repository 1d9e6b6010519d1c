/*
 * Handles push SDK broadcasts by dispatching on the intent action. Registration ids, custom
 * messages, rich-push callbacks and connection changes are only logged. A received notification
 * may record its time and wakes a dark screen. An opened notification sends the user to the
 * personal main screen or, for the other login type, to the monitor screen for the plate named in
 * the alert.
 */
package com.galravio.personal.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.galravio.company.main.EVMonitorActivity;
import com.galravio.personal.application.TrackingApplication;
import com.galravio.util.CommonUtil;
import com.galravio.util.UtilDate;

public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	// 推送唤醒
	private PowerManager pm;
	private PowerManager.WakeLock wakeLock;
	/**
	 * When true, each received notification stores the current formatted date under pushTcpTime.
	 */
	public static boolean isCacheTime = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);

			Log.d(TAG, "[JpushReceiver] 接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[JpushReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "[JpushReceiver] 接收到推送下来的通知");
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[JpushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			if (isCacheTime) {
				CommonUtil.setPreferences("pushTcpTime",
						UtilDate.getDateFormatter());
			}
			pm = (PowerManager) TrackingApplication.getApplication()
					.getSystemService(Context.POWER_SERVICE);
			boolean screen = pm.isScreenOn();

			// 屏幕关闭时点亮屏幕
			if (!screen) {
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "Tag");
				// The 10-second timeout releases the lock by itself, since nothing here calls
				// release.
				wakeLock.acquire(10 * 1000L);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {

			// The stored login type picks the branch: true routes to MainActivity, otherwise the
			// alert text is parsed for a plate.
			if ((Boolean) CommonUtil.getPreference("lastLoginTypeIsPersonal",
					Boolean.class)) {
				// A live MainActivity is brought forward with CLEAR_TOP unless isNotice is set.
				// With no instance, the package's launch intent is started instead.
				if (MainActivity.instance != null) {
					if (!MainActivity.isNotice) {
						Intent i = new Intent(context, MainActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(i);
					}

				} else {
					Intent i = context.getPackageManager()
							.getLaunchIntentForPackage("com.galravio.vmparty");
					context.startActivity(i);

				}
			} else {
				String notice = intent.getExtras().getString(
						JPushInterface.EXTRA_ALERT);
				// The plate sits between the two markers, and the start offset adds 3, the length
				// of the opening marker. So "车辆(A123)报警" yields "A123". Alerts lacking either
				// marker do nothing.
				if (notice.contains("车辆(") && notice.contains(")报警")) {
					if (EVMonitorActivity.context != null) {
						// When isNoicePause is set, the existing monitor activity gets the plate
						// directly. Otherwise it is started again with the plate and an
						// isNoticeClick extra.
						if (EVMonitorActivity.isNoicePause) {
							((EVMonitorActivity) EVMonitorActivity.context)
									.getPushNotice(notice
											.substring(
													notice.indexOf("车辆(") + 3,
													notice.indexOf(")报警")));
						} else {
							Intent i = new Intent(context,
									EVMonitorActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.putExtra("isNoticeClick", true);
							i.putExtra(
									"plate",
									notice.substring(notice.indexOf("车辆(") + 3,
											notice.indexOf(")报警")));
							context.startActivity(i);

						}

					} else {
						Intent i = context.getPackageManager()
								.getLaunchIntentForPackage("com.galravio.vmparty");
						context.startActivity(i);

					}

				}

			}

			Log.d(TAG, "[JpushReceiver] 用户点击打开了通知");

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[JpushReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[JpushReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[JpushReceiver] Unhandled intent - "
					+ intent.getAction());
		}
	}

}
