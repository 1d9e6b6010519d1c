/*
 * Draws each launcher screen in Robolectric's native graphics mode and saves it as a PNG under
 * target/screens, named after the activity's class. Each test builds one activity and passes it to
 * save, which lays out the window at a fixed size and writes the image.
 */
package com.galravio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galravio.cloud.main.CloudLoginActivity;
import com.galravio.main.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start here: with stubs/server running, launches each launcher screen in
 * Robolectric and saves what it shows to target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens extends AppTestBase {

	@Test
	public void loginActivity() throws Exception {
		save(Robolectric.buildActivity(LoginActivity.class).setup().get());
	}

	@Test
	public void cloudLoginActivity() throws Exception {
		save(Robolectric.buildActivity(CloudLoginActivity.class).setup().get());
	}

	private static void save(Activity activity) throws Exception {
		// The condition already holds, so the base wait returns without depending on any
		// particular screen state.
		waitFor(() -> true);
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480×800, so the image does not depend
		// on the window's own size. The bitmap has the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		// mkdirs does nothing when the folder already exists, so repeated runs overwrite the same
		// files.
		dir.mkdirs();
		File file = new File(dir, activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getAbsolutePath());
	}
}
