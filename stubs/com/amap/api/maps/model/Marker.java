/*
 * Stand-in for AMap's Marker: keeps position, title, icon, rotation and whether its info window
 * shows; showing the info window asks the map's InfoWindowAdapter for its view, as AMap does.
 */
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public class Marker {
	private final AMap map;
	private LatLng position;
	private String title;
	private BitmapDescriptor icon;
	private float rotateAngle;
	private boolean infoWindowShown;
	private View infoWindow;
	private Object object;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		title = options.title;
		icon = options.icon;
		rotateAngle = options.rotate;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public float getRotateAngle() {
		return rotateAngle;
	}

	public void setRotateAngle(float rotateAngle) {
		this.rotateAngle = rotateAngle;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		if (map.getInfoWindowAdapterOf() != null) {
			infoWindow = map.getInfoWindowAdapterOf().getInfoWindow(this);
		}
	}

	/** The view the InfoWindowAdapter gave for the shown info window. */
	public View getInfoWindowView() {
		return infoWindow;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		infoWindow = null;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		map.removeMarkerOf(this);
	}
}
