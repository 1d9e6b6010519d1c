/*
 * Shows a vehicle's position on a map rather than street imagery. It reads plate, lat and lon from
 * the intent, puts a car marker there, centres the camera on it, and prints the plate with its
 * coordinates. The activity forwards the map view's lifecycle calls.
 */
package com.galravio.company.monitor;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.galravio.personal.main.BaseActivity;
import com.galravio.vm_new.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 街景：车辆（plate）所在的地点（lat、lon）；街景渲染器不可得，由地图显示该地点
 */
@ContentView(R.layout.activity_map)
public class StreetActivity extends BaseActivity {
	@ViewInject(R.id.activity_map_mapview)
	MapView mapView;
	@ViewInject(R.id.activity_map_text)
	TextView tvPlace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(true, "街景", "");
		// Forwarded before the map is used below, since the map view needs its onCreate first.
		mapView.onCreate(savedInstanceState);
		String plate = getIntent().getStringExtra("plate");
		// lat and lon arrive as strings and are parsed, so "31.2" becomes 31.2.
		double lat = Double.parseDouble(getIntent().getStringExtra("lat"));
		double lon = Double.parseDouble(getIntent().getStringExtra("lon"));
		LatLng latLng = new LatLng(lat, lon);
		mapView.getMap().addMarker(new MarkerOptions().position(latLng).title(plate).anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_car_online)));
		mapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(latLng));
		tvPlace.setText(plate + "  " + lat + "," + lon);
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
		mapView.onDestroy();
		super.onDestroy();
	}
}
