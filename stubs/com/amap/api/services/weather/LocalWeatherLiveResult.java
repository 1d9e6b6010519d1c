/* Stand-in for AMap's live-weather answer; the app asks only for forecasts. */
package com.amap.api.services.weather;

public class LocalWeatherLiveResult {
}
