/*
 * Runs the app under Robolectric with native graphics against the content server that TestContent
 * starts. It launches MainActivity and lets the main looper run. If MainActivity asked for another
 * activity, it builds that one from the recorded intent as well. Each screen is saved as a PNG
 * under target/, and the server is stopped in finally even when a step throws.
 */
package net.talvirix.poliform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;

import net.talvirix.poliform.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): Robolectric as the app's host, with the content-server
 * stand-in running. It launches MainActivity, and the activity that one starts, and writes a
 * screenshot of each to target/. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		ContentServer server = TestContent.start(RuntimeEnvironment.getApplication());
		try {
			Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// A condition that is true at once gives a single idle pass of the main looper, so
			// work posted during setup finishes before the screenshot.
			TestContent.runUntil(() -> true);
			screenshot(main, "target/screen-1-" + main.getClass().getSimpleName() + ".png");
			// Under Robolectric startActivity only records the intent; this reads it back, and
			// gets null when nothing was started.
			Intent next = shadowOf(main).getNextStartedActivity();
			if (next != null) {
				// The class comes from the intent's component name; asSubclass throws if that
				// class is not an Activity.
				Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				Activity started = Robolectric.buildActivity(screen, next).setup().get();
				TestContent.runUntil(() -> true);
				screenshot(started, "target/screen-2-" + screen.getSimpleName() + ".png");
			}
		} finally {
			server.stop();
		}
	}

	private static void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; createBitmap rejects a width or height
		// of zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(path))) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + path);
	}
}
