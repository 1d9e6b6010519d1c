/*
 * Lists places of one kind near the phone's current location. onCreate starts a single AMap
 * location fix. onLocationChanged sends the type and the coordinates as a GET to the around method
 * of the portal URL. It then turns each item of the reply's obj array into a row with name,
 * address and distance in metres. The prompt line first shows the waiting text and then the result
 * count.
 */
package com.galravio.personal.homepage;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.galravio.personal.api.TrackingApiConfig;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.main.BaseActivity;
import com.galravio.util.ToastUtil;
import com.galravio.vm_new.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 周边服务：手机位置附近的某类服务（type，如“加油站”），由近到远
 */
@ContentView(R.layout.activity_list)
public class AroundServiceActivity extends BaseActivity implements AMapLocationListener {
	@ViewInject(R.id.activity_list_prompt)
	TextView tvPrompt;
	@ViewInject(R.id.activity_list_listview)
	ListView listView;
	/**
	 * Comes from the intent's type extra, and is used as the title, as a request parameter and in
	 * the prompt text.
	 */
	private String type;
	private AMapLocationClient locationClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getStringExtra("type");
		init(true, type, "");
		tvPrompt.setText("正在获取您的位置");
		locationClient = new AMapLocationClient(getApplicationContext());
		AMapLocationClientOption option = new AMapLocationClientOption();
		// Asks for one fix only, so the listener gets a single location and the request is sent
		// once.
		option.setOnceLocation(true);
		locationClient.setLocationListener(this);
		locationClient.setLocationOption(option);
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("lat", String.valueOf(location.getLatitude()));
		map.put("lon", String.valueOf(location.getLongitude()));
		// Uses the GET path, so type, lat and lon go into the query string.
		TrackingRequest.sendRecordRequest(this, TrackingApiConfig.TRACKING_HTML_URL, "around", map,
				new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						try {
							// No flag field is checked here, unlike RecordListActivity. A reply
							// without an obj array ends in the JSON error toast.
							JSONArray array = new JSONObject(response).getJSONArray("obj");
							List<String> rows = new ArrayList<String>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject place = array.getJSONObject(i);
								// optString and optInt fall back to empty text and 0 for missing
								// fields, so a row is still shown even when fields are absent.
								rows.add(place.optString("name") + "\n" + place.optString("address") + "  "
										+ place.optInt("distance") + "米");
							}
							// When there are no rows, the prompt gives the not-nearby text with
							// the type. Otherwise it gives the type and the row count, so three
							// rows show 3.
							tvPrompt.setText(rows.isEmpty() ? "附近没有" + type : "附近" + type + rows.size() + "家");
							listView.setAdapter(new ArrayAdapter<String>(AroundServiceActivity.this,
									android.R.layout.simple_list_item_1, rows));
						} catch (JSONException e) {
							ToastUtil.showShort(TrackingApiConfig.ERROR_JSON_ANALYSIS_TIP);
						}
					}
				}, commonErrorListener);
	}

	@Override
	protected void onDestroy() {
		// Releases the location client before the activity is torn down.
		locationClient.onDestroy();
		super.onDestroy();
	}
}
