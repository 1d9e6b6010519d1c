/*
 * Bound service whose setRespondListener sends one vehicles request with the account's Uid and
 * Token and routes the reply. An ErrorCode shows ErrorMsg, a parse failure shows the JSON tip, and
 * a network error shows its message; otherwise both callbacks run, vehicles first. Nothing is kept
 * between calls, so each call asks the server again.
 */
package com.galravio.company.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.galravio.company.interfas.EmuResult;
import com.galravio.company.interfas.VehicleResult;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.application.Resource;
import com.galravio.personal.api.TrackingApiConfig;
import com.galravio.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业车辆服务：载入账号的车辆列表（A id，B SIM，C 车牌，D 设备类型，F 设备号，G 摄像头数）和分组
 * （name，vehicles 为车辆id），交给VehicleResult、EmuResult；没有车辆时分组以状态0交出
 */
public class VehicleService extends Service {
	private final VehicleBinder binder = new VehicleBinder();

	public class VehicleBinder extends Binder {
		public VehicleService getService() {
			return VehicleService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setRespondListener(final VehicleResult vehicleResult, final EmuResult emuResult) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Uid", Resource.EVUid);
		map.put("Token", Resource.EVToken);
		TrackingRequest.sendRequest(this, "vehicles", map, new TrackingRequest.SuccessResponseListener() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					// Any ErrorCode key, whatever its value, ends handling before either callback
					// runs.
					if (object.has("ErrorCode")) {
						ToastUtil.showShort(object.optString("ErrorMsg"));
						return;
					}
					JSONArray vehicles = object.getJSONArray("vehicles");
					vehicleResult.content(1, vehicles);
					// An empty vehicles array sends groups with state 0, and three vehicles send
					// state 1. A missing groups key throws after the vehicle callback has already
					// run.
					emuResult.content(vehicles.length() > 0 ? 1 : 0, object.getJSONArray("groups"));
				} catch (JSONException e) {
					ToastUtil.showShort(TrackingApiConfig.ERROR_JSON_ANALYSIS_TIP);
				}
			}
		}, new TrackingRequest.ErrorResponseListener() {
			@Override
			public void onErrorResponse(String errorMsg) {
				ToastUtil.showShort(errorMsg);
			}
		});
	}
}
