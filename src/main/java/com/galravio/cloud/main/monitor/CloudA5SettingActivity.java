/*
 * Loads a vehicle's wake-up and timed-report settings from the server, shows them in checkboxes,
 * radio buttons and time labels, and sends the edited values back. The vehicle id comes from the
 * "vehid" intent extra and is read in requestSetting. clickSendA5Btn later reuses it for the save
 * request. init must build the clock and weekday arrays before requestSetting runs, because
 * parsing the response indexes into them. The static hour and minute fields are shared between the
 * picker dialog's listeners and the confirm listener that writes the chosen time into a label.
 */
package com.galravio.cloud.main.monitor;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galravio.cloud.api.CloudRequest;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.application.Resource;
import com.galravio.personal.main.BaseActivity;
import com.galravio.util.ToastUtil;
import com.galravio.vm_new.R;
import com.galravio.widget.ImmersedStatusbarUtils;
import com.galravio.widget.PickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.activity_monitor_setting) 
public class CloudA5SettingActivity extends BaseActivity {
	@ViewInject(value = R.id.activity_monitor_setting_timer_cb) 
	CheckBox mCbTimer;
	@ViewInject(value = R.id.activity_monitor_setting_timer_et) 
	EditText mEtTimerTime;
	@ViewInject(value = R.id.activity_monitor_setting_clock_open_rb) 
	RadioButton mRbOpen;
	@ViewInject(value = R.id.activity_monitor_setting_clock_first_cb) 
	CheckBox mCbFirstGroup;
	@ViewInject(value = R.id.activity_monitor_setting_first_click_tv) 
	TextView mTvFirstGroup;
	@ViewInject(value = R.id.activity_monitor_setting_clock_second_cb) 
	CheckBox mCbSecondGroup;
	@ViewInject(value = R.id.activity_monitor_setting_second_click_tv) 
	TextView mTvSecondGroup;
	@ViewInject(value = R.id.activity_monitor_setting_clock_third_cb) 
	CheckBox mCbThirdGroup;
	@ViewInject(value = R.id.activity_monitor_setting_third_click_tv) 
	TextView mTvThirdGroup;
	@ViewInject(value = R.id.activity_monitor_setting_clock_fourth_cb) 
	CheckBox mCbFourthGroup;
	@ViewInject(value = R.id.activity_monitor_setting_fourth_click_tv) 
	TextView mTvFourthGroup;
	@ViewInject(value = R.id.activity_monitor_setting_clock_close_rb) 
	RadioButton mRbClose;
	@ViewInject(value = R.id.activity_monitor_setting_week_open_rb) 
	RadioButton mRbWeekOpen;
	@ViewInject(value = R.id.activity_monitor_setting_monday_cb) 
	CheckBox mCbMonday;
	@ViewInject(value = R.id.activity_monitor_setting_tuesday_cb) 
	CheckBox mCbTuesday;
	@ViewInject(value = R.id.activity_monitor_setting_wednesday_cb) 
	CheckBox mCbWednesday;
	@ViewInject(value = R.id.activity_monitor_setting_thursday_cb) 
	CheckBox mCbThursday;
	@ViewInject(value = R.id.activity_monitor_setting_friday_cb) 
	CheckBox mCbFriday;
	@ViewInject(value = R.id.activity_monitor_setting_saturday_cb) 
	CheckBox mCbSaturday;
	@ViewInject(value = R.id.activity_monitor_setting_sunday_cb) 
	CheckBox mCbSunday;
	@ViewInject(value = R.id.activity_monitor_setting_week_time_click_tv) 
	TextView mTvWeekTime;
	@ViewInject(value = R.id.activity_monitor_setting_week_close_rb) 
	RadioButton mRbWeekClose;
	@ViewInject(value = R.id.activity_monitor_setting_send_A5_setting_btn) 
	Button mBtSendA5;
	@ViewInject(value = R.id.activity_monitor_setting_both_ll) 
	LinearLayout mLlBoth;
	@ViewInject(value = R.id.activity_monitor_setting_A5_setting_ll) 
	LinearLayout mLlA5;
	/**
	 * mCbClock and mTvClock are parallel arrays, so index i pairs a clock checkbox with its time
	 * label; init fills them.
	 */
	private CheckBox[] mCbClock = null;
	private TextView[] mTvClock = null;
	/**
	 * Index i stands for weekday digit i+1 (Monday 1 through Sunday 7), matching the digits in the
	 * W section of AwakenTime.
	 */
	private CheckBox[] mCbWeek = null;
	/**
	 * Written by the picker's select listeners and read by the confirm listener. They are reset to
	 * 12:30 on each label click, so a wheel left untouched gives 12 or 30.
	 */
	private static int hour = 12;
	private static int minute = 30;
	/**
	 * Holds the latest picker dialog so the confirm listener can close it.
	 */
	private Dialog dialog;
	private String vehid;
	/**
	 * One handler serves all five time labels; the clicked view's id chooses which label receives
	 * the time. Hour is not padded and minute is, so 8 and 5 give "8:05"; clickSendA5Btn pads this
	 * back to "0805".
	 */
	@Event({ R.id.activity_monitor_setting_first_click_tv,
		R.id.activity_monitor_setting_second_click_tv,
		R.id.activity_monitor_setting_third_click_tv,
		R.id.activity_monitor_setting_fourth_click_tv,
		R.id.activity_monitor_setting_week_time_click_tv })
	private void clockTimeClick(View view){
		hour = 12;
		minute = 30;
		dialog = showDialog(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (view.getId()) {
				case R.id.activity_monitor_setting_first_click_tv:
					mTvFirstGroup.setText(String.format(hour+":%s", minute <=9 ? "0"+minute : minute+""));
					break;
				case R.id.activity_monitor_setting_second_click_tv:
					mTvSecondGroup.setText(String.format(hour+":%s", minute <=9 ? "0"+minute : minute+""));
					break;
				case R.id.activity_monitor_setting_third_click_tv:
					mTvThirdGroup.setText(String.format(hour+":%s", minute <=9 ? "0"+minute : minute+""));
					break;
				case R.id.activity_monitor_setting_fourth_click_tv:
					mTvFourthGroup.setText(String.format(hour+":%s", minute <=9 ? "0"+minute : minute+""));
					break;
				case R.id.activity_monitor_setting_week_time_click_tv:
					mTvWeekTime.setText(String.format(hour+":%s", minute <=9 ? "0"+minute : minute+""));
					break;
				}
				// The dialog field is assigned when showDialog returns, which is before any
				// confirm click can happen.
				dialog.cancel();
			}
		});
	}

	@Event(value = R.id.activity_monitor_setting_send_A5_setting_btn)
	private void sendA5(View view) {
		clickSendA5Btn();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(true, "A5回传设置", null);
		// Status bar handling is applied only on KitKat and newer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ImmersedStatusbarUtils.initAfterSetContentView(this,
					mLlBoth);
		}
		init();
	}

	/**
	 * Both radio groups start on "close" so that a response without wake-up data leaves everything
	 * off.
	 */
	private void init() {
		mRbClose.setChecked(true);
		mRbWeekClose.setChecked(true);
		mCbClock = new CheckBox[] { mCbFirstGroup, mCbSecondGroup,
				mCbThirdGroup, mCbFourthGroup };
		mTvClock = new TextView[] { mTvFirstGroup, mTvSecondGroup,
				mTvThirdGroup, mTvFourthGroup };
		mCbWeek = new CheckBox[] { mCbMonday, mCbTuesday, mCbWednesday,
				mCbThursday, mCbFriday, mCbSaturday, mCbSunday };
		requestSetting();
	}

	private void requestSetting() {
		showProgressBar();
		// The send button stays disabled until the query answers; both the success and error
		// listeners re-enable it.
		mBtSendA5.setEnabled(false);
		vehid = getIntent().getStringExtra("vehid");
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", vehid);
		String method = "app/App/A5PassBackInfoQuery.json";
		
		CloudRequest.sendRecordRequest(CloudA5SettingActivity.this, method, map, new TrackingRequest.SuccessResponseListener() {
			@Override
			public void onResponse(String result) {
				try {
					disMissProgressBar();
					mBtSendA5.setEnabled(true);
					JSONObject object = new JSONObject(result);
					int flag = object.optInt("flag");
					// Only flag 1 is treated as success; otherwise the server's msg is shown.
					if (flag == 1) {
						JSONObject object2 = new JSONObject(
								object.optString("obj"));
						String TimeBackInterval = object2
								.optString("TimeBackInterval");
						// "0" unchecks the timer box, but the field still shows "0".
						if (TimeBackInterval.equals("0")) {// 定时回传时间 0代表不开启
							mCbTimer.setChecked(false);
						} else {
							mCbTimer.setChecked(true);
						}
						mEtTimerTime.setText(TimeBackInterval);
						Editable etext = mEtTimerTime.getText();
						// Moves the cursor to the end of the inserted interval.
						Selection.setSelection(etext, etext.length());
						String AwakenTime = object2.optString("AwakenTime");
						/*
						格式: *R:HHmm,HHmm...*W:开关,星期序号,HHmm
						例: *W:1,135,0830 表示只有星期唤醒
						*/
						if (!TextUtils.isEmpty(AwakenTime)&&!AwakenTime.equals("*R")) {
							String[] awakenTime = AwakenTime.substring(1).split("\\*");// 唤醒时间
							// Weekday-only case: "W:1,135,0830" minus its "W:" prefix splits into
							// ["1","135","0830"]. The digits 1, 3 and 5 check mCbWeek[0], [2] and
							// [4], and "0830" becomes "08:30".
							if (AwakenTime.contains("*W")
									&& !AwakenTime.contains("*R")) {// 周设置
								String[] weekTime = awakenTime[0].substring(2)
										.split("\\,");
								if (weekTime[0].equals("1")) {// 周开启还是周关闭
									mRbWeekOpen.setChecked(true);
								} else {
									mRbWeekClose.setChecked(true);
								}
								char[] week = weekTime[1].toCharArray();
								for (int i = 0; i < week.length; i++) {
									mCbWeek[Integer.valueOf(String
											.valueOf(week[i])) - 1]
											.setChecked(true);
								}
								if (week.length > 0) {
									mTvWeekTime.setText(new StringBuilder(
											weekTime[2]).insert(2, ":"));
								}
							} else {

								// R section: "0830,1200" fills clock slots 0 and 1 in order,
								// checking each one and showing "08:30" and "12:30".
								String[] clockTime = awakenTime[0].substring(2)
										.split("\\,");// 时钟开启还是时钟关闭
								if (clockTime.length == 0) {
									mRbClose.setChecked(true);
								} else {
									mRbOpen.setChecked(true);
									for (int i = 0; i < clockTime.length; i++) {
										mCbClock[i].setChecked(true);
										mTvClock[i].setText(new StringBuilder(
												clockTime[i])
												.insert(2, ":"));
									}
								}
								// A second section means a W part follows the R part; it is parsed
								// as in the weekday-only case.
								if (awakenTime.length != 1) {// 判断是否设置了星期唤醒
									String[] weekTime = awakenTime[1].substring(
											2).split("\\,");
									if (weekTime[0].equals("1")) {// 周开启还是周关闭
										mRbWeekOpen.setChecked(true);
									} else {
										mRbWeekClose.setChecked(true);
									}
									char[] week = weekTime[1].toCharArray();
									for (int i = 0; i < week.length; i++) {
										mCbWeek[Integer.valueOf(String
												.valueOf(week[i])) - 1]
												.setChecked(true);
									}
									if (week.length > 0) {
										mTvWeekTime.setText(new StringBuilder(
												weekTime[2]).insert(2, ":"));
									}
								}
							}
						} 
					} else {
						ToastUtil.showShort(object.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		},new TrackingRequest.ErrorResponseListener() {
			@Override
			public void onErrorResponse(String reason) {
				ToastUtil.showShort(reason);
				disMissProgressBar();
				mBtSendA5.setEnabled(true);
			}
		});
		
	}

	private void clickSendA5Btn() {
		// mCbClockWeek sums i+1 for each checked day (Monday plus Wednesday gives 1+3=4). It is
		// only tested for zero.
		int mCbClockNum = 0;
		int mCbClockWeek = 0;
		for (int i = 0; i < mCbClock.length; i++) {
			if (mCbClock[i].isChecked()) {
				mCbClockNum++;
			}
		}
		for (int i = 0; i < mCbWeek.length; i++) {
			if (mCbWeek[i].isChecked()) {
				mCbClockWeek = mCbClockWeek+i+1;
			}
		}
		
		// Checks run in order: open clock with no slot, timer with an empty or "0" interval, open
		// week with no day. The first failure shows a prompt and nothing is sent.
		if (mCbClockNum == 0&&mRbOpen.isChecked()) {
			ToastUtil.showShort("请设置闹钟");
		}else if (mCbTimer.isChecked()&&(TextUtils.isEmpty(mEtTimerTime.getText().toString())||mEtTimerTime.getText().toString().equals("0"))) {
			ToastUtil.showShort("请设置定时时间");
		}else if (mCbClockWeek == 0&&mRbWeekOpen.isChecked()) {
			ToastUtil.showShort("请选择星期");
		}else {
			mBtSendA5.setEnabled(false);
			// Each checked slot's label loses its colon and is padded to four digits ("8:05"
			// becomes "805", then "0805") and is followed by a comma.
			String awakenTime = "*R:";
			for (int i = 0; i < mCbClock.length; i++) {
				if (mCbClock[i].isChecked()) {
					String time = mTvClock[i].getText().toString()
							.replace(":", "");
					if (time.length() == 3) {
						time = "0" + time;
					}
					awakenTime = awakenTime + time + ",";
				}
			}
			// Removes the trailing comma, so slots 1 and 3 give "*R:0805,1230". With no slot
			// checked this removes the colon instead, leaving "*R".
			awakenTime = awakenTime.substring(0, awakenTime.length() - 1);
			// Clock closed with week open replaces the string with a W-only value such as
			// "*W:1,135,0830". Both open appends the W part to the R part. Both closed sends an
			// empty string. Clock open with week closed keeps the R string, so a closed week is
			// sent by leaving out the W section.
			if (mRbClose.isChecked()&&mRbWeekOpen.isChecked()) {
				awakenTime = "*W:1,";
				for (int i = 0; i < mCbWeek.length; i++) {
					if (mCbWeek[i].isChecked()) {
						awakenTime = awakenTime + (i + 1);
					}
				}
				String weekTime = mTvWeekTime.getText().toString()
						.replace(":", "");
				if (weekTime.length() == 3) {
					weekTime = "0" + weekTime;
				}
				awakenTime = awakenTime + "," + weekTime;
			}else if (mRbOpen.isChecked()&&mRbWeekOpen.isChecked()) {//时钟开启，星期开启
				awakenTime = awakenTime + "*W:1,";
				for (int i = 0; i < mCbWeek.length; i++) {
					if (mCbWeek[i].isChecked()) {
						awakenTime = awakenTime + (i + 1);
					}
				}
				String weekTime = mTvWeekTime.getText().toString()
						.replace(":", "");
				if (weekTime.length() == 3) {
					weekTime = "0" + weekTime;
				}
				awakenTime = awakenTime + "," + weekTime;
			}else if (mRbClose.isChecked()&&mRbWeekClose.isChecked()) {//时钟关闭，星期关闭
				awakenTime = "";
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("vehId", vehid);
			map.put("AwakenTime", awakenTime);
			// An unchecked timer sends "0", the same value the read side treats as off.
			map.put("BackInterval", mCbTimer.isChecked() ? mEtTimerTime
					.getText().toString() : "0");
			showProgressBar();
			String method = "app/App/backSet.json";
			CloudRequest.sendRecordRequest(this, method, map, new TrackingRequest.SuccessResponseListener() {
				@Override
				public void onResponse(String result) {
					try {
						mBtSendA5.setEnabled(true);
						disMissProgressBar();
						JSONObject object = new JSONObject(result);
						// The server's msg is shown whatever the flag.
						if (object.optInt("flag") == 1) {
							ToastUtil.showShort(object.optString("msg"));
						} else {
							ToastUtil.showShort(object.optString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					System.out.println(result);
				}
			},new TrackingRequest.ErrorResponseListener() {
				@Override
				public void onErrorResponse(String reason) {
					ToastUtil.showShort(reason);
					mBtSendA5.setEnabled(true);
					disMissProgressBar();
				}
			});
			
		}
	}
	/**
	 * 点击选择时间弹出窗
	 * @param listener  确定点击
	 * @return 显示窗本身
	 */
	private Dialog showDialog(View.OnClickListener listener) {

		// A new picker dialog is built on each call. The hour wheel lists "00" to "23" and the
		// minute wheel "00" to "59". The select listeners parse the text into the static fields,
		// so "07" becomes 7.
		View layout = LayoutInflater.from(this).inflate(
				R.layout.dialog_monitor_setting_time_picker, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(layout);

		Window dialogWindow = dialog.getWindow();
		PickerView mPvHour = (PickerView) dialogWindow
				.findViewById(R.id.activity_monitor_setting_select_hour_pv);
		PickerView mPvMinute = (PickerView) dialogWindow
				.findViewById(R.id.activity_monitor_setting_select_minute_pv);
		TextView mTvCancle = (TextView) dialogWindow
				.findViewById(R.id.activity_monitor_setting_select_time_cancel_tv);
		TextView mTvSure = (TextView) dialogWindow
				.findViewById(R.id.activity_monitor_setting_select_time_sure_tv);

		List<String> data = new ArrayList<String>();
		List<String> seconds = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			data.add(i < 10 ? "0" + i : "" + i);
		}
		for (int i = 0; i < 60; i++) {// 分钟
			seconds.add(i < 10 ? "0" + i : "" + i);
		}

		mPvHour.setData(data);
		mPvHour.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				hour = Integer.valueOf(text);
			}
		});

		mPvMinute.setData(seconds);
		mPvMinute.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {

				minute = Integer.valueOf(text);
				
			}
		});

		// The back key cannot dismiss the dialog; only cancel or confirm close it.
		dialog.setCancelable(false);
		mTvSure.setOnClickListener(listener);
		// Cancel closes the dialog without touching any label.
		mTvCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		int parentWidth = Resource.ScreenWidth;
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The dialog takes 90% of Resource.ScreenWidth, with height fitting its content.
		params.width = (int) (parentWidth * 0.9);
		dialogWindow.setAttributes(params);
		dialog.show();
		return dialog;
	}
	
	@Override
	protected void onPause() {
		// The keyboard is hidden before the activity pauses.
		hintKbTwo();
		super.onPause();
	}
	/**
	 * 隐藏键盘
	 */
	private void hintKbTwo() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// This needs a focused view with a window token. The keyboard is then hidden twice:
		// implicit-only for the focused view, then unconditionally through the timer field's
		// window token.
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_IMPLICIT_ONLY);
				imm.hideSoftInputFromWindow(mEtTimerTime.getWindowToken(), 0);
			}

		}
	}

}
