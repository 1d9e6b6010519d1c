/*
 * Builds and shows a dialog with a date picker above a 24-hour time picker, both set from the
 * initial text. On confirm it writes the chosen moment back into the given TextView. The dialog is
 * already showing when returned, and cancel leaves the text unchanged.
 */
package com.galravio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择框：选好后以 yyyy-MM-dd HH:mm 写入文本框
 */
public class DateTimePickDialogUtil {
	private final Activity activity;
	private final String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		final DatePicker datePicker = new DatePicker(activity);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTimeInMillis(UtilDate.changeTimeToMsec(initDateTime));
		} catch (Exception e) {
			// 初始值不可解析时用当前时间
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		// The raw initial text becomes the title, even when it could not be parsed.
		return new AlertDialog.Builder(activity).setTitle(initDateTime).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months count from 0, hence the plus one; Locale.CHINA keeps
						// the digits ASCII so the text matches the yyyy-MM-dd HH:mm form that
						// UtilDate parses back.
						inputDate.setText(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
								datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
