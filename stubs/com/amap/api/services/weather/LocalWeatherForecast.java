/* Stand-in for AMap's forecast of a city. */
package com.amap.api.services.weather;

import java.util.List;

/**
 * Lacks AMap's province, adcode and report time.
 */
public class LocalWeatherForecast {
	private final String city;
	private final List<LocalDayWeatherForecast> forecast;

	public LocalWeatherForecast(String city, List<LocalDayWeatherForecast> forecast) {
		this.city = city;
		this.forecast = forecast;
	}

	public String getCity() {
		return city;
	}

	public List<LocalDayWeatherForecast> getWeatherForecast() {
		return forecast;
	}
}
