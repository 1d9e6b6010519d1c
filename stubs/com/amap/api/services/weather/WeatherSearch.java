/*
 * Stand-in for AMap's weather search (AMap's weather server can't be had): answers the asked
 * city's forecast from a JSON data file named by the system property "amap.weather.file",
 * {"city": [{"dayWeather", "nightWeather", "dayTemp", "nightTemp"}, ...]}, on the main thread
 * with code 1000; a city the file lacks gets an empty forecast.
 */
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherSearch {
	public interface OnWeatherSearchListener {
		void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

		void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
	}

	private OnWeatherSearchListener listener;
	private WeatherSearchQuery query;

	public WeatherSearch(Context context) {
	}

	public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
		this.listener = listener;
	}

	public void setQuery(WeatherSearchQuery query) {
		this.query = query;
	}

	public void searchWeatherAsyn() {
		final WeatherSearchQuery asked = query;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final LocalWeatherForecastResult result = new LocalWeatherForecastResult(asked,
						new LocalWeatherForecast(asked.getCity(), forecast(asked.getCity())));
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onWeatherForecastSearched(result, 1000);
						}
					}
				});
			}
		}).start();
	}

	private static List<LocalDayWeatherForecast> forecast(String city) {
		List<LocalDayWeatherForecast> list = new ArrayList<LocalDayWeatherForecast>();
		String path = System.getProperty("amap.weather.file");
		if (path == null || city == null) {
			return list;
		}
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()),
					StandardCharsets.UTF_8));
			JSONArray days = data.optJSONArray(city);
			for (int i = 0; days != null && i < days.length(); i++) {
				JSONObject day = days.getJSONObject(i);
				list.add(new LocalDayWeatherForecast(day.optString("dayWeather"), day.optString("nightWeather"),
						day.optString("dayTemp"), day.optString("nightTemp")));
			}
		} catch (Exception e) {
			list.clear();
		}
		return list;
	}
}
