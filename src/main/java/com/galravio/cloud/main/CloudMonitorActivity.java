/*
 * Runs the cloud monitoring map screen. It binds EmuVehCloudService, and its callback objects
 * receive the vehicle-group tree, the online summary, alarm records and the vehicles of a chosen
 * group. The selected vehicle is drawn as one rotated marker on an AMap with a custom info window.
 * Tapping a group node calls setVehListener. The answer fills mapVehicle, DataRefresh splits it
 * into all, online and offline arrays, and switchMarker draws a vehicle. Tapping an alarm switches
 * isRealTimeData off; from then on dynamicData, fetched by getVehDetail and polled every 30
 * seconds, feeds the marker, the info window and the control actions. All popups are closed
 * through popuDismiss before another one opens.
 */
package com.galravio.cloud.main;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.galravio.cloud.adapter.AlarmAdapter;
import com.galravio.cloud.adapter.CEListAdapter;
import com.galravio.cloud.adapter.SearchListAdapter;
import com.galravio.cloud.api.CloudRequest;
import com.galravio.cloud.group.CVGroupFragment;
import com.galravio.cloud.main.monitor.CloudA5SettingActivity;
import com.galravio.cloud.main.monitor.CloudLowpowerActivity;
import com.galravio.cloud.service.EmuVehCloudService;
import com.galravio.company.adapter.FragmentAdapter;
import com.galravio.company.interfas.AlarmClick;
import com.galravio.company.interfas.AlarmResult;
import com.galravio.company.interfas.CloudEmuClick;
import com.galravio.company.interfas.CloudEmuResult;
import com.galravio.company.interfas.CloudSearchResult;
import com.galravio.company.interfas.OnLineResult;
import com.galravio.company.interfas.VehCloudResult;
import com.galravio.company.monitor.CoderResult;
import com.galravio.company.monitor.GeoCoder;
import com.galravio.company.monitor.StreetActivity;
import com.galravio.company.net.SelectReslut;
import com.galravio.company.service.DataService;
import com.galravio.company.service.VehicleService;
import com.galravio.personal.api.TrackingApiConfig;
import com.galravio.personal.api.TrackingRequest;
import com.galravio.personal.application.Resource;
import com.galravio.personal.main.BaseActivity;
import com.galravio.personal.navi.NaviOverviewActivity;
import com.galravio.personal.setting.PushRegister;
import com.galravio.util.CommonUtil;
import com.galravio.util.JpushUtil;
import com.galravio.util.ToastUtil;
import com.galravio.vm_new.R;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 云监控地图
 * 
 *
 */
public class CloudMonitorActivity extends BaseActivity implements View.OnClickListener,AMapLocationListener,AMap.OnMarkerClickListener,AMap.InfoWindowAdapter,AMap.OnMapClickListener{

	public static String CarID;
	/**
	 * Flat list of group records from the service. It is static so other screens can read it, and
	 * onDestroy sets it back to null.
	 */
	public static JSONArray arrayEmu;
	/**
	 * Vehicles of the current group, rebuilt by DataRefresh from mapVehicle's values, so its order
	 * follows the TreeMap's key order.
	 */
	public static JSONArray arrayVehicle;
	/**
	 * Set to this activity in the constructor and cleared in onDestroy. Dialogs, adapters and the
	 * geocoder all take it as their Context.
	 */
	public static Context context;
	/**
	 * True between onResume and onPause, false while paused. It is static so code outside this
	 * activity can check it.
	 */
	public static boolean isNoicePause = true;
	private TextView tvtitle,tvAll,tvOnline,tvOffline,tvLead,tvPath,tvDetail,tvInfoTitle,tvInfoLocation,tvOnOff,tvAlarmnum,tvSelect,tvEmuBack;
	private ImageView ivStreet,ivVehicle,ivExit,ivLocation,ivClose,ivMapType,ivTraffic,ivSwitchLeft,ivSwitchRight,ivLoading;
	private LinearLayout layoutTab,layoutRight,layoutLeft; // layoutTab: tab布局
	private LinearLayout layoutSearch;
	private LinearLayout buttom_linear,linear_alarmrecord,linear_lowpower;
	private View line;
	private EditText etSearch;
	private MapView mapView;
	private PopupWindow window ;
	private AMap aMap;
	private UiSettings uiSettings;
	private ViewPager viewPager;
	/**
	 * Marker icons built once in initBitmap. The car icons are scaled to a twentieth of the screen
	 * width; the person icon keeps its resource size.
	 */
	private BitmapDescriptor carOnline,carOffline,carParking,carAlarm,peoplePostion;
	private Marker mkPeople;
	/**
	 * Last position reported by the location client. It stays null until the first fix with
	 * positive coordinates arrives.
	 */
	private LatLng peolatLng;
	private CommonUtil tools;
	
	/**
	 * Index 0 holds all vehicles, 1 online and 2 offline. DataRefresh builds it, and it stays null
	 * until the first group's vehicles arrive. The arrow buttons and switchSubscript index it by
	 * pagerIndex.
	 */
	private JSONArray[] arrayFragments;//页码组
	private CVGroupFragment allFragment,onlineFragment,offlineFragment;
	/**
	 * Order matches the ViewPager pages and the pageType values of the three fragments.
	 */
	private TextView[] tvTabs;//tab取值
	/**
	 * Screen size from CommonUtil. Index 0 is used for widths and index 1 for heights throughout
	 * the layout math.
	 */
	private int[] displayPx;
	private FragmentAdapter adapter;
	private List<Fragment> listFragments;
	private boolean isBindEmuVehService;
	/**
	 * Current position of the arrow buttons within each arrayFragments page, so each tab keeps its
	 * own place.
	 */
	private int[] switchIndex;//位置下角标
	
	//--------------------------搜索框属性-------------------------
	private PopupWindow selectwindow;
	private ListView lvSelect;
	private SearchListAdapter selectAdapter;
	private JSONArray arraySelect;
	//---------------------------云部标-----------------------
	private ListView lvCloudEmu;
	/**
	 * Records each fVehGroupID that appears in arrayEmu, i.e. every group that has children;
	 * CEListAdapter receives it with each list it shows.
	 */
	public Map<String,String> mapEmuSubset = new HashMap<String,String>();
	/**
	 * Becomes true when the online callback arrives. Together with emuData it gates opening the
	 * group dropdown.
	 */
	private boolean noData = false;
	public boolean isShowing = false;
	/**
	 * Kept in step with the ViewPager by its page listener. It decides which arrayFragments page
	 * the arrow buttons walk through.
	 */
	public int pagerIndex = 0;
	private PopupWindow emuwindow,alarmwindow,datareport,controlcenter;
	private CEListAdapter ceAdapter;
	/**
	 * Groups shown in the dropdown at the current tree level.
	 */
	private JSONArray emuArr;
	/**
	 * Stack of earlier rootGroupsFid values. A drill-down pushes one and the back label pops one.
	 */
	private List<String> series = new ArrayList<String>();
	private ListView lvCloudAlarm;
	
	private AlarmAdapter alarmAdapter;
	private JSONArray alarmArr;
	/**
	 * Alarm records keyed by their "P" field and sorted with the Chinese collator in order. A
	 * later record with the same key replaces the earlier one.
	 */
	private TreeMap<String, JSONObject> mapAlarm;
	/**
	 * Vehicle records of the selected group. Screen actions look entries up with cloudPlate.
	 */
	private TreeMap<String, JSONObject> mapVehicle;
	/**
	 * Latest record returned by QueryVehicleInfo. It is read instead of mapVehicle whenever
	 * isRealTimeData is false.
	 */
	private JSONObject dynamicData;
	/**
	 * Vehicle id the heartbeat poller requests on each run; a new alarm click simply replaces it.
	 */
	private String singleVehId;
	private String currentPlate;
	/**
	 * rootGroupsFid is a comma-separated list of group ids for the current dropdown level;
	 * off_online keeps the last online summary text for the alarm window header.
	 */
	private String rootGroupsFid,off_online;
	/**
	 * True while resumed. It suppresses the "no position" toast while the screen is in the
	 * background.
	 */
	private boolean isPause = true;
	/**
	 * Online data from the service, handed to the group and search adapters.
	 */
	private Map<String,String> mapOnline;
	/**
	 * Becomes true once the group tree arrives.
	 */
	private boolean emuData = false;
	boolean isVehicleMarker = false;
	boolean isShowInfoWindow = false;
	MarkerOptions options = null;
	/**
	 * The single vehicle marker on the map. Each redraw removes it before adding a new one.
	 */
	Marker marker = null;
	Marker people = null;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * Selects the data source: true reads mapVehicle by cloudPlate, false reads dynamicData from
	 * the alarm detail request.
	 */
	private boolean isRealTimeData = true;
	/**
	 * Key of the vehicle currently shown. The info window, street view, path, detail and control
	 * actions all look it up in mapVehicle.
	 */
	private String cloudPlate = "";
	
	private View views;
	private PopupWindow VerifyPwd;
	private EditText etPwd;
	private TextView tvCancle,tvConfirm;
	/**
	 * Vehicle id that the power cut or restore command is sent for. It is set just before the
	 * password popup opens.
	 */
	private String OEVehId;//点击获取车辆id
	private TextView tva5return;
	private LinearLayout linear_control;
	
	private TextView tvbreak_off,tvrecovery,tvlowpower,tvhistoryalarm;
	//-------------云部标服务---------------------
	private EmuVehCloudService evCloudService;
	/**
	 * evCloudService stays null until onServiceConnected runs. The connection then registers the
	 * group, online and alarm listeners, so those results only start after binding completes.
	 */
	private ServiceConnection vehicleConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			evCloudService = null;
			LogUtil.v("----绑定服务已断开");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			evCloudService = ((EmuVehCloudService.EmuVehCloudBinder)service).getService();
			//实现本地服务的监听接口
			evCloudService.setRespondListener(emuResult,online,alarm);
			LogUtil.v("----服务已绑定");
		}
	};
	//监听云部标数据
	CloudEmuResult emuResult = new CloudEmuResult() {

		@Override
		public void content(int state,String GroupsFid, JSONArray result) {//state为0表示该账号没有车辆
			
			if(state!=0){
				rootGroupsFid = GroupsFid;
				arrayEmu = result;
				for (int i = 0; i < arrayEmu.length(); i++) {
					mapEmuSubset.put(arrayEmu.optJSONObject(i).optString("fVehGroupID"),"ok");
				}
				emuData = true;
					
				ivLoading.clearAnimation();
				ivLoading.setVisibility(View.GONE);
				
				ToastUtil.showShort("车组信息");
			}else{
				// The dialog cannot be cancelled, so an account with no vehicles can only leave
				// through the button, which goes back to the login screen and finishes this one.
				AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示")
				.setMessage("该账号没有车辆")
                .setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            	Intent intent = new Intent();
        						intent.setClass(context, CloudLoginActivity.class);
                                startActivity(intent);
                                showBackwardAnim();
								((Activity)context).finish();
                                return;
                            }
                        })
                .create();
				dialog.setCancelable(false);
				dialog.show();
			}				
		}
	};
	//在线离线
	OnLineResult online = new OnLineResult() {
		
		@Override
		public void content(int state, Map<String, String> map,String online_off) {
			ToastUtil.showShort("车组在线");
			tvOnOff.setText(online_off);
			noData = true;
			off_online = online_off;
			if(map != null && map.size()>0){

				mapOnline = map;
			
			}
		}
	};

	//监听车组车辆数据
	VehCloudResult vCloudResult = new VehCloudResult() {
		
		@Override
		public void content(int state, TreeMap<String, JSONObject> map) {
			popuDismiss();
			if(state == 1){
				mapVehicle = map;												
				DataRefresh();
				// Passes the first record's "c" field as the lookup key for switchMarker.
				if(arrayVehicle != null && arrayVehicle.length() > 0)
					switchMarker(arrayVehicle.optJSONObject(0).optString("c"), false);
				
			}else if(state == 2){
				// The merge needs mapVehicle from an earlier state 1 result. Entries with equal
				// keys are overwritten, so each update replaces a vehicle's previous record.
				mapVehicle.putAll(map);
				DataRefresh();
				
				//实时位置
				if(isRealTimeData)
					switchMarker(cloudPlate, false);
			}
		}
	};
	//车辆查找
	CloudSearchResult vSearchResult = new CloudSearchResult() {
		
		@Override
		public void Content(int state, JSONArray searchArr) {
			JSONArray search = new JSONArray();
			String key = etSearch.getText().toString();
			for (int i = 0; i < arrayEmu.length(); i++) {
				if(arrayEmu.optJSONObject(i).optString("vehGroupName").contains(key)){
					search.put(arrayEmu.optJSONObject(i));
				}			
			}
			if(searchArr !=null && searchArr.length() > 0){
				for (int j = 0; j < searchArr.length(); j++) {
					search.put(searchArr.optJSONObject(j));
				}
			}

			if(search != null && search.length() > 0){
				
				// A non-empty result gets a list 40% of the screen height; an empty one shrinks
				// the popup to the "no result" text.
				selectwindow.setHeight((int) (displayPx[1]*0.4));
				lvSelect.setVisibility(View.VISIBLE);
				tvSelect.setVisibility(View.GONE);

				arraySelect = search;
				selectAdapter = new SearchListAdapter(context, search,mapOnline,emuClick,alarmClick);
				lvSelect.setAdapter(selectAdapter);
			}else{
				selectwindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				tvSelect.setVisibility(View.VISIBLE);
				lvSelect.setVisibility(View.GONE);
			}
			selectwindow.showAsDropDown(layoutSearch);
		}
	};
	//报警数据
	AlarmResult alarm = new AlarmResult() {

		@Override
		public void content(int state, JSONArray result) {
			if(mapAlarm == null) {
				mapAlarm = new TreeMap<String, JSONObject>(new order());
				for (int i = 0; i < result.length(); i++) {
					mapAlarm.put(result.optJSONObject(i).optString("P"), result.optJSONObject(i));
				}
			}else{
				for (int i = 0; i < result.length(); i++) {
					mapAlarm.put(result.optJSONObject(i).optString("P"), result.optJSONObject(i));
				}
			}
		}
	};
	
	/**
	 * 不同页面界面之间的交互
	 */
	private Intent carinfoIntent = new Intent("com.galravio.update_carinfo_broadcast_action");
	/**
	 * 选中车辆后，显示相应车辆marker
	 */
	private SelectReslut selectReslut = new SelectReslut() {
		
		@Override
		public void result(String plate,int amount) {
			if(amount == 1){
				ivSwitchLeft.setVisibility(View.INVISIBLE);
				ivSwitchRight.setVisibility(View.INVISIBLE);
			}else{
				ivSwitchLeft.setVisibility(View.VISIBLE);
				ivSwitchRight.setVisibility(View.VISIBLE);
			}
			cloudPlate = plate;
			switchSubscript(plate);
			switchMarker(plate, true);

			tools.hiddenKeyboard(context, false, etSearch);		
			
		}
	};
	/**
	 * Switches the map to one alarmed vehicle fetched by id. The poller is created only on the
	 * first alarm click; later clicks just change singleVehId, which the running task reads on
	 * each cycle.
	 */
	AlarmClick alarmClick = new AlarmClick() {
		
		@Override
		public void content(int state, String VehId) {
			singleVehId = VehId;
			getVehDetail(VehId);
			//定时刷新该车辆数据
			if(scheduledThreadPool == null)
				geTheartBeatState();
		}
	};
	//云部标点击获取车辆数据
	CloudEmuClick emuClick = new CloudEmuClick() {
		
		@Override
		public void state(int state, String data,String GroupName) {
			if(state == 1){//车组节点
				series.add(rootGroupsFid);
				rootGroupsFid = data;
				tvEmuBack.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				emuArr= new JSONArray();
				for (int i = 0; i < arrayEmu.length(); i++) {
					JSONObject object = arrayEmu.optJSONObject(i);
					if(object.optString("fVehGroupID").equals(rootGroupsFid))
						emuArr.put(object);
				}
				
				ceAdapter = new CEListAdapter(context, emuArr,mapOnline,emuClick,mapEmuSubset);
				lvCloudEmu.setAdapter(ceAdapter);	
			}else if(state == 2){//车辆
				tvtitle.setText(GroupName);
				//链接到选中的车
				evCloudService.setVehListener(vCloudResult,data);
			}
		
		}
	};

	/**
	 * Sets the static context before onCreate, so the field initializers and widget setup can use
	 * it.
	 */
	public CloudMonitorActivity() {
		context = this;
	}

	/**
	 * initWidget must run first because it fills displayPx, which fitMarker in initBitmap and
	 * every size in initData rely on.
	 */
	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On KitKat and later, the status and navigation bars are made translucent so the map
		// draws behind them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_monitor_cloud);
		initWidget();
		initBitmap();
		initData(savedInstanceState);
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		tvtitle = (TextView) findViewById(R.id.activity_monitor_textview_title);
		tvOnOff = (TextView) findViewById(R.id.activity_monitor_onoffline);
		ivStreet = (ImageView) findViewById(R.id.activity_monitor_img_street);
		ivVehicle = (ImageView) findViewById(R.id.activity_monitor_imageview_veh);
		ivExit = (ImageView) findViewById(R.id.activity_monitor_imageview_setting);
		ivLoading = (ImageView) findViewById(R.id.activity_monitor_imageview_loading);
		// The spinner rotates until the group tree arrives; emuResult then clears the animation
		// and hides it.
		ivLoading.setVisibility(View.GONE);
		ivLoading.setAnimation(CommonUtil.getRotateAnimation(context));
		ivLoading.animate();
		ivLoading.setVisibility(View.VISIBLE);
		mapView = (MapView) findViewById(R.id.activity_monitor_mapview);
		layoutLeft = (LinearLayout) findViewById(R.id.activity_monitor_layout_left);
		ivLocation = (ImageView) findViewById(R.id.activity_monitor_imageview_location);
		layoutSearch = (LinearLayout) findViewById(R.id.activity_monitor_layout_search);
		etSearch = (EditText) findViewById(R.id.activity_monitor_edittext_search);
		ivClose = (ImageView) findViewById(R.id.activity_monitor_imageview_close);
		ivClose.setImageResource(R.drawable.ic_emuclick);
		layoutRight = (LinearLayout) findViewById(R.id.activity_monitor_layout_right);
		ivMapType = (ImageView) findViewById(R.id.activity_monitor_imageview_maptype);
		ivTraffic = (ImageView) findViewById(R.id.activity_monitor_imageview_traffic);
		ivSwitchLeft = (ImageView) findViewById(R.id.activity_monitor_imageview_left);
		ivSwitchRight = (ImageView) findViewById(R.id.activity_monitor_imageview_right);
		buttom_linear = (LinearLayout)findViewById(R.id.activity_monitor_linear);	
		linear_control = (LinearLayout)findViewById(R.id.activity_monitor_linear_control);
		linear_lowpower = (LinearLayout)findViewById(R.id.activity_monitor_linear_lowpower);
		linear_alarmrecord = (LinearLayout)findViewById(R.id.activity_monitor_linear_alarmrecord);
		tvtitle.setOnClickListener(this);
		linear_control.setOnClickListener(this);
		linear_lowpower.setOnClickListener(this);
		linear_alarmrecord.setOnClickListener(this);
		// Computed before initPopuWidget, whose popup sizes are all fractions of these values.
		displayPx = new CommonUtil().getDisplayPxWithoutStateBar(context);	
		tools = new CommonUtil();//回收键盘用
		initPopuWidget();//头部可选择的布局
		initPopuData();
	}
	/**
	 * 初始化数据
	 */
	@SuppressWarnings("deprecation")
	private void initData(Bundle savedInstanceState){
		
		// Four slots, one per page index that the tab handlers use.
		switchIndex = new int[4];
		ivExit.setOnClickListener(this);
		// Has to run before getMap and before any other use of the map view.
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		aMap = mapView.getMap();
		aMap.setOnMapClickListener(this);
		aMap.setInfoWindowAdapter(this);		// 设置自定义InfoWindow样式
		aMap.setOnMarkerClickListener(this);	// 设置点击marker事件监听器
		uiSettings = aMap.getUiSettings();		// 初始化地图控制器对象
		uiSettings.setScaleControlsEnabled(true);
		uiSettings.setTiltGesturesEnabled(true);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setZoomControlsEnabled(false);	// 不显示放大缩小地图按钮
		
		RelativeLayout.LayoutParams relativeParams = (android.widget.RelativeLayout.LayoutParams) layoutLeft.getLayoutParams();	// 左边位置按钮布局参数
		// For example, on a 1080 px wide screen the left column is 216 px wide.
		relativeParams.width = displayPx[0]/5;
		relativeParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutLeft.setLayoutParams(relativeParams);
		
		LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) ivLocation.getLayoutParams();	// 位置按钮
		linearParams.width = displayPx[0]/6;
		linearParams.height = displayPx[0]/6;
		ivLocation.setLayoutParams(linearParams);
		ivLocation.setOnClickListener(this);
		// The tag records what the next tap on the location button centres: "Veh" for the vehicle,
		// "Peo" for the user.
		ivLocation.setTag("Veh");
		
		relativeParams = (android.widget.RelativeLayout.LayoutParams) layoutSearch.getLayoutParams();	// 搜索框布局
		relativeParams.width = displayPx[0];
		// For example, on a 1080 px wide screen the search bar is 1080 / 8.3 ≈ 130 px tall.
		relativeParams.height = (int) (displayPx[0]/8.3);
		layoutSearch.setLayoutParams(relativeParams);
		layoutSearch.setOnClickListener(this);
		
		ivSwitchLeft.setOnClickListener(this);
		ivSwitchRight.setOnClickListener(this);

		etSearch.setOnClickListener(this);
		// Unit 0 is pixels. For example, on a 1920 px tall screen the size is 1920 / 8 / 6 = 40
		// px.
		etSearch.setTextSize(0, (displayPx[1]/8)/6);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
							
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = etSearch.getText().toString();
				// Searches start only from two characters on and go through the bound service.
				if(!TextUtils.isEmpty(key) && key.length() > 1)
					evCloudService.setSearchListener(vSearchResult,key);

			}
		});
		ivClose.setOnClickListener(this);
		
		relativeParams = (android.widget.RelativeLayout.LayoutParams) layoutRight.getLayoutParams();		// 右边按钮
		relativeParams.width = displayPx[0]/5;
		relativeParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutRight.setLayoutParams(relativeParams);
		
		linearParams = (android.widget.LinearLayout.LayoutParams) ivMapType.getLayoutParams();
		linearParams.width = displayPx[0]/7;
		linearParams.height = displayPx[0]/7;
		ivMapType.setLayoutParams(linearParams);
		ivMapType.setOnClickListener(this);
		
		linearParams = (android.widget.LinearLayout.LayoutParams) ivTraffic.getLayoutParams();
		linearParams.width = displayPx[0]/7;
		linearParams.height = displayPx[0]/7;
		ivTraffic.setLayoutParams(linearParams);
		ivTraffic.setOnClickListener(this);
		
		// 街景
		linearParams = (android.widget.LinearLayout.LayoutParams) ivStreet.getLayoutParams();
		linearParams.width = displayPx[0]/7;
		linearParams.height = displayPx[0]/7;
		ivStreet.setLayoutParams(linearParams);
		ivStreet.setOnClickListener(this);
		
		// 车辆列表
		relativeParams = (android.widget.RelativeLayout.LayoutParams) ivVehicle.getLayoutParams();
		relativeParams.width = displayPx[0]/7;
		relativeParams.height = displayPx[0]/7;
		ivVehicle.setLayoutParams(relativeParams);
		ivVehicle.setOnClickListener(this);
		
		Intent intentVehicle = new Intent(context, EmuVehCloudService.class);
		// The bind result is remembered so that onDestroy unbinds only when binding succeeded.
		isBindEmuVehService = context.bindService(intentVehicle, vehicleConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Registers push for manual logins only: when push was never configured, or when it was
	 * configured and its switch is on.
	 */
	public void getRegisterJpush(){
		if(!(Boolean) CommonUtil.getPreference("cAutoLogin", Boolean.class)){//手动登陆
			if((Boolean) CommonUtil.getPreference("firstPushSetting", Boolean.class)){//开启过推送
				if((Boolean)CommonUtil.getPreference("isPushState", Boolean.class)){//按钮已开启
					PushRegister.getRegister(this,JpushUtil.getAlias(this,"2" ),"userId",Resource.EVUid);
				}
			}else{//未开启过推送
				PushRegister.getRegister(this,JpushUtil.getAlias(this,"2" ),"userId",Resource.EVUid);		
			}
		}
	}

	/**
	 * Car icons are scaled to one size relative to the screen width; the person icon keeps its
	 * resource size.
	 */
	private void initBitmap() {
		
		Bitmap bitmap = fitMarker((BitmapDrawable) getResources()
				.getDrawable(R.drawable.ic_carpark));
		carParking = BitmapDescriptorFactory.fromBitmap(bitmap);
		
		carOnline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources()
				.getDrawable(R.drawable.ic_caronline)));
		carOffline = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources()
				.getDrawable(R.drawable.ic_caroffline)));
		
		carAlarm = BitmapDescriptorFactory.fromBitmap(fitMarker((BitmapDrawable) getResources()
				.getDrawable(R.drawable.ic_caralarm)));

		peoplePostion = BitmapDescriptorFactory.fromResource(R.drawable.ic_lc_people);


	}
	
	/**
	 * Super is not called for the back key. The dialog instead offers switching accounts, which
	 * goes to login and clears the path screen's notes, or finishing, which also stops DataService
	 * and VehicleService.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFinish = true;
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage("确定退出程序吗?")
            .setPositiveButton("切换账号",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                        	Intent intent = new Intent();
    						intent.setClass(context, CloudLoginActivity.class);
                            startActivity(intent);
                            if(CloudPathActivity.listNotes != null && CloudPathActivity.listNotes.size() > 0)
        					CloudPathActivity.listNotes.clear();

							((Activity)context).finish();							
                            
                            return;
                        }
                    })
            .setNegativeButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                        	((Activity)context).finish();
        					stopService(new Intent(context,DataService.class));
        					stopService(new Intent(context,VehicleService.class));
                            return;
                        }
                    })
            .create().show();
			isFinish = false;
			break;

		default:
			isFinish = super.onKeyDown(keyCode, event);
			break;
		}
		return isFinish;
	}

	/**
	 * The location client is rebuilt on each resume, so position fixes restart whenever the screen
	 * returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isNoicePause = true;
		isPause = true;
		mapView.onResume();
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
	 * Any earlier client is destroyed first, so repeated resumes do not leave several clients
	 * delivering fixes.
	 */
	private void initLocations() {
		if (locationClient != null)
			locationClient.onDestroy();
		locationClient = new AMapLocationClient(this);
		locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 设置定位模式高精度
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
	 * Stops the poller and location, unbinds and stops the cloud service, then clears the static
	 * fields other screens may read.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		popuDismiss();
		if(scheduledThreadPool != null)
			scheduledThreadPool.shutdown();
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
		if(isBindEmuVehService){
			context.unbindService(vehicleConnection);
		}
		stopService(new Intent(context,EmuVehCloudService.class));
		LogUtil.i("-Monitor--onDestroy");
		context = null;
		arrayEmu = null;
		arrayVehicle = null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Every click handler in this screen lands here, including views inside popups and the
		// marker info window, which register this activity as their listener.
		switch (v.getId()) {
		case R.id.activity_monitor_imageview_setting:
			new AlertDialog.Builder(context)
            .setTitle("提示")
            .setMessage("确定退出程序吗?")
            .setPositiveButton("切换账号",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                        	Intent intent = new Intent();
    						intent.setClass(context, CloudLoginActivity.class);
                            startActivity(intent);
                            if(CloudPathActivity.listNotes != null && CloudPathActivity.listNotes.size() > 0)
        					CloudPathActivity.listNotes.clear();

							((Activity)context).finish();							
                            
                            return;
                        }
                    })
            .setNegativeButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                        	((Activity)context).finish();
        					stopService(new Intent(context,DataService.class));
        					stopService(new Intent(context,VehicleService.class));
                            return;
                        }
                    })
            .create().show();
			break;
		// Closing other popups and taking focus lets the user edit. The current text is searched
		// again if it has at least two characters.
		case R.id.activity_monitor_edittext_search:
			popuDismiss();
			etSearch.setFocusable(true);  
			etSearch.setFocusableInTouchMode(true);  
			etSearch.requestFocus();
			String key = etSearch.getText().toString();
			if(!TextUtils.isEmpty(key) && key.length() > 1)
				evCloudService.setSearchListener(vSearchResult,key);
			break;
		// Toggles the group dropdown. It opens only when both the tree and the online data have
		// arrived. For example, with rootGroupsFid "10,11", every record whose fVehGroupID is 10
		// or 11 is listed once, thanks to the inner break.
		case R.id.activity_monitor_imageview_close:// 展示跟车组
			tools.hiddenKeyboard(context, false, etSearch);
			if (emuwindow != null && emuwindow.isShowing()) {
				popuDismiss();
			} else {
				if(noData && emuData){
					
					popuDismiss();
					layoutSearch.setVisibility(View.VISIBLE);
					String[] Fid = rootGroupsFid.split(",");
					emuArr= new JSONArray();
					for (int i = 0; i < arrayEmu.length(); i++) {
						JSONObject object = arrayEmu.optJSONObject(i);
						for (int j = 0; j < Fid.length; j++) {
							if(object.optString("fVehGroupID").equals(Fid[j])){
								emuArr.put(object);
								break;
							}
						}
					}
					emuwindow.showAsDropDown(layoutSearch);	
					ceAdapter = new CEListAdapter(context, emuArr,mapOnline,emuClick,mapEmuSubset);
					lvCloudEmu.setAdapter(ceAdapter);	
				}else if(!noData){
					ToastUtil.showShort("该账号没有车辆");
				}else{
					ToastUtil.showShort("正在获取数据,请稍后");
				}
			}
			break;
		// Toggles only between satellite and normal; any other map type is left as is.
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
		// Street view needs both coordinates above zero. A missing record leaves them at 0, so the
		// "no position" toast follows after "please choose a vehicle".
		case R.id.activity_monitor_img_street:
			
			double lon = 0,lat = 0;
			if(isRealTimeData){
				if(mapVehicle != null && mapVehicle.get(cloudPlate) != null){
					lon = mapVehicle.get(cloudPlate).optDouble("i");
					lat = mapVehicle.get(cloudPlate).optDouble("j");
				}else{
					ToastUtil.showShort("请选择车辆");
				}
			}else{
				if(dynamicData !=null){
					lon = dynamicData.optDouble("i");
					lat = dynamicData.optDouble("j");
				}
			}

			if(lon>0 && lat>0){
				Intent street = new Intent(this, StreetActivity.class);
				street.putExtra("lon", "" + lon);
				street.putExtra("lat", "" + lat);
				street.putExtra("plate", isRealTimeData ? mapVehicle.get(cloudPlate).optString("c") : dynamicData.optString("c"));
				startActivity(street);
			}else
				ToastUtil.showShort("没有位置信息");
			break;
		// The button alternates between centring the selected vehicle and showing the user. The
		// user branch clears the whole map, which also removes the vehicle marker, and then adds a
		// person marker.
		case R.id.activity_monitor_imageview_location:// 定位车辆和人位置切换
			Object locationTag = ivLocation.getTag();
			LatLng latLng = null;
			if (locationTag.equals("Veh")) {// 切换到车辆位置
				if(isRealTimeData){
					if(TextUtils.isEmpty(cloudPlate)){
						ToastUtil.showShort("请选择车辆");
					}else{
						if(mapVehicle.get(cloudPlate) != null){
							switchMarker(cloudPlate,false);
							ivLocation.setTag("Peo");
						}else{
							ToastUtil.showShort(cloudPlate + "\n无位置信息");
						}
					}
				}else{//切换告警车辆
					
					switchAlarmMarker(dynamicData);
					ivLocation.setTag("Peo");
				}
			} else if (locationTag.equals("Peo")) {
				if (peolatLng != null) {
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
				} else {
					ToastUtil.showShort("正在获取您的位置");
				}
			}
			// Only the user branch sets latLng. The vehicle branch moves the camera inside
			// switchMarker or switchAlarmMarker.
			if (latLng != null)
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng),500, null);
			break;
		// The vehicle list can open only after a group's vehicles have been loaded.
		case R.id.activity_monitor_imageview_veh:// 显示车辆列表
	
			popuDismiss();
			if(arrayVehicle == null || arrayVehicle.length() == 0){
				ToastUtil.showShort("请选择车组加载车辆");
			}else{
				VehShow(arrayVehicle);
			}
	
			break;
		// -1 and 1 step backwards and forwards through the current tab's vehicles, wrapping at
		// both ends.
		case R.id.activity_monitor_imageview_left:// 前一辆车
			switchMarker(-1);
			break;
		case R.id.activity_monitor_imageview_right:// 后一辆车
			switchMarker(1);
			break;
		//-------------------------云部标轨迹------------------------------------------
		case R.id.layout_marker_textview_path://云部标
			Intent intentPath = new Intent(context, CloudPathActivity.class);
			if(isRealTimeData){
				if(mapVehicle != null && mapVehicle.get(cloudPlate) != null){
					intentPath.putExtra("vehicleid", mapVehicle.get(cloudPlate).optString("a"));
					intentPath.putExtra("plate", mapVehicle.get(cloudPlate).optString("c"));
					intentPath.putExtra("vehtype", mapVehicle.get(cloudPlate).optString("d"));
				}else{
					ToastUtil.showShort("请选择车辆");
					break;
				}
			}else{
				if(dynamicData != null){
					intentPath.putExtra("vehicleid", dynamicData.optString("a"));
					intentPath.putExtra("plate", dynamicData.optString("c"));
					intentPath.putExtra("vehtype", dynamicData.optString("d"));	
				}else{
					ToastUtil.showShort("请选择车辆");
					break;
				}
			}
			
			
			
			startActivity(intentPath);
			break;
		case R.id.layout_marker_textview_detail://云部标详情
			Intent detail = new Intent(context, CloudDetailInfoActivity.class);
			if(isRealTimeData){
				if(mapVehicle != null && mapVehicle.get(cloudPlate) != null){
					detail.putExtra("vehicleid", mapVehicle.get(cloudPlate).optString("a"));
					detail.putExtra("plate", mapVehicle.get(cloudPlate).optString("c"));
				}else{
					ToastUtil.showShort("请选择车辆");
					break;
				}
			}else{
				if(dynamicData != null){
					detail.putExtra("vehicleid", dynamicData.optString("a"));
					detail.putExtra("plate", dynamicData.optString("c"));	
				}else{
					ToastUtil.showShort("请选择车辆");
					break;
				}
			}
			startActivity(detail);			
			break;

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
		// Goes up one level: it pops the previous id list and rebuilds the dropdown from it. The
		// back label hides once the stack is empty.
		case R.id.window_cloud_emutvback:
			if(series.size()>0){
				rootGroupsFid = series.get(series.size()-1);
				series.remove(series.size()-1);
				if(series != null && series.size() == 0){
					tvEmuBack.setVisibility(View.GONE);
					line.setVisibility(View.GONE);
				}
	
				String[] Fid = rootGroupsFid.split(",");
				emuArr= new JSONArray();
				for (int i = 0; i < arrayEmu.length(); i++) {
					JSONObject object = arrayEmu.optJSONObject(i);
					for (int j = 0; j < Fid.length; j++) {
						if(object.optString("fVehGroupID").equals(Fid[j])){
							emuArr.put(object);
							break;
						}
					}
				}
				
				ceAdapter = new CEListAdapter(context, emuArr,mapOnline,emuClick,mapEmuSubset);
				lvCloudEmu.setAdapter(ceAdapter);
				
			}
			
			break;
		//------------------A5设置----------------------------------------------
		case R.id.control_tva5return:
			popuDismiss();
			Intent intent1 = new Intent(this,CloudA5SettingActivity.class);
			if(isRealTimeData){
				if(mapVehicle == null || mapVehicle.get(cloudPlate) == null){
					ToastUtil.showShort("请选择车辆");
					break;
				}else{
					if(mapVehicle.get(cloudPlate).optString("d").contains("A5") && !mapVehicle.get(cloudPlate).optString("d").contains("A5E")){
						intent1.putExtra("vehid", mapVehicle.get(cloudPlate).optString("a"));
						intent1.putExtra("isRealTimeData", isRealTimeData);
					}else{
						ToastUtil.showShort("该终端类型不支持此功能");
						break;
					}
				}
			}else{
				if(dynamicData==null){
					break;
				}else{
					if(dynamicData.optString("d").contains("A5") && !dynamicData.optString("d").contains("A5E")){
						intent1.putExtra("vehid", dynamicData.optString("a"));
						intent1.putExtra("isRealTimeData", isRealTimeData);
					}else{
						ToastUtil.showShort("该终端类型不支持此功能");
						break;
					}
				}
			}
			startActivity(intent1);
			showForwardAnim();
			break;
			
		//------------------断电连电----------------------------------------------
		case R.id.control_tvbreak_off:
			popuDismiss();
			if(isRealTimeData){
				if(mapVehicle == null || mapVehicle.get(cloudPlate) == null){
					ToastUtil.showShort("请选择车辆");
					break;
				}else{
					if(mapVehicle.get(cloudPlate).optString("d").contains("A5")){
						ToastUtil.showShort("该终端类型不支持此功能");
						break;
					}else{
						OEVehId = mapVehicle.get(cloudPlate).optString("a");
					}
				}
			}else{
				if(dynamicData != null){
					if(dynamicData.optString("d").contains("A5")){
						ToastUtil.showShort("该终端类型不支持此功能");
						break;
					}else{
						OEVehId = dynamicData.optString("a");
					}
				}
			}
			
			// false makes the password popup send OFFOIL once confirmed.
			showPopupWindow(false);
			break;
		case R.id.control_tvrecovery:
			popuDismiss();
			if(isRealTimeData){
				if(mapVehicle == null || mapVehicle.get(cloudPlate) == null){
					ToastUtil.showShort("请选择车辆");
					break;
				}else{
					if(mapVehicle.get(cloudPlate).optString("d").contains("A5")){
						ToastUtil.showShort("该终端类型不支持此功能");
						break;
					}else{
						OEVehId = mapVehicle.get(cloudPlate).optString("a");
					}
				}
			}else{
				if(dynamicData != null){
					if(dynamicData.optString("d").contains("A5")){
						ToastUtil.showShort("该终端类型不支持此功能");
						break;
					}else{
						OEVehId = dynamicData.optString("a");
					}
				}
			}
			
			// true makes the password popup send ONOIL once confirmed.
			showPopupWindow(true);
			break;
		// The x position is 60% of the screen width minus half the button width, and y puts the
		// popup above the button. For example, 1080 px wide with a 200 px button gives x = 648 −
		// 100 = 548. The measured height comes from measure(0,0) in initPopuWidget.
		case R.id.activity_monitor_linear_control:
			if(!controlcenter.isShowing()){
				popuDismiss();
				int[] location = new int[2];
				linear_control.getLocationOnScreen(location);
				int control = linear_control.getWidth()/2;
				int controlh = controlcenter.getContentView().getMeasuredHeight();
				controlcenter.showAtLocation(linear_control, Gravity.NO_GRAVITY,(int) (displayPx[0]*0.6)-control, location[1]-(int) (controlh*1.121));
			}else{
				controlcenter.dismiss();
			}

			break;
		// Shown at the left edge and lifted by 1.183 times its measured height above the low-power
		// button.
		case R.id.activity_monitor_linear_lowpower:
			if(!datareport.isShowing()){
				popuDismiss();
				int[] location = new int[2];
				linear_lowpower.getLocationOnScreen(location);
				int reporth = datareport.getContentView().getMeasuredHeight();
				datareport.showAtLocation(linear_lowpower, Gravity.NO_GRAVITY,0, location[1]-(int) (reporth*1.183));
			}else{
				datareport.dismiss();
			}
			
			break;
		// Lists alarms in collator order under the online summary and alarm count. The window is
		// 35% of the screen height and sits 2 px higher than that above the bottom bar. For
		// example, on a 1920 px screen the popup is 672 px tall and placed 674 px above the bar's
		// top.
		case R.id.activity_monitor_linear_alarmrecord:
			
			
			if(alarmwindow.isShowing()){
				alarmwindow.dismiss();
			}else{
				popuDismiss();
				if(mapAlarm == null){
					ToastUtil.showShort("正在加载数据，请稍后");
				}else{
					tvAlarmnum.setText(off_online+"\t\t\t报警:"+mapAlarm.size()+"辆");
					// Builds the list from the TreeMap values, so the rows follow the Chinese
					// collation of their "P" keys.
					alarmArr = new JSONArray(mapAlarm.values());
					alarmAdapter = new AlarmAdapter(context, alarmArr,alarmClick);
					lvCloudAlarm.setAdapter(alarmAdapter);
					int[] location = new int[2];
					buttom_linear.getLocationOnScreen(location);
					alarmwindow.showAtLocation(buttom_linear, Gravity.NO_GRAVITY,0, (int) ((location[1]-displayPx[1]*0.35)-2));
				}
			}	
	
			break;
		case R.id.datareport_lowpower:
			popuDismiss();
			startActivity(new Intent(this,CloudLowpowerActivity.class));
			showForwardAnim();
			break;
		// The history alarm screen gets the plate "c" and id "a" of the vehicle in the current
		// mode.
		case R.id.datareport_alarm:
			popuDismiss();
			Intent ar = new Intent(this,CloudARActivity.class);
			if(isRealTimeData){
				if(mapVehicle == null || mapVehicle.get(cloudPlate) == null){
					ToastUtil.showShort("请选择车辆");
					break;
				}
				ar.putExtra("vehicle", mapVehicle.get(cloudPlate).optString("c"));
				ar.putExtra("vehid", mapVehicle.get(cloudPlate).optString("a"));
			}else{
				if(dynamicData == null)
					break;
				ar.putExtra("vehicle", dynamicData.optString("c"));
				ar.putExtra("vehid", dynamicData.optString("a"));
			}
			startActivity(ar);
			showForwardAnim();
			break;
		// Navigation needs the user's own fix. The destination comes from fields "i"/"j" of the
		// current vehicle and "p" goes along as its state.
		case R.id.layout_marker_textview_lead:
			if(peolatLng == null){
				ToastUtil.showShort("未获取到当前位置信息");
				break;
			}
			double latStart = peolatLng.latitude;
			double lonStart = peolatLng.longitude;
			LatLng naviStart = new LatLng(latStart, lonStart);		
			Intent naviIntent = new Intent(this,NaviOverviewActivity.class);
			double lonEnd ,latEnd;
			if(isRealTimeData){
				lonEnd = mapVehicle.get(cloudPlate).optDouble("i");
				latEnd = mapVehicle.get(cloudPlate).optDouble("j");
				naviIntent.putExtra("naviVehState", mapVehicle.get(cloudPlate).optString("p"));
			}else{
				lonEnd = dynamicData.optDouble("i");
				latEnd = dynamicData.optDouble("j");
				naviIntent.putExtra("naviVehState", dynamicData.optString("p"));
			}		
			LatLng naviEnd = new LatLng(latEnd, lonEnd);
			
			naviIntent.putExtra("peoLatLng", naviStart);
			naviIntent.putExtra("vehLatlng", naviEnd);
			startActivity(naviIntent);
			showForwardAnim();
			break;

		default:
			break;
		}
	}

	/**
	 * Only stores the user's position; nothing is drawn until the location button asks for it.
	 * Fixes with a zero or negative latitude or longitude are ignored.
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			double lat = aMapLocation.getLatitude();
			double lon = aMapLocation.getLongitude();
			if (lat <= 0 || lon <= 0)
				return;
			peolatLng = new LatLng(lat, lon);
		}
	}


	
	/**
	 * Returns a bare inflated layout; only getInfoWindow fills in fields and listeners.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		ViewGroup root = new LinearLayout(context);
		View infoContents = LayoutInflater.from(context).inflate(R.layout.layout_marker_ev, root, false);
		
		return infoContents;
	}
	
	/**
	 * Builds a fresh view on each call and repoints tvInfoTitle and the action labels at it. The
	 * text comes from cloudPlate in real-time mode or from dynamicData in alarm mode, and a
	 * reverse geocode then fills in the address.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		ViewGroup root = new LinearLayout(context);
		View window = LayoutInflater.from(context).inflate(R.layout.layout_marker_ev, root, false);
		tvInfoTitle = (TextView) window.findViewById(R.id.layout_marker_textview_info);
		tvInfoLocation = (TextView) window.findViewById(R.id.layout_marker_textview_location);
		tvLead = (TextView) window.findViewById(R.id.layout_marker_textview_lead);
		tvLead.setOnClickListener(this);
		tvPath = (TextView) window.findViewById(R.id.layout_marker_textview_path);
		tvPath.setOnClickListener(this);
		tvDetail = (TextView) window.findViewById(R.id.layout_marker_textview_detail);
		tvDetail.setOnClickListener(this);

		JSONObject jsonObject;
		if(isRealTimeData){
			String title = getVehicleInfo(cloudPlate,true);		
			tvInfoTitle.setText(title);
			jsonObject = mapVehicle.get(cloudPlate);	
		}else{
			String title = getVehicleInfo(cloudPlate, false);
			tvInfoTitle.setText(title);
			jsonObject = dynamicData;
		}

	
		// Location source code. 1, 4 and 5 show GPS, LBS or Wifi; 2 and 3 hide the label; any
		// other value leaves the label as the layout defines it.
		String expand = jsonObject.optString("n");
			// 1：GPS定位；4：LBS定位；5：WiFi定位；其余不显示
		if (expand.equals("1")) {
			tvInfoLocation.setVisibility(View.VISIBLE);
			tvInfoLocation.setText("GPS");
		}else if(expand.equals("2")){
			tvInfoLocation.setVisibility(View.GONE);
		}else if(expand.equals("3")){
			tvInfoLocation.setVisibility(View.GONE);
		}else if(expand.equals("4")){
			tvInfoLocation.setVisibility(View.VISIBLE);
			tvInfoLocation.setText("LBS");
		}else if(expand.equals("5")){
			tvInfoLocation.setVisibility(View.VISIBLE);
			tvInfoLocation.setText("Wifi");
		}

		double lon = jsonObject.optDouble("i");
		double lat = jsonObject.optDouble("j");
		LatLng latLng = new LatLng(lat, lon);
		if (latLng != null) {
			new GeoCoder(context, latLng, new CoderResult() {					
				@Override
				public void address(String content,String code) {
					if (content != null) {
						String title = tvInfoTitle.getText().toString();
						// Cuts at the "地址：" line that getVehicleInfo appends last, replacing its
						// "loading" text with the address passed through lengthDivision(12, …).
						title = title.substring(0,title.indexOf("地址："));
						tvInfoTitle.setText(title+"地址："+new CommonUtil().lengthDivision(12,content));
					}
				}
			});
		}
		return window;
	}

	/**
	 * Toggles the info window. Returning true after hiding consumes the click; returning false
	 * after showing lets AMap's default marker-click handling run too.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean onMarkerClick = true;
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
			onMarkerClick = true;
		} else {
			
			marker.showInfoWindow();
			onMarkerClick = false;
		}
		return onMarkerClick;
	}
	
	/**
	 * Tapping empty map closes every popup and the keyboard.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		
		mapView.invalidate();
		popuDismiss();
		tools.hiddenKeyboard(context, false, etSearch);	
	}

	/**
	 * 切换在线离线marker
	 * @param type
	 */
	private void switchMarker(int type) {
		int pageType = pagerIndex;
		if (arrayFragments == null || arrayFragments[pageType] == null) {
			ToastUtil.showShort("正在请求数据,请稍后");
			return;
		} else if (arrayFragments[pageType].length() == 0) {
			if(pageType == 0){
				ToastUtil.showShort("没有车辆");
			}else if(pageType == 1){
				ToastUtil.showShort("没有在线车辆");
			}else if(pageType == 2){
				ToastUtil.showShort("没有离线车辆");
			}else if(pageType == 3){
				ToastUtil.showLong("没有报警车辆");
			}
			return;
		}
		int length = arrayFragments[pageType].length();
		switchIndex[pageType] += type + length;
		switchIndex[pageType] %= length;
		JSONObject object = arrayFragments[pageType].optJSONObject(switchIndex[pageType]);
		cloudPlate = object.optString("c");
		switchMarker(object.optString("c"), false);	
	}
	/**
	 * 切换下标
	 * @param plate
	 */
	private void switchSubscript(String plate) {
		int pageType = pagerIndex;
		if (arrayFragments == null || arrayFragments[pageType] == null) {
			ToastUtil.showShort("正在请求数据,请稍后");
			return;
		} else if (arrayFragments[pageType].length() == 0) {
			if(pageType == 0){
				ToastUtil.showShort("没有车辆");
			}else if(pageType == 1){
				ToastUtil.showShort("没有在线车辆");
			}else if(pageType == 2){
				ToastUtil.showShort("没有离线车辆");
			}else if(pageType == 3){
				ToastUtil.showShort("没有报警车辆");
			}
			return;
		}
		
		for (int i = 0; i < arrayFragments[pageType].length(); i++) {
			if(arrayFragments[pageType].optJSONObject(i).optString("c").equals(plate)){
				switchIndex[pageType] = i;
				break;
			}
		}
	
	}

	
	
	/**
	 * Splits the group's vehicles by "p": 1 (moving) and 2 (parked) count as online, anything else
	 * as offline. For example, p values [1,2,0] give all = 3, online = 2 and offline = 1.
	 */
	private void DataRefresh(){
		Collection<JSONObject> map = mapVehicle.values();
		arrayVehicle = new JSONArray(map);
		JSONArray arrayAll = new JSONArray();
		JSONArray arrayOnline = new JSONArray();
		JSONArray arrayOffline = new JSONArray();
		for (int i = 0; i < arrayVehicle.length(); i++) {
			JSONObject object = arrayVehicle.optJSONObject(i);
			arrayAll.put(object);
			if(object.optInt("p") == 1)
				arrayOnline.put(object);
			else if(object.optInt("p") == 2)//停车也属于在线状态
				arrayOnline.put(object);
			else
				arrayOffline.put(object);
		}
		arrayFragments = new JSONArray[] { arrayAll, arrayOnline, arrayOffline};
	}
	/**
	 * 切换车辆
	 * @param vehid
	 * @param mdismiss
	 */
	private void switchMarker(String vehid, boolean mdismiss) {
		isRealTimeData = true;
		if (mdismiss)
			popuDismiss();
		if(mapVehicle != null && mapVehicle.get(vehid) != null){
			JSONObject vehData = mapVehicle.get(vehid);
			cloudPlate = vehData.optString("c");
			
			double lon = vehData.optDouble("i");
			double lat = vehData.optDouble("j");
			if (lon != 0 && lat != 0) {
				LatLng latLng = new LatLng(lat, lon);
				if (marker != null)
					marker.remove();
				options = new MarkerOptions();
				options.anchor(0.5f, 0.5f);
				options.visible(true);
				isShowInfoWindow = true;
				
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
				marker = aMap.addMarker(options);
				
				// Other screens receive the vehicle and user positions and the state with each
				// redraw.
				carinfoIntent.putExtra("naviVehLatLng", latLng);
				carinfoIntent.putExtra("naviPeoLatLng", peolatLng);
				carinfoIntent.putExtra("naviVehState", vehData.optString("p"));
				sendBroadcast(carinfoIntent);
				if (vehData.optInt("p") == 1){
					marker.setIcon(carOnline);
				}else{
					//停车显示停车marker
					if(vehData.optInt("p") == 2 ){
						marker.setIcon(carParking);
					}else{
						marker.setIcon(carOffline);
					}
						
				}
				marker.setPosition(latLng);
				marker.setTitle(vehData.optString("c"));
				
				int angle = vehData.optInt("m");
				// The heading "m" is turned into the marker angle as 360 − m. For example, m = 90
				// gives 270.
				marker.setRotateAngle(360 - angle);

				marker.showInfoWindow();
				ivLocation.setImageResource(R.drawable.lc_people);
			} else {
				if (marker != null)
					marker.remove();
				if(isPause)
				ToastUtil.showShort(vehData.optString("c") + "\n无位置信息");
			}
		}
	}


	/**
	 * Same drawing as switchMarker, but the record comes from the alarm detail request and "p" is
	 * compared as text. Clearing isRealTimeData makes the info window and actions read
	 * dynamicData.
	 */
	private void switchAlarmMarker(JSONObject alarmoObject){
		isRealTimeData = false;
		double lon = alarmoObject.optDouble("i");
		double lat = alarmoObject.optDouble("j");
		if (lon != 0 && lat != 0) {
			LatLng latLng = new LatLng(lat, lon);
			if (marker != null)
				marker.remove();
			options = new MarkerOptions();
			options.anchor(0.5f, 0.5f);
			isShowInfoWindow = true;		
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
			marker = aMap.addMarker(options);
			carinfoIntent.putExtra("naviVehLatLng", latLng);
			carinfoIntent.putExtra("naviPeoLatLng", peolatLng);
			carinfoIntent.putExtra("naviVehState", alarmoObject.optString("p"));
			sendBroadcast(carinfoIntent);

			if (alarmoObject.optString("p").equals("1")){
				marker.setIcon(carOnline);
			}else{
				//停车显示停车marker
				if(alarmoObject.optString("p").equals("2") ){
					marker.setIcon(carParking);
				}else{
					marker.setIcon(carOffline);
				}
					
			}
			marker.setPosition(latLng);
			marker.setTitle(alarmoObject.optString("c"));
			
			int angle = alarmoObject.optInt("m");
			marker.setRotateAngle(360 - angle);

			marker.showInfoWindow();
			ivLocation.setImageResource(R.drawable.lc_people);
			
		} else {
			if (marker != null)
				marker.remove();
			if(isPause)
				ToastUtil.showShort(alarmoObject.optString("c") + "\n无位置信息");
		}
	}


	/**
	 * 自定义Bitmap
	 */
	private Bitmap fitMarker(BitmapDrawable bitmapDrawable) {
		Bitmap bitmap = bitmapDrawable.getBitmap();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float newWidth = (displayPx[0] / 20);
		float widthScale = newWidth / width;
		Matrix matrix = new Matrix();
		matrix.postScale(widthScale, widthScale);
		Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return resultBitmap;
	}

	/**
	 * Shows the first vehicle of the chosen page, or a toast naming the empty category.
	 */
	private void switchType(int pageType) {
		String remind = null;
		if (arrayFragments[pageType].length() == 0) {
			if(pageType == 0){
				remind = "车辆";
			}else if(pageType == 1){
				remind = "在线车辆";
			}else if(pageType == 2){
				remind = "离线车辆";
			}
			ToastUtil.showLong("没有"+ remind);
		} else {
			cloudPlate = arrayFragments[pageType].optJSONObject(0).optString("c");
			switchMarker(cloudPlate, false);
		}
	}



	/**
	 * Builds the info-window text from the record's fields: plate c, time h, speed k, heading m,
	 * battery o and alarms l. The last line is a placeholder address that the geocoder callback
	 * replaces.
	 */
	private String getVehicleInfo(String id,boolean isData){
		String result = "";
		JSONObject vehObject ;
		if(isData){
			 vehObject = mapVehicle.get(id);
		}else{		
			 vehObject = dynamicData;
		}
		result += "车牌：" + vehObject.optString("c");
		result += "\n" + "时间" + "：" + vehObject.optString("h");
		result += "\n" + "速度" + "：" + vehObject.optString("k") + "km/h";
		result += "\n" + "方向" + "："
				+ CommonUtil.getAngleDecribe(vehObject.optString("m"));
		if (vehObject.has("o")) {
			// 电瓶电量显示
			String ele = vehObject.optString("o");
			if (ele != null && ele.length() > 0)
				result += "\n" + "电量" + "：" + ele + "%";
		}

		
		if(vehObject.has("l") && !TextUtils.isEmpty(vehObject.optString("l"))){
			String alarm = vehObject.optString("l").replace(",", " ");
			String alarmArr = new CommonUtil().lengthDivision(14, alarm);
			result += "\n报警：" + alarmArr;
		}
		//检测车辆状态
		if (vehObject.optInt("p") == 1 || vehObject.optInt("p") == 2) {//1、2为在线，其余为离线
			
			result += "\n" + vehObject.optString("g");
		} else {
			// For offline vehicles "g" is read as a number, and the time since
			// TrackingApiConfig.LOGIN_SYSTEM_TIME is added before formatting. For example, g =
			// 3600000 with 60000 ms elapsed passes 3660000 to getBreakOffTime.
			long time = System.currentTimeMillis()- TrackingApiConfig.LOGIN_SYSTEM_TIME;
			result += "\n离线：" + CommonUtil.getBreakOffTime(vehObject.optLong("g",0) + time);
		}
		
		result += "\n地址：" + "正在获取...";
		
		return result;
	}



	/**
	 * Creates every popup once, sized from displayPx. The vehicle list popup is 80% of the width
	 * and height / 5 × 2 × 1.5 tall; a 1920 px tall screen gives 384 × 2 = 768, then 1152 px.
	 */
	private void initPopuWidget() {
		View view = LinearLayout.inflate(context, R.layout.window_vehicle_cloud, null);
		window = new PopupWindow(
				view,
				displayPx[0] / 10 * 8,
				(int) (displayPx[1] / 5 * 2 * 1.5));
		window.setOutsideTouchable(true);
		window.setFocusable(false);
		window.setContentView(view);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isShowing = false;
			}
		});

		layoutTab = (LinearLayout) view
				.findViewById(R.id.window_vehicle_layout_tab);
		LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) layoutTab
				.getLayoutParams();
		// The tab strip takes 60% of the width and a twentieth of the height; the tab text is half
		// that height, in pixels.
		linearParams.width = displayPx[0] / 10 * 6;
		linearParams.height = displayPx[1] / 20;
		layoutTab.setLayoutParams(linearParams);

		tvAll = (TextView) view.findViewById(R.id.window_vehicle_textview_tab_all);
		tvAll.setTextSize(0, (displayPx[1] / 20) / 2);
		tvOnline = (TextView) view.findViewById(R.id.window_vehicle_textview_tab_online);
		tvOnline.setTextSize(0, (displayPx[1] / 20) / 2);
		tvOffline = (TextView) view.findViewById(R.id.window_vehicle_textview_tab_offline);
		tvOffline.setTextSize(0, (displayPx[1] / 20) / 2);
		tvTabs = new TextView[] { tvAll,tvOnline,tvOffline};


		viewPager = (ViewPager) view.findViewById(R.id.window_vehicle_viewpager);
		// Swiping pages keeps the tab highlight and pagerIndex in step, so the arrows follow the
		// visible category.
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
		
		//搜索结果下拉框
		view = LinearLayout.inflate(context, R.layout.window_select, null);
		// The list height set here is later changed by vSearchResult to 40% of the height, or to
		// wrap the "no result" text.
		selectwindow = new PopupWindow(
				view,
				displayPx[0],
				displayPx[1] / 5 * 2);
		selectwindow.setOutsideTouchable(true);
		selectwindow.setFocusable(false);
		selectwindow.setContentView(view);
		selectwindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_trans));
		
		lvSelect = (ListView)view.findViewById(R.id.window_select_listview_select);
		lvSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(selectReslut != null){
					// Passes the result's "a" field as the key with amount 0, so the prev/next
					// arrows are shown.
					selectReslut.result(arraySelect.optJSONObject(position).optString("a"), 0);
				}
			}
		});
		tvSelect = (TextView)view.findViewById(R.id.window_select_textview_select_noresult);
		
		
		
		//云部标车辆数点击后的下拉框
		view = LinearLayout.inflate(context, R.layout.window_cloud_emu, null);
		// Touches outside do not close it; the close icon or popuDismiss does.
		emuwindow = new PopupWindow(
				view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (displayPx[1]*0.75));
		emuwindow.setOutsideTouchable(false);
		emuwindow.setFocusable(false);
		emuwindow.setContentView(view);
		emuwindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
		
		lvCloudEmu = (ListView) view.findViewById(R.id.window_cloud_emulist);
		tvEmuBack = (TextView) view.findViewById(R.id.window_cloud_emutvback);
		line = view.findViewById(R.id.window_cloud_line);
		tvEmuBack.setOnClickListener(this);
		
		//告警悬浮框弹出窗口
		view = LinearLayout.inflate(context, R.layout.window_cloud_alarm, null);
		// Measured now so that getMeasuredHeight is available for positioning on the first show.
		view.measure(0, 0);
		alarmwindow = new PopupWindow(
				view,
				displayPx[0],
				(int) (displayPx[1]*0.35));
		alarmwindow.setOutsideTouchable(false);
		alarmwindow.setFocusable(false);
		alarmwindow.setContentView(view);
		alarmwindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
		alarmwindow.setAnimationStyle(R.style.popwin_anim_style);
		lvCloudAlarm = (ListView)view.findViewById(R.id.window_cloud_alarmlist);
		tvAlarmnum = (TextView)view.findViewById(R.id.window_cloud_alarmnum);

		//底部数据上报悬浮框弹出窗口
		view = LinearLayout.inflate(context, R.layout.layout_cloud_datareport, null);
		view.measure(0, 0);
		datareport = new PopupWindow(
				view,(int)(displayPx[0]*0.4),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		datareport.setOutsideTouchable(false);
		datareport.setFocusable(false);
		datareport.setContentView(view);
		datareport.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.datareport));
		tvlowpower = (TextView)view.findViewById(R.id.datareport_lowpower);
		tvhistoryalarm = (TextView)view.findViewById(R.id.datareport_alarm);
		tvlowpower.setOnClickListener(this);
		tvhistoryalarm.setOnClickListener(this);
		
		
		//控制中心
		view = LinearLayout.inflate(context, R.layout.layout_cloud_controlcenter, null);
		view.measure(0, 0);
		controlcenter = new PopupWindow(
				view,(int)(displayPx[0]*0.4),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		controlcenter.setOutsideTouchable(false);
		controlcenter.setFocusable(false);
		controlcenter.setContentView(view);
		controlcenter.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.datareport));
		tva5return = (TextView)view.findViewById(R.id.control_tva5return);
		tvbreak_off = (TextView)view.findViewById(R.id.control_tvbreak_off);
		tvrecovery = (TextView)view.findViewById(R.id.control_tvrecovery);
		tva5return.setOnClickListener(this);
		tvbreak_off.setOnClickListener(this);
		tvrecovery.setOnClickListener(this);

	}
	
	/**
	 * 初始化界面数据
	 */
	private void initPopuData() {
		tvAll.setOnClickListener(this);
		tvOnline.setOnClickListener(this);
		tvOffline.setOnClickListener(this);

		listFragments = new ArrayList<>();
		allFragment = new CVGroupFragment();
		allFragment.pageType = 0;
		onlineFragment = new CVGroupFragment();
		onlineFragment.pageType = 1;
		offlineFragment = new CVGroupFragment();
		offlineFragment.pageType = 2;

		listFragments.add(allFragment);
		listFragments.add(onlineFragment);
		listFragments.add(offlineFragment);
		FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
		adapter = new FragmentAdapter(manager, listFragments);
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(adapter);
		setTabSelector(pagerIndex);
	}

	/**
	 * Hands the same vehicle array to all three pages. The offset of a tenth of the width centres
	 * the 80%-wide window.
	 */
	private void VehShow(JSONArray array) {
		isShowing = true;
		if(array == null)
			array = new JSONArray();
		if(arrayEmu == null)
			arrayEmu = new JSONArray();
		if (array != null && array.length() > 0) {
			allFragment.setList(context, array, selectReslut);
			onlineFragment.setList(context, array, selectReslut);
			offlineFragment.setList(context, array, selectReslut);
		}
		window.showAsDropDown(layoutSearch, displayPx[0] / 10, 0);
	}
	
	/**
	 * 选中tab
	 * 
	 * @param index
	 */
	private void setTabSelector(int index) {
		viewPager.setCurrentItem(index);
		for (int i = 0; i < tvTabs.length; i++) {
			if (i == index) {
				if (i == 0) {
					tvTabs[i]
							.setBackgroundResource(R.color.thememain);
				} else if (i == tvTabs.length - 1) {
					tvTabs[i]
							.setBackgroundResource(R.color.thememain);
				} else {
					tvTabs[i].setBackgroundResource(R.color.thememain);
				}
				tvTabs[i].setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				tvTabs[i].setBackgroundResource(R.color.trans);
				tvTabs[i].setTextColor(context.getResources().getColor(
						R.color.thememain));
			}
		}
	}
	
	/**
	 * 释放popuwindow
	 */
	private void popuDismiss() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
		if(selectwindow != null && selectwindow.isShowing()){
			selectwindow.dismiss();
		}
		if (emuwindow != null && emuwindow.isShowing()) {
			emuwindow.dismiss();
		}
		if (alarmwindow != null && alarmwindow.isShowing()) {
			alarmwindow.dismiss();
		}
		if (datareport != null && datareport.isShowing()) {
			datareport.dismiss();
		}
		if (controlcenter != null && controlcenter.isShowing()) {
			controlcenter.dismiss();
		}

	}
	//控制中心密码验证框
	private void showPopupWindow(final boolean isoe) {
		views = LinearLayout.inflate(this, R.layout.dialog_common_edit,
				null);
		VerifyPwd = new PopupWindow(views,
				(int) (CommonUtil.getScreenWidth(this) * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		etPwd = (EditText) views.findViewById(R.id.dialog_common_edit_pwd);
		tvCancle = (TextView) views
				.findViewById(R.id.dialog_common_edit_cancel_tv);
		tvConfirm = (TextView) views
				.findViewById(R.id.dialog_common_edit_certain_tv);

		VerifyPwd.setOutsideTouchable(true);
		VerifyPwd.setFocusable(true);
		VerifyPwd.setContentView(views);
		VerifyPwd.showAtLocation(views, Gravity.CENTER, 0, -100);
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VerifyPwd.dismiss();
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		tvConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(etPwd.getText().toString().trim())) {
					if (VerifyPwd.isShowing()) {
						VerifyPwd.dismiss();
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
								.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
					if (!etPwd.getText().toString().trim().equals("CONTROL_PASSWORD_PLACEHOLDER")) {
						ToastUtil.showShort("密码错误！");
					} else {
							if(isoe)
								getOilElectricity(isoe);
							else
							getOilElectricity(isoe);
					}
				} else {
					ToastUtil.showShort("请输入密码");
				}
			}
		});
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	/**
	 * Posts the power command for OEVehId, ONOIL when isJudge is true and OFFOIL otherwise, with
	 * an empty commandMsg. The server's msg is shown whatever the flag is.
	 */
	private void getOilElectricity(boolean isJudge) {
		Map<String, String> map = new HashMap<>();
		map.put("commandMsg", "");
		if(isJudge)
		map.put("commandType", "ONOIL");
		else
			map.put("commandType", "OFFOIL");

		map.put("vehicleId", OEVehId);
		String url = "app/App/commandDown.json";
		CloudRequest.sendRecordRequest(this, url, map, new TrackingRequest.SuccessResponseListener() {
			
			@Override
			public void onResponse(String result) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					if (json.optInt("flag") == 1) {
						ToastUtil.showShort(json.optString("msg"));
					} else {
						ToastUtil.showShort(json.optString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new TrackingRequest.ErrorResponseListener() {

			@Override
			public void onErrorResponse(String reason) {
				ToastUtil.showShort(reason);
			}
		});
	}
	/**
	 * 心跳包
	 */
    private ScheduledExecutorService scheduledThreadPool;
    /**
     * Polling interval in seconds, used as the fixed delay between heartbeat runs.
     */
    private long CycleSend = 30;
	/**
	 * The first call creates a pool of five threads and schedules getVehDetail(singleVehId) one
	 * second later, then with 30 seconds between runs. singleVehId is read at each run, so
	 * switching alarms needs no new schedule.
	 */
	private void geTheartBeatState() {
		
			if(scheduledThreadPool == null)
				scheduledThreadPool = Executors.newScheduledThreadPool(5);
			else
				scheduledThreadPool.shutdown();
		//延迟一秒后执行，之后每隔CycleSend秒请求一次车辆数据
		scheduledThreadPool.scheduleWithFixedDelay(new Runnable(){
            @Override
            public void run() { 
                getVehDetail(singleVehId);
            }

  		}, 1, CycleSend, TimeUnit.SECONDS);
		
	}
	
		
	/**
	 * On flag "1" the returned obj becomes dynamicData and is drawn as the alarm-mode marker.
	 * Parse errors are only logged and network errors are ignored.
	 */
	private void getVehDetail(String vehid) {
		Map<String,String> map = new HashMap<String,String>();
		map.put("vehicleId", vehid);
		String url = "app/App/QueryVehicleInfo.json";
		CloudRequest.sendRecordRequest(context, url, map, new TrackingRequest.SuccessResponseListener() {
			
			@Override
			public void onResponse(String result) {
				JSONObject object ;
				try {
					object = new JSONObject(result);
					if(object.optString("flag").equals("1")){
						dynamicData = object.optJSONObject("obj");
						switchAlarmMarker(dynamicData);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new TrackingRequest.ErrorResponseListener() {
			
			@Override
			public void onErrorResponse(String reason) {
			}
		});
	}
	

	
	public void getPushNotice(String plate){
	}
	
	/**
	 * Sorts alarm keys with the Chinese collator. If either side is null it returns 1, so that
	 * entry ranks after the other.
	 */
	public class order implements Comparator<String>{  

		Collator collator = Collator.getInstance(Locale.CHINESE);  


		@Override  

		public int compare(String lhs, String rhs) {  

			int compare;

			if(lhs!=null && rhs!=null){  


				CollationKey c1= collator.getCollationKey(lhs);  

				CollationKey c2= collator.getCollationKey(rhs);  

				compare = c1.compareTo(c2);  

			}  else{  

				compare = 1;  
			}  
			return compare;

		}  
	}

}
