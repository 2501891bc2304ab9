package net.talvirix.poliform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import contentserver.ContentServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.ParseFileAsync;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;
import net.talvirix.poliform.views.updates.UpdatePhoneActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the content-server stand-in on a free port of this machine, with the app's
 * settings pointing at it, and a wait for the background work to reach the main looper.
 */
public class TestContent {

	public static ContentServer start(Context ctx) throws Exception {
		ContentServer server = new ContentServer(0, new File("stubs/contentserver/feed.xml"), new File("stubs/contentserver/dealers.tsv"));
		server.start();
		// the process state that a new start of the app has
		DataDeposit.updatesCheckDone = false;
		DataDeposit.isNavigationCommand = false;
		DataDeposit.seenProjectDetail = false;
		Navigation.getInstance().setLastPage(-1);
		Utils.getInstance().init(ctx);
		DataDeposit.getInstance().saveSetting(ctx, DataDeposit.SETTING_DATA_XML_URL, server.getBaseUrl() + "/index.xml");
		DataDeposit.getInstance().saveSetting(ctx, DataDeposit.SETTING_DEALERS_URL, server.getBaseUrl() + "/dealers");
		return server;
	}

	/**
	 * Loads the stand-in's feed as a finished update leaves it: parsed, with its version recorded.
	 */
	public static void loadFeed(ContentServer server) throws Exception {
		Context ctx = Utils.getInstance().getMainContext();
		File data = new File(ctx.getFilesDir(), "data.xml");
		try (InputStream in = new URL(server.getBaseUrl() + "/data.xml").openStream()) {
			Files.copy(in, data.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		assertTrue(parse(ctx, data));
		DataDeposit.getInstance().saveSetting(ctx, "checksum", Utils.getInstance().MD5(Utils.getInstance().readTextFile(data.getPath())));
		DAL.getInstance().updateVersion(Utils.getInstance().generateDateTime(), "AppVersion:1|DBVersion:56", "");
	}

	/**
	 * Parses a data file into the database as ParseFileAsync does.
	 */
	public static boolean parse(Context ctx, File data) {
		DAL.getInstance().initContext(ctx, false);
		ParseFileAsync task = new ParseFileAsync();
		task.setContext(ctx, Utils.getInstance().MD5(Utils.getInstance().readTextFile(data.getPath())));
		task.setControlProcessListener(new ControlProcessListener() {
			public void ProcessingIsDone(boolean done) {
			}

			public void ProcessUpdate(int percentage) {
			}

			public void ProcessUpdateString(String s) {
			}
		});
		return task.doInBackground(data.getPath());
	}

	/**
	 * Runs a forced update of a changed feed to its end, as the update screen does.
	 */
	public static void update() throws Exception {
		DataDeposit.getInstance().saveSetting(RuntimeEnvironment.getApplication(), "checksum", "an older feed");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatePhoneActivity.class);
		intent.putExtra("forceUpdate", true);
		Activity activity = Robolectric.buildActivity(UpdatePhoneActivity.class, intent).setup().get();
		activity.findViewById(R.id.btnUpdate).performClick();
		runUntil(() -> activity.findViewById(R.id.updatesEndMessage) != null);
	}

	/**
	 * Starts the activity that the app asked for last, as the host does, and checks its class.
	 */
	public static <T extends Activity> T openNext(Class<T> expected) throws Exception {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, next).setup().get();
		runUntil(() -> true);
		return activity;
	}

	/**
	 * Runs the main looper until the condition holds, failing after 30 seconds.
	 */
	public static void runUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
