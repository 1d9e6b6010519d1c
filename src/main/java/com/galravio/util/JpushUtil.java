/*
 * Builds a push alias from the type, an underscore and this device's registration id.
 */
package com.galravio.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送别名：类型 + 本机注册号
 */
public class JpushUtil {

	public static String getAlias(Context context, String type) {
		return type + "_" + JPushInterface.getRegistrationID(context);
	}
}
