/*
 * Robolectric tests of the update screens, run against a local content server that is started
 * before each test and stopped after it. Each test opens the phone or tablet update activity with
 * a forceUpdate extra, presses a button, and waits until UpdatesEndFragment shows its view. The
 * end message then tells a completed update from a cancelled one. Results are read from the DAL
 * database and from settings saved through DataDeposit. Both are static, so startServer sets
 * online mode with no update check done. The cases cover a forced online update, a plain XML data
 * file, three failing feeds, an end reached while paused, offline mode, cancel and the tablet
 * layout.
 */
package net.talvirix.poliform.views.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import contentserver.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.talvirix.poliform.R;
import net.talvirix.poliform.TestContent;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.utils.DataDeposit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {

	/**
	 * A fresh server for each test, started in startServer and stopped in stopServer.
	 */
	private ContentServer server;

	@Before
	public void startServer() throws Exception {
		server = TestContent.start(RuntimeEnvironment.getApplication());
		// as the app's start does before it opens the update
		DAL.getInstance().initContext(RuntimeEnvironment.getApplication(), false);
		// The flow starts in online mode, with no update check done yet.
		DataDeposit.getInstance().isOnlineMode = true;
		DataDeposit.updatesCheckDone = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Passes forceUpdate as an extra and brings the screen through create, start and resume with
	 * setup().
	 */
	private <T extends Activity> T open(Class<T> screen, boolean forceUpdate) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("forceUpdate", forceUpdate);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Fragment shown(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.updates_container);
	}

	/**
	 * The wait needs both the end fragment and its view, because the message is read from that
	 * view right after.
	 */
	private static void runToEnd(final Activity activity) throws Exception {
		activity.findViewById(R.id.btnUpdate).performClick();
		TestContent.runUntil(() -> shown(activity) instanceof UpdatesEndFragment && shown(activity).getView() != null);
	}

	@Test
	public void forcedUpdateLoadsTheFeedAndIsRecorded() throws Exception {
		UpdatePhoneActivity activity = open(UpdatePhoneActivity.class, true);
		runToEnd(activity);

		assertEquals(activity.getString(R.string.updateComplete),
				((TextView) activity.findViewById(R.id.updatesEndMessage)).getText().toString());
		// The stub feed gives two Poliform categories and twelve projects, and the first home
		// image is downloaded.
		assertEquals(2, DAL.getInstance().getProductCategoriesByBrand("poliform").size());
		assertEquals(12, DAL.getInstance().getAllProjects("").size());
		assertTrue(DAL.getInstance().getAllHomeImages().get(0).getImage().isDownloaded());
		// online mode leaves the other images on the server
		assertFalse(DAL.getInstance().getImage(DAL.getInstance().getProduct("111").getImageUrl()).isDownloaded());

		// Initialising again with true after a recorded update leaves updatesCheckDone false.
		DAL.getInstance().initContext(activity, true);
		assertFalse("a recorded update forces no other", DataDeposit.updatesCheckDone);
	}

	@Test
	public void aPlainXmlDataFileIsParsedAsTheZipWouldBe() throws Exception {
		// Points the data setting at the plain-XML form of the index; the same category count
		// shows it was parsed.
		DataDeposit.getInstance().saveSetting(RuntimeEnvironment.getApplication(), DataDeposit.SETTING_DATA_XML_URL,
				server.getBaseUrl() + "/index.xml?plain");
		UpdatePhoneActivity activity = open(UpdatePhoneActivity.class, true);
		runToEnd(activity);
		assertEquals(2, DAL.getInstance().getProductCategoriesByBrand("poliform").size());
	}

	@Test
	public void aFailedStepEndsOnTheCancelScreenAndKeepsTheOldChecksum() throws Exception {
		File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cut-feed.xml");
		// A second server whose data file does not exist yet; it is written only for the third
		// case.
		ContentServer failing = new ContentServer(0, data, new File("stubs/contentserver/dealers.tsv"));
		failing.start();
		String feed = new String(Files.readAllBytes(new File("stubs/contentserver/feed.xml").toPath()), StandardCharsets.UTF_8);
		try {
			// an index that is not one, a data file that is not there, a data file cut off in a tag
			String[] indexes = { server.getBaseUrl() + "/dealers?lat=0&lng=0", failing.getBaseUrl() + "/index.xml", failing.getBaseUrl() + "/index.xml" };
			// Each case sets the checksum to "an older feed" and must end on the cancel message
			// with that checksum unchanged. The URL serves as the assertion message, so a failure
			// names its case.
			for (int i = 0; i < indexes.length; i++) {
				if (i == 2)
					Files.write(data.toPath(), feed.substring(0, feed.indexOf(" tit=\"Velluto\"")).getBytes(StandardCharsets.UTF_8));
				DataDeposit.getInstance().saveSetting(RuntimeEnvironment.getApplication(), DataDeposit.SETTING_DATA_XML_URL, indexes[i]);
				DataDeposit.getInstance().saveSetting(RuntimeEnvironment.getApplication(), "checksum", "an older feed");
				UpdatePhoneActivity activity = open(UpdatePhoneActivity.class, true);
				runToEnd(activity);
				assertEquals(indexes[i], activity.getString(R.string.updateCancelled),
						((TextView) activity.findViewById(R.id.updatesEndMessage)).getText().toString());
				assertEquals("an older feed", DataDeposit.getInstance().getSetting(activity, "checksum"));
			}
		} finally {
			// Stops the second server even when an assertion fails.
			failing.stop();
		}
	}

	@Test
	public void theEndShowsOnResumeWhenTheLastStepEndedInTheBackground() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatePhoneActivity.class);
		intent.putExtra("forceUpdate", true);
		ActivityController<UpdatePhoneActivity> controller = Robolectric.buildActivity(UpdatePhoneActivity.class, intent).setup();
		UpdatePhoneActivity activity = controller.get();
		activity.findViewById(R.id.btnUpdate).performClick();
		// step by step until the home images, the last step online, have started
		Field homeImages = ManageUpdatesActivity.class.getDeclaredField("myImagesDownloader");
		homeImages.setAccessible(true);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 30000;
		// The main looper runs one task at a time until that field is set. It sleeps 5 ms when
		// idle so background work can post, and fails after 30 seconds.
		while (homeImages.get(activity) == null) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (looper.isIdle())
				Thread.sleep(5);
			else
				looper.runOneTask();
		}
		// Pausing before the download finishes makes the last step end in the background, and
		// resuming must then show the end screen.
		controller.pause();
		TestContent.runUntil(() -> ((AsyncTask<?, ?, ?>) homeImages.get(activity)).getStatus() == AsyncTask.Status.FINISHED);
		controller.resume();
		TestContent.runUntil(() -> shown(activity) instanceof UpdatesEndFragment && shown(activity).getView() != null);
		assertEquals(activity.getString(R.string.updateComplete),
				((TextView) activity.findViewById(R.id.updatesEndMessage)).getText().toString());
	}

	@Test
	public void offlineModeStoresEveryImageAndPdf() throws Exception {
		UpdatePhoneActivity activity = open(UpdatePhoneActivity.class, false);
		// Offline mode is chosen first, then runToEnd presses update.
		activity.findViewById(R.id.btnOfflineMode).performClick();
		runToEnd(activity);

		File files = activity.getFilesDir();
		// Each image and PDF record has a file in the images and pdf folders under the files
		// directory.
		assertEquals(DAL.getInstance().getAllImages().size(), new File(files, "images").list().length);
		assertEquals(DAL.getInstance().getAllPdfs().size(), new File(files, "pdf").list().length);
		assertTrue(DAL.getInstance().getAllPdfs().get(0).isDownloaded());
	}

	@Test
	public void cancelEndsOnTheCancelScreen() throws Exception {
		UpdatePhoneActivity activity = open(UpdatePhoneActivity.class, false);
		activity.findViewById(R.id.btnUpdate).performClick();
		// The test waits for the cancel button to appear after update is pressed, and only then
		// clicks it.
		TestContent.runUntil(() -> activity.findViewById(R.id.btnCancelUpdate) != null);
		activity.findViewById(R.id.btnCancelUpdate).performClick();
		TestContent.runUntil(() -> shown(activity) instanceof UpdatesEndFragment && shown(activity).getView() != null);
		assertEquals(activity.getString(R.string.updateCancelled),
				((TextView) activity.findViewById(R.id.updatesEndMessage)).getText().toString());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletUpdateRunsTheSameSteps() throws Exception {
		// The xlarge qualifier gives the tablet configuration, and the tablet activity must end
		// with the same completion message.
		UpdateTabletActivity activity = open(UpdateTabletActivity.class, true);
		runToEnd(activity);
		assertEquals(activity.getString(R.string.updateComplete),
				((TextView) activity.findViewById(R.id.updatesEndMessage)).getText().toString());
	}
}
