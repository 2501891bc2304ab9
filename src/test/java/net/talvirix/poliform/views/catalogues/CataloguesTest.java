/*
 * Runs on OnTheFeed, with MainActivity open on the loaded feed, and drives the catalogue grid and
 * CataloguePDFViewerActivity. openFirstCatalogue opens a brand's list from the drawer and starts
 * the first catalogue. It taps the bookmark star before the catalogue is open, then finishes the
 * lifecycle and waits for the page slider. The bookmark test moves pages with the slider, survives
 * a pause and resume, and adds and opens bookmarks. Finally it runs a forced update and checks
 * that the bookmark is kept.
 */
package net.talvirix.poliform.views.catalogues;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import contentserver.ContentServer;

import net.talvirix.poliform.OnTheFeed;
import net.talvirix.poliform.R;
import net.talvirix.poliform.TestContent;
import net.talvirix.poliform.dal.DAL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CataloguesTest extends OnTheFeed {

	/**
	 * Kept in a field so a test can pause and resume the viewer after openFirstCatalogue returns.
	 */
	private ActivityController<CataloguePDFViewerActivity> viewerController;

	private CataloguePDFViewerActivity openFirstCatalogue(int drawerEntry, int catalogues) throws Exception {
		// catalogues is the number of entries expected in the first grid row, checked before the
		// first one is tapped.
		main.findViewById(drawerEntry).performClick();
		TestContent.runUntil(() -> true);
		Fragment list = main.getFragmentManager().findFragmentById(R.id.container);
		ViewGroup rows = (ViewGroup) list.getView().findViewById(R.id.gridContainer);
		ViewGroup firstRow = (ViewGroup) rows.getChildAt(0);
		assertEquals(catalogues, firstRow.getChildCount());
		firstRow.getChildAt(0).performClick();
		// Only create runs here, so the star tap below hits a viewer whose catalogue is not open
		// yet.
		viewerController = Robolectric.buildActivity(CataloguePDFViewerActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
		CataloguePDFViewerActivity viewer = viewerController.get();
		// the star, tapped before the catalogue is open, does nothing
		viewer.findViewById(R.id.btnAddBookmark).performClick();
		// The rest of the lifecycle then opens the catalogue, and the slider becoming visible
		// marks it as ready.
		viewerController.start().postCreate(null).resume().visible();
		TestContent.runUntil(() -> viewer.findViewById(R.id.pageSlider).getVisibility() == View.VISIBLE);
		return viewer;
	}

	private static void addBookmark(CataloguePDFViewerActivity viewer, String name) {
		viewer.findViewById(R.id.btnAddBookmark).performClick();
		// The dialog's own view is an EditText; the name is typed into it before the positive
		// button is pressed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The idle pass runs whatever the positive button posted, so the bookmark is stored before
		// the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static TableLayout bookmarks(CataloguePDFViewerActivity viewer) {
		// The open-bookmark button shows the list, and searchResultsTable holds one row per
		// bookmark.
		viewer.findViewById(R.id.btnOpenBookmark).performClick();
		return (TableLayout) viewer.findViewById(R.id.searchResultsTable);
	}

	@Test
	public void eachBrandListsItsCatalogues() throws Exception {
		main.findViewById(R.id.btnContractCats).performClick();
		TestContent.runUntil(() -> true);
		Fragment list = main.getFragmentManager().findFragmentById(R.id.container);
		ViewGroup firstRow = (ViewGroup) ((ViewGroup) list.getView().findViewById(R.id.gridContainer)).getChildAt(0);
		assertEquals("Contract Hospitality", ((TextView) firstRow.getChildAt(0).findViewById(R.id.thumbText)).getText().toString());
		assertEquals("Contract Projects", ((TextView) firstRow.getChildAt(1).findViewById(R.id.thumbText)).getText().toString());
	}

	@Test
	public void sliderBookmarksAndTheirReturnAfterAnUpdate() throws Exception {
		CataloguePDFViewerActivity viewer = openFirstCatalogue(R.id.btnPoliformCats, 2);
		SeekBar slider = (SeekBar) viewer.findViewById(R.id.pageSlider);
		// The slider's maximum matches the page count the content server's PDF reports.
		assertEquals(ContentServer.PDF_PAGES, slider.getMax());

		// the slider shows pages from 1, as the rest of the screen does
		SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
		slider.setProgress(0);
		// The listener is called by hand with fromUser set to true. Progress 0 must toast page 1,
		// so the slider's zero-based value is shown one-based.
		listener.onProgressChanged(slider, 0, true);
		assertEquals(viewer.getString(R.string.pagina) + " 1", ShadowToast.getTextOfLatestToast());
		// Progress 3 opens page 4 once the touch ends, and that page number is toasted.
		slider.setProgress(3);
		listener.onStopTrackingTouch(slider);
		TestContent.runUntil(() -> true);
		assertEquals(viewer.getString(R.string.page) + " 4", ShadowToast.getTextOfLatestToast());

		// back from another app, the reader is on the same page, and alone
		ShadowToast.reset();
		// After pause and resume the same page is toasted again, and pdfContainer must still hold
		// only one child.
		viewerController.pause().resume();
		TestContent.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(viewer.getString(R.string.page) + " 4", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ViewGroup) viewer.findViewById(R.id.pdfContainer)).getChildCount());

		// A bookmark with an empty name is not stored, so the brand's bookmark count stays 0.
		addBookmark(viewer, "");
		assertEquals(0, DAL.getInstance().getAllCatalogueBookmarks("poliform", "").size());
		addBookmark(viewer, "Tavoli");
		TableLayout rows = bookmarks(viewer);
		// The name is listed in upper case, "Tavoli" becoming "TAVOLI", next to the page it was
		// saved on.
		assertEquals("TAVOLI", ((TextView) rows.getChildAt(0).findViewById(R.id.bookmarkname)).getText().toString());
		assertEquals(viewer.getString(R.string.page) + " 4", ((TextView) rows.getChildAt(0).findViewById(R.id.bookmarkpage)).getText().toString());

		// The slider is moved back to page 1 first, so opening the bookmark has to return to page
		// 4.
		slider.setProgress(0);
		listener.onStopTrackingTouch(slider);
		TestContent.runUntil(() -> true);
		rows.getChildAt(0).performClick();
		TestContent.runUntil(() -> true);
		assertEquals(viewer.getString(R.string.page) + " 4", ShadowToast.getTextOfLatestToast());
		// the list has closed, and the button opens it again at the first tap
		assertEquals(View.GONE, viewer.findViewById(R.id.searchBg).getVisibility());
		// One tap must open the list again after a bookmark has closed it.
		bookmarks(viewer);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.searchBg).getVisibility());

		// update stores a different checksum and runs a forced update to its end screen; the
		// bookmark must still be there afterwards.
		TestContent.update();
		assertEquals(1, DAL.getInstance().getAllCatalogueBookmarks("poliform", "").size());
	}
}
