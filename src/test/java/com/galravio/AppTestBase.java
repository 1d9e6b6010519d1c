package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import com.galravio.personal.api.TrackingRequest;
import com.galravio.vm_new.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Starts stubs/server on a free port, points the app's server setting at it, and waits on the main looper. */
public abstract class AppTestBase {
	protected static StubServer server;
	protected static File dataFile;

	@BeforeClass
	public static void startServer() throws Exception {
		dataFile = File.createTempFile("stub-data", ".json");
		writeData(new JSONObject());
		server = new StubServer(0, dataFile);
		System.setProperty(TrackingRequest.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		dataFile.delete();
	}

	protected static void writeData(JSONObject data) throws Exception {
		Files.write(dataFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A tap, after the 300 ms in which xUtils drops a second tap on the same handler. */
	protected static void click(View view) throws InterruptedException {
		Thread.sleep(350);
		view.performClick();
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(10, condition);
	}

	/** Runs the main looper until the condition holds, failing after the given seconds. */
	protected static void waitFor(int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** The phone's last known position, as the location service reports it. */
	protected static void phoneAt(double latitude, double longitude) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location phone = new Location(LocationManager.GPS_PROVIDER);
		phone.setLatitude(latitude);
		phone.setLongitude(longitude);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);
	}

	/** The screen an activity started last, checked to be the given one. */
	protected static Intent started(Activity activity, Class<?> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	protected static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** A row of a list, laid out as the screen would lay it out. */
	protected static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 3000);
		return list.getChildAt(position);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The map of a monitor screen. */
	protected static AMap map(Activity monitor) {
		return ((MapView) monitor.findViewById(R.id.activity_monitor_mapview)).getMap();
	}

	/** The marker a monitor screen drew last. */
	protected static Marker marker(Activity monitor) {
		List<Marker> markers = map(monitor).getMapScreenMarkers();
		return markers.get(markers.size() - 1);
	}
}
