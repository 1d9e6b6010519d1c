/*
 * Alarm-record screen. On start it fetches records for the vehicle named in the intent. Typing two
 * or more characters queries matching vehicles, and picking one hides that list and reloads
 * records for it. Both requests go through CloudRequest and share obj() to unwrap the flag, obj
 * and msg reply, so a failed reply leaves both lists as they were.
 */
package com.galravio.cloud.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud.adapter.CloudARAdapter;
import com.galravio.cloud.adapter.CloudARSearchAdapter;
import com.galravio.cloud.api.CloudRequest;
import com.galravio.company.interfas.ARClick;
import com.galravio.personal.api.TrackingApiConfig;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.main.BaseActivity;
import com.galravio.util.ToastUtil;
import com.galravio.vm_new.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 报警记录：车辆（vehicle 车牌，vehid 车辆id）的报警记录，最新的在前；输入两个字以上可查找并改选车辆
 */
@ContentView(R.layout.activity_alarm_record)
public class CloudARActivity extends BaseActivity {
	@ViewInject(R.id.activity_alarm_record_search)
	EditText etSearch;
	@ViewInject(R.id.activity_alarm_record_vehicles)
	ListView lvVehicles;
	@ViewInject(R.id.activity_alarm_record_prompt)
	TextView tvPrompt;
	@ViewInject(R.id.activity_alarm_record_list)
	ListView lvRecords;

	/**
	 * Handed to the search adapter; on a pick it hides the suggestions and loads records using the
	 * picked object's plate and vehicleId fields.
	 */
	private final ARClick arClick = new ARClick() {
		@Override
		public void content(int state, JSONObject vehicle) {
			lvVehicles.setVisibility(View.GONE);
			getRecords(vehicle.optString("plate"), vehicle.optString("vehicleId"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "报警记录", "");
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A single character or an empty box hides the list instead of searching, so "A"
				// hides it while "AB" sends charSeq=AB; every later edit sends a new request.
				if (s.length() > 1) {
					search(s.toString());
				} else {
					lvVehicles.setVisibility(View.GONE);
				}
			}
		});
		// The first load uses the intent extras vehicle as the shown plate and vehid as the id
		// sent.
		getRecords(getIntent().getStringExtra("vehicle"), getIntent().getStringExtra("vehid"));
	}

	private void search(String key) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("charSeq", key);
		CloudRequest.sendRecordRequest(this, "app/App/SearchVehicle.json", map, new TrackingRequest.SuccessResponseListener() {
			@Override
			public void onResponse(String result) {
				JSONArray found = obj(result);
				if (found != null) {
					// Each reply gets a fresh adapter, and an empty array keeps the list hidden.
					lvVehicles.setAdapter(new CloudARSearchAdapter(CloudARActivity.this, found, arClick));
					lvVehicles.setVisibility(found.length() > 0 ? View.VISIBLE : View.GONE);
				}
			}
		}, commonErrorListener);
	}

	private void getRecords(final String plate, String vehid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("vehicleId", vehid);
		CloudRequest.sendRecordRequest(this, "app/App/getAlarmRecords.json", map, new TrackingRequest.SuccessResponseListener() {
			@Override
			public void onResponse(String result) {
				JSONArray records = obj(result);
				if (records != null) {
					lvRecords.setAdapter(new CloudARAdapter(CloudARActivity.this, records));
					// With 3 records the prompt reads the plate plus "  报警:3条"; with none it adds
					// the no-record text. plate is final so this callback can read it.
					tvPrompt.setText(plate + (records.length() > 0 ? "  报警:" + records.length() + "条" : "  无报警记录"));
				}
			}
		}, commonErrorListener);
	}

	/** 成功时的 obj 数组；失败时提示服务器的 msg */
	private static JSONArray obj(String result) {
		try {
			JSONObject object = new JSONObject(result);
			// flag "1" is success; a success without obj returns an empty array, so null always
			// means failure.
			if (object.optString("flag").equals("1")) {
				return object.optJSONArray("obj") == null ? new JSONArray() : object.getJSONArray("obj");
			}
			ToastUtil.showShort(object.optString("msg"));
		} catch (JSONException e) {
			// A reply that is not JSON shows the generic parse tip and also returns null.
			ToastUtil.showShort(TrackingApiConfig.ERROR_JSON_ANALYSIS_TIP);
		}
		return null;
	}
}
