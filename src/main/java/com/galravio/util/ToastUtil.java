/*
 * Shows short or long toasts, falling back to the application context so a toast can still appear
 * with no screen at hand; showLong always uses the application.
 */
package com.galravio.util;

import android.content.Context;
import android.widget.Toast;

import com.galravio.personal.application.TrackingApplication;

public class ToastUtil {

	public static void showShort(String message) {
		showShort(TrackingApplication.getApplication(), message);
	}

	/** context 为 null（如界面已关闭）时用应用的 */
	public static void showShort(Context context, String message) {
		Toast.makeText(context == null ? TrackingApplication.getApplication() : context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(String message) {
		Toast.makeText(TrackingApplication.getApplication(), message, Toast.LENGTH_LONG).show();
	}
}
