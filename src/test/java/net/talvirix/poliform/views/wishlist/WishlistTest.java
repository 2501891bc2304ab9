/*
 * Robolectric tests for the wishlist. Products and finishing photos are starred through their own
 * screens. The tests then check the main screen's wishlist page, its two list screens, the
 * finishing gallery, the generated PDF and the share intent. Each step calls a Navigation
 * singleton method or clicks a view, then calls TestContent.openNext with the activity class it
 * expects. The PDF viewer is the stub PlugPDF reader, which renders no pages but shows a "page /
 * count" label and one button per link, so the PDF tests check pages and links through those
 * views.
 */
package net.talvirix.poliform.views.wishlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfAction;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfDestination;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileOutputStream;

import net.talvirix.poliform.OnTheFeed;
import net.talvirix.poliform.R;
import net.talvirix.poliform.TestContent;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.views.Navigation;
import net.talvirix.poliform.views.products.FinishingGalleryActivity;
import net.talvirix.poliform.views.products.ProductDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WishlistTest extends OnTheFeed {

	/**
	 * Stars a product from its detail screen and returns that activity, so a later click on the
	 * same toggle can unstar it, as the first test does.
	 */
	private static ProductDetailActivity starProduct(String catId, String productId) throws Exception {
		Navigation.getInstance().navigateProduct(catId, productId);
		ProductDetailActivity product = TestContent.openNext(ProductDetailActivity.class);
		product.findViewById(R.id.btnToggleWishlist).performClick();
		return product;
	}

	/**
	 * Stars one finishing photo with the star in the gallery's action bar; the argument, such as
	 * "5111|1", goes to Navigation as it stands.
	 */
	private static void starFinishing(String finishingAndPhoto) throws Exception {
		Navigation.getInstance().navigateFinishingGallery(finishingAndPhoto);
		FinishingGalleryActivity gallery = TestContent.openNext(FinishingGalleryActivity.class);
		gallery.getActionBar().getCustomView().findViewById(R.id.btnWish).performClick();
	}

	/**
	 * Opens the wishlist page on each call and reads the contents view from the fragment now in
	 * the container, so each call sees the latest starring.
	 */
	private ViewGroup wishlistPage() throws Exception {
		main.findViewById(R.id.btnWishlist).performClick();
		TestContent.runUntil(() -> true);
		return (ViewGroup) main.getFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.wishListContents);
	}

	/**
	 * Row titles are the group name, two spaces and the count in brackets, e.g. "Products  (2)".
	 */
	private static String rowTitle(ViewGroup page, int row) {
		return ((TextView) page.getChildAt(row).findViewById(R.id.wishElementTitle)).getText().toString();
	}

	@Test
	public void starredItemsAreListedOpenedAndUnstarred() throws Exception {
		ProductDetailActivity first = starProduct("11", "111");
		starProduct("12", "121");
		starFinishing("5111|1");
		starFinishing("5112|2");
		ViewGroup page = wishlistPage();
		// Two products (111 and 121) and two photos (5111|1 and 5112|2) were starred, so each row
		// counts 2.
		assertEquals("Products  (2)", rowTitle(page, 0));
		assertEquals("Finishings  (2)", rowTitle(page, 1));

		page.getChildAt(0).performClick();
		WishlistProductsListActivity products = TestContent.openNext(WishlistProductsListActivity.class);
		ViewGroup grid = (ViewGroup) products.findViewById(R.id.elencoProdotti);
		assertEquals(2, grid.getChildCount());
		grid.getChildAt(0).performClick();
		TestContent.openNext(ProductDetailActivity.class);

		page.getChildAt(1).performClick();
		WishlistFinishingListActivity finishings = TestContent.openNext(WishlistFinishingListActivity.class);
		ViewGroup thumbs = (ViewGroup) finishings.findViewById(R.id.tableListThumbs);
		// the message, then a row a finishing
		assertEquals(3, thumbs.getChildCount());
		((ViewGroup) thumbs.getChildAt(2)).getChildAt(0).performClick();
		WishlistFinishingGalleryActivity gallery = TestContent.openNext(WishlistFinishingGalleryActivity.class);
		// The click went to the third child, which is the second finishing after the message, so
		// the pager opens at item 1.
		assertEquals(1, ((ViewPager) gallery.findViewById(R.id.pager)).getCurrentItem());

		// A second click on the first product's toggle unstars product 111, leaving one product.
		first.findViewById(R.id.btnToggleWishlist).performClick();
		page = wishlistPage();
		assertEquals("Products  (1)", rowTitle(page, 0));

		// After TestContent.update the finishings row still counts 2.
		TestContent.update();
		assertEquals("Finishings  (2)", rowTitle(wishlistPage(), 1));
	}

	@Test
	public void anEmptyListShowsItsMessage() throws Exception {
		// With nothing starred, both list screens show their empty message.
		Navigation.getInstance().navigateWishlistProductsList();
		Activity products = TestContent.openNext(WishlistProductsListActivity.class);
		assertEquals(View.VISIBLE, products.findViewById(R.id.noproductinwishlistMessage).getVisibility());
		Navigation.getInstance().navigateWishlistFinishingsList();
		Activity finishings = TestContent.openNext(WishlistFinishingListActivity.class);
		assertEquals(View.VISIBLE, finishings.findViewById(R.id.nofinishinginwishlistMessage).getVisibility());

		// galleries with nothing to show: their star does nothing
		Navigation.getInstance().navigateWishlistFinishingGallery(1);
		TestContent.openNext(WishlistFinishingGalleryActivity.class).getActionBar().getCustomView().findViewById(R.id.btnWish).performClick();
		DataDeposit.finishingDetailSkipped = false;
		Navigation.getInstance().navigateFinishingGallery("5211|1");
		TestContent.openNext(FinishingGalleryActivity.class).getActionBar().getCustomView().findViewById(R.id.btnWish).performClick();
	}

	/**
	 * Returns the stub page display once it shows a page. The container holds the stub ReaderView,
	 * whose first child is the display. Its label stays empty until a page is shown, which the
	 * stub reader does from a task posted to the main looper after openFile.
	 */
	private static BasePlugPDFDisplay display(Activity viewer) throws Exception {
		ViewGroup container = (ViewGroup) viewer.findViewById(R.id.pdfContainer);
		TestContent.runUntil(() -> container.getChildCount() > 0 && ((BasePlugPDFDisplay) ((ViewGroup) container.getChildAt(0)).getChildAt(0)).getPageLabel().length() > 0);
		return (BasePlugPDFDisplay) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void thePdfHoldsTheWishedItemsAndIsShared() throws Exception {
		// One product and two photos of the same finishing, 5121, so both variants are expected
		// under one finishing heading.
		starProduct("11", "111");
		starFinishing("5121|1");
		starFinishing("5121|2");
		ViewGroup page = wishlistPage();
		page.findViewById(R.id.btnGeneraPdf).performClick();
		WishlistPDFActivity viewer = TestContent.openNext(WishlistPDFActivity.class);
		String label = display(viewer).getPageLabel();
		// The viewer is checked against the file the app last wrote, so the label "1 / N" must
		// match that file's page count.
		PdfReader reader = new PdfReader(DataDeposit.lastPDFFilePath);
		assertEquals("1 / " + reader.getNumberOfPages(), label);
		String text = "";
		// iText numbers pages from 1, so the loop runs up to getNumberOfPages inclusive.
		for (int p = 1; p <= reader.getNumberOfPages(); p++)
			text += PdfTextExtractor.getTextFromPage(reader, p);
		// each wished variant by its own name, under its finishing
		assertTrue(text, text.contains("Divani Uno") && text.toLowerCase().contains("pelle soft nero")
				&& text.toLowerCase().contains("pelle soft cuoio") && text.toLowerCase().contains("pelli > pelle soft"));

		viewer.getActionBar().getCustomView().findViewById(R.id.btnShare).performClick();
		// The share button is expected to start an ACTION_SEND whose stream is a content URI from
		// the app's FileProvider authority.
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("net.talvirix.poliform.fileprovider", shared.getAuthority());
	}

	@Test
	public void aLinkInThePdfGoesToItsPage() throws Exception {
		// Builds a three-page PDF of its own instead of generating one; the folder is made first
		// because FileOutputStream fails when it is missing.
		File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pdf/linked.pdf");
		pdf.getParentFile().mkdirs();
		Document document = new Document();
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdf));
		document.open();
		document.add(new Paragraph("index"));
		// Added before the first newPage, so the link sits on page 1 and targets page 3.
		writer.addAnnotation(PdfAnnotation.createLink(writer, new Rectangle(50, 50, 200, 100), PdfAnnotation.HIGHLIGHT_INVERT,
				PdfAction.gotoLocalPage(3, new PdfDestination(PdfDestination.FIT), writer)));
		for (int p = 2; p <= 3; p++) {
			document.newPage();
			document.add(new Paragraph("page " + p));
		}
		document.close();
		// The PDF screen opened below is expected to read the path set here.
		DataDeposit.lastPDFFilePath = pdf.getPath();

		Navigation.getInstance().navigateWishlistGeneratePDF();
		BasePlugPDFDisplay display = display(TestContent.openNext(WishlistPDFActivity.class));
		assertEquals("1 / 3", display.getPageLabel());
		((Button) display.getChildAt(1)).performClick();
		// Child 0 of the display is the label and child 1 the button for the only link. The stub
		// reads that link as "GoTo:2" (page 3 minus 1), and the tap is expected to reach index 2,
		// shown as "3 / 3".
		assertEquals("3 / 3", display.getPageLabel());
	}
}
