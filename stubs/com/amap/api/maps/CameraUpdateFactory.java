/* Stand-in for AMap's CameraUpdateFactory. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Offers only changeLatLng, of AMap's many factory methods.
 */
public class CameraUpdateFactory {
	public static CameraUpdate changeLatLng(LatLng latLng) {
		return new CameraUpdate(latLng);
	}
}
