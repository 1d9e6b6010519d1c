/*
 * Replays a stored track. onCreate parses the path JSON of the listNotes entry chosen by the index
 * extra (0 if absent), adds a car marker, then posts step. step moves the marker and camera one
 * point every STEP ms and updates the progress text until the points run out. The map view
 * receives the activity's lifecycle calls, and onDestroy cancels any pending step.
 */
package com.galravio.cloud.main;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.personal.main.BaseActivity;
import com.galravio.vm_new.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 轨迹回放：在地图上逐点移动车辆，播放CloudPathActivity.listNotes中第index条轨迹（path里的点：time、lat、lon、speed）
 */
@ContentView(R.layout.activity_map)
public class CloudPlayActivity extends BaseActivity {
	/**
	 * Milliseconds between points, so a 120-point track plays in about one minute.
	 */
	private static final long STEP = 500;
	@ViewInject(R.id.activity_map_mapview)
	MapView mapView;
	@ViewInject(R.id.activity_map_text)
	TextView tvPoint;
	private final Handler handler = new Handler();
	private JSONArray points;
	private Marker marker;
	/**
	 * Index of the next point to show, which also equals the number already shown.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(true, "轨迹回放", null);
		mapView.onCreate(savedInstanceState);
		try {
			points = new JSONArray(CloudPathActivity.listNotes.get(getIntent().getIntExtra("index", 0)).get("path"));
		} catch (JSONException e) {
			// Unparseable path JSON gives an empty track, so the first step only prints the end
			// notice.
			points = new JSONArray();
		}
		marker = mapView.getMap().addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_online)));
		handler.post(step);
	}

	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			if (index >= points.length()) {
				tvPoint.append("\n回放结束");
				return;
			}
			JSONObject point = points.optJSONObject(index);
			LatLng latLng = new LatLng(point.optDouble("lat"), point.optDouble("lon"));
			marker.setPosition(latLng);
			mapView.getMap().animateCamera(CameraUpdateFactory.changeLatLng(latLng));
			// Incremented before the text is built so the counter is 1-based: the first point
			// reads 1/120.
			index++;
			tvPoint.setText(index + "/" + points.length() + "  " + point.optString("time") + "  " + point.optString("speed") + "km/h");
			handler.postDelayed(this, STEP);
		}
	};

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
		// Removing the callback keeps a queued step from touching the map after it is destroyed.
		handler.removeCallbacks(step);
		mapView.onDestroy();
		super.onDestroy();
	}
}
