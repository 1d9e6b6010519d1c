/* Stand-in for AMap's MarkerOptions. */
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng position;
	String title;
	BitmapDescriptor icon;
	/**
	 * Anchor and visibility are stored, but Marker never reads them.
	 */
	boolean visible = true;
	float anchorU = 0.5f;
	float anchorV = 1f;
	float rotate;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public MarkerOptions rotateAngle(float rotate) {
		this.rotate = rotate;
		return this;
	}
}
