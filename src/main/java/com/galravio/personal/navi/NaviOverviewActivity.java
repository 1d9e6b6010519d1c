/*
 * Shows a phone marker and a vehicle marker on a map, with a vehicle state line beneath. Both are
 * filled first from the starting intent and then from each carinfo broadcast. Both paths end in
 * show, which moves only the markers whose position came in, centres the camera on the vehicle and
 * rewrites the state text through stateText. The markers must exist before the first show call.
 * The receiver registered in onCreate is removed in onDestroy before the map is destroyed.
 */
package com.galravio.personal.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.personal.main.BaseActivity;
import com.galravio.vm_new.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 导航总览：手机位置（peoLatLng）和车辆位置（vehLatlng）及车辆状态（naviVehState），
 * 随监控页发出的 com.galravio.update_carinfo_broadcast_action 广播更新
 */
@ContentView(R.layout.activity_map)
public class NaviOverviewActivity extends BaseActivity {
	public static final String ACTION_UPDATE_CARINFO = "com.galravio.update_carinfo_broadcast_action";
	@ViewInject(R.id.activity_map_mapview)
	MapView mapView;
	@ViewInject(R.id.activity_map_text)
	TextView tvState;
	private Marker people;
	private Marker vehicle;

	/**
	 * Broadcasts use the keys naviPeoLatLng and naviVehLatLng, unlike the starting intent, so
	 * senders must match each key exactly; a missing extra arrives as null and leaves that marker
	 * where it was.
	 */
	private final BroadcastReceiver carinfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			show((LatLng) intent.getParcelableExtra("naviPeoLatLng"), (LatLng) intent.getParcelableExtra("naviVehLatLng"),
					intent.getStringExtra("naviVehState"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "导航", "");
		// The MapView must get onCreate before getMap is used to add the markers.
		mapView.onCreate(savedInstanceState);
		people = mapView.getMap().addMarker(new MarkerOptions().title("我的位置").anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_lc_people)));
		vehicle = mapView.getMap().addMarker(new MarkerOptions().title("车辆位置").anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_online)));
		show((LatLng) getIntent().getParcelableExtra("peoLatLng"), (LatLng) getIntent().getParcelableExtra("vehLatlng"),
				getIntent().getStringExtra("naviVehState"));
		// From Android 13 a runtime receiver can be flagged; RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(carinfoReceiver, new IntentFilter(ACTION_UPDATE_CARINFO), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(carinfoReceiver, new IntentFilter(ACTION_UPDATE_CARINFO));
		}
	}

	private void show(LatLng peoLatLng, LatLng vehLatLng, String state) {
		if (peoLatLng != null) {
			people.setPosition(peoLatLng);
		}
		if (vehLatLng != null) {
			vehicle.setPosition(vehLatLng);
			// Only the vehicle moves the camera; an update carrying just the phone position leaves
			// the view where it is.
			mapView.getMap().animateCamera(CameraUpdateFactory.changeLatLng(vehLatLng));
		}
		tvState.setText("车辆状态：" + stateText(state));
	}

	/** 云平台的状态为 1 行驶、2 停车，其余离线；企业平台的状态按位：4–7 位在线，0–3 位行驶 */
	private static String stateText(String state) {
		int value = TextUtils.isEmpty(state) ? 0 : Integer.parseInt(state);
		// Above 2 the value is read as bit fields: 17 (0x11) is online and moving, 16 (0x10)
		// online and parked, 33 (0x21) offline because its high nibble is 2; an empty state counts
		// as 0 and so offline.
		boolean online = value > 2 ? (value & 0xF0) >> 4 == 1 : value == 1 || value == 2;
		boolean moving = value > 2 ? (value & 0xF) == 1 : value == 1;
		return !online ? "离线" : moving ? "行驶" : "停车";
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first keeps a late broadcast from calling show on a destroyed map.
		unregisterReceiver(carinfoReceiver);
		mapView.onDestroy();
		super.onDestroy();
	}
}
