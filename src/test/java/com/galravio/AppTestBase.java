package com.galravio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.galravio.personal.api.TrackingRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;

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
}
