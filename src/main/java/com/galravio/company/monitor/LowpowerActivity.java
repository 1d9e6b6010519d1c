/*
 * Turns the monitor's low-power map into JSON rows of plate, power and status for the list
 * adapter, or shows a no-vehicle notice when there are none.
 */
package com.galravio.company.monitor;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.galravio.cloud.adapter.CloudLowpowerAdapter;
import com.galravio.company.main.EVMonitorActivity;
import com.galravio.personal.main.BaseActivity;
import com.galravio.vm_new.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 企业 低电量界面：企业监控实时数据中的低电量车辆（EVMonitorActivity.mapLowpower，车牌*状态*电量）
 */
@ContentView(R.layout.activity_lowpower)
public class LowpowerActivity extends BaseActivity {
	@ViewInject(R.id.activity_lowpower_listview)
	ListView listview;
	@ViewInject(R.id.activity_lowpower_tvprompt)
	TextView tvprompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "低电量列表", "");
		JSONArray arr = new JSONArray();
		if (EVMonitorActivity.mapLowpower != null) {
			for (Map.Entry<String, String> entry : EVMonitorActivity.mapLowpower.entrySet()) {
				// 状态为“报警,在线,行驶”，在线的记为 1，其余为离线 3
				String[] value = entry.getValue().split("\\*");
				try {
					// The percent sign is stripped so lastPower holds a bare number string.
					arr.put(new JSONObject().put("plate", value[0]).put("lastPower", value[2].replace("%", ""))
							.put("vehicleStatus", value[1].split(",")[1].equals("1") ? "1" : "3"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// A null or empty map leaves the list without an adapter and shows only the notice.
		if (arr.length() > 0) {
			listview.setAdapter(new CloudLowpowerAdapter(this, arr));
		} else {
			tvprompt.setText("无低电量车辆");
		}
	}
}
