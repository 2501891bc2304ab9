package net.talvirix.poliform.views.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import net.talvirix.poliform.OnTheFeed;
import net.talvirix.poliform.R;
import net.talvirix.poliform.TestContent;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.views.MainActivity;
import net.talvirix.poliform.views.products.GalleryActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

public class AdvertisingAndProjectsTest extends OnTheFeed {

	private View page() {
		Fragment shown = main.getFragmentManager().findFragmentById(R.id.container);
		return shown.getView();
	}

	private static View firstVisible(TableLayout table) {
		for (int i = 0; i < table.getChildCount(); i++)
			if (table.getChildAt(i).getVisibility() == View.VISIBLE)
				return table.getChildAt(i);
		return null;
	}

	private static int visibleRows(TableLayout table) {
		int n = 0;
		for (int i = 0; i < table.getChildCount(); i++)
			n += table.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		return n;
	}

	/**
	 * The first campaign's first print has no large image; a tapped print opens the gallery on it.
	 */
	@Test
	public void aBrandsCampaignsShowTheirPrintsAndAPrintOpensTheGallery() throws Exception {
		main.findViewById(R.id.btnContractAdv).performClick();
		TestContent.runUntil(() -> true);
		ViewGroup grid = (ViewGroup) page().findViewById(R.id.gridContainer);
		// per campaign: its title, a separator, a row of its three prints and a spacer; a separator
		// between campaigns
		assertEquals(9, grid.getChildCount());
		assertEquals("Poliform Contract", ((TextView) grid.getChildAt(0).findViewById(R.id.sectionTitle)).getText().toString());
		ViewGroup prints = (ViewGroup) grid.getChildAt(2);
		assertEquals(3, prints.getChildCount());

		prints.getChildAt(1).performClick();
		GalleryActivity gallery = TestContent.openNext(GalleryActivity.class);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Stampa 342", ((TextView) gallery.findViewById(R.id.didascaliatext)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a damaged image file decodes to nothing, as on a device
	public void projectsListFilterDetailsAndTheFilterKeptOnReturn() throws Exception {
		DataDeposit.lastProductID = "111";
		main.findViewById(R.id.btnContractProjs).performClick();
		TestContent.runUntil(() -> true);
		TableLayout table = (TableLayout) page().findViewById(R.id.tableList);
		TestContent.runUntil(() -> table.getChildCount() > 0 && page().findViewById(R.id.loadingMessage).getVisibility() == View.GONE);
		// more projects than one batch of rows, none skipped
		assertEquals(12, visibleRows(table));

		page().findViewById(R.id.filters_toggle_button).performClick();
		TableLayout filters = (TableLayout) page().findViewById(R.id.searchResultsTable);
		// all categories, then Hotel (each row followed by its separator)
		filters.getChildAt(2).performClick();
		assertEquals(6, visibleRows(table));

		View hotel = firstVisible(table);
		String title = ((TextView) hotel.findViewById(R.id.prjTitle)).getText().toString();
		controller.pause();
		hotel.performClick();
		ProjectDetailActivity detail = TestContent.openNext(ProjectDetailActivity.class);
		TableLayout left = (TableLayout) detail.findViewById(R.id.leftTable);
		TableLayout right = (TableLayout) detail.findViewById(R.id.rightTable);
		assertEquals(7, left.getChildCount() + right.getChildCount());
		assertEquals(detail.getString(R.string.annoDiRealizzazione).toUpperCase(),
				((TextView) left.getChildAt(0).findViewById(R.id.itemTitle)).getText().toString());
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("the product's last id stays", "111", DataDeposit.lastProductID);
		assertEquals(title.replace("Hotel ", "21"), DataDeposit.lastProjectID);

		// Back: the detail finishes and the same MainActivity resumes; it shows the projects page
		// anew, with all projects and Hotel chosen
		Fragment resumed = main.getFragmentManager().findFragmentById(R.id.container);
		detail.finish();
		controller.resume();
		TestContent.runUntil(() -> main.getFragmentManager().findFragmentById(R.id.container) != resumed
				&& ((ViewGroup) page().findViewById(R.id.tableList)).getChildCount() == 12
				&& page().findViewById(R.id.loadingMessage).getVisibility() == View.GONE);
		assertEquals("HOTEL", ((TextView) page().findViewById(R.id.filterChoice)).getText().toString());
		assertEquals(6, visibleRows((TableLayout) page().findViewById(R.id.tableList)));

		controller.pause();
		firstVisible((TableLayout) page().findViewById(R.id.tableList)).performClick();
		detail = TestContent.openNext(ProjectDetailActivity.class);

		// left on its second image
		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1);
		detail.onSaveInstanceState(new Bundle());

		// back up: the platform recreates the detail's parent, MainActivity, which shows the
		// projects page again, with all projects and Hotel chosen
		main = Robolectric.buildActivity(MainActivity.class, NavUtils.getParentActivityIntent(detail)).setup().get();
		TestContent.runUntil(() -> ((ViewGroup) page().findViewById(R.id.tableList)).getChildCount() == 12
				&& page().findViewById(R.id.loadingMessage).getVisibility() == View.GONE);
		assertEquals("HOTEL", ((TextView) page().findViewById(R.id.filterChoice)).getText().toString());
		TableLayout all = (TableLayout) page().findViewById(R.id.tableList);
		assertEquals(6, visibleRows(all));
		page().findViewById(R.id.filters_toggle_button).performClick();
		((TableLayout) page().findViewById(R.id.searchResultsTable)).getChildAt(4).performClick();
		assertEquals(6, visibleRows(all));
		assertEquals("Residenze 6", ((TextView) all.getChildAt(0).findViewById(R.id.prjTitle)).getText().toString());
		((TableLayout) page().findViewById(R.id.searchResultsTable)).getChildAt(0).performClick();
		assertEquals(12, visibleRows(all));

		// a project without a year has no year row; its gallery starts at its first image, and its
		// first image, kept as a damaged file, is downloaded again
		Image damaged = DAL.getInstance().getAllImagesRelatedToProject("226").get(0);
		File file = new File(main.getFilesDir(), "damaged.png");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		damaged.setFile(file.getPath());
		damaged.setDownloaded(true);
		DAL.getInstance().updateImage(damaged);
		all.getChildAt(0).performClick();
		detail = TestContent.openNext(ProjectDetailActivity.class);
		ViewPager gallery = (ViewPager) detail.findViewById(R.id.pager);
		assertEquals(0, gallery.getCurrentItem());
		TestContent.runUntil(() -> !DAL.getInstance().getImage(damaged.getUrl()).getFile().equals(file.getPath()));
		left = (TableLayout) detail.findViewById(R.id.leftTable);
		assertEquals(6, left.getChildCount() + ((TableLayout) detail.findViewById(R.id.rightTable)).getChildCount());
		assertEquals(detail.getString(R.string.localita).toUpperCase(),
				((TextView) left.getChildAt(0).findViewById(R.id.itemTitle)).getText().toString());
	}

	/**
	 * Runs the main looper one message at a time until the projects page has added its first rows
	 * and not yet asked for the next ones.
	 */
	private View betweenBatches() throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			Fragment shown = main.getFragmentManager().findFragmentById(R.id.container);
			AsyncTask<?, ?, ?> task = shown instanceof ContractProjectsFragment ? ((ContractProjectsFragment) shown).myTask : null;
			if (task != null && task.getStatus() == AsyncTask.Status.FINISHED
					&& ((ViewGroup) page().findViewById(R.id.tableList)).getChildCount() > 0
					&& page().findViewById(R.id.loadingMessage).getVisibility() == View.VISIBLE)
				return page().findViewById(R.id.loadingMessage);
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (looper.isIdle())
				Thread.sleep(5);
			else
				looper.runOneTask();
		}
	}

	@Test
	public void aFreshVisitResetsTheProjectsFilterAlone() throws Exception {
		// leaving the projects page for another before its rows are built: its rows go on being
		// built, and the app goes on
		main.findViewById(R.id.btnContractProjs).performClick();
		View loading = betweenBatches();
		main.findViewById(R.id.btnContractAdv).performClick();
		main.getFragmentManager().executePendingTransactions();
		TestContent.runUntil(() -> loading.getVisibility() == View.GONE);

		DataDeposit.lastFilter = "Tessuti";
		DataDeposit.lastPrjFilter = "Hotel|21";
		main.findViewById(R.id.btnContractProjs).performClick();
		TestContent.runUntil(() -> ((ViewGroup) page().findViewById(R.id.tableList)).getChildCount() > 0
				&& page().findViewById(R.id.loadingMessage).getVisibility() == View.GONE);
		assertEquals("Tessuti", DataDeposit.lastFilter);
		assertEquals(12, visibleRows((TableLayout) page().findViewById(R.id.tableList)));
		assertEquals(main.getString(R.string.allCategories).toUpperCase(), ((TextView) page().findViewById(R.id.filterChoice)).getText().toString());
	}
}
