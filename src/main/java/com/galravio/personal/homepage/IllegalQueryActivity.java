package com.galravio.personal.homepage;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.personal.api.TrackingApiConfig;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.application.Resource;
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
 * 违章查询：登录用户车辆（Resource.Cph）的违章记录
 */
@ContentView(R.layout.activity_list)
public class IllegalQueryActivity extends BaseActivity {
	@ViewInject(R.id.activity_list_prompt)
	TextView tvPrompt;
	@ViewInject(R.id.activity_list_listview)
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "违章查询", "");
		tvPrompt.setText(Resource.Cph);
		Map<String, String> map = new HashMap<String, String>();
		map.put("Token", Resource.Token);
		map.put("Cph", Resource.Cph);
		showProgressBar();
		TrackingRequest.sendRecordRequest(this, TrackingApiConfig.TRACKING_HTML_URL, "illegal", map,
				new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						disMissProgressBar();
						try {
							JSONObject object = new JSONObject(response);
							if (object.optInt("flag") != 1) {
								ToastUtil.showShort(object.optString("msg"));
								return;
							}
							JSONArray array = object.getJSONArray("obj");
							List<String> rows = new ArrayList<String>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject item = array.getJSONObject(i);
								rows.add(item.optString("time") + "  " + item.optString("place") + "\n" + item.optString("action")
										+ "  罚款" + item.optString("fine") + "元  扣" + item.optString("points") + "分");
							}
							tvPrompt.setText(Resource.Cph + (rows.isEmpty() ? "  无违章记录" : "  违章" + rows.size() + "条"));
							listView.setAdapter(new ArrayAdapter<String>(IllegalQueryActivity.this,
									android.R.layout.simple_list_item_1, rows));
						} catch (JSONException e) {
							ToastUtil.showShort(TrackingApiConfig.ERROR_JSON_ANALYSIS_TIP);
						}
					}
				}, commonErrorListener);
	}
}
