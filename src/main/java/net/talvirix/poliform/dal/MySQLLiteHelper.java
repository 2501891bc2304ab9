/*
 * Defines and maintains the on-device SQLite schema for the catalogue content: one table per
 * entity, plus two-column link tables that join entities by identifier, image URL or YouTube id.
 * SQLiteOpenHelper drives it. Opening the database when no file exists calls onCreate, which runs
 * one CREATE TABLE IF NOT EXISTS statement per table. Opening a file whose stored version is below
 * DATABASE_VERSION calls onUpgrade instead. onUpgrade ignores the old version number, drops every
 * table except WishList and CatalogueBookmark, clears the stored checksum setting through
 * DataDeposit and reruns onCreate. Each upgrade therefore rebuilds the content tables empty while
 * those two keep their rows.
 */
package net.talvirix.poliform.dal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;

/**
 * The data base manager.
 *
 * This DB is version-based: every change to the schema must be
 * accompanied by an increase to the DATABASE_VERSION constant.
 */

public class MySQLLiteHelper extends SQLiteOpenHelper {

    /** The application Context. */
    private Context mContext;

    /** The data base file name. */
    protected static final String DATABASE_NAME = "PoliformDB.db";

    /** The data base version. */
    public static final int DATABASE_VERSION = 56;

    /** The list of data base tables. */
    public static final String TABLE_VERSION = "Version";
    /**
     * Every table constant here appears in onCreate, and every one except TABLE_WISHLIST and
     * TABLE_CATALOGUEBOOKMARK also appears in onUpgrade's drop list. A new table needs an entry in
     * both places, plus a DATABASE_VERSION increase, before installed devices receive it.
     */
    public static final String TABLE_BRAND = "Brand";
    public static final String TABLE_WISHLIST = "WishList";
    public static final String TABLE_PARAGRAPH = "Paragraph";
    public static final String TABLE_PARAGRAPHSECTION = "ParagraphSection";
    public static final String TABLE_CATALOGUE = "Catalogue";
    public static final String TABLE_CATALOGUEBOOKMARK = "CatalogueBookmark";
    public static final String TABLE_PRINT = "Print";
    public static final String TABLE_PRINTCATEGORY = "PrintCategory";
    public static final String TABLE_PRODUCT = "Product";
    public static final String TABLE_PRODUCTCATEGORY = "ProductCategory";
    public static final String TABLE_PROJECT = "Project";
    public static final String TABLE_PROJECTCATEGORY = "ProjectCategory";
    public static final String TABLE_VIDEO = "Video";
    public static final String TABLE_PDF = "Pdf";
    public static final String TABLE_IMAGE = "Image";
    public static final String TABLE_PRODUCTGALLERY = "ProductGallery";
    public static final String TABLE_PRODUCTPART = "ProductPart";
    public static final String TABLE_PRODUCTSECTION = "ProductSection";
    public static final String TABLE_FINISHINGGROUP = "FinishingGroup";
    public static final String TABLE_FINISHING = "Finishing";
    public static final String TABLE_HOMEIMAGES = "HomeImages";

    /** The list of data base relation tables. */
    public static final String RELATION_BRAND_CATALOGUE = "RBrandCatalogue";
    /**
     * All of these link tables are created in onCreate and dropped in onUpgrade. Only
     * RBrandCatalogue declares a UNIQUE constraint, so the others accept the same pair more than
     * once.
     */
    public static final String RELATION_BRAND_PRINT = "RBrandPrint";
    public static final String RELATION_BRAND_PRODUCT = "RBrandProduct";
    public static final String RELATION_BRAND_PROJECT = "RBrandProject";
    public static final String RELATION_BRAND_IMAGE = "RBrandImage";
    public static final String RELATION_PARAGRAPH_IMAGE = "RParagraphImage";
    public static final String RELATION_PARAGRAPHSECTION_PARAGRAPHSECTION = "RParagraphSectionParagraphSection";
    public static final String RELATION_CATALOGUE_IMAGE = "RCatalogueImage";
    public static final String RELATION_PRODUCT_PRODUCTGALLERY = "RProductProductGallery";
    public static final String RELATION_PRODUCT_PRODUCTPART = "RProductProductPart";
    public static final String RELATION_PRODUCT_PRODUCTSECTION = "RProductProductSection";
    public static final String RELATION_PRODUCT_IMAGE = "RProductImage";
    public static final String RELATION_PRODUCTGALLERY_IMAGE = "RProductGalleryImage";
    public static final String RELATION_PRODUCTPART_FINISHINGGROUP = "RProductPartFinishingGroup";
    public static final String RELATION_PRODUCTSECTION_PRODUCTSECTION = "RProductSectionProductSection";
    public static final String RELATION_PRODUCTSECTION_IMAGE = "RProductSectionImage";
    public static final String RELATION_PROJECT_VIDEO = "RProjectVideo";
    public static final String RELATION_PROJECT_IMAGE = "RProjectImage";
    public static final String RELATION_PROJECTCATEGORY_IMAGE = "RProjectCategoryImage";
    public static final String RELATION_FINISHING_FINISHING = "RFinishingFinishing";
    public static final String RELATION_FINISHING_FINISHINGGROUP = "RFinishingFinishingGroup";
    public static final String RELATION_FINISHING_IMAGE = "RFinishingImage";
    public static final String RELATION_PRINT_IMAGE = "RPrintImage";

    /**
     * The null CursorFactory makes SQLiteOpenHelper use its default cursors. The constructor does
     * not open the file; onCreate or onUpgrade runs later, on the first getReadableDatabase or
     * getWritableDatabase call. Example: a file stamped 55 is upgraded to 56 on that first call,
     * while a fresh install goes straight to onCreate and is stamped 56.
     */
    public MySQLLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Read only in onUpgrade, which needs a Context to write the checksum setting through
        // DataDeposit.
        mContext = context;
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction when no database file exists, and onUpgrade
     * calls it again after its drops. No table declares a primary or foreign key. SQLite therefore
     * supplies an implicit rowid, identifier values are not forced to be unique, and rows are
     * related only by equal text values, with no cascade when a referenced row is deleted.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Paired with the trace after the last statement: a start line in the log with no matching
        // end line means one of the statements in between threw.
        Utils.getInstance().Trace(">>>>>> DB onCreate START");

        // Each statement is built by appending column fragments. Every fragment but the last must
        // end in a comma, and the last must close the parenthesis. Otherwise execSQL throws
        // SQLException, the open transaction rolls back and the database fails to open. IF NOT
        // EXISTS makes a rerun skip any table that is still present, leaving its existing columns
        // unchanged.
        String CREATE_VERSION_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_VERSION + " (";
        CREATE_VERSION_TABLE = CREATE_VERSION_TABLE + "lastUpdate TEXT, ";
        CREATE_VERSION_TABLE = CREATE_VERSION_TABLE + "versionNumber TEXT,";
        CREATE_VERSION_TABLE = CREATE_VERSION_TABLE + "checkSum TEXT) ";
        db.execSQL(CREATE_VERSION_TABLE);

        String CREATE_BRAND_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_BRAND + " (";
        CREATE_BRAND_TABLE = CREATE_BRAND_TABLE + "identifier TEXT, ";
        CREATE_BRAND_TABLE = CREATE_BRAND_TABLE + "title TEXT) ";
        db.execSQL(CREATE_BRAND_TABLE);

        // WishList and CatalogueBookmark are not in onUpgrade's drop list, so their rows survive a
        // version increase. Because of IF NOT EXISTS, a column added to either statement appears
        // only in newly created database files.
        String CREATE_WISHLIST_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_WISHLIST + " (";
        CREATE_WISHLIST_TABLE = CREATE_WISHLIST_TABLE + "finishingidentifier TEXT, ";
        CREATE_WISHLIST_TABLE = CREATE_WISHLIST_TABLE + "productidentifier TEXT) ";
        db.execSQL(CREATE_WISHLIST_TABLE);

        // position has INTEGER affinity, so numeric values sort as numbers. For example, 2 sorts
        // before 10, whereas in a TEXT column "10" would sort before "2". The section this
        // paragraph belongs to is held by value in paragraphSectionIdentifier.
        String CREATE_PARAGRAPH_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PARAGRAPH + " (";
        CREATE_PARAGRAPH_TABLE = CREATE_PARAGRAPH_TABLE + "identifier TEXT, ";
        CREATE_PARAGRAPH_TABLE = CREATE_PARAGRAPH_TABLE + "position INTEGER, ";
        CREATE_PARAGRAPH_TABLE = CREATE_PARAGRAPH_TABLE + "text TEXT, ";
        CREATE_PARAGRAPH_TABLE = CREATE_PARAGRAPH_TABLE + "title TEXT, ";
        CREATE_PARAGRAPH_TABLE = CREATE_PARAGRAPH_TABLE + "paragraphSectionIdentifier TEXT, ";
        CREATE_PARAGRAPH_TABLE = CREATE_PARAGRAPH_TABLE + "imageUrl TEXT, ";
        CREATE_PARAGRAPH_TABLE = CREATE_PARAGRAPH_TABLE + "youtubeId TEXT) ";
        db.execSQL(CREATE_PARAGRAPH_TABLE);

        // A parent can be recorded both in parentId here and in the
        // RParagraphSectionParagraphSection link table. The schema does not tie these two places
        // together.
        String CREATE_PARAGRAPHSECTION_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PARAGRAPHSECTION + " (";
        CREATE_PARAGRAPHSECTION_TABLE = CREATE_PARAGRAPHSECTION_TABLE + "identifier TEXT, ";
        CREATE_PARAGRAPHSECTION_TABLE = CREATE_PARAGRAPHSECTION_TABLE + "position INTEGER, ";
        CREATE_PARAGRAPHSECTION_TABLE = CREATE_PARAGRAPHSECTION_TABLE + "title TEXT, ";
        CREATE_PARAGRAPHSECTION_TABLE = CREATE_PARAGRAPHSECTION_TABLE + "parentId TEXT) ";
        db.execSQL(CREATE_PARAGRAPHSECTION_TABLE);

        // pdfUrl is plain text. Any downloaded copy is tracked in the Pdf table, whose url column
        // is the only value the two tables share.
        String CREATE_CATALOGUE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CATALOGUE + " (";
        CREATE_CATALOGUE_TABLE = CREATE_CATALOGUE_TABLE + "identifier TEXT, ";
        CREATE_CATALOGUE_TABLE = CREATE_CATALOGUE_TABLE + "position INTEGER, ";
        CREATE_CATALOGUE_TABLE = CREATE_CATALOGUE_TABLE + "title TEXT, ";
        CREATE_CATALOGUE_TABLE = CREATE_CATALOGUE_TABLE + "pdfUrl TEXT, ";
        CREATE_CATALOGUE_TABLE = CREATE_CATALOGUE_TABLE + "thumbUrl TEXT) ";
        db.execSQL(CREATE_CATALOGUE_TABLE);

        // Bookmarks refer to a catalogue only through catalogueIdentifier text. This table is kept
        // on upgrade while Catalogue is dropped and refilled, so a bookmark can outlive its
        // catalogue row until a row with the same identifier is stored again.
        String CREATE_CATALOGUEBOOKMARK_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CATALOGUEBOOKMARK + " (";
        CREATE_CATALOGUEBOOKMARK_TABLE = CREATE_CATALOGUEBOOKMARK_TABLE + "catalogueIdentifier TEXT, ";
        CREATE_CATALOGUEBOOKMARK_TABLE = CREATE_CATALOGUEBOOKMARK_TABLE + "name TEXT, ";
        CREATE_CATALOGUEBOOKMARK_TABLE = CREATE_CATALOGUEBOOKMARK_TABLE + "page INTEGER) ";
        db.execSQL(CREATE_CATALOGUEBOOKMARK_TABLE);

        // A print names one category in printCategoryIdentifier. Its brands come from RBrandPrint
        // and its images from RPrintImage, both created below.
        String CREATE_PRINT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PRINT + " (";
        CREATE_PRINT_TABLE = CREATE_PRINT_TABLE + "identifier TEXT, ";
        CREATE_PRINT_TABLE = CREATE_PRINT_TABLE + "position INTEGER, ";
        CREATE_PRINT_TABLE = CREATE_PRINT_TABLE + "title TEXT, ";
        CREATE_PRINT_TABLE = CREATE_PRINT_TABLE + "imageUrl TEXT, ";
        CREATE_PRINT_TABLE = CREATE_PRINT_TABLE + "thumbUrl TEXT, ";
        CREATE_PRINT_TABLE = CREATE_PRINT_TABLE + "printCategoryIdentifier TEXT) ";
        db.execSQL(CREATE_PRINT_TABLE);

        String CREATE_PRINTCATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PRINTCATEGORY + " (";
        CREATE_PRINTCATEGORY_TABLE = CREATE_PRINTCATEGORY_TABLE + "identifier TEXT, ";
        CREATE_PRINTCATEGORY_TABLE = CREATE_PRINTCATEGORY_TABLE + "position INTEGER, ";
        CREATE_PRINTCATEGORY_TABLE = CREATE_PRINTCATEGORY_TABLE + "text TEXT, ";
        CREATE_PRINTCATEGORY_TABLE = CREATE_PRINTCATEGORY_TABLE + "title TEXT) ";
        db.execSQL(CREATE_PRINTCATEGORY_TABLE);

        // The category is a single column here. Brands, galleries, parts, sections and images are
        // joined through the link tables created below, so one product can have many of each.
        String CREATE_PRODUCT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PRODUCT + " (";
        CREATE_PRODUCT_TABLE = CREATE_PRODUCT_TABLE + "identifier TEXT, ";
        CREATE_PRODUCT_TABLE = CREATE_PRODUCT_TABLE + "designer TEXT, ";
        CREATE_PRODUCT_TABLE = CREATE_PRODUCT_TABLE + "position INTEGER, ";
        CREATE_PRODUCT_TABLE = CREATE_PRODUCT_TABLE + "text TEXT, ";
        CREATE_PRODUCT_TABLE = CREATE_PRODUCT_TABLE + "title TEXT, ";
        CREATE_PRODUCT_TABLE = CREATE_PRODUCT_TABLE + "year INTEGER, ";
        CREATE_PRODUCT_TABLE = CREATE_PRODUCT_TABLE + "imageUrl TEXT, ";
        CREATE_PRODUCT_TABLE = CREATE_PRODUCT_TABLE + "thumbUrl TEXT, ";
        CREATE_PRODUCT_TABLE = CREATE_PRODUCT_TABLE + "pdfUrl TEXT, ";
        CREATE_PRODUCT_TABLE = CREATE_PRODUCT_TABLE + "productCategoryIdentifier TEXT) ";
        db.execSQL(CREATE_PRODUCT_TABLE);

        String CREATE_PRODUCTCATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PRODUCTCATEGORY + " (";
        CREATE_PRODUCTCATEGORY_TABLE = CREATE_PRODUCTCATEGORY_TABLE + "identifier TEXT, ";
        CREATE_PRODUCTCATEGORY_TABLE = CREATE_PRODUCTCATEGORY_TABLE + "position INTEGER, ";
        CREATE_PRODUCTCATEGORY_TABLE = CREATE_PRODUCTCATEGORY_TABLE + "title TEXT, ";
        CREATE_PRODUCTCATEGORY_TABLE = CREATE_PRODUCTCATEGORY_TABLE + "thumbUrl TEXT) ";
        db.execSQL(CREATE_PRODUCTCATEGORY_TABLE);

        // Unlike Product, Project has no imageUrl or thumbUrl column. Its pictures and videos are
        // reached through RProjectImage and RProjectVideo.
        String CREATE_PROJECT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PROJECT + " (";
        CREATE_PROJECT_TABLE = CREATE_PROJECT_TABLE + "identifier TEXT, ";
        CREATE_PROJECT_TABLE = CREATE_PROJECT_TABLE + "architect TEXT, ";
        CREATE_PROJECT_TABLE = CREATE_PROJECT_TABLE + "builder TEXT, ";
        CREATE_PROJECT_TABLE = CREATE_PROJECT_TABLE + "designer TEXT, ";
        CREATE_PROJECT_TABLE = CREATE_PROJECT_TABLE + "location TEXT, ";
        CREATE_PROJECT_TABLE = CREATE_PROJECT_TABLE + "photographer TEXT,";
        CREATE_PROJECT_TABLE = CREATE_PROJECT_TABLE + "position INTEGER, ";
        CREATE_PROJECT_TABLE = CREATE_PROJECT_TABLE + "text TEXT,";
        CREATE_PROJECT_TABLE = CREATE_PROJECT_TABLE + "title TEXT, ";
        CREATE_PROJECT_TABLE = CREATE_PROJECT_TABLE + "year INTEGER, ";
        CREATE_PROJECT_TABLE = CREATE_PROJECT_TABLE + "projectCategoryIdentifier TEXT) ";
        db.execSQL(CREATE_PROJECT_TABLE);

        String CREATE_PROJECTCATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PROJECTCATEGORY + " (";
        CREATE_PROJECTCATEGORY_TABLE = CREATE_PROJECTCATEGORY_TABLE + "identifier TEXT, ";
        CREATE_PROJECTCATEGORY_TABLE = CREATE_PROJECTCATEGORY_TABLE + "position INTEGER, ";
        CREATE_PROJECTCATEGORY_TABLE = CREATE_PROJECTCATEGORY_TABLE + "title TEXT) ";
        db.execSQL(CREATE_PROJECTCATEGORY_TABLE);

        // SQLite has no boolean type, so downloaded is stored as an INTEGER flag. RProjectVideo's
        // youtubeId matches this youtubeid column in queries because SQLite column names are
        // case-insensitive.
        String CREATE_VIDEO_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_VIDEO + " (";
        CREATE_VIDEO_TABLE = CREATE_VIDEO_TABLE + "downloaded INTEGER, ";
        CREATE_VIDEO_TABLE = CREATE_VIDEO_TABLE + "file TEXT, ";
        CREATE_VIDEO_TABLE = CREATE_VIDEO_TABLE + "url TEXT, ";
        CREATE_VIDEO_TABLE = CREATE_VIDEO_TABLE + "youtubeid TEXT) ";
        db.execSQL(CREATE_VIDEO_TABLE);

        // Same downloaded, url and file layout as Video and Image, with url as the only column
        // other tables can match on.
        String CREATE_PDF_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PDF + " (";
        CREATE_PDF_TABLE = CREATE_PDF_TABLE + "downloaded INTEGER, ";
        CREATE_PDF_TABLE = CREATE_PDF_TABLE + "url TEXT, ";
        CREATE_PDF_TABLE = CREATE_PDF_TABLE + "file TEXT) ";
        db.execSQL(CREATE_PDF_TABLE);

        // Image rows carry no identifier column. Every image link table below stores imageUrl, and
        // the url column here is the only value those tables can be matched against.
        String CREATE_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_IMAGE + " (";
        CREATE_IMAGE_TABLE = CREATE_IMAGE_TABLE + "caption TEXT, ";
        CREATE_IMAGE_TABLE = CREATE_IMAGE_TABLE + "downloaded INTEGER, ";
        CREATE_IMAGE_TABLE = CREATE_IMAGE_TABLE + "file TEXT, ";
        CREATE_IMAGE_TABLE = CREATE_IMAGE_TABLE + "url TEXT, ";
        CREATE_IMAGE_TABLE = CREATE_IMAGE_TABLE + "isThumb INTEGER,";
        CREATE_IMAGE_TABLE = CREATE_IMAGE_TABLE + "pos INTEGER ) ";
        db.execSQL(CREATE_IMAGE_TABLE);

        // The owning product can be stored both in productId here and in RProductProductGallery;
        // the two are not kept in step by the schema.
        String CREATE_PRODUCTGALLERY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PRODUCTGALLERY + " (";
        CREATE_PRODUCTGALLERY_TABLE = CREATE_PRODUCTGALLERY_TABLE + "identifier TEXT, ";
        CREATE_PRODUCTGALLERY_TABLE = CREATE_PRODUCTGALLERY_TABLE + "title TEXT,";
        CREATE_PRODUCTGALLERY_TABLE = CREATE_PRODUCTGALLERY_TABLE + "productId TEXT) ";
        db.execSQL(CREATE_PRODUCTGALLERY_TABLE);

        // ProductPart, ProductSection and Image name their INTEGER column pos, while the other
        // tables use position. Queries must use the name each table declares, or SQLite reports no
        // such column.
        String CREATE_PRODUCTPART_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PRODUCTPART + " (";
        CREATE_PRODUCTPART_TABLE = CREATE_PRODUCTPART_TABLE + "identifier TEXT, ";
        CREATE_PRODUCTPART_TABLE = CREATE_PRODUCTPART_TABLE + "title TEXT,";
        CREATE_PRODUCTPART_TABLE = CREATE_PRODUCTPART_TABLE + "pos INTEGER) ";
        db.execSQL(CREATE_PRODUCTPART_TABLE);

        String CREATE_PRODUCTSECTION_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PRODUCTSECTION + " (";
        CREATE_PRODUCTSECTION_TABLE = CREATE_PRODUCTSECTION_TABLE + "identifier TEXT, ";
        CREATE_PRODUCTSECTION_TABLE = CREATE_PRODUCTSECTION_TABLE + "title TEXT, ";
        CREATE_PRODUCTSECTION_TABLE = CREATE_PRODUCTSECTION_TABLE + "text TEXT,";
        CREATE_PRODUCTSECTION_TABLE = CREATE_PRODUCTSECTION_TABLE + "pos INTEGER) ";
        db.execSQL(CREATE_PRODUCTSECTION_TABLE);

        String CREATE_FINISHINGGROUP_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_FINISHINGGROUP + " (";
        CREATE_FINISHINGGROUP_TABLE = CREATE_FINISHINGGROUP_TABLE + "identifier TEXT, ";
        CREATE_FINISHINGGROUP_TABLE = CREATE_FINISHINGGROUP_TABLE + "position INTEGER, ";
        CREATE_FINISHINGGROUP_TABLE = CREATE_FINISHINGGROUP_TABLE + "title TEXT) ";
        db.execSQL(CREATE_FINISHINGGROUP_TABLE);

        // Besides the single finishingGroupIdentifier column, a finishing can also be linked to
        // groups through RFinishingFinishingGroup and to other finishings through
        // RFinishingFinishing.
        String CREATE_FINISHING_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_FINISHING + " (";
        CREATE_FINISHING_TABLE = CREATE_FINISHING_TABLE + "features TEXT,";
        CREATE_FINISHING_TABLE = CREATE_FINISHING_TABLE + "identifier TEXT, ";
        CREATE_FINISHING_TABLE = CREATE_FINISHING_TABLE + "position INTEGER, ";
        CREATE_FINISHING_TABLE = CREATE_FINISHING_TABLE + "title TEXT, ";
        CREATE_FINISHING_TABLE = CREATE_FINISHING_TABLE + "finishingGroupIdentifier TEXT) ";
        db.execSQL(CREATE_FINISHING_TABLE);

        // The leading spaces in these fragments are harmless, because SQLite ignores whitespace
        // between tokens. Unlike Image, this table also stores width and height alongside the URL.
        String CREATE_HOMEIMAGES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_HOMEIMAGES + " (";
        CREATE_HOMEIMAGES_TABLE = CREATE_HOMEIMAGES_TABLE + "imageIdentifier TEXT, ";
        CREATE_HOMEIMAGES_TABLE = CREATE_HOMEIMAGES_TABLE + " imageUrl TEXT, ";
        CREATE_HOMEIMAGES_TABLE = CREATE_HOMEIMAGES_TABLE + " position INTEGER, ";
        CREATE_HOMEIMAGES_TABLE = CREATE_HOMEIMAGES_TABLE + " imageWidth INTEGER, ";
        CREATE_HOMEIMAGES_TABLE = CREATE_HOMEIMAGES_TABLE + " imageHeight INTEGER) ";
        db.execSQL(CREATE_HOMEIMAGES_TABLE);

        String CREATE_BRAND_CATALOGUE_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_BRAND_CATALOGUE + " (";
        CREATE_BRAND_CATALOGUE_RELATION = CREATE_BRAND_CATALOGUE_RELATION + "brandIdentifier TEXT, ";
        CREATE_BRAND_CATALOGUE_RELATION = CREATE_BRAND_CATALOGUE_RELATION + "catalogueIdentifier TEXT,";
        // The table-level UNIQUE constraint rejects a second row with the same brand and catalogue
        // pair. What the caller sees depends on the insert it uses: SQLiteDatabase.insert logs the
        // error and returns -1, while insertOrThrow throws. SQLite treats NULLs as distinct in
        // UNIQUE checks, so pairs containing a null are not deduplicated.
        CREATE_BRAND_CATALOGUE_RELATION = CREATE_BRAND_CATALOGUE_RELATION + "UNIQUE (brandIdentifier, catalogueIdentifier))";
        db.execSQL(CREATE_BRAND_CATALOGUE_RELATION);

        // From here on, the link tables have no constraints. Storing the same pair twice leaves
        // two rows, and a join then returns the linked row twice.
        String CREATE_BRAND_PRINT_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_BRAND_PRINT + " (";
        CREATE_BRAND_PRINT_RELATION = CREATE_BRAND_PRINT_RELATION + "brandIdentifier TEXT, ";
        CREATE_BRAND_PRINT_RELATION = CREATE_BRAND_PRINT_RELATION + "printIdentifier TEXT)";
        db.execSQL(CREATE_BRAND_PRINT_RELATION);

        String CREATE_BRAND_PRODUCT_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_BRAND_PRODUCT + " (";
        CREATE_BRAND_PRODUCT_RELATION = CREATE_BRAND_PRODUCT_RELATION + "brandIdentifier TEXT, ";
        CREATE_BRAND_PRODUCT_RELATION = CREATE_BRAND_PRODUCT_RELATION + "productIdentifier TEXT)";
        db.execSQL(CREATE_BRAND_PRODUCT_RELATION);

        String CREATE_BRAND_PROJECT_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_BRAND_PROJECT + " (";
        CREATE_BRAND_PROJECT_RELATION = CREATE_BRAND_PROJECT_RELATION + "brandIdentifier TEXT, ";
        CREATE_BRAND_PROJECT_RELATION = CREATE_BRAND_PROJECT_RELATION + "projectIdentifier TEXT)";
        db.execSQL(CREATE_BRAND_PROJECT_RELATION);

        String CREATE_BRAND_IMAGE_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_BRAND_IMAGE + " (";
        CREATE_BRAND_IMAGE_RELATION = CREATE_BRAND_IMAGE_RELATION + "brandIdentifier TEXT, ";
        CREATE_BRAND_IMAGE_RELATION = CREATE_BRAND_IMAGE_RELATION + "imageUrl TEXT)";
        db.execSQL(CREATE_BRAND_IMAGE_RELATION);

        String CREATE_PARAGRAPH_IMAGE_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_PARAGRAPH_IMAGE + " (";
        CREATE_PARAGRAPH_IMAGE_RELATION = CREATE_PARAGRAPH_IMAGE_RELATION + "paragraphIdentifier TEXT, ";
        CREATE_PARAGRAPH_IMAGE_RELATION = CREATE_PARAGRAPH_IMAGE_RELATION + "imageUrl TEXT)";
        db.execSQL(CREATE_PARAGRAPH_IMAGE_RELATION);

        // Both columns are TEXT and pair paragrahSectionIdentifier with childPaSe. Queries must
        // use these spellings exactly as declared.
        String CREATE_PARAGRAPHSECTION_PARAGRAPHSECTION_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_PARAGRAPHSECTION_PARAGRAPHSECTION + " (";
        CREATE_PARAGRAPHSECTION_PARAGRAPHSECTION_RELATION = CREATE_PARAGRAPHSECTION_PARAGRAPHSECTION_RELATION + "paragrahSectionIdentifier TEXT, ";
        CREATE_PARAGRAPHSECTION_PARAGRAPHSECTION_RELATION = CREATE_PARAGRAPHSECTION_PARAGRAPHSECTION_RELATION + "childPaSe TEXT)";
        db.execSQL(CREATE_PARAGRAPHSECTION_PARAGRAPHSECTION_RELATION);

        String CREATE_CATALOGUE_IMAGE_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_CATALOGUE_IMAGE + " (";
        CREATE_CATALOGUE_IMAGE_RELATION = CREATE_CATALOGUE_IMAGE_RELATION + "catalogueIdentifier TEXT, ";
        CREATE_CATALOGUE_IMAGE_RELATION = CREATE_CATALOGUE_IMAGE_RELATION + "imageUrl TEXT)";
        db.execSQL(CREATE_CATALOGUE_IMAGE_RELATION);

        String CREATE_PRODUCT_PRODUCTGALLERY_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_PRODUCT_PRODUCTGALLERY + " (";
        CREATE_PRODUCT_PRODUCTGALLERY_RELATION = CREATE_PRODUCT_PRODUCTGALLERY_RELATION + "productIdentifier TEXT, ";
        CREATE_PRODUCT_PRODUCTGALLERY_RELATION = CREATE_PRODUCT_PRODUCTGALLERY_RELATION + "productGalleryIdentifier TEXT)";
        db.execSQL(CREATE_PRODUCT_PRODUCTGALLERY_RELATION);

        String CREATE_PRODUCT_PRODUCTPART_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_PRODUCT_PRODUCTPART + " (";
        CREATE_PRODUCT_PRODUCTPART_RELATION = CREATE_PRODUCT_PRODUCTPART_RELATION + "productIdentifier TEXT, ";
        CREATE_PRODUCT_PRODUCTPART_RELATION = CREATE_PRODUCT_PRODUCTPART_RELATION + "productPartIdentifier TEXT)";
        db.execSQL(CREATE_PRODUCT_PRODUCTPART_RELATION);

        String CREATE_PRODUCT_PRODUCTSECTION_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_PRODUCT_PRODUCTSECTION + " (";
        CREATE_PRODUCT_PRODUCTSECTION_RELATION = CREATE_PRODUCT_PRODUCTSECTION_RELATION + "productIdentifier TEXT, ";
        CREATE_PRODUCT_PRODUCTSECTION_RELATION = CREATE_PRODUCT_PRODUCTSECTION_RELATION + "productSectionIdentifier TEXT)";
        db.execSQL(CREATE_PRODUCT_PRODUCTSECTION_RELATION);

        String CREATE_PRODUCT_IMAGE_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_PRODUCT_IMAGE + " (";
        CREATE_PRODUCT_IMAGE_RELATION = CREATE_PRODUCT_IMAGE_RELATION + "productIdentifier TEXT, ";
        CREATE_PRODUCT_IMAGE_RELATION = CREATE_PRODUCT_IMAGE_RELATION + "imageUrl TEXT)";
        db.execSQL(CREATE_PRODUCT_IMAGE_RELATION);

        String CREATE_PRODUCTGALLERY_IMAGE_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_PRODUCTGALLERY_IMAGE + " (";
        CREATE_PRODUCTGALLERY_IMAGE_RELATION = CREATE_PRODUCTGALLERY_IMAGE_RELATION + "productGalleryIdentifier TEXT, ";
        CREATE_PRODUCTGALLERY_IMAGE_RELATION = CREATE_PRODUCTGALLERY_IMAGE_RELATION + "imageUrl TEXT)";
        db.execSQL(CREATE_PRODUCTGALLERY_IMAGE_RELATION);

        // This links parts to groups. Finishings are reached from a group through
        // RFinishingFinishingGroup or through the finishingGroupIdentifier column of Finishing.
        String CREATE_PRODUCTPART_FINISHINGGROUP_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_PRODUCTPART_FINISHINGGROUP + " (";
        CREATE_PRODUCTPART_FINISHINGGROUP_RELATION = CREATE_PRODUCTPART_FINISHINGGROUP_RELATION + "productPartIdentifier TEXT, ";
        CREATE_PRODUCTPART_FINISHINGGROUP_RELATION = CREATE_PRODUCTPART_FINISHINGGROUP_RELATION + "finishingGroupIdentifier TEXT)";
        db.execSQL(CREATE_PRODUCTPART_FINISHINGGROUP_RELATION);

        String CREATE_PRODUCTSECTION_PRODUCTSECTION_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_PRODUCTSECTION_PRODUCTSECTION + " (";
        CREATE_PRODUCTSECTION_PRODUCTSECTION_RELATION = CREATE_PRODUCTSECTION_PRODUCTSECTION_RELATION + "productSectionIdentifier TEXT, ";
        CREATE_PRODUCTSECTION_PRODUCTSECTION_RELATION = CREATE_PRODUCTSECTION_PRODUCTSECTION_RELATION + "childPrSe TEXT)";
        db.execSQL(CREATE_PRODUCTSECTION_PRODUCTSECTION_RELATION);

        String CREATE_PRODUCTSECTION_IMAGE_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_PRODUCTSECTION_IMAGE + " (";
        CREATE_PRODUCTSECTION_IMAGE_RELATION = CREATE_PRODUCTSECTION_IMAGE_RELATION + "productSectionIdentifier TEXT, ";
        CREATE_PRODUCTSECTION_IMAGE_RELATION = CREATE_PRODUCTSECTION_IMAGE_RELATION + "imageUrl TEXT)";
        db.execSQL(CREATE_PRODUCTSECTION_IMAGE_RELATION);

        String CREATE_PROJECT_IMAGE_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_PROJECT_IMAGE + " (";
        CREATE_PROJECT_IMAGE_RELATION = CREATE_PROJECT_IMAGE_RELATION + "projectIdentifier TEXT, ";
        CREATE_PROJECT_IMAGE_RELATION = CREATE_PROJECT_IMAGE_RELATION + "imageUrl TEXT)";
        db.execSQL(CREATE_PROJECT_IMAGE_RELATION);

        // Videos are linked by youtubeId, not by url as the image link tables are.
        String CREATE_PROJECT_VIDEO_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_PROJECT_VIDEO + " (";
        CREATE_PROJECT_VIDEO_RELATION = CREATE_PROJECT_VIDEO_RELATION + "projectIdentifier TEXT, ";
        CREATE_PROJECT_VIDEO_RELATION = CREATE_PROJECT_VIDEO_RELATION + "youtubeId TEXT)";
        db.execSQL(CREATE_PROJECT_VIDEO_RELATION);

        String CREATE_PROJECTCATEGORY_IMAGE_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_PROJECTCATEGORY_IMAGE + " (";
        CREATE_PROJECTCATEGORY_IMAGE_RELATION = CREATE_PROJECTCATEGORY_IMAGE_RELATION + "projectCategoryIdentifier TEXT, ";
        CREATE_PROJECTCATEGORY_IMAGE_RELATION = CREATE_PROJECTCATEGORY_IMAGE_RELATION + "imageUrl TEXT)";
        db.execSQL(CREATE_PROJECTCATEGORY_IMAGE_RELATION);

        // Pairs finishingIdentifier with childF. As in the other self-link tables, nothing
        // prevents duplicate pairs.
        String CREATE_FINISHING_FINISHING_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_FINISHING_FINISHING + " (";
        CREATE_FINISHING_FINISHING_RELATION = CREATE_FINISHING_FINISHING_RELATION + "finishingIdentifier TEXT, ";
        CREATE_FINISHING_FINISHING_RELATION = CREATE_FINISHING_FINISHING_RELATION + "childF TEXT)";
        db.execSQL(CREATE_FINISHING_FINISHING_RELATION);

        String CREATE_FINISHING_FINISHINGGROUP_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_FINISHING_FINISHINGGROUP + " (";
        CREATE_FINISHING_FINISHINGGROUP_RELATION = CREATE_FINISHING_FINISHINGGROUP_RELATION + "finishingIdentifier TEXT, ";
        CREATE_FINISHING_FINISHINGGROUP_RELATION = CREATE_FINISHING_FINISHINGGROUP_RELATION + "finishingGroupIdentifier TEXT)";
        db.execSQL(CREATE_FINISHING_FINISHINGGROUP_RELATION);

        String CREATE_FINISHING_IMAGE_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_FINISHING_IMAGE + " (";
        CREATE_FINISHING_IMAGE_RELATION = CREATE_FINISHING_IMAGE_RELATION + "finishingIdentifier TEXT, ";
        CREATE_FINISHING_IMAGE_RELATION = CREATE_FINISHING_IMAGE_RELATION + "imageUrl TEXT)";
        db.execSQL(CREATE_FINISHING_IMAGE_RELATION);

        String CREATE_PRINT_IMAGE_RELATION = "CREATE TABLE IF NOT EXISTS " + RELATION_PRINT_IMAGE + " (";
        CREATE_PRINT_IMAGE_RELATION = CREATE_PRINT_IMAGE_RELATION + "printIdentifier TEXT, ";
        CREATE_PRINT_IMAGE_RELATION = CREATE_PRINT_IMAGE_RELATION + "imageUrl TEXT)";
        db.execSQL(CREATE_PRINT_IMAGE_RELATION);

        // Reached only after every statement above has succeeded. The logged number is the version
        // SQLiteOpenHelper records for the file once the transaction commits.
        Utils.getInstance().Trace(">>>>>>>>> DB created (version " + DATABASE_VERSION + ")");

    }

    /**
     * SQLiteOpenHelper calls this inside a transaction when the stored version is lower than
     * DATABASE_VERSION. oldVersion is never read, so an upgrade from 55 to 56 and one from 10 to
     * 56 take the same drop-and-recreate path and discard all downloaded content rows. The stored
     * checksum setting is then reset so it no longer describes content that has just been dropped.
     * If a SQL statement throws, the transaction rolls back, the stored version stays old and the
     * next open runs this again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table(s) if they exist.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VERSION);
        // IF EXISTS makes dropping a missing table a no-op, so this list works whichever tables an
        // older version created.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BRAND);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARAGRAPH);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARAGRAPHSECTION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATALOGUE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRINT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRINTCATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTCATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROJECT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PROJECTCATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PDF);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTGALLERY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTPART);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTSECTION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FINISHINGGROUP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FINISHING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FINISHING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOMEIMAGES);

        // The link tables are dropped together with their entity tables, so no old pairs remain
        // pointing at rows that onCreate's fresh tables no longer hold.
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_BRAND_CATALOGUE);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_BRAND_PRINT);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_BRAND_PRODUCT);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_BRAND_PROJECT);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_BRAND_IMAGE);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_PARAGRAPH_IMAGE);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_PARAGRAPHSECTION_PARAGRAPHSECTION);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_CATALOGUE_IMAGE);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_PRODUCT_PRODUCTGALLERY);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_PRODUCT_PRODUCTPART);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_PRODUCT_PRODUCTSECTION);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_PRODUCT_IMAGE);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_PRODUCTGALLERY_IMAGE);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_PRODUCTPART_FINISHINGGROUP);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_PRODUCTSECTION_PRODUCTSECTION);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_PRODUCTSECTION_IMAGE);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_PROJECT_IMAGE);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_PROJECT_VIDEO);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_PROJECTCATEGORY_IMAGE);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_FINISHING_FINISHING);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_FINISHING_FINISHINGGROUP);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_FINISHING_IMAGE);
        db.execSQL("DROP TABLE IF EXISTS " + RELATION_PRINT_IMAGE);

        // Reset the stored checksum.
        DataDeposit.getInstance().saveSetting(mContext, "checksum", "");

        // Create tables again.
        onCreate(db);

        // newVersion equals DATABASE_VERSION here, because SQLiteOpenHelper passes the version
        // given to its constructor.
        Utils.getInstance().Trace(">>>>>>>> DB upgraded (version " + newVersion + ")");

    }
}
