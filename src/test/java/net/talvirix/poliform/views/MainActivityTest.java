/*
 * Tests MainActivity's start under Robolectric. The @Before method starts the content server and
 * resets the process state through TestContent.start, and @After stops it. Covered are a fresh
 * install, the delayed daily check on a day-old feed, and the home pager with its drawer buttons.
 * Tests that need data call TestContent.loadFeed before building the activity.
 */
package net.talvirix.poliform.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import contentserver.ContentServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import net.talvirix.poliform.R;
import net.talvirix.poliform.TestContent;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.views.updates.UpdatePhoneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ContentServer server;

	@Before
	public void startServer() throws Exception {
		server = TestContent.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void freshInstallOpensTheForcedUpdate() {
		// No feed has been loaded, so MainActivity must ask for UpdatePhoneActivity with
		// forceUpdate set to true.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdatePhoneActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("forceUpdate", false));
	}

	/**
	 * The daily check, 15 s after the start, on a feed loaded yesterday: it proposes the update
	 * only when the stand-in's feed differs from the loaded one.
	 */
	private AlertDialog dailyCheck(boolean feedChanged) throws Exception {
		// loadFeed records the checksum of the server's feed. Overwriting it with "an older feed"
		// makes the server's copy look changed; leaving it makes the two match.
		TestContent.loadFeed(server);
		if (feedChanged)
			DataDeposit.getInstance().saveSetting(RuntimeEnvironment.getApplication(), "checksum", "an older feed");
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// The last update's date is written one day back in the yyyy:MM:dd:HH:mm:ss pattern, so
		// the stored feed looks a day old.
		DAL.getInstance().updateVersion(new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss").format(yesterday.getTime()), "AppVersion:1|DBVersion:56", "");
		Robolectric.buildActivity(MainActivity.class).setup();
		// The main looper's clock is moved forward 16 seconds, one more than the start delay, so
		// the delayed check runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		File unzipped = new File(RuntimeEnvironment.getApplication().getFilesDir(), "unzipped/data.xml");
		// The two outcomes end differently: a changed feed opens a dialog, while an unchanged one
		// leaves only the unzipped data.xml. The wait therefore accepts either one.
		TestContent.runUntil(() -> unzipped.exists() || ShadowAlertDialog.getLatestAlertDialog() != null);
		// Work that finishes after the file appears still gets time to post its dialog before the
		// last idle pass, so a silent result really means no dialog.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void dailyCheckProposesAChangedFeed() throws Exception {
		AlertDialog dialog = dailyCheck(true);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wishtoupdate),
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void dailyCheckIsSilentOnTheSameFeed() throws Exception {
		assertNull(dailyCheck(false));
	}

	@Test
	public void loadedFeedOpensOnTheHomeAndTheDrawerOpensPages() throws Exception {
		TestContent.loadFeed(server);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestContent.runUntil(() -> true);
		// With a feed already loaded, no other activity is started and the home fragment fills the
		// container.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		Fragment home = main.getFragmentManager().findFragmentById(R.id.container);
		assertTrue(String.valueOf(home), home instanceof BrandsHolderFragment);
		ViewPager pager = (ViewPager) home.getView().findViewById(R.id.pager);
		// There is one page per brand, three in all, matching the three logos checked below.
		assertEquals(3, pager.getAdapter().getCount());
		// a swipe through the three pages, each with its home image and its brand's logo
		int[] logos = { R.drawable.home_logo_poliform, R.drawable.home_logo_varenna, R.drawable.home_logo_contract };
		for (int page = 0; page < logos.length; page++) {
			pager.setCurrentItem(page, false);
			// Home images load asynchronously, so the wait lasts until the page in view exists and
			// its imgDisplay has a drawable.
			TestContent.runUntil(() -> shown(pager) != null && ((ImageView) shown(pager).findViewById(R.id.imgDisplay)).getDrawable() != null);
			ImageView logo = (ImageView) shown(pager).findViewById(R.id.logo);
			assertEquals(View.VISIBLE, logo.getVisibility());
			// sameAs compares the pixels of the bitmap decoded from the resource with those of the
			// bitmap the logo shows.
			assertTrue(BitmapFactory.decodeResource(main.getResources(), logos[page]).sameAs(((BitmapDrawable) logo.getDrawable()).getBitmap()));
		}

		// Each drawer button sets the Navigation brand and stores its own view id as the last
		// page.
		main.findViewById(R.id.btnContractCats).performClick();
		assertEquals("poliformcontract", Navigation.getInstance().getBrand());
		assertEquals(R.id.btnContractCats, Navigation.getInstance().getLastPage());
		main.findViewById(R.id.btnPoliformProds).performClick();
		assertEquals("poliform", Navigation.getInstance().getBrand());
		assertEquals(R.id.btnPoliformProds, Navigation.getInstance().getLastPage());
	}

	/**
	 * The pager's page that is in view.
	 */
	private static View shown(ViewPager pager) {
		// The page in view is the child whose left edge equals the pager's scroll X. With pages
		// 480 wide, page 2 scrolls to 960 and the child at left 960 is returned. A pager of width
		// 0 is not laid out yet, so null is returned and runUntil keeps waiting.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getWidth() > 0 && pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		return null;
	}
}
