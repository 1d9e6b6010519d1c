/*
 * Stand-in for AMap's location client (a device service): reports the position that Android's
 * LocationManager last had from any provider, with its city from Android's Geocoder, on the main
 * thread. No fix is reported while the LocationManager has none.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private boolean started;

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				report();
			}
		});
	}

	public void stopLocation() {
		started = false;
	}

	public void onDestroy() {
		started = false;
		listener = null;
	}

	private void report() {
		if (!started || listener == null) {
			return;
		}
		Location location = lastKnown();
		// Without a fix the listener is not called at all; AMap's client calls it with an error
		// code instead.
		if (location != null) {
			listener.onLocationChanged(new AMapLocation(location.getLatitude(), location.getLongitude(),
					city(location)));
		}
		if (option.isOnceLocation()) {
			started = false;
		} else {
			// Repeats every 2000 ms whatever the option says, and the location mode is never read.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					report();
				}
			}, 2000);
		}
	}

	private Location lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getAllProviders()) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return null;
	}

	private String city(Location location) {
		try {
			List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				return list.get(0).getLocality();
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
