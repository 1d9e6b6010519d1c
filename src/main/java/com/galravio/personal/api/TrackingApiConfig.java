/*
 * Holds process-wide server addresses, a login-time clock value and user-facing error messages as
 * static fields. The common and center addresses start null and are filled in by
 * BaseActivity.requestInvite once the invite lookup succeeds; the other fields keep their initial
 * values unless assigned elsewhere.
 */
package com.galravio.personal.api;

public class TrackingApiConfig {
	public static final String TRACKING_INVITE_URL = "http://api.vehicle-service.example/v1/Invite";

	/**
	 * 通用专用参数
	 */
	public static String TRACKING_COMMON_URL = null;
	public static String TRACKING_COMMON_CENTER = null;
	public static String TRACKING_COMMON_VIDEO = null;
	public static String BOYUN_UPDATE_URL = "http://203.0.113.10:8201//";// 版本升级
	public static String CHEYIAN_UPDATE_URL = "http://203.0.113.10:8201//";
	public static String TRACKING_PUSH_URL = "http://203.0.113.11:8080/Push/";
	public static String TRACKING_HTML_URL = "http://www.car-portal.example:9958/";
	public static String TRACKING_HTTP_URL = "http://203.0.113.12:7000/";

	public static long LOGIN_SYSTEM_TIME = 0;// 登录时系统时间

	// 错误提示
	public static final String ERROR_NETWORK_TIP = "网络异常，请确认您的网络是否正常";
	public static final String ERROR_JSON_ANALYSIS_TIP = "服务器返回数据解析失败";
}
