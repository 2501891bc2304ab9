/*
 * Fills the app's SQLite database from the sample feed before each test, then checks what the DAL
 * queries return. The first test covers brands, products, sections, galleries, finishings, prints,
 * projects, catalogues, paragraphs and images, checking counts and chosen fields. The second calls
 * MySQLLiteHelper.onUpgrade by hand on the filled database and expects four link tables to be
 * empty. The feed is parsed through TestContent.parse, which runs ParseFileAsync's work
 * synchronously on the test thread.
 */
package net.talvirix.poliform.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import net.talvirix.poliform.TestContent;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Finishing;
import net.talvirix.poliform.dal.FinishingGroup;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.dal.MySQLLiteHelper;
import net.talvirix.poliform.dal.Product;
import net.talvirix.poliform.dal.ProductCategory;
import net.talvirix.poliform.dal.ProductSection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedParseTest {

	private Context ctx;

	/**
	 * Parses the sample feed as ParseFileAsync does, with its URLs on a made-up host.
	 */
	@Before
	public void parseSampleFeed() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		String xml = new String(Files.readAllBytes(new File("stubs/contentserver/feed.xml").toPath()), StandardCharsets.UTF_8)
				.replace("{base}", "http://content.test/poliform");
		File data = new File(ctx.getFilesDir(), "data.xml");
		Files.write(data.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		// The file must be written to the app's files directory first, because parse computes its
		// MD5 from that path before parsing.
		assertTrue(TestContent.parse(ctx, data));
	}

	@Test
	public void feedFillsWhatTheScreensRead() {
		DAL dal = DAL.getInstance();
		assertEquals(2, dal.getAllBrands().size());
		assertEquals(3, dal.getAllHomeImages().size());

		ArrayList<ProductCategory> categories = dal.getProductCategoriesByBrand("poliform");
		assertEquals(2, categories.size());
		ArrayList<Product> products = dal.getProductsByCategory("11");
		assertEquals(2, products.size());
		// Product ids and category ids are strings in these queries, while getYear returns a
		// number, here 2011.
		Product product = dal.getProduct("111");
		assertEquals("Divani Uno", product.getTitle());
		assertEquals("Designer 111", product.getDesigner());
		assertEquals(2011, product.getYear());
		assertEquals("Divani Uno: descrizione del prodotto & dei materiali.", product.getText());

		ArrayList<ProductSection> sections = dal.getProductSectionsByProductId("111");
		assertEquals(3, sections.size());
		assertEquals(2, dal.getProductSectionsChildrenOf("1113").size());
		assertEquals(2, dal.getProductPartsByProductId("111").size());
		// Only the main gallery of product 111 is counted, and it holds three images.
		assertEquals(3, dal.getAllImagesFromGallery(dal.getMainGalleryID(dal.getAllProductGalleries("111"))).size());
		// a gallery listed out of order still starts at its first image
		assertEquals("http://content.test/poliform/images/gal_122_1.png", dal.getFirstImageFromGalleries(dal.getAllProductGalleries("122")).getUrl());

		ArrayList<FinishingGroup> groups = dal.getFinishingGroupsByProductPartId("11141");
		assertEquals(2, groups.size());
		assertEquals(2, dal.getAllFinishingsAndImagesByFinGroupId("511", true).size());
		Finishing lino = dal.getFinishing("5111");
		// getFeatures returns the stored string unsplit, with its "|*|" and "|+|" separators kept
		// as they are.
		assertEquals("tip|Tessuto|*|comp|100% lino|*|catt|B|*|resLuc|4|*|resAbra|30000|+|lav01,sti02", lino.getFeatures());
		assertEquals(2, dal.getAllFinishingsByFinParentId("5111").size());

		assertEquals(3, dal.getAllPrints("31").size());
		assertEquals(2, dal.getAllPrintCategories("poliformcontract").size());
		assertEquals(2, dal.getAllProjectCategories().size());
		// An empty category id returns all 12 projects, and category "21" only 6 of them.
		assertEquals(12, dal.getAllProjects("").size());
		assertEquals(6, dal.getAllProjects("21").size());
		SQLiteDatabase db = new MySQLLiteHelper(ctx).getWritableDatabase();
		// Counts the RBrandProject link rows with SQL: every one of the 12 projects must be linked
		// to the poliformcontract brand.
		assertEquals(12, DatabaseUtils.queryNumEntries(db, "RBrandProject", "brandIdentifier = ?", new String[] { "poliformcontract" }));
		assertEquals(2, dal.getAllCatalogues("poliform").size());
		assertEquals(2, dal.getAllCatalogues("poliformcontract").size());

		assertEquals(3, dal.getAllParagraphSections(true).size());
		assertEquals(2, dal.getAllParagraphs("101").size());
		assertEquals(2, dal.getPremises().size());
		Image image = dal.getImage("http://content.test/poliform/images/gal_111_1.png");
		assertEquals("Ambiente 1", image.getCaption());
	}

	@Test
	public void anUpgradeEmptiesEveryContentLink() {
		MySQLLiteHelper helper = new MySQLLiteHelper(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();
		assertTrue(DatabaseUtils.queryNumEntries(db, "RBrandCatalogue") > 0);
		// The upgrade is run from the version just below the current one, on the database the
		// parse has already filled.
		helper.onUpgrade(db, MySQLLiteHelper.DATABASE_VERSION - 1, MySQLLiteHelper.DATABASE_VERSION);
		// Each assertion is labelled with the table name, so a failure names the link table that
		// still has rows.
		for (String link : new String[] { "RBrandCatalogue", "RProductImage", "RProjectVideo", "RPrintImage" })
			assertEquals(link, 0, DatabaseUtils.queryNumEntries(db, link));
	}
}
