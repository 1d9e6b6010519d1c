/*
 * Reads the app's own display label, package name and version name through the Context given at
 * construction.
 */
package com.galravio.personal.mail;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 软件信息：名称、包名、版本
 */
public class Tools {
	private final Context context;

	public Tools(Context context) {
		this.context = context;
	}

	public String getSoftName() {
		// The label is taken from the application info, so it is the app name as shown to the
		// user.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public String getSoftPackage() {
		return context.getPackageName();
	}

	public String getSoftVersion() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Looks up this app's own package; if that lookup throws NameNotFoundException, an
			// empty string is returned instead.
			return "";
		}
	}
}
