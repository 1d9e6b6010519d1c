/*
 * Sends one registration record to the push address under the Register name, holding the alias
 * plus a single caller-chosen key and value. The reply and any error are only logged, so callers
 * get no result back.
 */
package com.galravio.personal.setting;

import android.content.Context;

import com.galravio.personal.api.TrackingApiConfig;
import com.galravio.personal.api.TrackingRequest;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;

/**
 * 推送注册：把用户与本机别名登记到推送地址
 */
public class PushRegister {

	public static void getRegister(Context context, String alias, String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("alias", alias);
		// A key of alias would replace the alias put just above.
		map.put(key, value);
		TrackingRequest.sendRecordRequest(context, TrackingApiConfig.TRACKING_PUSH_URL, "Register", map,
				new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						LogUtil.d(response);
					}
				}, new TrackingRequest.ErrorResponseListener() {
					@Override
					public void onErrorResponse(String errorMsg) {
						LogUtil.e(errorMsg);
					}
				});
	}
}
