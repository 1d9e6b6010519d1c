package com.galravio.company.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.galravio.company.interfas.EmuResult;
import com.galravio.company.interfas.VehicleResult;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.application.Resource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业车辆服务：载入账号的车辆列表（A–G）和分组，交给VehicleResult、EmuResult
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
					vehicleResult.content(1, object.getJSONArray("vehicles"));
					emuResult.content(1, object.getJSONArray("groups"));
				} catch (JSONException e) {
					vehicleResult.content(0, null);
				}
			}
		}, new TrackingRequest.ErrorResponseListener() {
			@Override
			public void onErrorResponse(String errorMsg) {
				vehicleResult.content(0, null);
			}
		});
	}
}
