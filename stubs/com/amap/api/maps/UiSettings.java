/* Stand-in for AMap's UiSettings: keeps the flags the app sets. */
package com.amap.api.maps;

/**
 * Settings are only stored: no getters, no effect on any map.
 */
public class UiSettings {
	private boolean zoomControls = true;
	private boolean scaleControls;
	private boolean rotateGestures = true;
	private boolean tiltGestures = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControls = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGestures = enabled;
	}
}
