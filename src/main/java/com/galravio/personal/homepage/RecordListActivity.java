/*
 * Shared list screen for records of the logged-in vehicle. A subclass calls load from onCreate
 * with its title, method and parameters. load sends a GET with the session Token to the portal URL
 * and checks the reply's flag. It then maps each item of obj through the subclass's row into one
 * list line. The prompt shows the plate at first, then the plate with either a count or the
 * empty-list text.
 */
package com.galravio.personal.homepage;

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
 * 登录用户车辆的记录列表：向门户地址请求 method（带 Token 和车辆参数），obj 的每项由 row 写成一行，
 * 提示行为车牌和条数
 */
@ContentView(R.layout.activity_list)
public abstract class RecordListActivity extends BaseActivity {
	@ViewInject(R.id.activity_list_prompt)
	TextView tvPrompt;
	@ViewInject(R.id.activity_list_listview)
	ListView listView;

	/** 一项记录在列表中的一行 */
	protected abstract String row(JSONObject item);

	/**
	 * @param key   车辆参数名，value 其值
	 * @param none  没有记录时的提示
	 * @param count 有记录时条数前的词
	 */
	protected void load(String title, String method, String key, String value, final String none, final String count) {
		// Call from the subclass's onCreate after super, when the injected views exist.
		init(true, title, "");
		tvPrompt.setText(Resource.Cph);
		Map<String, String> map = new HashMap<String, String>();
		// Token comes from the personal login. The vehicle parameter is added beside it under the
		// caller's key.
		map.put("Token", Resource.Token);
		map.put(key, value);
		// Hidden again in the success listener. The failure path is left to commonErrorListener.
		showProgressBar();
		TrackingRequest.sendRecordRequest(this, TrackingApiConfig.TRACKING_HTML_URL, method, map,
				new TrackingRequest.SuccessResponseListener() {
					@Override
					public void onResponse(String response) {
						// Hidden before parsing, so the progress bar goes away whichever way
						// parsing ends.
						disMissProgressBar();
						try {
							JSONObject object = new JSONObject(response);
							// Any flag other than 1, including a missing one (optInt gives 0),
							// shows the server's msg and leaves the list as it was.
							if (object.optInt("flag") != 1) {
								ToastUtil.showShort(object.optString("msg"));
								return;
							}
							JSONArray array = object.getJSONArray("obj");
							List<String> rows = new ArrayList<String>();
							for (int i = 0; i < array.length(); i++) {
								rows.add(row(array.getJSONObject(i)));
							}
							// Example: count word X with 4 rows gives the plate, two spaces, X4
							// and then the unit. With no rows, the plate is followed by the none
							// text.
							tvPrompt.setText(Resource.Cph + (rows.isEmpty() ? "  " + none : "  " + count + rows.size() + "条"));
							listView.setAdapter(new ArrayAdapter<String>(RecordListActivity.this,
									android.R.layout.simple_list_item_1, rows));
						} catch (JSONException e) {
							ToastUtil.showShort(TrackingApiConfig.ERROR_JSON_ANALYSIS_TIP);
						}
					}
				}, commonErrorListener);
	}
}
