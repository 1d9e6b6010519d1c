/*
 * Sends cloud-platform requests by POSTing params to the tracking base URL with the method path
 * appended, for example app/App/SearchVehicle.json, and passes both listeners on to post().
 */
package com.galravio.cloud.api;

import android.content.Context;

import com.galravio.personal.api.TrackingApiConfig;
import com.galravio.personal.api.TrackingRequest;

import java.util.Map;

/**
 * 云平台请求：POST 到 TRACKING_HTTP_URL + method
 */
public class CloudRequest extends TrackingRequest {

	public static void sendRecordRequest(Context context, String method, Map<String, String> params,
			SuccessResponseListener success, ErrorResponseListener error) {
		post(TrackingApiConfig.TRACKING_HTTP_URL + method, params, success, error);
	}
}
