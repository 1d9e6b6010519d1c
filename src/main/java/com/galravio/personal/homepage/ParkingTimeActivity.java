/*
 * Parking timer that keeps its start time in preferences rather than in the activity, so the
 * timing continues across screen restarts. tick reads the stored start, shows the elapsed time and
 * posts itself again every second while a start is stored. The button switches between storing the
 * current time and clearing it, then redraws through tick.
 */
package com.galravio.personal.homepage;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galravio.personal.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.UtilDate;
import com.galravio.vm_new.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 停车计时：开始时记下时间（偏好 parkingStartTime，毫秒），显示已停时长，结束时清除
 */
@ContentView(R.layout.activity_parking)
public class ParkingTimeActivity extends BaseActivity {
	@ViewInject(R.id.activity_parking_time_tv)
	TextView tvTime;
	@ViewInject(R.id.activity_parking_switch_btn)
	Button btSwitch;
	private final Handler handler = new Handler();

	/**
	 * Runs on the main thread through handler, and is also called directly to redraw at once.
	 */
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			String start = (String) CommonUtil.getPreference("parkingStartTime", String.class);
			if (TextUtils.isEmpty(start)) {
				tvTime.setText("未开始计时");
				btSwitch.setText("开始计时");
				return;
			}
			// Elapsed milliseconds divided by 1000 give whole seconds for UtilDate. Example: a
			// start 90500 ms ago gives 90.
			tvTime.setText("已停车 " + UtilDate.changeMsecToString((System.currentTimeMillis() - Long.parseLong(start)) / 1000));
			btSwitch.setText("结束计时");
			// Posts again only while timing. The unset branch returns without posting, and that
			// ends the loop.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "停车计时", "");
		// Draws the current state straight away and starts the loop if a start is stored.
		tick.run();
	}

	@Event(R.id.activity_parking_switch_btn)
	private void onSwitch(View view) {
		// The pending tick is removed first, so the run below does not start a second loop beside
		// the old one.
		handler.removeCallbacks(tick);
		String start = (String) CommonUtil.getPreference("parkingStartTime", String.class);
		// Stopping stores an empty string rather than removing the key, and tick treats empty the
		// same as unset.
		CommonUtil.setPreferences("parkingStartTime", TextUtils.isEmpty(start) ? String.valueOf(System.currentTimeMillis()) : "");
		tick.run();
	}

	@Override
	protected void onDestroy() {
		// Ends the self-posting loop, so nothing runs after the activity is gone.
		handler.removeCallbacks(tick);
		super.onDestroy();
	}
}
