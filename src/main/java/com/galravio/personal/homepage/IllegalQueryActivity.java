/*
 * Violation records for the logged-in car. RecordListActivity sends the request and builds the
 * list, while this class supplies the method name, the vehicle parameter and the row format.
 */
package com.galravio.personal.homepage;

import android.os.Bundle;

import com.galravio.personal.application.Resource;

import org.json.JSONObject;

/**
 * 违章查询：登录用户车辆（Resource.Cph）的违章记录
 */
public class IllegalQueryActivity extends RecordListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests method illegal with the parameter Cph set to the plate stored at login.
		load("违章查询", "illegal", "Cph", Resource.Cph, "无违章记录", "违章");
	}

	@Override
	protected String row(JSONObject item) {
		// Each record takes two lines: time and place on the first, then action, fine and points.
		// Missing fields print as empty text.
		return item.optString("time") + "  " + item.optString("place") + "\n" + item.optString("action")
				+ "  罚款" + item.optString("fine") + "元  扣" + item.optString("points") + "分";
	}
}
