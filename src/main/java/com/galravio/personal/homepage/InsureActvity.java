/*
 * Keeps two dates in preferences, the annual inspection and the insurance expiry, and shows each
 * with the days remaining or overdue. Tapping either text opens a date picker that starts at
 * today. The chosen date is saved as yyyy-MM-dd and its line is redrawn by show. show parses the
 * stored string back and counts whole days against today's midnight.
 */
package com.galravio.personal.homepage;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.galravio.personal.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.vm_new.R;

import java.util.Calendar;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 年审保险：年审日期和保险到期日（偏好 inspectionDate、insuranceDate，yyyy-MM-dd）及剩余天数
 */
@ContentView(R.layout.activity_insure)
public class InsureActvity extends BaseActivity {
	@ViewInject(R.id.activity_insure_inspection_tv)
	TextView tvInspection;
	@ViewInject(R.id.activity_insure_insurance_tv)
	TextView tvInsurance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "年审保险", "");
		show(tvInspection, "年审日期", "inspectionDate");
		show(tvInsurance, "保险到期", "insuranceDate");
	}

	@Event({ R.id.activity_insure_inspection_tv, R.id.activity_insure_insurance_tv })
	private void pick(View view) {
		// One handler serves both texts, and the view id decides which preference key and label
		// are used.
		final boolean inspection = view.getId() == R.id.activity_insure_inspection_tv;
		Calendar today = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int day) {
				String key = inspection ? "inspectionDate" : "insuranceDate";
				// DatePicker months are 0-based, hence the +1. A picked month value of 2 with day
				// 5 is stored as -03-05 after the four-digit year.
				CommonUtil.setPreferences(key, String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, day));
				show(inspection ? tvInspection : tvInsurance, inspection ? "年审日期" : "保险到期", key);
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
	}

	private static void show(TextView view, String label, String key) {
		// A null or empty preference means the date was never set.
		String date = (String) CommonUtil.getPreference(key, String.class);
		if (TextUtils.isEmpty(date)) {
			view.setText(label + "：未设置");
			return;
		}
		String[] parts = date.split("-");
		Calendar day = Calendar.getInstance();
		// The month goes back to 0-based here. The time is set to 00:00:00 so that both calendars
		// are compared from midnight.
		day.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]), 0, 0, 0);
		Calendar today = Calendar.getInstance();
		// Milliseconds are not cleared. The rounding below absorbs them, along with a one-hour
		// daylight-saving shift.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		// Example: a stored date three days after today gives about 3 × 86400000 ms, which rounds
		// to 3. A date two days ago gives -2.
		long days = Math.round((day.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
		// Today itself shows 0 days left. A negative value is shown as days overdue, with the sign
		// removed.
		view.setText(label + "：" + date + (days >= 0 ? "（还有" + days + "天）" : "（已过期" + -days + "天）"));
	}
}
