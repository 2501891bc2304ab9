/*
 * Robolectric tests of the product screens: the category grid, a category's products, a product's
 * detail with its gallery, technical description, dimensions and finishings, the PDF viewer, and
 * what is stored when the content server is down. The tests click through the inherited main
 * activity and pick up each started screen with TestContent.openNext. They find views by id and
 * exact text with withText, childWithText and find, which all walk the view tree depth first.
 * Because matching is exact, labels such as "Tessuti " and "Lino " carry their trailing space.
 * Direct jumps to a product go through Navigation.navigateProduct.
 */
package net.talvirix.poliform.views.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;

import contentserver.ContentServer;

import net.talvirix.poliform.OnTheFeed;
import net.talvirix.poliform.R;
import net.talvirix.poliform.TestContent;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.MySQLLiteHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

public class ProductsTest extends OnTheFeed {

	/**
	 * Returns the text of the view with that id under root. A view that is not a TextView fails
	 * the cast.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Same as the view form, but searches the activity's whole window from its decor view.
	 */
	private static String text(android.app.Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/**
	 * The view that a tap on that text reaches: the text itself, or its nearest parent with a click
	 * listener.
	 */
	static View withText(View root, int labelId, String label) {
		// The climb stops at the first view that has a click listener. If none has one, it stops
		// at the top of the tree, where the parent is no longer a View. So a label inside a
		// clickable row gets the row's click.
		View v = find(root, labelId, label);
		if (v == null)
			throw new AssertionError("no " + label);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View)
			v = (View) v.getParent();
		return v;
	}

	/**
	 * The list's own child that holds that text.
	 */
	static View childWithText(ViewGroup list, int labelId, String label) {
		View v = find(list, labelId, label);
		// Requires the text to lie under list. The loop climbs from the match until the parent is
		// list itself, which gives the row whose visibility the test checks.
		while (v.getParent() != list)
			v = (View) v.getParent();
		return v;
	}

	/**
	 * Searches depth first, in child order, and returns the first view whose id is labelId and
	 * whose text equals label. Only a view with that id is cast to TextView. Null means no match.
	 */
	private static View find(View root, int labelId, String label) {
		if (root.getId() == labelId && ((TextView) root).getText().toString().equals(label))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), labelId, label);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void productsPathFromTheDrawerToTheFinishingGallery() throws Exception {
		// categories with no image of their own: the spinner goes all the same
		new MySQLLiteHelper(main).getWritableDatabase().execSQL("UPDATE ProductCategory SET thumbUrl = ''");
		main.findViewById(R.id.btnPoliformProds).performClick();
		TestContent.runUntil(() -> true);
		// The container now holds the fragment that the drawer button opened.
		Fragment categories = main.getFragmentManager().findFragmentById(R.id.container);
		ViewGroup grid = (ViewGroup) categories.getView().findViewById(R.id.elencoProdotti);
		// Two categories show, and the loading spinner is hidden even though no category has a
		// thumbnail.
		assertEquals(2, grid.getChildCount());
		assertEquals(View.INVISIBLE, categories.getView().findViewById(R.id.loading).getVisibility());
		withText(grid, R.id.thumbText, "Divani").performClick();
		CategoryListActivity category = TestContent.openNext(CategoryListActivity.class);
		ViewGroup products = (ViewGroup) category.findViewById(R.id.elencoProdotti);
		assertEquals(2, products.getChildCount());
		withText(products, R.id.thumbText, "Divani Uno").performClick();
		ProductDetailActivity product = TestContent.openNext(ProductDetailActivity.class);
		// The title and subtitle are shown in upper case, while the main text starts with the
		// product name as written.
		assertEquals("DIVANI UNO", text(product, R.id.prodTitle));
		assertEquals("DESIGNER 111 2011", text(product, R.id.prodSubtitle));
		assertTrue(text(product, R.id.prodMainText).startsWith("Divani Uno"));
		TestContent.runUntil(() -> ((android.widget.ImageView) product.findViewById(R.id.mainImage)).getDrawable() != null);

		product.findViewById(R.id.btnGallery).performClick();
		GalleryActivity gallery = TestContent.openNext(GalleryActivity.class);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// The gallery has three pictures; the third page, index 2, carries the caption "Ambiente
		// 3".
		pager.setCurrentItem(2);
		assertEquals("Ambiente 3", text(gallery, R.id.didascaliatext));

		withText(product.findViewById(R.id.productSubMenu), R.id.productSubMenuButtonLabel, "Technical description").performClick();
		TechnicalDescriptionActivity technical = TestContent.openNext(TechnicalDescriptionActivity.class);
		// The technical description is loaded into a WebView through loadDataWithBaseURL, and the
		// data of the last such load must contain the text.
		assertTrue(shadowOf((WebView) technical.findViewById(R.id.contenuti)).getLastLoadDataWithBaseURL().data.contains("Legno massello"));

		// each header opens its own list
		ViewGroup subMenu = (ViewGroup) product.findViewById(R.id.productSubMenu);
		// The version and accessory rows are looked up before their headers are tapped. Each
		// label's parent is the row whose visibility is checked afterwards.
		View versions = (View) withText(subMenu, R.id.productSubMenuButtonLabel, "- Version 2").getParent();
		View accessories = (View) withText(subMenu, R.id.productSubMenuButtonLabel, "- Cushion").getParent();
		withText(subMenu, R.id.productSubMenuButtonLabel, "Dimensions").performClick();
		withText(subMenu, R.id.productSubMenuButtonLabel, "Accessories").performClick();
		// After tapping Dimensions and then Accessories, both lists are open, so opening one
		// header does not close the other.
		assertEquals(View.VISIBLE, versions.getVisibility());
		assertEquals(View.VISIBLE, accessories.getVisibility());

		withText(product.findViewById(R.id.productSubMenu), R.id.productSubMenuButtonLabel, "- Version 2").performClick();
		DimensionsActivity dimensions = TestContent.openNext(DimensionsActivity.class);
		// Version 2's dimension page embeds its own drawing file.
		assertTrue(shadowOf((WebView) dimensions.findViewById(R.id.textContainer)).getLastLoadDataWithBaseURL().data.contains("dis_111_2.png"));

		withText(product.findViewById(R.id.productSubMenu), R.id.productSubMenuButtonLabel, "- Rivestimento").performClick();
		ProductPartActivity part = TestContent.openNext(ProductPartActivity.class);
		LinearLayout sections = (LinearLayout) part.findViewById(R.id.tableListThumbs);
		// The test waits for the filters header, then expects two sections, fabrics and leathers.
		TestContent.runUntil(() -> part.findViewById(R.id.filtersHeader).getVisibility() == View.VISIBLE);
		assertEquals(2, sections.getChildCount());
		TableLayout filters = (TableLayout) part.findViewById(R.id.searchResultsTable);
		// The TESSUTI filter leaves the fabrics section visible and takes the leather section out
		// of the layout with GONE.
		withText(filters, R.id.cityname, "TESSUTI").performClick();
		assertEquals(View.VISIBLE, childWithText(sections, R.id.sectionTitle, "Tessuti ").getVisibility());
		assertEquals(View.GONE, childWithText(sections, R.id.sectionTitle, "Pelli ").getVisibility());

		// Lino, a fabric, with its features and maintenance
		withText(sections, R.id.finituraName, "Lino ").performClick();
		FinishingDetailActivity finishing = TestContent.openNext(FinishingDetailActivity.class);
		ViewGroup features = (ViewGroup) finishing.findViewById(R.id.container);
		// Child 1 of the features container is the first feature, Composition. The second-to-last
		// child holds the maintenance text.
		assertEquals("Composition", text(features.getChildAt(1), R.id.featureTitle));
		assertEquals("100% LINO", text(features.getChildAt(1), R.id.featureDescription));
		assertEquals("Hand wash at 30 °C", text(features.getChildAt(features.getChildCount() - 2), R.id.maintenanceDescription));
		// opened again with other extras and no finishing, it shows the last one
		Intent elsewhere = new Intent(main, FinishingDetailActivity.class).putExtra("from", "elsewhere");
		// A second detail screen, built with only a "from" extra and no finishing, shows the same
		// title as the one already open.
		assertEquals(text(finishing, R.id.finishingTitle),
				text(Robolectric.buildActivity(FinishingDetailActivity.class, elsewhere).setup().get(), R.id.finishingTitle));

		ViewGroup variants = (ViewGroup) finishing.findViewById(R.id.gallerycontainer);
		assertEquals(2, variants.getChildCount());
		// Tapping the second of the two variants opens the finishing gallery on it: two pages,
		// with the current index at 1.
		withText(variants, R.id.finituraName, "Lino Grigio ").performClick();
		FinishingGalleryActivity finishingGallery = TestContent.openNext(FinishingGalleryActivity.class);
		ViewPager finishingPager = (ViewPager) finishingGallery.findViewById(R.id.pager);
		assertEquals(2, finishingPager.getAdapter().getCount());
		assertEquals(1, finishingPager.getCurrentItem());
	}

	@Test
	public void productPdfDownloadsAndOpensInTheViewer() throws Exception {
		main.findViewById(R.id.btnPoliformProds).performClick();
		TestContent.runUntil(() -> true);
		// Jumps straight to product 112 in category 11, skipping the grid.
		Navigation_navigateProduct("11", "112");
		ProductDetailActivity product = TestContent.openNext(ProductDetailActivity.class);
		product.findViewById(R.id.btnViewPDF).performClick();
		// The viewer is built from the intent the detail screen started, so the test holds a
		// controller it can pause and resume.
		ActivityController<ProductPDFViewerActivity> pdfScreen = Robolectric.buildActivity(ProductPDFViewerActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		ProductPDFViewerActivity viewer = pdfScreen.get();
		ViewGroup container = (ViewGroup) viewer.findViewById(R.id.pdfContainer);
		TestContent.runUntil(() -> container.getChildCount() > 0);
		BasePlugPDFDisplay display = findDisplay(container);
		// The label shows page 1 over the page count of the server's PDF.
		assertEquals("1 / " + ContentServer.PDF_PAGES, display.getPageLabel());

		// back from the share chooser, the file is opened in one reader
		pdfScreen.pause().resume();
		TestContent.runUntil(() -> true);
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void withTheServerDownNothingCountsAsDownloaded() throws Exception {
		// The inherited server stops before the product opens, so every download fails.
		server.stop();
		Navigation_navigateProduct("11", "112");
		ProductDetailActivity product = TestContent.openNext(ProductDetailActivity.class);
		TestContent.runUntil(() -> product.findViewById(R.id.mainloading).getVisibility() == View.INVISIBLE);
		// Once the loading indicator is hidden, the product image's record is still marked not
		// downloaded.
		assertFalse(DAL.getInstance().getImage(DAL.getInstance().getProduct("112").getImageUrl()).isDownloaded());

		product.findViewById(R.id.btnViewPDF).performClick();
		ProductPDFViewerActivity viewer = TestContent.openNext(ProductPDFViewerActivity.class);
		TestContent.runUntil(() -> viewer.findViewById(R.id.loading).getVisibility() == View.INVISIBLE);
		// The PDF record likewise stays marked not downloaded after the viewer stops loading.
		assertFalse(DAL.getInstance().getPdf(DAL.getInstance().getProduct("112").getPdfUrl()).isDownloaded());
	}

	private static void Navigation_navigateProduct(String catId, String productId) {
		net.talvirix.poliform.views.Navigation.getInstance().navigateProduct(catId, productId);
	}

	/**
	 * Uses the same depth-first walk as find. It returns the first BasePlugPDFDisplay under v, or
	 * null.
	 */
	private static BasePlugPDFDisplay findDisplay(View v) {
		if (v instanceof BasePlugPDFDisplay)
			return (BasePlugPDFDisplay) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				BasePlugPDFDisplay d = findDisplay(((ViewGroup) v).getChildAt(i));
				if (d != null)
					return d;
			}
		return null;
	}
}
