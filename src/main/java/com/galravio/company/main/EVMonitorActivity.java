/*
 * Runs the company-account monitoring screen, which shows the user's vehicles on an AMap map. With
 * auto-login on, an invite request and a login request run first. The successful login binds
 * VehicleService and DataService; with auto-login off, both services are bound at once in
 * initData. vehicleResult receives the vehicle list, builds the id lookup maps and then registers
 * dataResult. dataResult fills realData and the status maps from real-time records, and on type 1
 * regroups vehicles into the four tab lists and redraws the selected marker. currentPlate holds
 * the selected vehicle id, which the marker, info window, switch arrows and bottom buttons all
 * read. Shared static fields are cleared in onDestroy.
 */
package com.galravio.company.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.company.adapter.FragmentAdapter;
import com.galravio.company.adapter.ListAdapter;
import com.galravio.company.group.EmuGroupFragment;
import com.galravio.company.group.GroupFragment;
import com.galravio.company.interfas.DataResult;
import com.galravio.company.interfas.EmuResult;
import com.galravio.company.interfas.VehicleResult;
import com.galravio.cloud.main.CloudARActivity;
import com.galravio.company.monitor.CoderResult;
import com.galravio.company.monitor.GeoCoder;
import com.galravio.company.monitor.LowpowerActivity;
import com.galravio.cloud.main.CloudPathActivity;
import com.galravio.cloud.main.CloudDetailInfoActivity;
import com.galravio.company.monitor.StreetActivity;
import com.galravio.company.net.SelectReslut;
import com.galravio.company.service.DataService;
import com.galravio.company.service.VehicleService;
import com.galravio.personal.api.TrackingApiConfig;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.application.Resource;
import com.galravio.personal.main.BaseActivity;
import com.galravio.main.LoginActivity;
import com.galravio.cloud.main.monitor.CloudControlActivity;
import com.galravio.personal.monitor.ReviewVideosActivity;
import com.galravio.personal.navi.NaviOverviewActivity;
import com.galravio.personal.setting.PushRegister;
import com.galravio.util.CommonUtil;
import com.galravio.util.JpushUtil;
import com.galravio.util.ToastUtil;
import com.galravio.vm_new.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * Implements its own click, location, marker-click, info-window and map-click callbacks, so one
 * instance is the listener for every button, the map and the location client.
 */
public class EVMonitorActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter,
		AMap.OnMapClickListener {
	/**
	 * Set to the vehicle id each time switchMarker draws a marker; it is public static so code
	 * outside this class can read the current vehicle.
	 */
	public static String CarID;
	/**
	 * Cleared and rebuilt from each vehicle list; only vehicles whose device type (field D) is in
	 * the video list in vehicleResult get an entry.
	 */
	public static List<Map<String, String>> videosList = new ArrayList<Map<String, String>>();
	private LinearLayout linear_control;
	private LinearLayout linear_lowpower;
	private LinearLayout linear_alarmrecord;
	private LinearLayout linear_video;
	/**
	 * True between onResume and onPause, false after onPause; it is public static so other code
	 * can test whether this screen is in the foreground.
	 */
	public static boolean isNoicePause = true;
	private ImageView ivStreet;
	private ImageView ivExit, ivLoading;
	private LinearLayout layoutLeft, layoutTab;
	private ImageView ivLocation;
	/**
	 * Assigned in the constructor and nulled in onDestroy; the dialogs, inflaters and service
	 * binds all use it as this activity.
	 */
	public static Context context;
	private LinearLayout layoutSearch;
	private EditText etSearch;
	private ImageView ivClose;
	private LinearLayout layoutRight;
	private ImageView ivSearch, ivMapType, ivTraffic;
	private ImageView ivSwitchLeft, ivSwitchRight;
	private MapView mapView;
	private AMap aMap;
	private LatLng peolatLng; // 手机或平板经纬度坐标
	private Marker mkPeople;
	/**
	 * arrayEmu comes from emuResult; arrayFragment is the vehicle list with Status, Alarm and Time
	 * merged in by addStatusAlarm, and it is also the source for search matching.
	 */
	public static JSONArray arrayEmu, arrayFragment;
	private TextView tvAll, tvOnline, tvOffline, tvAlarm;
	/**
	 * Holds the search matches; the select list's item clicks index into it by position, so it
	 * must be the same array the adapter shows.
	 */
	private JSONArray arraySelect;
	private TextView tvInfoTitle, tvInfoLocation;
	private TextView tvLead, tvDetail, tvPath;
	private BitmapDescriptor carParking, carOnline, carOffline, carAlarm, peoplePostion;
	private UiSettings uiSettings;
	private PopupWindow window, selectwindow;
	private ViewPager viewPager;
	private FragmentAdapter adapter;
	private ImageView ivpushspot;
	private List<Fragment> listFragments;
	private EmuGroupFragment allFragment;
	private GroupFragment onlineFragment, offlineFragment, alarmFragment;
	private TextView[] tvTabs;
	private int[] displayPx;
	/**
	 * One cursor per tab (all, online, offline, alarm), so the left and right arrows step through
	 * the vehicles of the visible tab only.
	 */
	private int[] switchIndex;
	/**
	 * The four tab lists in index order all, online, offline, alarm; it stays null until the first
	 * type-1 data result.
	 */
	private JSONArray[] arrayFragments;
	private ListView lvSelect;
	private ListAdapter selectAdapter;
	/**
	 * Holds a vehicle id (field A of the vehicle list, field F of real-time records), not a plate
	 * text; plate text comes from mapPlate.
	 */
	private String currentPlate;
	private TextView tvSelect;
	/**
	 * Counts login attempts; the ErrorCode 0 path and the network-error path share it with
	 * different limits.
	 */
	private int times = 0;
	private int inviteTimes = 0;
	/**
	 * Set once the first type-1 data result has built the tab lists; most buttons check it
	 * together with emuData.
	 */
	private boolean dataReturn = false;
	private boolean noData = true;// 请求时为true,账号没有车辆时为false
	private boolean initial = false; // 判断window是否初始化，window首次打开时为false。
	public boolean isShowing = false; // 判断window是否展示，判断是否需要实时数据
	public int pagerIndex = 0; // 判断换页用的

	/**
	 * mapStatus maps vehicle id to a "warn,online,travel" string, mapLowpower holds vehicles at 30
	 * percent battery or less, and mapType maps id to device type.
	 */
	public static Map<String, String> mapStatus, mapLowpower, mapType;
	Map<String, String> mapAlarm, mapStateTime;
	Map<String, String> mapPlate, mapVehid;
	/**
	 * realData maps vehicle id to its latest real-time record; VehInfo maps vehicle id to its
	 * entry in the vehicle list.
	 */
	Map<String, JSONObject> realData, VehInfo;
	boolean isVehicleMarker = false;
	boolean isShowInfoWindow = false;
	MarkerOptions options = null;
	Marker marker = null;
	Marker people = null;
	/**
	 * Despite the name, true while the activity is resumed; switchMarker shows its no-location
	 * toast only then.
	 */
	private boolean isPause = true;
	/**
	 * Set when emuResult delivers a non-empty result; the street, low-power, alarm, search and
	 * video buttons need it.
	 */
	private boolean emuData = false;
	private CommonUtil tools;
	/**
	 * Public static, so code outside this class can use the bound data service; it is null until
	 * dataConnection connects and after a disconnect.
	 */
	public static DataService dataService;
	private VehicleService vehicleService;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * Set from the launching intent when the screen was opened from a push notice; the first
	 * type-1 data result then jumps to noticePlate once.
	 */
	private boolean fromNotice = false;
	private String noticePlate = "";

	/**
	 * Stores the instance in the static context when it is constructed, before onCreate, so the
	 * widget setup can already use it.
	 */
	public EVMonitorActivity() {
		context = this;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On KitKat and later, the status and navigation bars are made translucent so the map can
		// draw under them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int flagStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			getWindow().addFlags(flagStatus);
			int flagNavigation = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			getWindow().addFlags(flagNavigation);
		}
		setContentView(R.layout.activity_monitor_ev);
		initWidget();
		// The extras are read after initWidget and before initData, and a notice launch only takes
		// effect later, when data first arrives.
		Bundle bundle=getIntent().getExtras();
		fromNotice=bundle.getBoolean("isNoticeClick");
		noticePlate=bundle.getString("plate");
		// Must follow initWidget, because fitMarker scales the icons by displayPx, which
		// initWidget computes.
		initBitmap();
		initData(savedInstanceState);
		// requestInvite and requestLogin both do nothing unless cAutoLogin is set; a successful
		// invite response also calls requestLogin.
		String invite = (String) CommonUtil.getPreference("cInvite", String.class);
		requestInvite(invite);
		requestLogin();

	}

	/**
	 * Only looks up views, wires the bottom buttons and measures the screen; map and size setup
	 * happen in initData.
	 */
	private void initWidget() {
		ivStreet = (ImageView) findViewById(R.id.activity_monitor_img_street);
		ivExit = (ImageView) this.findViewById(R.id.activity_monitor_imageview_setting);
		ivLoading = (ImageView) this.findViewById(R.id.activity_monitor_imageview_loading);
		ivLoading.setVisibility(View.GONE);
		// Starts the loading spinner; it runs until the first type-1 data result, or until an
		// empty vehicle list arrives.
		ivLoading.setAnimation(new CommonUtil().getRotateAnimation(context));
		ivLoading.animate();
		ivLoading.setVisibility(View.VISIBLE);
		mapView = (MapView) this.findViewById(R.id.activity_monitor_mapview);
		layoutLeft = (LinearLayout) this.findViewById(R.id.activity_monitor_layout_left);
		ivLocation = (ImageView) this.findViewById(R.id.activity_monitor_imageview_location);
		layoutSearch = (LinearLayout) this.findViewById(R.id.activity_monitor_layout_search);
		etSearch = (EditText) this.findViewById(R.id.activity_monitor_edittext_search);
		ivClose = (ImageView) this.findViewById(R.id.activity_monitor_imageview_close);
		layoutRight = (LinearLayout) this.findViewById(R.id.activity_monitor_layout_right);
		ivSearch = (ImageView) this.findViewById(R.id.activity_monitor_imageview_search);
		ivMapType = (ImageView) this.findViewById(R.id.activity_monitor_imageview_maptype);
		ivTraffic = (ImageView) this.findViewById(R.id.activity_monitor_imageview_traffic);
		ivSwitchLeft = (ImageView) this.findViewById(R.id.activity_monitor_imageview_left);
		ivSwitchRight = (ImageView) this.findViewById(R.id.activity_monitor_imageview_right);
		linear_control = (LinearLayout) this.findViewById(R.id.activity_monitor_linear_control);
		linear_lowpower = (LinearLayout) this.findViewById(R.id.activity_monitor_linear_lowpower);
		linear_alarmrecord = (LinearLayout) this.findViewById(R.id.activity_monitor_linear_alarmrecord);
		linear_video = (LinearLayout) this.findViewById(R.id.activity_monitor_linear_video);
		linear_control.setOnClickListener(this);
		linear_lowpower.setOnClickListener(this);
		linear_alarmrecord.setOnClickListener(this);
		linear_video.setOnClickListener(this);
		ivpushspot=(ImageView) findViewById(R.id.activity_monitor_ivpushspot);
		// Screen width and height in pixels without the status bar; every size in this class is an
		// integer fraction of these two values.
		displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);
		tools = new CommonUtil();
	}

	/**
	 * Attaches the map to the activity lifecycle through mapView.onCreate, sizes the side
	 * controls, and wires the search field.
	 */
	private void initData(Bundle savedInstanceState) {
		// Has four entries, one per tab index used by arrayFragments and pagerIndex.
		switchIndex = new int[4];// 下标切换，用于位置切换功能
		ivExit.setOnClickListener(this);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnMapClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMarkerClickListener(this);
		uiSettings = aMap.getUiSettings();
		uiSettings.setScaleControlsEnabled(true);// 设置地图绑定缩放比例
		uiSettings.setTiltGesturesEnabled(true);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setZoomControlsEnabled(false);
		// Sizes follow screen width with integer division; on a 1080-pixel-wide screen the left
		// column is 1080 / 5 = 216 px and each square button is 1080 / 6 = 180 px.
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutLeft.getLayoutParams();
		relativeParams.width = displayPx[0] / 5;
		relativeParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutLeft.setLayoutParams(relativeParams);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ivLocation.getLayoutParams();
		linearParams.width = displayPx[0] / 6;
		linearParams.height = displayPx[0] / 6;
		ivLocation.setLayoutParams(linearParams);
		ivLocation.setOnClickListener(this);
		RelativeLayout.LayoutParams relativeParams1 = (RelativeLayout.LayoutParams) layoutSearch.getLayoutParams();
		// Divides before multiplying: 1080 / 10 * 8 = 864 px wide and 1080 / 8 = 135 px high.
		relativeParams1.width = displayPx[0] / 10 * 8;
		relativeParams1.height = displayPx[0] / 8;
		layoutSearch.setLayoutParams(relativeParams1);
		layoutSearch.setOnClickListener(this);
		ivSwitchLeft.setOnClickListener(this);
		ivSwitchRight.setOnClickListener(this);
		etSearch.setOnClickListener(this);
		// Font size is a sixth of an eighth of the height; on a 1920-pixel-high screen that is
		// 1920 / 8 / 6 = 40 px, and 48 px once text is typed.
		etSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 8 / 6);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit: non-empty text filters vehicles into the select popup, while
				// empty text restores the full lists, closes popups and hides the keyboard.
				String key = etSearch.getText().toString();
				if (key.length() > 0) {
					etSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 8 / 5);
					arraySelect = new JSONArray();
					if (arrayFragment != null) {
						for (int i = 0; i < arrayFragment.length(); i++) {
							JSONObject object = arrayFragment.optJSONObject(i);
							String plate = object.optString("C");
							String deviceID = object.optString("F");
							String sim = object.optString("B");
							// A vehicle matches when the key is a case-sensitive substring of its
							// plate (C), field F or field B; vehicles with duplicate values each
							// match on their own.
							if (plate.contains(key) || deviceID.contains(key) || sim.contains(key)) {
								arraySelect.put(object);
							}
						}
					}
					// Closes whichever popup is open before the select popup is created or shown
					// again, so the two lists never overlap.
					popuDismiss();
					// 如果窗口为空则初始化，否则就显示出来。
					if (selectwindow == null) {
						initPopuSelct();
					} else {
						selectwindow.showAsDropDown(layoutSearch);
					}
					selectShow(arraySelect);
				} else {
					etSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 8 / 6);
					show(arrayEmu, arrayFragment);
					popuDismiss();
					tools.hiddenKeyboard(context, false, etSearch);
				}
			}
		});
		ivClose.setOnClickListener(this);
		RelativeLayout.LayoutParams relativeParams2 = (RelativeLayout.LayoutParams) layoutRight.getLayoutParams();
		relativeParams2.width = displayPx[0] / 5;
		relativeParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutRight.setLayoutParams(relativeParams2);
		ivSearch.setOnClickListener(this);
		LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) ivMapType.getLayoutParams();
		linearParams1.width = displayPx[0] / 6;
		linearParams1.height = displayPx[0] / 6;
		ivMapType.setLayoutParams(linearParams1);
		ivMapType.setOnClickListener(this);
		LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) ivTraffic.getLayoutParams();
		linearParams2.width = displayPx[0] / 6;
		linearParams2.height = displayPx[0] / 6;
		ivTraffic.setLayoutParams(linearParams2);
		ivTraffic.setOnClickListener(this);
		LinearLayout.LayoutParams linearparams3 = (LinearLayout.LayoutParams) ivStreet.getLayoutParams();
		linearparams3.width = displayPx[0] / 6;
		linearparams3.height = displayPx[0] / 6;
		ivStreet.setLayoutParams(linearparams3);
		ivStreet.setOnClickListener(this);

		// With auto-login off, the user has already logged in, so both services are bound and push
		// registered here; with auto-login on, login() does this after its request succeeds.
		if (!(Boolean) CommonUtil.getPreference("cAutoLogin", Boolean.class)) {
			Intent intentVehicle = new Intent(context, VehicleService.class);
			isBindVehicleService = context.bindService(intentVehicle, vehicleConnection, Context.BIND_AUTO_CREATE);
			Intent intentData = new Intent(context, DataService.class);
			isBindDataService = context.bindService(intentData, dataConnection, Context.BIND_AUTO_CREATE);
			getRegisterJpush();
		}
	}
	/**
	 * Registers the push alias under the user id; once firstPushSetting is true, registration
	 * happens only while isPushState is true.
	 */
	private void getRegisterJpush() {
		if (!(Boolean) CommonUtil.getPreference("cAutoLogin", Boolean.class)) {
			if ((Boolean) CommonUtil.getPreference("firstPushSetting", Boolean.class)) {
				if ((Boolean) CommonUtil.getPreference("isPushState", Boolean.class)) {
					PushRegister.getRegister(this, JpushUtil.getAlias(this, "2"), "userId", Resource.EVUid);
				}
			} else {
				PushRegister.getRegister(this, JpushUtil.getAlias(this, "2"), "userId", Resource.EVUid);
			}
		}
	}
	/**
	 * Vehicle icons are scaled to a twentieth of the screen width by fitMarker; the person icon
	 * keeps its resource size.
	 */
	private void initBitmap() {
		Bitmap bitmap = fitMarker((BitmapDrawable) getResources().getDrawable(R.drawable.ic_carpark));
		carParking = BitmapDescriptorFactory.fromBitmap(bitmap);
		// 初始化4种不同状态的车辆图标
		carOnline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.drawable.ic_caronline)));
		carOffline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.drawable.ic_caroffline)));
		carAlarm = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources().getDrawable(R.drawable.ic_caralarm)));
		peoplePostion = BitmapDescriptorFactory.fromResource(R.drawable.ic_lc_people);
	}

	/**
	 * Back opens the exit dialog; super.onKeyDown is not called for it, so the dialog alone
	 * decides whether the activity ends.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("确定退出程序吗?")
					.setPositiveButton("切换账号", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(context, LoginActivity.class);
							startActivity(intent);
							if (CloudPathActivity.listNotes != null && CloudPathActivity.listNotes.size() > 0) {
								CloudPathActivity.listNotes.clear();
							}
							((Activity) context).finish();
						}
					}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((Activity) context).finish();
							stopService(new Intent(context, DataService.class));
							stopService(new Intent(context, VehicleService.class));
						}
					}).create();
			dialog.show();
			// Returning false for back reports the key as unhandled; all other keys go to the base
			// class.
			flag = false;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isNoicePause = true;
		isPause = true;
		mapView.onResume();
		// A new location client is started on every resume, in place of the previous one.
		initLocations();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isNoicePause = false;
		isPause = false;
		mapView.onPause();

	}

	/**
	 * Creates a high-accuracy location client with this activity as listener; results reach
	 * onLocationChanged.
	 */
	private void initLocations() {
		// The earlier client is destroyed first so that two clients never report locations at the
		// same time.
		if (locationClient != null)
			locationClient.onDestroy();
		locationClient = new AMapLocationClient(this);
		locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationClient.setLocationListener(this);
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Unbinds only the services that were bound, stops both services, and nulls the static maps
	 * and arrays so a later instance starts empty.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
		if (isBindDataService) {
			context.unbindService(dataConnection);
		}
		if(isBindVehicleService){
			context.unbindService(vehicleConnection);
		}
		stopService(new Intent(context, DataService.class));
		stopService(new Intent(context, VehicleService.class));
		LogUtil.i("-Monitor--onDestroy");
		// The static context is cleared so it no longer points to a finished activity.
		context = null;
		mapLowpower = null;
		mapType = null;
		arrayEmu = null;
		mapStatus = null;
		arrayVehicle = null;
		arrayFragment = null;
	}

	/**
	 * Handles clicks from the top bar, the bottom buttons, the info-window actions and the four
	 * popup tabs; most actions first check dataReturn and emuData.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_monitor_imageview_setting:
			AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("确定退出程序吗?")
					.setPositiveButton("切换账号", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(context, LoginActivity.class);
							startActivity(intent);
							if (CloudPathActivity.listNotes != null && CloudPathActivity.listNotes.size() > 0) {
								CloudPathActivity.listNotes.clear();
							}
							((Activity) context).finish();
						}
					}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							((Activity) context).finish();
							stopService(new Intent(context, DataService.class));
							stopService(new Intent(context, VehicleService.class));
						}
					}).create();
			dialog.show();
			break;
		// Closes the vehicle list and gives the field focus so typing goes to the search.
		case R.id.activity_monitor_edittext_search:
			window.dismiss();
			etSearch.setFocusable(true);
			etSearch.setFocusableInTouchMode(true);
			etSearch.requestFocus();
			break;
		case R.id.activity_monitor_imageview_close:
			layoutSearch.setVisibility(View.GONE);
			ivSearch.setVisibility(View.VISIBLE);
			popuDismiss();
			break;
		// Toggles only between satellite and normal; any other map type is left unchanged.
		case R.id.activity_monitor_imageview_maptype:
			if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				ToastUtil.showShort("正在切换为普通地图");
			} else if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
				ToastUtil.showShort("正在切换为卫星地图");
			}
			break;
		case R.id.activity_monitor_imageview_traffic:
			if (aMap.isTrafficEnabled()) {
				aMap.setTrafficEnabled(false);
				ivTraffic.setImageResource(R.drawable.ic_traffic_0);
				ToastUtil.showShort("正在关闭路况");
			} else {
				aMap.setTrafficEnabled(true);
				ivTraffic.setImageResource(R.drawable.ic_traffic_1);
				ToastUtil.showShort("正在打开路况");
			}

			break;
		case R.id.activity_monitor_img_street:
			if (dataReturn && emuData) {
				JSONObject json = realData.get(currentPlate);
				if (json == null || json.length() <= 0) {
					ToastUtil.showShort("没有位置信息");
					return;
				}
				// Missing coordinates default to 200, which is outside every valid longitude and
				// latitude, so street view opens only when both fields are present.
				double lon = Double.parseDouble(json.optString("B", "200"));
				double lat = Double.parseDouble(json.optString("C", "200"));
				if (lon != 200 && lat != 200) {
					Intent street=new Intent(EVMonitorActivity.this,StreetActivity.class);
					street.putExtra("lon", lon+"");
					street.putExtra("lat", lat+"");
					street.putExtra("plate", mapPlate.get(currentPlate));
					startActivity(street);
				}
			} else {
				ToastUtil.showShort("正在获取数据,请稍后");
			}
			break;
		// The button's tag names what the next press shows: "Veh" centres on the selected vehicle,
		// "Peo" on the phone, and null means data has not arrived yet.
		case R.id.activity_monitor_imageview_location:
			LatLng latLng = null;
			if (ivLocation.getTag() == null) {
				ToastUtil.showShort("正在获取数据,请稍后");
			} else if (ivLocation.getTag().equals("Veh")) {
				if (realData.get(currentPlate) == null) {
					ToastUtil.showShort(mapPlate.get(currentPlate) + "\n" + "无位置信息");
				} else {
					switchMarker(currentPlate, false);
					ivLocation.setTag("Peo");
				}
			} else if (ivLocation.getTag().equals("Peo")) {
				// 设置中心点在手机的位置上
				if(peolatLng != null){
					// Clearing the map removes the vehicle marker, so only the person marker is
					// drawn.
					aMap.clear();
					latLng = peolatLng;
					ivLocation.setImageResource(R.drawable.lc_car);
					ToastUtil.showShort("正在切换人的位置");
					options = new MarkerOptions();
					options.anchor(0.5f, 0.5f);
					mkPeople = aMap.addMarker(options);
					mkPeople.setIcon(peoplePostion);
					mkPeople.setPosition(latLng);
					ivLocation.setTag("Veh");
				}else{
					ToastUtil.showShort("正在获取您的位置");
				}
			}
			// latLng is set only on the person branch; the vehicle branch moves the camera inside
			// switchMarker.
			if(latLng != null)
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 500, null);
			break;
		// The arrows step through the visible tab; -1 and +1 wrap around in switchMarker(int).
		case R.id.activity_monitor_imageview_left:
			switchMarker(-1);
			break;
		case R.id.activity_monitor_imageview_right:
			switchMarker(+1);
			break;
		case R.id.activity_monitor_linear_lowpower:
			if (dataReturn && emuData) {
				Intent intent2 = new Intent(this, LowpowerActivity.class);
				startActivity(intent2);
				showForwardAnim();
			} else {
				ToastUtil.showShort("正在获取数据,请稍后");
			}
			break;
		// Needs a device type for the current vehicle and passes its SIM (field F of the vehicle
		// list entry) to the control screen.
		case R.id.activity_monitor_linear_control:
			if (dataReturn && mapType.get(currentPlate) != null) {
				Intent intent1 = new Intent(this, CloudControlActivity.class);
				intent1.putExtra("type", mapType.get(currentPlate));
				intent1.putExtra("title", "控制中心");
				intent1.putExtra("vehid", currentPlate);
				intent1.putExtra("SIM", VehInfo.get(currentPlate).optString("F"));
				startActivity(intent1);
				showForwardAnim();
			}
			break;
		// Opening alarm records hides the red push dot.
		case R.id.activity_monitor_linear_alarmrecord:
			if (dataReturn && emuData) {
				ivpushspot.setVisibility(View.GONE);
				Intent intent1 = new Intent(this, CloudARActivity.class);
				intent1.putExtra("vehicle", mapPlate.get(currentPlate));
				intent1.putExtra("vehid", currentPlate);
				startActivity(intent1);
				showForwardAnim();
			} else {
				ToastUtil.showShort("正在获取数据,请稍后");
			}
			break;
		// Opens the filtered list when search text already exists, otherwise the tabbed vehicle
		// list, which is created on first use.
		case R.id.activity_monitor_imageview_search:
			if (dataReturn && emuData) {
				layoutSearch.setVisibility(View.VISIBLE);
				ivSearch.setVisibility(View.INVISIBLE);
				if (etSearch.getText().toString().trim().length() > 0) {
					popuDismiss();
					if (selectwindow == null) {
						initPopuSelct();
					} else {
						selectwindow.showAsDropDown(layoutSearch);
					}
					selectShow(arraySelect);
				} else {
					// initPopuWidget must run before initPopuData, because the data step uses the
					// tab views and the ViewPager that the widget step creates.
					popuDismiss();
					if (window == null) {
						initPopuWidget();
						initPopuData();
					} else {
						window.showAsDropDown(layoutSearch);
					}
					show(arrayEmu, arrayFragment);
				}
			} else if (!noData) {
					// noData is false only after vehicleResult reports an empty list.
					ToastUtil.showShort("该账号没有车辆");
			}else{
				ToastUtil.showShort("正在获取数据,请稍后");
			}
			break;
		// Passes plate (C), SIM (F), device type (D) and camera count (G) from the vehicle list
		// entry.
		case R.id.activity_monitor_linear_video:
			if (dataReturn && emuData) {
				JSONObject jsonObject = VehInfo.get(currentPlate);
				Intent intent = new Intent(this, ReviewVideosActivity.class);
				intent.putExtra("CarPlate", jsonObject.optString("C"));
				intent.putExtra("SIM", jsonObject.optString("F"));
				intent.putExtra("DevType", jsonObject.optString("D"));
				intent.putExtra("CameraNum", jsonObject.optString("G"));
				startActivity(intent);
				showForwardAnim();
			} else {
				ToastUtil.showShort("正在获取数据,请稍后");
			}
			break;
		// Navigation runs from the phone position to the vehicle's latest position; in real-time
		// records field C is latitude and field B is longitude.
		case R.id.layout_marker_textview_lead:
			if (peolatLng == null) {
				ToastUtil.showShort("未获取到当前位置信息");
				return;
			}
			double latStart = peolatLng.latitude;
			double lonStart = peolatLng.longitude;
			LatLng naviStart = new LatLng(latStart, lonStart);
			double latEnd = Double.parseDouble(realData.get(currentPlate).opt("C") + "");
			double lonEnd = Double.parseDouble(realData.get(currentPlate).opt("B") + "");
			LatLng naviEnd = new LatLng(latEnd, lonEnd);
			Intent naviIntent = new Intent(this, NaviOverviewActivity.class);
			naviIntent.putExtra("peoLatLng", naviStart);
			naviIntent.putExtra("vehLatlng", naviEnd);
			naviIntent.putExtra("naviVehState", realData.get(currentPlate).optString("G"));
			startActivity(naviIntent);
			showForwardAnim();
			break;
		// Passes the session uid and token from Resource so the track screen can make its own
		// requests.
		case R.id.layout_marker_textview_path:
			Intent intentPath = new Intent(context, CloudPathActivity.class);
			intentPath.putExtra("vehicleid", currentPlate);
			intentPath.putExtra("plate", mapPlate.get(currentPlate));
			intentPath.putExtra("uid", Resource.EVUid);
			intentPath.putExtra("token", Resource.EVToken);
			startActivity(intentPath);
			break;
		case R.id.layout_marker_textview_detail:
			Intent detail = new Intent();
			detail.setClass(context, CloudDetailInfoActivity.class);
			detail.putExtra("loginTcp", "1," + Resource.EVUid);
			detail.putExtra("vehicleid", currentPlate);
			detail.putExtra("plate", mapPlate.get(currentPlate));
			// The battery value (field K) is added to the detail intent only when its text is
			// non-empty.
			String ele = realData.get(currentPlate).opt("K") + "";
			if (null != ele && ele.length() > 0) {
				detail.putExtra("ele", ele);
			}
			startActivity(detail);
			break;
		// Each tab both highlights itself and jumps to the first vehicle of that tab.
		case R.id.window_vehicle_textview_tab_all:
			setTabSelector(0);
			switchType(0);
			break;
		case R.id.window_vehicle_textview_tab_online:
			setTabSelector(1);
			switchType(1);
			break;
		case R.id.window_vehicle_textview_tab_offline:
			setTabSelector(2);
			switchType(2);
			break;
		case R.id.window_vehicle_textview_tab_alarm:
			setTabSelector(3);
			switchType(3);
			break;
		}
	}

	/**
	 * Keeps the latest phone position for the person marker and navigation.
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			double lat = aMapLocation.getLatitude();
			double lon = aMapLocation.getLongitude();
			// Fixes with a latitude or longitude at or below zero are dropped, so a fix at 0,0
			// never replaces the stored position.
			if(lat <= 0 || lon <= 0)
				return;
			peolatLng = new LatLng(lat, lon);
		}

	}

	/**
	 * Not used for display, because getInfoWindow returns a full view.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_marker_ev, new LinearLayout(context), false);
		return view;
	}

	/**
	 * Builds the custom info window for the current vehicle, not for the marker passed in; the
	 * address is filled in later by an asynchronous geocode.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_marker_ev, new LinearLayout(context), false);
		tvInfoTitle = (TextView) view.findViewById(R.id.layout_marker_textview_info);
		tvInfoLocation = (TextView) view.findViewById(R.id.layout_marker_textview_location);
		tvLead = (TextView) view.findViewById(R.id.layout_marker_textview_lead);
		tvLead.setOnClickListener(this);
		tvPath = (TextView) view.findViewById(R.id.layout_marker_textview_path);
		tvPath.setOnClickListener(this);
		tvDetail = (TextView) view.findViewById(R.id.layout_marker_textview_detail);
		tvDetail.setOnClickListener(this);
		// The title always ends with the "地址：" placeholder line from getVehicleInfo, which the
		// geocode callback later cuts at and replaces.
		String title = getVehicleInfo(currentPlate, true);
		tvInfoTitle.setText(title);
		JSONObject json = realData.get(currentPlate);
		// Field J picks the position source label: 1 shows GPS, 4 LBS, 5 Wifi, and 2 or 3 hide the
		// label.
		String expand = json.optString("J");
		if (expand.equals("1")) {
			tvInfoLocation.setVisibility(View.VISIBLE);
			tvInfoLocation.setText("GPS");
		} else if (expand.equals("2")) {
			tvInfoLocation.setVisibility(View.GONE);
		} else if (expand.equals("3")) {
			tvInfoLocation.setVisibility(View.GONE);
		} else if (expand.equals("4")) {
			tvInfoLocation.setVisibility(View.VISIBLE);
			tvInfoLocation.setText("LBS");
		} else if (expand.equals("5")) {
			tvInfoLocation.setVisibility(View.VISIBLE);
			tvInfoLocation.setText("Wifi");
		}
		double lat = Double.parseDouble(json.optString("C", "200"));
		double lon = Double.parseDouble(json.optString("B", "200"));
		LatLng latLng = new LatLng(lat, lon);
		if (latLng != null) {
			new GeoCoder(context, latLng, new CoderResult() {
				@Override
				public void address(String content, String code) {
					// The callback updates the title only if this record's id still equals
					// currentPlate, so a late address for another vehicle is dropped.
					if (content != null && json.optString("F").equals(currentPlate)) {
						String title = tvInfoTitle.getText().toString();
						// Keeps everything before "地址：" and appends the address wrapped by
						// lengthDivision with width 12.
						title = title.substring(0, title.indexOf("地址："));
						tvInfoTitle.setText(title + "地址：" + new CommonUtil().lengthDivision(12, content));
					}
				}
			});
		}
		return view;
	}

	/**
	 * Returning true while hiding consumes the click; returning false after showing lets the map's
	 * default marker handling run as well.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean flag = true;
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
			flag = true;
		} else {
			marker.showInfoWindow();
			flag = false;
		}
		return flag;
	}

	/**
	 * Closing through ivClose hides the search bar and popups; the keyboard is then hidden.
	 */
	@Override
	public void onMapClick(LatLng latLng) { // 点击地图，就让所有的listview消失
		mapView.invalidate();
		ivClose.performClick();
		tools.hiddenKeyboard(context, false, etSearch);
	}

	/**
	 * Steps the cursor of the visible tab by flag and draws that vehicle; empty or missing tab
	 * lists only show a toast.
	 */
	private void switchMarker(int flag) {
		int type = pagerIndex;
		if (arrayFragments == null || arrayFragments[type] == null) {
			ToastUtil.showShort("正在请求数据,请稍后");
			return;
		}
		if (arrayFragments[type].length() == 0) {
			if (type == 0) {
				ToastUtil.showShort("没有车辆");
			} else if (type == 1) {
				ToastUtil.showShort("没有在线车辆");
			} else if (type == 2) {
				ToastUtil.showShort("没有离线车辆");
			} else if (type == 3) {
				ToastUtil.showLong("没有报警车辆");
			}
			return;
		}
		// Adding the length before the modulo keeps the index non-negative: with 4 vehicles and
		// cursor 0, a left step gives (0 - 1 + 4) % 4 = 3, the last vehicle.
		switchIndex[type] = switchIndex[type] + flag + arrayFragments[type].length();
		switchIndex[type] = switchIndex[type] % arrayFragments[type].length();
		JSONObject object = arrayFragments[type].optJSONObject(switchIndex[type]);
		currentPlate = object.optString("A");
		switchMarker(object.optString("A"), false);
	}

	/**
	 * Moves the visible tab's cursor to the chosen vehicle so that later arrow steps continue from
	 * it; if the id appears twice, the last match wins.
	 */
	private void switchSubscript(String plate) {
		int type = pagerIndex;
		if (arrayFragments == null || arrayFragments[type] == null) {
			ToastUtil.showShort("正在请求数据,请稍后");
			return;
		}
		if (arrayFragments[type].length() == 0) {
			if (type == 0) {
				ToastUtil.showShort("没有车辆");
			} else if (type == 1) {
				ToastUtil.showShort("没有在线车辆");
			} else if (type == 2) {
				ToastUtil.showShort("没有离线车辆");
			} else if (type == 3) {
				ToastUtil.showShort("没有报警车辆");
			}
			return;
		}
		for (int i = 0; i < arrayFragments[type].length(); i++) {
			JSONObject object = arrayFragments[type].optJSONObject(i);
			if (object.optString("A").equals(plate)) {
				switchIndex[type] = i;
			}
		}
	}

	/**
	 * Rewrites each vehicle entry in place: old Status, Alarm and Time are removed, then the
	 * current values from the status maps are added.
	 */
	private JSONArray addStatusAlarm(JSONArray arrayFragment) {
		int count = 0;
		for (int i = 0; i < arrayFragment.length(); i++) {
			String alarm = null;
			String status = null;
			String time = null;
			JSONObject object = arrayFragment.optJSONObject(i);
			if (object.has("Alarm")) {
				object.remove("Alarm");
			}
			if (object.has("Status")) {
				object.remove("Status");
			}
			if (object.has("Time")) {
				object.remove("Time");
			}
			// Stops once as many vehicles have received a status as mapStatus holds, since the
			// rest cannot match.
			if (count == mapStatus.size()) {
				break;
			}
			// Status is "warn,online,travel", for example "0,1,1"; Alarm and Time are added only
			// when those maps have an entry for the id.
			if (mapStatus != null && mapStatus.size() > 0) {
				String vehicleid = object.optString("A");
				status = mapStatus.get(vehicleid);
				if (mapAlarm != null) {
					alarm = mapAlarm.get(vehicleid);
				}
				if (mapStateTime != null) {
					time = mapStateTime.get(vehicleid);
				}
				if (status != null && status.length() > 0) {
					count++;
					try {
						object.put("Status", status);
						if (alarm != null) {
							object.put("Alarm", alarm);
						}
						if (time != null) {
							object.put("Time", time);
						}
						arrayFragment.put(i, object);
					} catch (JSONException e) {
						LogUtil.e("result", e);
					}
				}
			}
		}
		return arrayFragment;
	}

	/**
	 * Clears the map, then draws the vehicle's marker with a state icon, heading rotation and open
	 * info window, and broadcasts its position and state; flag true also closes the search UI.
	 */
	private void switchMarker(String plate, boolean flag) {
		CarID = plate;
		// Clearing removes any person marker and the previous vehicle marker, so only the selected
		// vehicle is shown.
		aMap.clear();
		if (realData != null && realData.size() > 0 && realData.get(plate) != null) {
			marker = null;
			double lon = realData.get(plate).optDouble("B");
			double lat = realData.get(plate).optDouble("C");
			LatLng latLng = new LatLng(lat, lon);
			options = new MarkerOptions();
			options.anchor(0.5f, 0.5f);
			// currentPlate takes the record's id (field F), which keeps the info window and
			// buttons on the vehicle just drawn.
			currentPlate = realData.get(plate).optString("F");
			options.visible(true);
			isShowInfoWindow = true;
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
			options.visible(true);
			marker = aMap.addMarker(options);
			// The broadcast carries the vehicle position, the phone position (which may be null)
			// and the raw state value G.
			carinfoIntent.putExtra("naviVehLatLng", latLng);
			carinfoIntent.putExtra("naviPeoLatLng", peolatLng);
			carinfoIntent.putExtra("naviVehState", realData.get(plate).optString("G"));
			sendBroadcast(carinfoIntent);
			// G packs three 4-bit flags: for example 0x110 (272) gives warn 1, online 1, travel 0,
			// which draws the alarm icon.
			int halarm = Integer.parseInt(realData.get(plate).optString("G"));
			int isWarn = (halarm & 0xF00) >> 8;
			int isOnline = (halarm & 0xF0) >> 4;
			int isTravel = halarm & 0xF;
			// Offline always shows the offline icon; an online vehicle shows alarm when warned,
			// otherwise online when travelling or parked when not.
			if (isOnline == 1) {
				if (isTravel == 1) {
					if (isWarn == 1) {
						marker.setIcon(carAlarm);
					} else {
						marker.setIcon(carOnline);
					}
				} else {
					if (isWarn == 1) {
						marker.setIcon(carAlarm);
					} else {
						marker.setIcon(carParking);
					}
				}
			} else {
				marker.setIcon(carOffline);
			}
			marker.setPosition(latLng);
			marker.setTitle("" + realData.get(plate));
			// Field E is the heading in degrees; 360 minus it turns the heading into the map's
			// rotation, so 90 becomes 270.
			int angle = Integer.parseInt(realData.get(plate).opt("E") + "");
			marker.setRotateAngle(360 - angle);
			marker.showInfoWindow();
			ivLocation.setImageResource(R.drawable.lc_people);
		} else {
			// The no-location toast is skipped while the activity is paused.
			if (isPause) {
				ToastUtil.showShort(mapPlate.get(plate) + "\n" + "无位置信息");
			}
		}
		// Selections from the lists pass true so the search bar and popups close after the jump.
		if (flag) {
			ivClose.performClick();
			popuDismiss();
		}
	}

	/**
	 * Scales uniformly to a twentieth of screen width: on a 1080-pixel-wide screen the target is
	 * 54 px, so a 108-px icon is scaled by 0.5 on both axes.
	 */
	private Bitmap fitMarker(BitmapDrawable bitmapDrawable) {
		Bitmap bitmap = bitmapDrawable.getBitmap();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int rect = displayPx[0] / 20;
		float scaleWidth = ((float) rect) / width;// 设置图标的宽高
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * Jumps to the first vehicle of the tab, or shows a toast naming the empty category;
	 * arrayFragments must already be built.
	 */
	private void switchType(int type) {
		String remind = null;
		if (arrayFragments[type].length() == 0) {
			if (type == 0) {
				remind = "车辆";
			} else if (type == 1) {
				remind = "在线车辆";
			} else if (type == 2) {
				remind = "离线车辆";
			} else if (type == 3) {
				remind = "报警车辆";
			}
			ToastUtil.showLong("没有" + remind);
		} else {
			// Also resets currentPlate to the first vehicle; the tab's arrow cursor keeps its old
			// value.
			currentPlate = arrayFragments[type].optJSONObject(0).optString("A");
			switchMarker(currentPlate, false);
		}
	}

	/**
	 * Builds the multi-line info-window title from realData; the flag argument has no effect on
	 * the result.
	 */
	private String getVehicleInfo(String id, boolean flag) {
		// The warn nibble decides whether the alarm line is added; it is parsed the same way as in
		// switchMarker.
		int mAlarm = Integer.parseInt("" + realData.get(id).opt("G"));
		int isWarn = (mAlarm & 0xF00) >> 8;
		String result = "车牌：" + mapPlate.get(id);
		result += "\n" + "时间" + "：" + realData.get(id).opt("A");
		result += "\n" + "速度" + "：" + realData.get(id).opt("D");
		result += "\n" + "方向" + "：" + CommonUtil.getAngleDecribe(realData.get(id).opt("E") + "");
		if (realData.get(id).has("K")) {
			String ele = realData.get(id).opt("K") + "";
			if (null != ele && ele.length() > 0) {
				result += "\n" + "电量" + "：" + realData.get(id).opt("K");
			}
		}
		if (isWarn == 1) {
			// The alarm list text loses its brackets and its commas become spaces, so "[a,b]"
			// becomes "a b" before wrapping at width 14.
			String alarm = mapAlarm.get(id).replace("[", "").replace(",", " ").replace("]", "");
			String alarmArr = new CommonUtil().lengthDivision(14, alarm);
			result += "\n报警：" + alarmArr;
		}
		if (realData.get(id).has("I")) {
			String carState = realData.get(id).optString("I");
			if (!TextUtils.isEmpty(carState)) {
				result += "\n" + carState.substring(0, carState.indexOf("[")) + "："
						+ CommonUtil.getTime(carState.substring(carState.indexOf("[") + 1, carState.indexOf(",")));
			}
		}
		// Must stay the last line, because the geocode callback in getInfoWindow cuts the title at
		// this label.
		result += "\n地址：" + "正在获取...";
		return result;
	}

	/**
	 * Creates the tabbed vehicle list popup, shows it under the search bar and wires page changes
	 * to the tabs.
	 */
	private void initPopuWidget() {
		View view = LinearLayout.inflate(context, R.layout.window_vehicle_ev, null);
		// The popup is 80 percent of screen width and two thirds of its height, for example 864 by
		// 1280 px on 1080 by 1920.
		window = new PopupWindow(view, displayPx[0] / 10 * 8, displayPx[1] / 3 * 2);
		window.setOutsideTouchable(true);
		// A non-focusable popup leaves keyboard input with the search field while it is open.
		window.setFocusable(false);
		window.setContentView(view);
		// Clearing isShowing on dismiss stops dataResult from pushing live updates into the hidden
		// lists.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isShowing = false;
			}
		});
		window.showAsDropDown(layoutSearch);
		layoutTab = (LinearLayout) view.findViewById(R.id.window_vehicle_layout_tab);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutTab.getLayoutParams();
		linearParams.width = displayPx[0] / 10 * 6;
		linearParams.height = displayPx[1] / 20;
		layoutTab.setLayoutParams(linearParams);
		tvAll = (TextView) view.findViewById(R.id.window_vehicle_textview_tab_all);
		tvAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 20 / 2);
		tvOnline = (TextView) view.findViewById(R.id.window_vehicle_textview_tab_online);
		tvOnline.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 20 / 2);
		tvOffline = (TextView) view.findViewById(R.id.window_vehicle_textview_tab_offline);
		tvOffline.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 20 / 2);
		tvAlarm = (TextView) view.findViewById(R.id.window_vehicle_textview_tab_alarm);
		tvAlarm.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayPx[1] / 20 / 2);
		tvTabs = new TextView[] { tvAll, tvOnline, tvOffline, tvAlarm };
		viewPager = (ViewPager) view.findViewById(R.id.window_vehicle_viewpager);
		// Swiping pages keeps the tab highlight and pagerIndex in step, so the arrows and
		// switchSubscript use the visible tab.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				setTabSelector(index);
				pagerIndex = index;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// dataResult refreshes the lists only after this is set and while the popup is showing.
		initial = true;
	}

	/**
	 * Creates the four pages in tab order; each fragment's pageType matches its index in
	 * arrayFragments.
	 */
	private void initPopuData() {
		tvAll.setOnClickListener(this);
		tvOnline.setOnClickListener(this);
		tvOffline.setOnClickListener(this);
		tvAlarm.setOnClickListener(this);
		listFragments = new ArrayList<Fragment>();
		allFragment = new EmuGroupFragment();
		allFragment.pageType = 0;
		onlineFragment = new GroupFragment();
		onlineFragment.pageType = 1;
		offlineFragment = new GroupFragment();
		offlineFragment.pageType = 2;
		alarmFragment = new GroupFragment();
		alarmFragment.pageType = 3;
		listFragments.add(allFragment);
		listFragments.add(onlineFragment);
		listFragments.add(offlineFragment);
		listFragments.add(alarmFragment);
		FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
		adapter = new FragmentAdapter(manager, listFragments);
		// An offscreen limit of 4 keeps all four pages alive once created.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(adapter);
		setTabSelector(pagerIndex);
	}

	/**
	 * Null arrays become empty ones; the fragments are updated only when the vehicle array has
	 * entries, and the all tab also gets the emu array.
	 */
	private void show(JSONArray arrayEmu, JSONArray array) {
		isShowing = true;
		if (array == null)
			array = new JSONArray();
		if (arrayEmu == null)
			arrayEmu = new JSONArray();
		if (array != null && array.length() > 0) {
			allFragment.setList(context, arrayEmu, array, selectReslut);
			onlineFragment.setList(context, array, selectReslut);
			offlineFragment.setList(context, array, selectReslut);
			alarmFragment.setList(context, array, selectReslut);
		}
	}

	private void show2(JSONArray arrayEmu, JSONArray array) {
		isShowing = true;
		if (array == null)
			array = new JSONArray();
		if (arrayEmu == null)
			arrayEmu = new JSONArray();
		if (array != null && array.length() > 0) {
			allFragment.setList(context, arrayEmu, array, selectReslut);
			onlineFragment.setList(context, array, selectReslut);
			offlineFragment.setList(context, array, selectReslut);
			alarmFragment.setList(context, array, selectReslut);
		}
	}

	/**
	 * Highlights only the selected tab; all three branches set the same background colour.
	 */
	private void setTabSelector(int position) {
		viewPager.setCurrentItem(position);
		for (int i = 0; i < tvTabs.length; i++) {
			if (i == position) {
				if (i == 0) {
					tvTabs[i].setBackgroundResource(R.color.thememain);
				} else if (i == tvTabs.length - 1) {
					tvTabs[i].setBackgroundResource(R.color.thememain);
				} else {
					tvTabs[i].setBackgroundResource(R.color.thememain);
				}
				tvTabs[i].setTextColor(context.getResources().getColor(R.color.white));
			} else {
				tvTabs[i].setBackgroundResource(R.color.trans);
				tvTabs[i].setTextColor(context.getResources().getColor(R.color.thememain));
			}
		}
	}

	/**
	 * Builds the search result popup; item clicks go through selectReslut, which also syncs the
	 * tab cursor.
	 */
	private void initPopuSelct() {
		View view = LinearLayout.inflate(context, R.layout.window_select, null);
		selectwindow = new PopupWindow(view, displayPx[0] / 10 * 8, displayPx[1] / 3 * 2);
		selectwindow.setOutsideTouchable(true);
		selectwindow.setFocusable(false);
		selectwindow.setContentView(view);
		selectwindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_trans));
		lvSelect = (ListView) view.findViewById(R.id.window_select_listview_select);
		lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (selectReslut != null) {
					// The selected row's vehicle id (A) is passed with amount 0, so the switch
					// arrows stay visible.
					selectReslut.result(arraySelect.optJSONObject(position).optString("A"), 0);
				}
			}
		});
		tvSelect = (TextView) view.findViewById(R.id.window_select_textview_select_noresult);
	}

	/**
	 * Shows the matches or, when there are none, the no-result text, and then drops the popup
	 * below the search bar.
	 */
	private void selectShow(JSONArray array) {
		if (array == null)
			array = new JSONArray();
		if (array != null && array.length() > 0) {
			selectwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			arraySelect = array;
			selectAdapter = new ListAdapter(context, arraySelect, selectPopu, 6);
			lvSelect.setAdapter(selectAdapter);
			// Up to five rows wrap their content; more rows fix the height, for example 1920 / 15
			// * 5 + 21 = 661 px.
			if (arraySelect.length() <= 5) {
				selectwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				selectwindow.setHeight(displayPx[1] / 15 * 5 + 21);
			}
			lvSelect.setVisibility(View.VISIBLE);
			tvSelect.setVisibility(View.GONE);
		} else {
			selectwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			tvSelect.setVisibility(View.VISIBLE);
			lvSelect.setVisibility(View.GONE);
		}
		selectwindow.showAsDropDown(layoutSearch);
	}

	/**
	 * Dismisses at most one popup, checking the vehicle list before the search results.
	 */
	private void popuDismiss() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		} else if (selectwindow != null && selectwindow.isShowing()) {
			selectwindow.dismiss();
		}
	}

	/**
	 * On connect, the vehicle service gets both result listeners; the vehicle list then arrives in
	 * vehicleResult.
	 */
	private ServiceConnection vehicleConnection=new ServiceConnection() {
		public void onServiceDisconnected(ComponentName arg0) {
			vehicleService=null;
			LogUtil.v("----绑定服务已断开");
		}
		public void onServiceConnected(ComponentName name, IBinder service) {
			vehicleService=((VehicleService.VehicleBinder)service).getService();
			vehicleService.setRespondListener(vehicleResult,emuResult);
			LogUtil.v("----服务已绑定");
		}
	};
	/**
	 * Stores the data service; its result listener is attached later, from vehicleResult.
	 */
	private ServiceConnection dataConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName className) {
			dataService = null;
			LogUtil.v("----MonitorActivity绑定服务已断开");
		}

		public void onServiceConnected(ComponentName className, IBinder service) {
			dataService = ((DataService.DataBinder) service).getService();
			LogUtil.v("----MonitorActivity服务已绑定");
		}
	};
	/**
	 * isRequestData makes sure dataResult is registered only once, even when several vehicle lists
	 * arrive.
	 */
	private boolean isBindDataService,isBindVehicleService,isRequestData;
	/**
	 * State 0 means the account has no vehicles: a dialog that cannot be cancelled sends the user
	 * back to the login screen.
	 */
	EmuResult emuResult=new EmuResult() {

		@Override
		public void content(int state, JSONArray result) {
			if(state==0){
				AlertDialog dialog=new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("该账号没有车辆").setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClass(context, LoginActivity.class);
								startActivity(intent);
								showBackwardAnim();
								((Activity)context).finish();
							}
						}).create();
				dialog.setCancelable(false);
				dialog.show();
			}else{
				// Any other state stores the result for the all tab and unlocks the buttons that
				// need emuData.
				arrayEmu=result;
				emuData=true;
			}
		}
	};
	/**
	 * 接收报警和最新状态数据
	 */
	DataResult dataResult = new DataResult() {
		// Type 1 marks a finished round: the tab lists are rebuilt and the marker redrawn; any
		// other type, including 10, is a batch of real-time records merged into the maps.
		@SuppressWarnings("unused")
		@Override
		public void content(int type, JSONArray result) {
			if(type==10){
				ivpushspot.setVisibility(View.GONE);
			}
			if (type == 1) {
				ivLoading.clearAnimation();
				ivLoading.setVisibility(View.GONE);
				// Without status data the plain vehicle list is used, so every vehicle lands in
				// the offline tab.
				if (mapStatus != null && mapStatus.size() > 0) {
					arrayFragment = addStatusAlarm(arrayVehicle);
					// On the first round (no tag, no marker), the current vehicle is drawn and the
					// button is set to show the person next; afterwards the current mode is kept.
					if (ivLocation.getTag() == null && marker == null) {
						ivLocation.setTag("Peo");
						switchMarker(currentPlate, false);
					} else if ("Peo".equals(ivLocation.getTag())) {
						ivLocation.setTag("Peo");
						switchMarker(currentPlate,false);
					} else if ("Veh".equals(ivLocation.getTag()) && mkPeople != null) {
						// In person mode, only the person marker moves to the latest phone
						// position.
						ivLocation.setTag("Veh");
						mkPeople.setPosition(peolatLng);
					}
				} else {
					arrayFragment = arrayVehicle;
				}
				// Each vehicle goes into all, then into online or offline by the middle status
				// flag, and also into alarm when the first flag is 1.
				JSONArray arrayAll = new JSONArray();
				JSONArray arrayOnline = new JSONArray();
				JSONArray arrayOffline = new JSONArray();
				JSONArray arrayAlarm = new JSONArray();
				for (int i = 0; i < arrayFragment.length(); i++) {
					JSONObject object = arrayFragment.optJSONObject(i);
					arrayAll.put(object);
					if (object.has("Status")) {
						// Status is "warn,online,travel", so index 1 is online; "1,1,0" is online
						// and alarmed, "0,0,1" is offline.
						if (object.optString("Status").split(",")[1].equals("1")) {
							arrayOnline.put(object);
						} else {
							arrayOffline.put(object);
						}
						if (object.has("Status") && object.optString("Status").split(",")[0].equals("1")) {
							arrayAlarm.put(object);
						}
					} else {
						arrayOffline.put(object);
					}
				}
				// Tab order here must match pagerIndex, switchIndex and the fragments' pageType
				// values.
				arrayFragments = new JSONArray[] { arrayAll, arrayOnline, arrayOffline, arrayAlarm };
				if (arrayFragment != null && isShowing && initial) {
					show2(arrayEmu, arrayFragment);
				}
				dataReturn = true;
				ivExit.setVisibility(View.VISIBLE);
				// A notice launch is handled only once, after the maps and tab lists exist.
				if(fromNotice){
					getPushNotice(noticePlate);
					fromNotice=false;
				}
			} else { // 拼接报警车辆和历史报警
				// The maps are created lazily, so they grow across batches and a vehicle's record
				// is replaced by its newest one.
				if (mapStatus == null)
					mapStatus = new HashMap<String, String>();
				if (mapAlarm == null)
					mapAlarm = new HashMap<String, String>();
				if (realData == null)
					realData = new HashMap<String, JSONObject>();
				if (mapStateTime == null)
					mapStateTime = new HashMap<String, String>();
				if (mapLowpower == null)
					mapLowpower = new HashMap<String, String>();
				for (int i = 0; i < result.length(); i++) {
					JSONObject jsonObject = result.optJSONObject(i);
					realData.put(jsonObject.optString("F"), jsonObject);
					// G holds the state nibbles, which become the "warn,online,travel" string
					// stored per vehicle id.
					int halarm = Integer.parseInt(jsonObject.opt("G") + "");
					int isWarn = (halarm & 0xF00) >> 8;
					int isOnline = (halarm & 0xF0) >> 4;
					int isTravel = halarm & 0xF;
					String status = isWarn + "," + isOnline + "," + isTravel;
					mapStatus.put(jsonObject.optString("F"), status);
					String alarm = jsonObject.optString("H");
					// An alarm list of exactly "[]" counts as no alarm, so mapAlarm keeps only
					// vehicles with alarm entries.
					if (!alarm.equals("[]")) {
						mapAlarm.put(jsonObject.opt("F") + "", alarm);
					}
					if (jsonObject.has("I")) {
						mapStateTime.put(jsonObject.opt("F") + "", jsonObject.opt("I") + "");
					}
					// Battery is tracked only for device types containing A5 or Acar but not A5E;
					// mapType is filled by vehicleResult before this listener is registered.
					if (jsonObject.has("K") && !TextUtils.isEmpty(jsonObject.optString("K")) && (mapType.get(jsonObject.optString("F")).contains("A5") || mapType.get(jsonObject.optString("F")).contains("Acar")) && !mapType.get(jsonObject.optString("F")).contains("A5E")) {
						// "25%" becomes 25, which passes the 30 threshold and is stored as
						// "plate*status*25%".
						int ele = Integer.parseInt(jsonObject.optString("K").replace("%", ""));
						if (ele <= 30) {
							mapLowpower.put(jsonObject.opt("F") + "", mapPlate.get(jsonObject.optString("F")) + "*" + status + "*" + jsonObject.optString("K"));
						}
					}
				}
			}
		}
	};
	/**
	 * Reused for every marker switch; its extras are overwritten before each broadcast.
	 */
	private Intent carinfoIntent = new Intent("com.galravio.update_carinfo_broadcast_action");
	/**
	 * Used by the tab fragments and the search list: an amount of 1 hides the arrows, the tab
	 * cursor is synced, and the map jumps to the vehicle and closes the search.
	 */
	private SelectReslut selectReslut = new SelectReslut() {
		@Override
		public void result(String plate, int amount) {
			if (amount == 1) {
				ivSwitchLeft.setVisibility(View.INVISIBLE);
				ivSwitchRight.setVisibility(View.INVISIBLE);
			} else {
				ivSwitchLeft.setVisibility(View.VISIBLE);
				ivSwitchRight.setVisibility(View.VISIBLE);
			}
			currentPlate = plate;
			switchSubscript(plate);
			switchMarker(plate, true);
			tools.hiddenKeyboard(context, false, etSearch);
		}
	};
	/**
	 * Given to the search adapter: it closes the popup and jumps to the vehicle without syncing
	 * the tab cursor.
	 */
	private SelectReslut selectPopu = new SelectReslut() {
		@Override
		public void result(String plate, int amount) {
			if (amount == 1) {
				ivSwitchLeft.setVisibility(View.INVISIBLE);
				ivSwitchRight.setVisibility(View.INVISIBLE);
			} else {
				ivSwitchLeft.setVisibility(View.VISIBLE);
				ivSwitchRight.setVisibility(View.VISIBLE);
			}
			popuDismiss();
			switchMarker(plate, true);
			tools.hiddenKeyboard(context, false, etSearch);
		}
	};
	private JSONArray arrayVehicle;
	/**
	 * Receives the account's vehicle list, builds the lookup maps and the video device list, then
	 * attaches dataResult to the data service.
	 */
	VehicleResult vehicleResult = new VehicleResult() {
		@Override
		public void content(int state, JSONArray result) {
			LogUtil.i("----vehicle-->" + result.length());
			arrayVehicle = result;
			// An empty list stops both services, ends the spinner and sets noData to false so the
			// search button reports the account has no vehicles.
			if (null != arrayVehicle && arrayVehicle.length() <= 0) {
				stopService(new Intent(context, VehicleService.class));
				stopService(new Intent(context, DataService.class));
				ivLoading.clearAnimation();
				ivLoading.setVisibility(View.GONE);
				noData=false;
				ToastUtil.showShort("该账号没有车辆");
				return;
			}
			if (mapPlate == null)
				mapPlate = new HashMap<String, String>();
			if (mapVehid == null)
				mapVehid = new HashMap<String, String>();
			if (mapType == null)
				mapType = new HashMap<String, String>();
			if (VehInfo == null)
				VehInfo = new HashMap<String, JSONObject>();
			try {
				// The first vehicle becomes the default selection until the user picks another.
				currentPlate = arrayVehicle.getJSONObject(0).getString("A");
				videosList.clear();
				for (int i = 0; i < arrayVehicle.length(); i++) {
					JSONObject jsonObject = arrayVehicle.optJSONObject(i);
					mapPlate.put(jsonObject.optString("A"), jsonObject.optString("C"));
					// mapVehid is the reverse of mapPlate, plate text to id, so getPushNotice can
					// turn a notice plate into an id.
					mapVehid.put(jsonObject.optString("C"), jsonObject.optString("A"));
					mapType.put(jsonObject.optString("A"), jsonObject.optString("D"));
					VehInfo.put(jsonObject.optString("A"), jsonObject);
					
					// 查看设备类型
					String type = jsonObject.optString("D").trim();
					// Only these device types are added to videosList; DeviceNO and SimID both
					// take field F.
					if (type.equals("GPRS_EVDO") || type.equals("GPRS_EVDO1") || type.equals("GPRS_WIFI") || type.equals("GPRS_WIFI1")
							|| type.equals("GPRS_DVR") || type.equals("GPRS_DVR1")|| type.equals("GPRS_WCDMA")
							|| type.equals("GPRS_WCDMA1")) {
						Map<String, String> videoMap = new HashMap<String, String>();
						videoMap.put("CarID", jsonObject.optString("A"));
						videoMap.put("CarPlate", jsonObject.optString("C"));
						videoMap.put("DeviceNO", jsonObject.optString("F"));
						videoMap.put("DeviceType", jsonObject.optString("D"));
						videoMap.put("SimID", jsonObject.optString("F"));
						videoMap.put("CameraNum", jsonObject.optString("G"));
						videosList.add(videoMap);
					}
				}
				// dataResult is attached only when the data service is already connected at this
				// point.
				if (dataService != null&&!isRequestData) {
					isRequestData=true;
					dataService.setRespondListener(dataResult);
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * A successful response stores the web, center, login and load addresses in preferences and
	 * the request config, then starts the login.
	 */
	@Override
	public void requestInvite(String invite) // 邀请码请求
	{
		// The invite request runs only with auto-login on. On error it retries at most 5 times
		// while the network is reported connected.
		if ((Boolean) CommonUtil.getPreference("cAutoLogin", Boolean.class)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("Invite", invite);
			TrackingRequest.sendInviteRequest(this, map, new TrackingRequest.SuccessResponseListener() {
				@Override
				public void onResponse(String result) {
					try {
						JSONObject object = new JSONObject(result);
						CommonUtil.setPreferences("CommonUrl", object.getString("web"));
						CommonUtil.setPreferences("CenterAdress", object.getString("center"));
						CommonUtil.setPreferences("AdUrl", "http://app.vendor.example/" + object.getString("login"));
						CommonUtil.setPreferences("StartUrl", "http://app.vendor.example/" + object.getString("load"));
						TrackingApiConfig.TRACKING_COMMON_URL = object.getString("web");
						TrackingApiConfig.TRACKING_COMMON_CENTER = object.getString("center");
						requestLogin();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new TrackingRequest.ErrorResponseListener() {
				@Override
				public void onErrorResponse(String reason) {
					if (CommonUtil.isNetworkConnected(getApplicationContext()) && ++inviteTimes <= 5) {
						requestInvite(invite);
					}
				}
			});
		}
	}

	/**
	 * 登入请求
	 */
	private void requestLogin() {
		// Points requests at the stored CommonUrl before logging in with the stored account.
		if ((Boolean) CommonUtil.getPreference("cAutoLogin", Boolean.class)) {
			TrackingApiConfig.TRACKING_COMMON_URL = (String) CommonUtil.getPreference("CommonUrl", String.class);
			login();
		}
	}

	/**
	 * 自动登陆
	 */
	private void login() {
		// Sends the stored account and password to validate; results are handled in the listeners
		// below.
		Map<String, String> map = new HashMap<String, String>();
		map.put("user", (String) CommonUtil.getPreference("cAccount", String.class));
		map.put("psw", (String) CommonUtil.getPreference("cPassword", String.class));
		TrackingRequest.sendRequest(this, "validate", map, new TrackingRequest.SuccessResponseListener() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// A response containing ErrorCode 0 is retried until times exceeds 2, then the
					// login screen opens; a response with no ErrorCode counts as success.
					if (result.contains("ErrorCode")) {
						if (object.getInt("ErrorCode") == 0) {
							times++;
							if (times > 2) {
								ToastUtil.showShort("自动登录失败，请重新登录");
								startActivity(new Intent(EVMonitorActivity.this, LoginActivity.class));
								finish();
								showBackwardAnim();
							} else {
								login();
							}
						}
					} else {
						// The uid and token are kept in Resource for later requests and for the
						// intents built in onClick.
						Resource.EVUid = object.optString("Uid");
						Resource.EVToken = object.optString("Token");
						CommonUtil.setPreferences("isCompanyLogin", true);

						Resource.EVUid = object.optString("Uid");
						Resource.EVToken = object.optString("Token");
						//登录成功后启动服务
						Intent intentVehicle = new Intent(context, VehicleService.class);
						// Both services are bound only after login succeeds, so the vehicle list
						// request can use the new token.
						isBindVehicleService = context.bindService(intentVehicle, vehicleConnection, Context.BIND_AUTO_CREATE);
						Intent intentData = new Intent(context, DataService.class);
						isBindDataService = context.bindService(intentData, dataConnection, Context.BIND_AUTO_CREATE);
						// Same rule as getRegisterJpush: once firstPushSetting is true,
						// registration needs isPushState.
						if ((Boolean) CommonUtil.getPreference("firstPushSetting", Boolean.class)) {
							if ((Boolean) CommonUtil.getPreference("isPushState", Boolean.class)) {
								PushRegister.getRegister(EVMonitorActivity.this, JpushUtil.getAlias(EVMonitorActivity.this, "2"), "userId", Resource.EVUid);
							}
						} else {
							PushRegister.getRegister(EVMonitorActivity.this, JpushUtil.getAlias(EVMonitorActivity.this, "2"), "userId", Resource.EVUid);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new TrackingRequest.ErrorResponseListener() {

			@Override
			public void onErrorResponse(String reason) {
				// Network errors retry until times exceeds 5; the count is shared with the
				// ErrorCode 0 path, so mixed failures end sooner.
				times++;
				if (times > 5) {
					ToastUtil.showShort(reason);
					startActivity(new Intent(EVMonitorActivity.this, LoginActivity.class));
					finish();
					showBackwardAnim();
				} else {
					login();
				}
			}

		});
	}
	/**
	 * Takes a plate text from a push notice, turns it into a vehicle id through mapVehid and draws
	 * that vehicle; unknown plates only show a loading toast.
	 */
	public void getPushNotice(String plate) {
		if(mapVehid.get(plate)!=null){
			switchMarker(mapVehid.get(plate), false);
		}else{
			ToastUtil.showShort("数据加载中...");
		}
	}

}
