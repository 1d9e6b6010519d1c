/*
 * Application entry that keeps a static reference to itself, initialises xUtils and reads the
 * server override once at startup.
 */
package com.galravio.personal.application;

import android.app.Application;

import com.galravio.personal.api.TrackingRequest;

import org.xutils.x;

/**
 * 应用入口：初始化xUtils，读取服务器地址设置
 */
public class TrackingApplication extends Application {
	private static TrackingApplication application;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		x.Ext.init(this);
		// Runs after x.Ext.init and during application start-up, so requests made by activities
		// already see the server setting.
		TrackingRequest.readServerSetting();
	}

	public static TrackingApplication getApplication() {
		return application;
	}
}
