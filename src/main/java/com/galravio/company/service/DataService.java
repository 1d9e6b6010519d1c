/*
 * Bound service that, once a listener is set, polls the realtime endpoint every CYCLE using the
 * account's Uid and Token. Each reply that parses as a JSON array goes to the listener twice. The
 * next poll is scheduled right after sending rather than after the reply, so slow replies do not
 * stretch the cycle. onDestroy stops polling and drops the listener.
 */
package com.galravio.company.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.galravio.company.interfas.DataResult;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.application.Resource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 企业实时数据服务：每个周期拉取实时记录（F 车辆id，A 时间，B 经度，C 纬度，D 速度，E 方向，G 状态，
 * H 报警，I 状态时长，J 定位方式，K 电量），先以类型2交给DataResult合并，再以类型1让界面刷新列表
 */
public class DataService extends Service {
	/**
	 * Thirty seconds, in milliseconds, between polls.
	 */
	private static final long CYCLE = 30 * 1000;
	private final DataBinder binder = new DataBinder();
	private final Handler handler = new Handler();
	private DataResult dataResult;

	public class DataBinder extends Binder {
		public DataService getService() {
			return DataService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setRespondListener(DataResult dataResult) {
		this.dataResult = dataResult;
		// Removing first keeps a single polling loop even when the listener is set again, and the
		// new listener is polled for at once.
		handler.removeCallbacks(poll);
		handler.post(poll);
	}

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Uid", Resource.EVUid);
			map.put("Token", Resource.EVToken);
			TrackingRequest.sendRequest(DataService.this, "realtime", map, new TrackingRequest.SuccessResponseListener() {
				@Override
				public void onResponse(String response) {
					try {
						JSONArray records = new JSONArray(response);
						// A reply arriving after onDestroy finds no listener and is dropped.
						if (dataResult != null) {
							dataResult.content(2, records);
							dataResult.content(1, records);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, null);
			handler.postDelayed(this, CYCLE);
		}
	};

	@Override
	public void onDestroy() {
		handler.removeCallbacks(poll);
		dataResult = null;
		super.onDestroy();
	}
}
