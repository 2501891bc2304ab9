package net.talvirix.poliform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import contentserver.ContentServer;

import java.io.File;
import java.util.concurrent.Callable;

import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;

/**
 * Test helper: the content-server stand-in on a free port of this machine, with the app's
 * settings pointing at it, and a wait for the background work to reach the main looper.
 */
public class TestContent {

	public static ContentServer start(Context ctx) throws Exception {
		ContentServer server = new ContentServer(0, new File("stubs/contentserver/feed.xml"), new File("stubs/contentserver/dealers.tsv"));
		server.start();
		Utils.getInstance().init(ctx);
		DataDeposit.getInstance().saveSetting(ctx, DataDeposit.SETTING_DATA_XML_URL, server.getBaseUrl() + "/index.xml");
		DataDeposit.getInstance().saveSetting(ctx, DataDeposit.SETTING_DEALERS_URL, server.getBaseUrl() + "/dealers");
		return server;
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
