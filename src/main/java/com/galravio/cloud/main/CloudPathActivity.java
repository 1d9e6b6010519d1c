/*
 * Lets the user pick a time range (today so far, all of yesterday, or a custom range of at most
 * three days) and asks the cloud service for a vehicle's track in that range, adding each answer
 * as a new row of the list. onCreate runs initWidget and then initData, which builds the two
 * popups, the list adapter and the picker listeners. A range choice goes through onClick or the
 * confirm button to getNotes, whose success callback hands the raw response to refreshListView.
 * That method parses it into one row map and inserts it into the static listNotes. Because
 * listNotes is static, the rows outlive this activity until the back button clears them.
 */
package com.galravio.cloud.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galravio.cloud.api.CloudRequest;
import com.galravio.company.adapter.PathAdapter;
import com.galravio.company.net.ListListener;
import com.galravio.personal.api.TrackingRequest.ErrorResponseListener;
import com.galravio.personal.api.TrackingRequest.SuccessResponseListener;
import com.galravio.personal.main.BaseActivity;
import com.galravio.util.CommonUtil;
import com.galravio.util.ToastUtil;
import com.galravio.vm_new.R;
import com.galravio.widget.ImmersedStatusbarUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @description  云端历史轨迹
 *
 */
public class CloudPathActivity extends BaseActivity implements OnClickListener {
	private final Context context = this;
	private ImageView tvBack;
	private ImageView ivDate;// 日期
	private LinearLayout linear;
	private ImageView ivLoading;
	private ListView listView;
	private PopupWindow windowDate;
	private PathAdapter adapter;
	private PopupWindow windowSelect;// 选择日期
	/**
	 * Static and public, so rows cached by an earlier visit are shown again and stop the date
	 * popup from opening by itself. Each row holds the keys plate, from, to, path and mile.
	 */
	public static List<Map<String, String>> listNotes;
	private TextView tvStart;
	private TextView tvStartDate;
	private TextView tvStartTime;
	private TextView tvEnd;
	private TextView tvEndDate;
	private TextView tvEndTime;
	private Calendar calendar;
	private SimpleDateFormat formatTime;// 日期时间格式
	/**
	 * Index 0 sets the width of the date popup and index 1 sets every text size in both popups.
	 */
	private int[] displayPx;
	private String vehicleid;
	private String plate;
	private String vehtype;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_path);
		// initWidget must run first, because initData reads displayPx, listView, ivDate and
		// tvBack, which it sets.
		initWidget();
		initData();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// 进入时，有缓存不弹窗
			if (listNotes == null || listNotes.isEmpty()) {// 进入页面默认弹出日期选择窗口
				// The tag acts as a one-time flag: it is set after the first automatic popup, so
				// later focus gains, such as closing a picker dialog, do not open it again.
				if (ivDate.getTag() == null) {
					windowDate.showAsDropDown(ivDate);
					ivDate.setTag("");
				}
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_path_textview_back:
			// Cached rows are cleared only when the stored preference says this is not a company
			// login. Otherwise they stay for the next visit.
			if (!(Boolean) CommonUtil.getPreference("isCompanyLogin", Boolean.class)) {
				if (listNotes != null && listNotes.size() > 0) {
					listNotes.clear();
				}
			}
			((Activity) context).finish();
			showBackwardAnim();
			break;
		case R.id.activity_path_imageview_date:
			if (!windowDate.isShowing()) {
				windowDate.showAsDropDown(ivDate);
			} else {
				windowDate.dismiss();
			}
			break;
		case R.id.layout_selectdate_today:
			// formatTime gives "yyyy-MM-dd HH:mm", so the split yields [date, time]. The range
			// runs from midnight today up to the current minute.
			String[] timeT = formatTime.format(new Date()).split(" ");// 当前日期和时间
			String startToday = timeT[0] + " " + "00:00";
			String endToday = timeT[0] + " " + timeT[1];
			String[] dateT = new String[] { startToday, endToday };
			getNotes(dateT, 0);
			windowDate.dismiss();
			break;
		case R.id.layout_selectdate_yestoday:
			// calendar is a shared field that initData left moved, so it is reset to now before
			// one day is subtracted.
			calendar.setTime(new Date());
			calendar.add(Calendar.DATE, -1);
			String[] timeY = formatTime.format(calendar.getTime()).split(" ");// 昨天的日期和时间
			String startYestoday = timeY[0] + " " + "00:00";
			String endYestoday = timeY[0] + " " + "23:59";
			String[] dateY = new String[] { startYestoday, endYestoday };
			getNotes(dateY, 0);
			windowDate.dismiss();
			break;
		case R.id.layout_selectdate_custom:
			windowDate.dismiss();
			View view = getLayoutInflater().inflate(R.layout.activity_path, new LinearLayout(context), false);
			windowSelect.showAtLocation(view, Gravity.CENTER, 0, 0);
			break;
		}
	}

	private void initWidget() {
		linear = (LinearLayout) findViewById(R.id.activity_path_linear);
		// Sets up the immersive status bar only on KitKat and newer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 设置沉浸式状态栏
			ImmersedStatusbarUtils.initAfterSetContentView(this, linear);
		}
		tvBack = (ImageView) findViewById(R.id.activity_path_textview_back);
		ivDate = (ImageView) findViewById(R.id.activity_path_imageview_date);
		ivLoading = (ImageView) findViewById(R.id.activity_path_imageview_loading);
		ivLoading.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.activity_path_listview_notes);
		displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
	}

	private void initData() {
		calendar = Calendar.getInstance(Locale.getDefault());
		vehicleid = getIntent().getStringExtra("vehicleid");
		plate = getIntent().getStringExtra("plate");
		vehtype = getIntent().getStringExtra("vehtype");
		formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		ivLoading = (ImageView) findViewById(R.id.activity_path_imageview_loading);
		tvBack.setOnClickListener(this);
		ivDate.setOnClickListener(this);
		windowDate = new PopupWindow(context);
		View view = LinearLayout.inflate(context, R.layout.layout_selectdate, null);
		windowDate.setContentView(view);
		windowDate.setOutsideTouchable(false);
		windowDate.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_trans));
		// Integer division happens before the multiply. For example, a width of 1080 gives 1080 /
		// 3 * 2 = 720 px.
		windowDate.setWidth(displayPx[0] / 3 * 2);
		windowDate.setHeight(LayoutParams.WRAP_CONTENT);
		TextView tvToday = (TextView) view.findViewById(R.id.layout_selectdate_today);
		// Text size is in raw pixels, a thirtieth of displayPx[1] with truncation. For example,
		// 1920 gives 1920 / 15 / 2 = 64 px.
		tvToday.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
		tvToday.setOnClickListener(this);
		TextView tvYestoday = (TextView) view.findViewById(R.id.layout_selectdate_yestoday);
		tvYestoday.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
		tvYestoday.setOnClickListener(this);
		TextView tvCustom = (TextView) view.findViewById(R.id.layout_selectdate_custom);
		tvCustom.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
		tvCustom.setOnClickListener(this);
		if (listNotes == null) {
			listNotes = new ArrayList<Map<String, String>>();
		}
		// The adapter wraps this same list object, so later add and remove calls show up after
		// notifyDataSetChanged. Replacing listNotes with a new list would detach it from the
		// adapter.
		adapter = new PathAdapter(context, listNotes);
		listView.setAdapter(adapter);
		adapter.setListener(new ListListener() {
			@Override
			public void result(int type, int position) {
				// Type 0 deletes the row at that position. Type 1 opens the play screen and passes
				// only the row index plus the vehicle type.
				if (type == 0) {// 删除
					listNotes.remove(position);
					adapter.notifyDataSetChanged();
				} else if (type == 1) {// 播放
					Intent intent = new Intent(context, CloudPlayActivity.class);
					intent.putExtra("index", position);
					intent.putExtra("vehtype", vehtype);
					startActivity(intent);
					showForwardAnim();
				}
			}
		});	
		windowSelect = new PopupWindow(context);
		View viewSelect = LinearLayout.inflate(context, R.layout.window_date, null);
		windowSelect.setContentView(viewSelect);
		windowSelect.setOutsideTouchable(false);
		windowSelect.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_trans));
		windowSelect.setWidth(LayoutParams.MATCH_PARENT);
		windowSelect.setHeight(LayoutParams.WRAP_CONTENT);
		tvStart = (TextView) viewSelect.findViewById(R.id.window_date_textview_start);
		tvStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
		tvStartDate = (TextView) viewSelect.findViewById(R.id.window_date_textview_startdate);
		tvStartDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
		tvStartTime = (TextView) viewSelect.findViewById(R.id.window_date_textview_starttime);
		tvStartTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
		tvEnd = (TextView) viewSelect.findViewById(R.id.window_date_textview_end);
		tvEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
		tvEndDate = (TextView) viewSelect.findViewById(R.id.window_date_textview_enddate);
		tvEndDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
		tvEndTime = (TextView) viewSelect.findViewById(R.id.window_date_textview_endtime);
		tvEndTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 15 / 2);
		TextView tvCancle = (TextView) viewSelect.findViewById(R.id.window_date_textview_cancel);
		tvCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				windowSelect.dismiss();
			}
		});
		TextView tvSure = (TextView) viewSelect.findViewById(R.id.window_date_textview_sure);
		tvSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the four picker texts into "yyyy-MM-dd HH:mm" strings. The request is sent
				// and both popups close only when checkDate accepts the range.
				String startYestoday = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
				String endYestoday = tvEndDate.getText().toString() + " " + tvEndTime.getText().toString();
				String[] date = new String[] { startYestoday, endYestoday };
				if (checkDate(startYestoday, endYestoday)) {
					getNotes(date, 0);
					windowDate.dismiss();
					windowSelect.dismiss();
				}
			}
		});
		calendar.setTime(new Date());
		calendar.add(Calendar.DATE, -3);
		String[] date = formatTime.format(calendar.getTime()).split(" ");// 三天前的日期和时间
		tvStartDate.setText(date[0]);
		tvStartTime.setText("00:00");
		tvStartDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String date = tvStartDate.getText().toString();
				// Reads year, month and day between the first and last '-'. The month is passed as
				// month - 1 because DatePickerDialog counts months from 0, and onDateSet adds the
				// 1 back.
				int year = Integer.parseInt(date.substring(0, date.indexOf("-")));
				int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
				int day = Integer.parseInt(date.substring(date.lastIndexOf("-") + 1, date.length()));
				new DatePickerDialog(context, new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						String changeDate;
						// Zero-pads the month and day to two digits so the text keeps the
						// yyyy-MM-dd form that checkDate and the request expect. For example,
						// month index 2 and day 5 give "-03-05".
						if (month + 1 <= 9 && day <= 9) {
							changeDate = year + "-0" + (month + 1) + "-0" + day;
						} else if (month + 1 > 9 && day <= 9) {
							changeDate = year + "-" + (month + 1) + "-0" + day;
						} else if (month + 1 <= 9 && day > 9) {
							changeDate = year + "-0" + (month + 1) + "-" + day;
						} else {
							changeDate = year + "-" + (month + 1) + "-" + day;
						}
						tvStartDate.setText(changeDate);
						String startYestoday = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
						String endYestoday = tvEndDate.getText().toString() + " " + tvEndTime.getText().toString();
						// The result is ignored here. An invalid range only raises a toast, and
						// the real check runs again on confirm.
						checkDate(startYestoday, endYestoday);
					}
				}, year, month - 1, day).show();
			}
		});
		tvStartTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String time = tvStartTime.getText().toString();
				// Splits "HH:mm" at the colon into hour and minute for the 24-hour picker, which
				// the final true argument selects.
				int hour = Integer.parseInt(time.substring(0, time.indexOf(":")));
				int mini = Integer.parseInt(time.substring(time.indexOf(":") + 1, time.length()));
				new TimePickerDialog(context, new OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int mini) {
						String changeTime;
						// Pads the hour and minute to two digits. For example, 9 and 5 give
						// "09:05", and 14 and 30 stay "14:30".
						if (hour <= 9 && mini <= 9) {
							changeTime = "0" + hour + ":0" + mini;
						} else if (hour <= 9 && mini > 9) {
							changeTime = "0" + hour + ":" + mini;
						} else if (hour > 9 && mini <= 9) {
							changeTime = hour + ":" + "0" + mini;
						} else {
							changeTime = hour + ":" + mini;
						}
						tvStartTime.setText(changeTime);
						String startYestoday = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
						String endYestoday = tvEndDate.getText().toString() + " " + tvEndTime.getText().toString();
						checkDate(startYestoday, endYestoday);
					}
				}, hour, mini, true).show();
			}
		});
		calendar.add(Calendar.DATE, 2);
		date = formatTime.format(calendar.getTime()).split(" ");// 昨天的日期和时间
		tvEndDate.setText(date[0]);
		tvEndTime.setText("23:59");
		tvEndDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String date = tvEndDate.getText().toString();
				int year = Integer.parseInt(date.substring(0, date.indexOf("-")));
				int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
				int day = Integer.parseInt(date.substring(date.lastIndexOf("-") + 1, date.length()));
				new DatePickerDialog(context, new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						String changeDate;
						if (month + 1 <= 9 && day <= 9) {
							changeDate = year + "-0" + (month + 1) + "-0" + day;
						} else if (month + 1 > 9 && day <= 9) {
							changeDate = year + "-" + (month + 1) + "-0" + day;
						} else if (month + 1 <= 9 && day > 9) {
							changeDate = year + "-0" + (month + 1) + "-" + day;
						} else {
							changeDate = year + "-" + (month + 1) + "-" + day;
						}
						tvEndDate.setText(changeDate);
						String startYestoday = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
						String endYestoday = tvEndDate.getText().toString() + " " + tvEndTime.getText().toString();
						checkDate(startYestoday, endYestoday);
					}
				}, year, month - 1, day).show();
			}
		});
		tvEndTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String time = tvEndTime.getText().toString();
				int hour = Integer.parseInt(time.substring(0, time.indexOf(":")));
				int mini = Integer.parseInt(time.substring(time.indexOf(":") + 1, time.length()));
				new TimePickerDialog(context, new OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int mini) {
						String changeTime;
						if (hour <= 9 && mini <= 9) {
							changeTime = "0" + hour + ":0" + mini;
						} else if (hour <= 9 && mini > 9) {
							changeTime = "0" + hour + ":" + mini;
						} else if (hour > 9 && mini <= 9) {
							changeTime = hour + ":" + "0" + mini;
						} else {
							changeTime = hour + ":" + mini;
						}
						// Unlike the other three pickers, changing the end time runs no check
						// here. The range is validated only when confirm is pressed.
						tvEndTime.setText(changeTime);
					}
				}, hour, mini, true).show();
			}
		});
	}

	/**
	 * 请求指定时间段内的轨迹
	 * 
	 * @param date 开始时间和结束时间
	 */
	private void getNotes(final String[] date, int position) {
		// The picker strings stop at minutes, so ":00" seconds is added. For example, "...23:59"
		// is sent as "...23:59:00". The date array is captured as final so the callback can label
		// the row with the range it asked for.
		Map<String, String> map = new HashMap<String, String>();
		map.put("plate", plate);
		map.put("from", date[0] + ":00");
		map.put("to", date[1] + ":00");
		String method = "http/Vehicle/getVehTrackMongo.json";
		CloudRequest.sendRecordRequest(context, method, map, new SuccessResponseListener() {
			@Override
			public void onResponse(String response) {
				refreshListView(date, response);
			}
		}, new ErrorResponseListener() {
			@Override
			public void onErrorResponse(String error) {
				// On failure only the error text is shown, and the list stays as it was.
				ToastUtil.showShort(error);
			}
		});
	}

	private void refreshListView(String[] date, String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// Only flag 1 is handled as success. Any other value shows the server's msg text.
			if (jsonObject.optInt("flag") == 1) {
				JSONArray array = jsonObject.optJSONArray("obj");
				if (array != null && array.length() != 0) {
					int startMile = 0;
					int endMile = 0;
					// startMile is the first point whose mileage is above zero. Points with no
					// mileage read as -1, and those with zero are skipped too. The next loop takes
					// the last positive point as endMile.
					for (int i = 0; i < array.length(); i++) {
						int dx = array.optJSONObject(i).optInt("mileage", -1);
						if (dx > 0) {
							startMile = array.optJSONObject(i).optInt("mileage");
							break;
						}
					}
					for (int i = array.length() - 1; i >= 0; i--) {
						int dx = array.optJSONObject(i).optInt("mileage", -1);
						if (dx > 0) {
							endMile = array.optJSONObject(i).optInt("mileage");
							break;
						}
					}
					// Worked example: mileages [0, 120, 125, 130, 0] give start 120 and end 130,
					// so mile is 10. If no point has a positive mileage, both stay 0 and mile is
					// 0. A negative difference is clamped to 0.
					int sumMile = endMile - startMile;
					if(sumMile < 0){
						sumMile = 0;
					}
					Map<String, String> item = new HashMap<String, String>();
					item.put("plate", plate);
					item.put("from", date[0]);
					item.put("to", date[1]);
					// The whole point array is stored in the row as one JSON string.
					item.put("path", array.toString());
					item.put("mile", sumMile + "");
					// Inserting at index 0 puts the newest query first. Asking for the same range
					// again adds another row and does not replace the old one.
					listNotes.add(0, item);
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.showShort("没有获取到轨迹信息");
				}
			} else {
				ToastUtil.showShort(jsonObject.optString("msg"));
			}
		} catch (Exception e) {
			// A malformed response is only logged, so the user sees no message.
			Log.e("refreshListView", "Exception", e);
		}
	}

	/**
	 * Returns false, with a toast, when the start is not before the end or when the span is more
	 * than three whole days. A parse failure is only logged, and the method then returns true.
	 */
	private boolean checkDate(String startDate, String endDate) {
		boolean result = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
		try {
			Date dateStart = sdf.parse(startDate);
			Date dateEnd = sdf.parse(endDate);
			// The divisor 86,400,000 fits in an int, and the division truncates. A span of 3 days
			// 23 hours gives days = 3 and is accepted, while 4 days 1 minute gives 4 and is
			// rejected.
			int days = (int) ((dateEnd.getTime() - dateStart.getTime()) / (1000 * 3600 * 24));
			if (dateStart.getTime() >= dateEnd.getTime()) {
				ToastUtil.showShort("开始时间不能大于或等于结束时间");
				return result;
			} else if (days > 3) {
				ToastUtil.showShort("时间跨度不能超过3天");
				return result;
			}
		} catch (ParseException e) {
			Log.e("onClick", "ParseException", e);
		}
		return true;
	}
}
