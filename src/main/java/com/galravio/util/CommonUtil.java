/*
 * Static and instance helpers called directly by screens. Preferences go through one private file
 * reopened from the application on each call, and screen sizes come from the default display's
 * metrics. The text helpers turn angles, durations and long strings into display text. The
 * download helper hands xUtils a save path under the document folder and returns its cancel
 * handle.
 */
package com.galravio.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.application.Resource;
import com.galravio.personal.application.TrackingApplication;
import com.galravio.personal.application.TrackingConfig;
import com.galravio.vm_new.R;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 公共工具：偏好设置、屏幕尺寸、网络状态、版本、下载及显示格式
 */
public class CommonUtil {

	/**
	 * Going through the application context lets any caller, even one without a Context, reach the
	 * same file.
	 */
	private static SharedPreferences preferences() {
		return TrackingApplication.getApplication().getSharedPreferences(
				Resource.SharedPreferencesFile, Context.MODE_PRIVATE);
	}

	/** 保存偏好：Boolean、Integer、Long、Float，其余按字符串保存 */
	public static void setPreferences(String key, Object value) {
		SharedPreferences.Editor editor = preferences().edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// Any other type is stored as its toString text; a null value passed to putString acts
			// as remove, so the key is deleted.
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes synchronously, so a getPreference right after this sees the new value.
		editor.commit();
	}

	/** 读取偏好；未保存时 Boolean 为 false，数字为 0，字符串为 "" */
	public static Object getPreference(String key, Class<?> type) {
		// The requested type must match the stored one: reading a key saved as a String with
		// Boolean.class makes SharedPreferences throw ClassCastException.
		SharedPreferences sp = preferences();
		if (type == Boolean.class) {
			return sp.getBoolean(key, false);
		} else if (type == Integer.class) {
			return sp.getInt(key, 0);
		} else if (type == Long.class) {
			return sp.getLong(key, 0L);
		} else if (type == Float.class) {
			return sp.getFloat(key, 0f);
		}
		return sp.getString(key, "");
	}

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	public static int getScreenWidth(Context context) {
		return getDisplayPx(context)[0];
	}

	/** 屏幕宽高（像素） */
	public static int[] getDisplayPx(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/** 屏幕宽高，高度除去状态栏 */
	public static int[] getDisplayPxWithoutStateBar(Context context) {
		int[] px = getDisplayPx(context);
		// A zero id means the platform has no status_bar_height dimension, and the full height is
		// returned; otherwise, for example, 1920 minus a 72-pixel bar gives 1848.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			px[1] -= context.getResources().getDimensionPixelSize(id);
		}
		return px;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getCurrentVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	public static String getAppProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The current pid is matched against the running processes; if none matches, the package
		// name is returned instead.
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return context.getPackageName();
	}

	/** 下载文件到文档目录 */
	public static Callback.Cancelable DownLoadFile(String url, String fileName,
			Callback.ProgressCallback<File> callback) {
		RequestParams params = new RequestParams(TrackingRequest.address(url));
		// The file name is appended as is to DOCUMENT_FILE_PATH, and with autoRename off the given
		// name is kept.
		params.setSaveFilePath(TrackingConfig.DOCUMENT_FILE_PATH + fileName);
		params.setAutoRename(false);
		return x.http().get(params, callback);
	}

	public static Animation getRotateAnimation(Context context) {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.sw_rotate);
		animation.setInterpolator(new LinearInterpolator());
		return animation;
	}

	/** 方向角转为文字 */
	public static String getAngleDecribe(String angle) {
		double value;
		try {
			value = Double.parseDouble(angle);
		} catch (NumberFormatException e) {
			return "";
		}
		String[] names = { "正北", "东北", "正东", "东南", "正南", "西南", "正西", "西北" };
		// The angle is folded into 0 to 360 so negatives work, then rounded to the nearest
		// 45-degree sector: -10 becomes 350, 350/45 rounds to 8, and 8 mod 8 gives index 0, 正北;
		// 22.5 rounds up to 1, 东北.
		int index = (int) Math.round(((value % 360 + 360) % 360) / 45.0) % 8;
		return names[index];
	}

	/** 离线时长（毫秒）转为文字 */
	public static String getBreakOffTime(long millis) {
		// Integer division drops the part under a second, so 90500 ms becomes 90 s and then 1分.
		return getTime(String.valueOf(millis / 1000));
	}

	/** 时长（秒）转为“天小时分”文字 */
	public static String getTime(String seconds) {
		long total;
		try {
			total = Long.parseLong(seconds.trim());
		} catch (NumberFormatException e) {
			return seconds;
		}
		// For 90061 s: 1 day, the 3661 s left give 1 hour and 61 s give 1 minute, so 1天1小时1分;
		// seconds under a minute are dropped, so 59 gives 0分.
		long days = total / 86400;
		long hours = total % 86400 / 3600;
		long minutes = total % 3600 / 60;
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days).append("天");
		}
		// Hours are written whenever days are, even as 0小时, so 86400 gives 1天0小时0分.
		if (days > 0 || hours > 0) {
			sb.append(hours).append("小时");
		}
		sb.append(minutes).append("分");
		return sb.toString();
	}

	/** 收起（show 为 false）或弹出软键盘 */
	public void hiddenKeyboard(Context context, boolean show, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(editText, 0);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/** 每 length 个字符换行 */
	public String lengthDivision(int length, String content) {
		if (content == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// With length 3, abcdefg becomes abc, def and g on three lines; an empty string gives an
		// empty result.
		for (int i = 0; i < content.length(); i += length) {
			if (i > 0) {
				sb.append("\n");
			}
			sb.append(content, i, Math.min(content.length(), i + length));
		}
		return sb.toString();
	}
}
