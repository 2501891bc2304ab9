package net.talvirix.poliform;

import contentserver.ContentServer;

import net.talvirix.poliform.views.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Tests of the screens: the content-server stand-in running, its feed loaded as an update leaves
 * it, and MainActivity started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OnTheFeed {

	protected ContentServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity main;

	@Before
	public void startOnTheFeed() throws Exception {
		server = TestContent.start(RuntimeEnvironment.getApplication());
		TestContent.loadFeed(server);
		prepare();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		TestContent.runUntil(() -> true);
	}

	/**
	 * What a test needs before MainActivity starts.
	 */
	protected void prepare() {
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
