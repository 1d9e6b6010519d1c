/* Stand-in for AMap's location options: the mode and whether one fix is enough. */
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Battery_Saving, Device_Sensors, Hight_Accuracy
	}

	private AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
	private boolean onceLocation;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		this.mode = mode;
		return this;
	}

	public AMapLocationClientOption setOnceLocation(boolean once) {
		onceLocation = once;
		return this;
	}

	public boolean isOnceLocation() {
		return onceLocation;
	}
}
