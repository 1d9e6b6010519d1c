/*
 * Shows the car-condition records for the logged-in user's vehicle. It passes the base load() a
 * title, a method name, the VehID parameter with its value, and two texts. Each row puts the
 * record's time and content on two lines.
 */
package com.aldetia.personal.homepage;

import android.os.Bundle;

import com.galravio.personal.application.Resource;
import com.galravio.personal.homepage.RecordListActivity;

import org.json.JSONObject;

/**
 * 车况记录：登录用户车辆（Resource.VehID）的车况记录
 */
public class CloudCarRecordActivity extends RecordListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load("车况记录", "carRecord", "VehID", String.valueOf(Resource.VehID), "无车况记录", "记录");
	}

	@Override
	protected String row(JSONObject item) {
		// optString gives an empty string for a missing key, so a row never shows the word null.
		return item.optString("time") + "\n" + item.optString("content");
	}
}
