/*
 * Mutable static session values shared across the app: screen width, vehicle id, token and plate,
 * a second uid/token/vehicle set, and the preference-file and photo-path names.
 */
package com.galravio.personal.application;

/**
 * 系统常量
 */
public class Resource {
	public static int ScreenWidth = 600;
	public static int VehID = -1;
	public static String Token = "";
	// 车牌号码
	public static String Cph = null;

	public static String EVUid = "";
	public static String EVToken = "";
	public static String EVehID = "";

	public static String SharedPreferencesFile = "VehicleTrackingPreferences";
	public static String PhotoFilePath = "VehicleTrackingPhotoPath";
}
