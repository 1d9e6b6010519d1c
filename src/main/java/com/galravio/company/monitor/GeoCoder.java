/*
 * Reverse-geocodes as soon as it is built. A new thread asks Android's Geocoder for one address at
 * the point, joins that address's lines, and posts the result to the main thread so the callback
 * may touch views. The callback gets code "1" with the address, or "0" with an empty string when
 * nothing is found or the lookup throws.
 */
package com.galravio.company.monitor;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * 逆地理编码：通过Android的Geocoder取地址，在主线程交给CoderResult
 */
public class GeoCoder {

	public GeoCoder(final Context context, final LatLng latLng, final CoderResult result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String address = "";
				String code = "0";
				try {
					List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(latLng.latitude,
							latLng.longitude, 1);
					if (list != null && !list.isEmpty()) {
						Address item = list.get(0);
						StringBuilder sb = new StringBuilder();
						// The line index bound is inclusive, so every address line is joined with
						// no separator.
						for (int i = 0; i <= item.getMaxAddressLineIndex(); i++) {
							sb.append(item.getAddressLine(i));
						}
						address = sb.toString();
						code = "1";
					}
				} catch (Exception e) {
					address = "";
				}
				final String content = address;
				final String state = code;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						result.address(content, state);
					}
				});
			}
		}).start();
	}
}
