package net.talvirix.poliform.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

/**
 * Every field is static, so any DAL reference works on the same context, helper and database
 * handle. Instance methods only read that shared state, and nothing here is usable until
 * initContext has assigned db.
 */
@SuppressWarnings("all")
public class DAL {

    /**
     * Type selector for the wishlist methods. WISHLIST_TYPE_FINISHING picks the
     * finishingIdentifier column; any other int, including WISHLIST_TYPE_PRODUCT, falls through to
     * productIdentifier, because each method tests only for the finishing value.
     */
    public static final int WISHLIST_TYPE_FINISHING = 0;
    public static final int WISHLIST_TYPE_PRODUCT = 1;

    /**
     * Context from the latest initContext call. dropDatabase deletes the database file through it
     * and addImage synchronizes on it, so both fail if it is still null.
     */
    private static Context mContext;
    /**
     * Becomes true after initContext opens a helper. A later initContext call checks it and closes
     * the old helper before it opens a new one, so two helpers never stay open side by side.
     */
    private static Boolean dbOpen = false;
    /**
     * Helper from the latest initContext. It is kept only so the next initContext can close it;
     * all queries go through db.
     */
    private static MySQLLiteHelper dbHelper;
    /**
     * Writable handle shared by every query and write in the class. It is null until initContext
     * runs, so a call to any other method before then throws a NullPointerException.
     */
    private static SQLiteDatabase db;
    /**
     * Created eagerly when the class loads. getInstance always returns this object, but its
     * methods only work after initContext has opened the database.
     */
    private static DAL ourInstance = new DAL();

    /**
     * Column names used as ContentValues keys and in selections. Each prefix group names the
     * columns of one table, and several tables share the plain names identifier, position and
     * title.
     */
    private static final String BRAND_KEY_IDENTIFIER = "identifier";
    private static final String BRAND_KEY_TITLE = "title";
    private static final String PARAGRAPH_KEY_IDENTIFIER = "identifier";
    private static final String PARAGRAPH_KEY_POSITION = "position";
    private static final String PARAGRAPH_KEY_TEXT = "text";
    private static final String PARAGRAPH_KEY_TITLE = "title";
    private static final String PARAGRAPH_KEY_PARAGRAPHSECTIONIDENTIFIER = "paragraphSectionIdentifier";
    private static final String PARAGRAPH_KEY_IMAGEURL = "imageUrl";
    private static final String PARAGRAPH_KEY_YOUTUBEID = "youtubeId";
    private static final String CATALOGUE_KEY_IDENTIFIER = "identifier";
    private static final String CATALOGUE_KEY_POSITION = "position";
    private static final String CATALOGUE_KEY_TITLE = "title";
    private static final String CATALOGUE_KEY_PDFURL = "pdfUrl";
    private static final String CATALOGUE_KEY_THUMBURL = "thumbUrl";
    private static final String CATALOGUEBOOKMARK_KEY_CATALOGUEID = "catalogueidentifier";
    private static final String CATALOGUEBOOKMARK_KEY_NAME = "name";
    private static final String CATALOGUEBOOKMARK_KEY_PAGE = "page";
    private static final String PRINT_KEY_IDENTIFIER = "identifier";
    private static final String PRINT_KEY_POSITION = "position";
    private static final String PRINT_KEY_TITLE = "title";
    private static final String PRINT_KEY_IMAGEURL = "imageUrl";
    private static final String PRINT_KEY_THUMBURL = "thumbUrl";
    private static final String PRINT_KEY_PRINTCATEGORYIDENTIFIER = "printCategoryIdentifier";
    private static final String PRINTCATEGORY_KEY_IDENTIFIER = "identifier";
    private static final String PRINTCATEGORY_KEY_POSITION = "position";
    private static final String PRINTCATEGORY_KEY_TEXT = "text";
    private static final String PRINTCATEGORY_KEY_TITLE = "title";
    private static final String PARAGRAPHSECTION_KEY_IDENTIFIER = "identifier";
    private static final String PARAGRAPHSECTION_KEY_POSITION = "position";
    private static final String PARAGRAPHSECTION_KEY_TITLE = "title";
    private static final String PARAGRAPHSECTION_KEY_PARENTID = "parentId";
    private static final String PRODUCT_KEY_IDENTIFIER = "identifier";
    private static final String PRODUCT_KEY_DESIGNER = "designer";
    private static final String PRODUCT_KEY_POSITION = "position";
    private static final String PRODUCT_KEY_TEXT = "text";
    private static final String PRODUCT_KEY_TITLE = "title";
    private static final String PRODUCT_KEY_YEAR = "year";
    private static final String PRODUCT_KEY_IMAGEURL = "imageUrl";
    private static final String PRODUCT_KEY_THUMBURL = "thumbUrl";
    private static final String PRODUCT_KEY_PDFURL = "pdfUrl";
    private static final String PRODUCT_KEY_PRODUCTCATEGORYIDENTIFIER = "productCategoryIdentifier";
    private static final String PRODUCTCATEGORY_KEY_IDENTIFIER = "identifier";
    private static final String PRODUCTCATEGORY_KEY_POSITION = "position";
    private static final String PRODUCTCATEGORY_KEY_TITLE = "title";
    private static final String PRODUCTCATEGORY_KEY_THUMBURL = "thumbUrl";
    private static final String PROJECT_KEY_IDENTIFIER = "identifier";
    private static final String PROJECT_KEY_ARCHITECT = "architect";
    private static final String PROJECT_KEY_BUILDER = "builder";
    private static final String PROJECT_KEY_DESIGNER = "designer";
    private static final String PROJECT_KEY_LOCATION = "location";
    private static final String PROJECT_KEY_PHOTOGRAPHER = "photographer";
    private static final String PROJECT_KEY_POSITION = "position";
    private static final String PROJECT_KEY_TEXT = "text";
    private static final String PROJECT_KEY_TITLE = "title";
    private static final String PROJECT_KEY_YEAR = "year";
    private static final String PROJECT_KEY_PROJECTCATEGORYIDENTIFIER = "projectCategoryIdentifier";
    private static final String PROJECTCATEGORY_KEY_IDENTIFIER = "identifier";
    private static final String PROJECTCATEGORY_KEY_POSITION = "position";
    private static final String PROJECTCATEGORY_KEY_TITLE = "title";
    private static final String VIDEO_KEY_DOWNLOADED = "downloaded";
    private static final String VIDEO_KEY_FILE = "file";
    private static final String VIDEO_KEY_URL = "url";
    private static final String VIDEO_KEY_YOUTUBEID = "youtubeid";
    private static final String PDF_KEY_DOWNLOADED = "downloaded";
    private static final String PDF_KEY_FILE = "file";
    private static final String PDF_KEY_URL = "url";
    private static final String IMAGE_KEY_CAPTION = "caption";
    private static final String IMAGE_KEY_DOWNLOADED = "downloaded";
    private static final String IMAGE_KEY_FILE = "file";
    private static final String IMAGE_KEY_URL = "url";
    private static final String IMAGE_KEY_ISTHUMB = "isThumb";
    /**
     * The image position column is named pos, unlike the position column of content tables. The
     * ORDER BY clauses in getFinishingImage and getBrandImage use this name through the constant.
     */
    private static final String IMAGE_KEY_POSITION = "pos";
    private static final String PRODUCTGALLERY_KEY_IDENTIFIER = "identifier";
    private static final String PRODUCTGALLERY_KEY_TITLE = "title";
    private static final String PRODUCTGALLERY_KEY_PRODUCTID = "productId";
    private static final String PRODUCTPART_KEY_IDENTIFIER = "identifier";
    private static final String PRODUCTPART_KEY_TITLE = "title";
    /**
     * Product parts and product sections also use pos as their position column;
     * getProductPartsByProductId and the product-section queries order by b.pos literally.
     */
    private static final String PRODUCTPART_KEY_POSITION = "pos";
    private static final String PRODUCTSECTION_KEY_IDENTIFIER = "identifier";
    private static final String PRODUCTSECTION_KEY_TEXT = "text";
    private static final String PRODUCTSECTION_KEY_TITLE = "title";
    private static final String PRODUCTSECTION_KEY_POSITION = "pos";
    private static final String FINISHINGGROUP_KEY_IDENTIFIER = "identifier";
    private static final String FINISHINGGROUP_KEY_POSITION = "position";
    private static final String FINISHINGGROUP_KEY_TITLE = "title";
    private static final String FINISHING_KEY_FEATURES = "features";
    private static final String FINISHING_KEY_IDENTIFIER = "identifier";
    private static final String FINISHING_KEY_POSITION = "position";
    private static final String FINISHING_KEY_TITLE = "title";
    private static final String FINISHING_KEY_FINISHINGGROUPIDENTIFIER = "finishingGroupIdentifier";
    private static final String WISHLIST_KEY_FINISHINGIDENTIFIER = "finishingIdentifier";
    private static final String WISHLIST_KEY_PRODUCTIDENTIFIER = "productIdentifier";
    /**
     * Home images are keyed by imageIdentifier, not identifier, so getHomeImage and
     * deleteHomeImage must select on this constant rather than on the plain identifier string used
     * elsewhere.
     */
    private static final String HOMEIMAGE_KEY_IDENTIFIER = "imageIdentifier";
    private static final String HOMEIMAGE_KEY_POSITION = "position";
    private static final String HOMEIMAGE_KEY_URL = "imageUrl";
    private static final String HOMEIMAGE_KEY_WIDTH = "imageWidth";
    private static final String HOMEIMAGE_KEY_HEIGHT = "imageHeight";

    /**
     * The order of each *_COLUMNS array fixes the cursor indexes read by the matching db.query
     * getter. For example, getBrand reads identifier at 0 and title at 1. Reordering an array
     * without updating the getter hands values to the wrong setters.
     */
    private static final String[] BRAND_COLUMNS = {
            BRAND_KEY_IDENTIFIER,
            BRAND_KEY_TITLE
    };
    /**
     * getParagraph reads indexes 0 to 6 in this order and parses index 1, the position, with
     * Integer.parseInt. A NULL or non-numeric position therefore throws NumberFormatException.
     */
    private static final String[] PARAGRAPH_COLUMNS = {
            PARAGRAPH_KEY_IDENTIFIER,
            PARAGRAPH_KEY_POSITION,
            PARAGRAPH_KEY_TEXT,
            PARAGRAPH_KEY_TITLE,
            PARAGRAPH_KEY_PARAGRAPHSECTIONIDENTIFIER,
            PARAGRAPH_KEY_IMAGEURL,
            PARAGRAPH_KEY_YOUTUBEID
    };
    /**
     * getCatalogue parses position at index 1. getAllCatalogues reads the same indexes from a
     * join, where the catalogue table comes first.
     */
    private static final String[] CATALOGUE_COLUMNS = {
            CATALOGUE_KEY_IDENTIFIER,
            CATALOGUE_KEY_POSITION,
            CATALOGUE_KEY_TITLE,
            CATALOGUE_KEY_PDFURL,
            CATALOGUE_KEY_THUMBURL
    };
    private static final String[] CATALOGUEBOOKMARK_COLUMNS = {
            CATALOGUEBOOKMARK_KEY_CATALOGUEID,
            CATALOGUEBOOKMARK_KEY_NAME,
            CATALOGUEBOOKMARK_KEY_PAGE
    };
    private static final String[] PRINT_COLUMNS = {
            PRINT_KEY_IDENTIFIER,
            PRINT_KEY_POSITION,
            PRINT_KEY_TITLE,
            PRINT_KEY_IMAGEURL,
            PRINT_KEY_THUMBURL,
            PRINT_KEY_PRINTCATEGORYIDENTIFIER
    };
    private static final String[] PRINTCATEGORY_COLUMNS = {
            PRINTCATEGORY_KEY_IDENTIFIER,
            PRINTCATEGORY_KEY_POSITION,
            PRINTCATEGORY_KEY_TEXT,
            PRINTCATEGORY_KEY_TITLE
    };
    private static final String[] PARAGRAPHSECTION_COLUMNS = {
            PARAGRAPHSECTION_KEY_IDENTIFIER,
            PARAGRAPHSECTION_KEY_POSITION,
            PARAGRAPHSECTION_KEY_TITLE,
            PARAGRAPHSECTION_KEY_PARENTID
    };
    /**
     * getProduct parses position (index 2) and year (index 5) with Integer.parseInt, so a NULL or
     * non-numeric value in either column throws NumberFormatException.
     */
    private static final String[] PRODUCT_COLUMNS = {
            PRODUCT_KEY_IDENTIFIER,
            PRODUCT_KEY_DESIGNER,
            PRODUCT_KEY_POSITION,
            PRODUCT_KEY_TEXT,
            PRODUCT_KEY_TITLE,
            PRODUCT_KEY_YEAR,
            PRODUCT_KEY_IMAGEURL,
            PRODUCT_KEY_THUMBURL,
            PRODUCT_KEY_PDFURL,
            PRODUCT_KEY_PRODUCTCATEGORYIDENTIFIER
    };
    private static final String[] PRODUCTCATEGORY_COLUMNS = {
            PRODUCTCATEGORY_KEY_IDENTIFIER,
            PRODUCTCATEGORY_KEY_POSITION,
            PRODUCTCATEGORY_KEY_TITLE,
            PRODUCTCATEGORY_KEY_THUMBURL
    };
    /**
     * getProject parses position at index 6 and year at index 9. getAllProjects reads the same
     * offsets, because the project table comes first in its join.
     */
    private static final String[] PROJECT_COLUMNS = {
            PROJECT_KEY_IDENTIFIER,
            PROJECT_KEY_ARCHITECT,
            PROJECT_KEY_BUILDER,
            PROJECT_KEY_DESIGNER,
            PROJECT_KEY_LOCATION,
            PROJECT_KEY_PHOTOGRAPHER,
            PROJECT_KEY_POSITION,
            PROJECT_KEY_TEXT,
            PROJECT_KEY_TITLE,
            PROJECT_KEY_YEAR,
            PROJECT_KEY_PROJECTCATEGORYIDENTIFIER
    };
    private static final String[] PROJECTCATEGORY_COLUMNS = {
            PROJECTCATEGORY_KEY_IDENTIFIER,
            PROJECTCATEGORY_KEY_POSITION,
            PROJECTCATEGORY_KEY_TITLE
    };
    /**
     * getVideo follows this array: downloaded at 0, url at 1, youtubeid at 2 and file at 3. That
     * order differs from the order in which the key constants are declared.
     */
    private static final String[] VIDEO_COLUMNS = {
            VIDEO_KEY_DOWNLOADED,
            VIDEO_KEY_URL,
            VIDEO_KEY_YOUTUBEID,
            VIDEO_KEY_FILE
    };
    private static final String[] PDF_COLUMNS = {
            PDF_KEY_DOWNLOADED,
            PDF_KEY_URL,
            PDF_KEY_FILE
    };
    /**
     * getImage reads downloaded at index 1 and isThumb at index 4 as integers and treats any
     * non-zero value as true. pos at index 5 is read with getInt.
     */
    private static final String[] IMAGE_COLUMNS = {
            IMAGE_KEY_CAPTION,
            IMAGE_KEY_DOWNLOADED,
            IMAGE_KEY_FILE,
            IMAGE_KEY_URL,
            IMAGE_KEY_ISTHUMB,
            IMAGE_KEY_POSITION
    };
    private static final String[] PRODUCTGALLERY_COLUMNS = {
            PRODUCTGALLERY_KEY_IDENTIFIER,
            PRODUCTGALLERY_KEY_TITLE,
            PRODUCTGALLERY_KEY_PRODUCTID
    };
    private static final String[] PRODUCTPART_COLUMNS = {
            PRODUCTPART_KEY_IDENTIFIER,
            PRODUCTPART_KEY_TITLE,
            PRODUCTPART_KEY_POSITION
    };
    private static final String[] PRODUCTSECTION_COLUMNS = {
            PRODUCTSECTION_KEY_IDENTIFIER,
            PRODUCTSECTION_KEY_TEXT,
            PRODUCTSECTION_KEY_TITLE,
            PRODUCTSECTION_KEY_POSITION
    };
    private static final String[] FINISHINGGROUP_COLUMNS = {
            FINISHINGGROUP_KEY_IDENTIFIER,
            FINISHINGGROUP_KEY_POSITION,
            FINISHINGGROUP_KEY_TITLE
    };
    /**
     * Features come first here, so getFinishing reads features at 0, identifier at 1 and the
     * parsed position at 2.
     */
    private static final String[] FINISHING_COLUMNS = {
            FINISHING_KEY_FEATURES,
            FINISHING_KEY_IDENTIFIER,
            FINISHING_KEY_POSITION,
            FINISHING_KEY_TITLE,
            FINISHING_KEY_FINISHINGGROUPIDENTIFIER
    };
    /**
     * Both wishlist columns live in one table. addToWishList fills only the selected column of
     * each row and leaves the other NULL.
     */
    private static final String[] WISHLIST_COLUMNS = {
            WISHLIST_KEY_FINISHINGIDENTIFIER,
            WISHLIST_KEY_PRODUCTIDENTIFIER
    };
    /**
     * getHomeImage reads identifier at 0, position at 1, url at 2, then width and height at 3 and
     * 4, parsing all but the strings with Integer.parseInt.
     */
    private static final String[] HOMEIMAGE_COLUMNS = {
            HOMEIMAGE_KEY_IDENTIFIER,
            HOMEIMAGE_KEY_POSITION,
            HOMEIMAGE_KEY_URL,
            HOMEIMAGE_KEY_WIDTH,
            HOMEIMAGE_KEY_HEIGHT
    };

    /**
     * Opens or reopens the shared database and prepares the brand table. When performCheckVersion
     * is true it also checks for a stored version and, if none is found, sends the user to the
     * update screen.
     */
    public void initContext(Context context, Boolean performCheckVersion) {
        // Stored first so that dropDatabase and addImage use the newest context.
        mContext = context;
        // A previous helper is closed before it is replaced, so a second initContext call does not
        // leave the old connection open.
        if (dbOpen) {
            dbHelper.close();
            dbOpen = false;
        }
        dbHelper = new MySQLLiteHelper(context);
        // db must be assigned before checkBrands, which runs SQL on it straight away.
        db = dbHelper.getWritableDatabase();
        dbOpen = true;
        // Ensures the brand table exists and holds the default brands before any brand-filtered
        // query runs.
        checkBrands();

        // Because of short-circuit evaluation, checkVersion only runs when performCheckVersion is
        // true. A missing or empty version row calls Navigation.forceOpenUpdate and sets
        // DataDeposit.updatesCheckDone to true.
        if(performCheckVersion && checkVersion() == false){
            Navigation.getInstance().forceOpenUpdate();
            DataDeposit.updatesCheckDone = true;
        }
    }

    /**
     * Returns true only when the first version row has a non-empty lastUpdate and a non-empty
     * versionNumber. An empty or missing table, or any query error, leaves both strings empty and
     * yields false. Example: right after resetVersion the row holds "" and "", so the result stays
     * false until updateVersion fills it.
     */
    private boolean checkVersion(){
        String lastUpdate = "",versionNumber = "";
        try {
            String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_VERSION;
            Cursor cursor = db.rawQuery(query, null);
            if(cursor.moveToFirst()){
                // Columns are read by position: 0 is lastUpdate and 1 is versionNumber, matching
                // the layout resetVersion creates.
                lastUpdate = cursor.getString(0);
                versionNumber = cursor.getString(1);
            }
            cursor.close();
        }catch (Exception ex){

        }finally {
            // The return inside finally runs even after an exception, and it discards that
            // exception. This is what turns every failure into a plain false.
            return (lastUpdate.length() != 0 && versionNumber.length() != 0);
        }


    }

    /**
     * Builds "lastUpdate|versionNumber|checkSum" from the first version row. Example: a row ("x",
     * "7", "abc") gives "x|7|abc". With no row, or after a query error, the three parts stay empty
     * and the result is "||".
     */
    public String getDBVesion() {
        String lastUpdate = "",versionNumber = "",checkSum="";
        try {
            String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_VERSION;
            Cursor cursor = db.rawQuery(query, null);
            if(cursor.moveToFirst()){
                lastUpdate = cursor.getString(0);
                versionNumber = cursor.getString(1);
                // checkSum is the third column, which resetVersion creates and updateVersion fills
                // from its md5 argument.
                checkSum = cursor.getString(2);
            }
            cursor.close();
        }catch (Exception ex){

        }finally {
            // As in checkVersion, the return in finally swallows any exception, so callers always
            // get a string.
            return lastUpdate + "|" + versionNumber + "|" + checkSum;
        }

    }

    /**
     * Replaces the version table with a fresh one that holds exactly one row of empty strings.
     * After this call checkVersion returns false, and updateVersion has a single row to overwrite.
     */
    public void resetVersion(){
        // Dropping first removes any older layout or extra rows. The following CREATE ... IF NOT
        // EXISTS therefore always creates the three-column table.
        db.execSQL("DROP TABLE IF EXISTS " + MySQLLiteHelper.TABLE_VERSION);
        String CREATE_VERSION_TABLE = "CREATE TABLE IF NOT EXISTS " + MySQLLiteHelper.TABLE_VERSION +
                " (lastUpdate TEXT, versionNumber TEXT,checkSum TEXT) ";
        db.execSQL(CREATE_VERSION_TABLE);

        ContentValues values = new ContentValues();
        values.put("lastUpdate", "");
        values.put("versionNumber", "");
        values.put("checkSum", "");
        // The placeholder row is required: updateVersion only updates and never inserts, so
        // without this row it would store nothing.
        db.insert(MySQLLiteHelper.TABLE_VERSION, null, values);
    }

    /**
     * Overwrites every row of the version table, since no WHERE clause is given. On an empty table
     * nothing is stored, so resetVersion, or an existing row, must come first.
     */
    public void updateVersion(String lastUpdateDate, String versionNumber,String md5){
        ContentValues values = new ContentValues();
        values.put("lastUpdate", lastUpdateDate);
        values.put("versionNumber", versionNumber);
        values.put("checkSum", md5);

        db.update(MySQLLiteHelper.TABLE_VERSION, values, null, null);
    }

    /**
     * Always returns the same eagerly created object. Callers still depend on initContext having
     * run on it.
     */
    public static DAL getInstance() {
        return ourInstance;
    }

    /**
     * Saves user data into DataDeposit, deletes the database file, then runs checkBrands through
     * the db field. The order matters: the four reads must run while the tables still exist,
     * because deleteDatabase removes their rows with the file.
     */
    public void dropDatabase(){
        // Both wishlist types are copied as lists of identifier strings, using the same filtered
        // read as getWishList.
        DataDeposit._wlfiniture = getWishList(WISHLIST_TYPE_FINISHING);
        DataDeposit._wlprodotti = getWishList(WISHLIST_TYPE_PRODUCT);
        // Bookmarks are copied without catalogue names, and brand-catalogue links follow on the
        // next line, so both can be restored after the content is reloaded.
        DataDeposit._cb = saveAllCatalogueBookmarks();
        DataDeposit._cr = saveAllCatalogueRelations();
        // Deletes the file named by MySQLLiteHelper.DATABASE_NAME through the context stored by
        // initContext, so mContext must not be null here.
        mContext.deleteDatabase(MySQLLiteHelper.DATABASE_NAME);
        // Recreates the brand table and its default brands through the db handle held in the
        // static field.
        checkBrands();
    }

    /**
     * Creates the brand table if it is missing, then seeds the default brands when the first
     * default brand has no title or an empty title.
     */
    public void checkBrands(){
        String CREATE_BRAND_TABLE = "CREATE TABLE IF NOT EXISTS " + MySQLLiteHelper.TABLE_BRAND +
                " (identifier TEXT, title TEXT) ";
        db.execSQL(CREATE_BRAND_TABLE);
        // getBrand returns an empty Brand rather than null when no row matches. A missing brand
        // therefore shows up through the null-title test on the next branch, not through the null
        // check.
        Brand b = getBrand("poliform");
        if(b == null) {
            createBrands();
        }else if(b.getTitle() == null || b.getTitle().length() == 0){
            createBrands();
        }
    }

    /**
     * Inserts the two fixed default brand rows, each with its identifier and display title,
     * through addBrand.
     */
    private void createBrands(){
        addBrand(new Brand("poliform", "Poliform"));
        addBrand(new Brand("poliformcontract", "Poliform Contract"));
    }


    /**
     * Plain insert with no existence check, so two calls with the same identifier store two rows,
     * and getBrand then sees the first of them.
     */
    public void addBrand(Brand brand) {
        ContentValues values = new ContentValues();
        values.put(BRAND_KEY_IDENTIFIER, brand.getIdentifier());
        values.put(BRAND_KEY_TITLE, brand.getTitle());
        db.insert(MySQLLiteHelper.TABLE_BRAND, null, values);
    }

    /**
     * Returns a new Brand filled from the first matching row, or an empty Brand (never null) when
     * nothing matches. Callers such as checkBrands and getAllPrintCategories detect absence
     * through a null title.
     */
    public Brand getBrand(String identifier) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_BRAND, // a. table
                        BRAND_COLUMNS, // b. column names
                        " identifier = ?", // c. selections
                        new String[] { identifier }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        Brand brand = new Brand();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            brand.setIdentifier(cursor.getString(0));
            brand.setTitle(cursor.getString(1));
        }
        cursor.close();
        return brand;
    }

    /**
     * Reads every brand row in table order into a LinkedList. Indexes 0 and 1 rely on the column
     * order identifier, title that checkBrands creates.
     */
    public List<Brand> getAllBrands() {
        List<Brand> brands = new LinkedList<Brand>();
        String query = "SELECT  * FROM " + MySQLLiteHelper.TABLE_BRAND;
        Cursor cursor = db.rawQuery(query, null);
        Brand brand = null;
        if (cursor.moveToFirst()) {
            do {
                brand = new Brand();
                brand.setIdentifier(cursor.getString(0));
                brand.setTitle(cursor.getString(1));
                brands.add(brand);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return brands;
    }

    /**
     * Matches on identifier and writes the same identifier back, so in effect only the title
     * changes. Returns the number of rows updated: 0 for an unknown identifier, more than 1 if
     * duplicates exist.
     */
    public int updateBrand(Brand brand) {
        ContentValues values = new ContentValues();
        values.put("identifier", brand.getIdentifier());
        values.put("title", brand.getTitle());
        int i = db.update(MySQLLiteHelper.TABLE_BRAND, //table
                values, // column/value
                BRAND_KEY_IDENTIFIER + " = ?", // selections
                new String[] { String.valueOf(brand.getIdentifier()) }); //selection args
        return i;
    }

    /**
     * Deletes every brand row with this identifier. Links in the brand relation tables are left in
     * place.
     */
    public void deleteBrand(Brand brand) {
        db.delete(MySQLLiteHelper.TABLE_BRAND,
                BRAND_KEY_IDENTIFIER + " = ?",
                new String[] { String.valueOf(brand.getIdentifier()) });
    }

    //Metodi della relation tabel RBrandImage
    public void setBrandImageRelation(Brand brand, Image img) {
        // Links a brand to an image by the image's URL, the key of the image table; getBrandImage
        // joins on this URL. There is no duplicate check, so repeated calls store repeated links.
        ContentValues values = new ContentValues();
        values.put("brandIdentifier", brand.getIdentifier());
        values.put("imageUrl", img.getUrl());
        db.insert(MySQLLiteHelper.RELATION_BRAND_IMAGE, null, values);
    }
    //FINE Metodi della relation tabel RBrandImage

    //Metodi della tabel Paragraph
    public void addParagraph(Paragraph paragraph) {
        // Plain insert with no existence check. paragraphSectionIdentifier ties the paragraph to
        // its section and is the column getAllParagraphs filters on.
        ContentValues values = new ContentValues();
        values.put(PARAGRAPH_KEY_IDENTIFIER, paragraph.getIdentifier());
        values.put(PARAGRAPH_KEY_TITLE, paragraph.getTitle());
        values.put(PARAGRAPH_KEY_POSITION, paragraph.getPosition());
        values.put(PARAGRAPH_KEY_TEXT, paragraph.getText());
        values.put(PARAGRAPH_KEY_PARAGRAPHSECTIONIDENTIFIER, paragraph.getParagraphSectionIdentifier());
        values.put(PARAGRAPH_KEY_IMAGEURL, paragraph.getImageUrl());
        values.put(PARAGRAPH_KEY_YOUTUBEID, paragraph.getYoutubeId());
        db.insert(MySQLLiteHelper.TABLE_PARAGRAPH, null, values);
    }

    /**
     * Returns an empty Paragraph, never null, when no row matches. When a row is found, position
     * is parsed from text with Integer.parseInt.
     */
    public Paragraph getParagraph(String identifier) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_PARAGRAPH, // a. table
                        PARAGRAPH_COLUMNS, // b. column names
                        " identifier = ?", // c. selections
                        new String[] { String.valueOf(identifier) }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        Paragraph paragraph = new Paragraph();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            paragraph.setIdentifier(cursor.getString(0));
            paragraph.setPosition(Integer.parseInt(cursor.getString(1)));
            paragraph.setText(cursor.getString(2));
            paragraph.setTitle(cursor.getString(3));
            paragraph.setParagraphSectionIdentifier(cursor.getString(4));
            paragraph.setImageUrl(cursor.getString(5));
            paragraph.setYoutubeId(cursor.getString(6));
        }
        cursor.close();
        return paragraph;
    }

    /**
     * A null section id returns every paragraph. Any non-null id, even "", filters on it, so ""
     * returns only paragraphs stored with an empty section id. There is no ORDER BY, so rows
     * arrive in SQLite's own order and callers must sort by position if they need to.
     */
    public ArrayList<Paragraph> getAllParagraphs(String paragraphSectionID) {
        ArrayList<Paragraph> paragraphs = new ArrayList<Paragraph>();
        String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_PARAGRAPH;
        String[] args = null;
        if (paragraphSectionID != null) {
            query += " WHERE paragraphSectionIdentifier=?";
            args = new String[] { paragraphSectionID };
        }
        // With a null args array the query has no placeholders. With a filter the single ? is
        // bound to the section id.
        Cursor cursor = db.rawQuery(query, args);
        Paragraph paragraph = null;
        if (cursor.moveToFirst()) {
            do {
                paragraph = new Paragraph();
                // Indexes follow the table's physical column order, which here matches
                // PARAGRAPH_COLUMNS.
                paragraph.setIdentifier(cursor.getString(0));
                paragraph.setPosition(Integer.parseInt(cursor.getString(1)));
                paragraph.setText(cursor.getString(2));
                paragraph.setTitle(cursor.getString(3));
                paragraph.setParagraphSectionIdentifier(cursor.getString(4));
                paragraph.setImageUrl(cursor.getString(5));
                paragraph.setYoutubeId(cursor.getString(6));
                paragraphs.add(paragraph);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return paragraphs;
    }

    /**
     * Identifier is not among the written values, so the key stays fixed and every other column is
     * replaced. Returns how many rows matched.
     */
    public int updateParagraph(Paragraph paragraph) {
        ContentValues values = new ContentValues();
        values.put("position", paragraph.getPosition());
        values.put("text", paragraph.getText());
        values.put("title", paragraph.getTitle());
        values.put("paragraphSectionIdentifier", paragraph.getParagraphSectionIdentifier());
        values.put("imageUrl", paragraph.getImageUrl());
        values.put("youtubeId", paragraph.getYoutubeId());
        int i = db.update(MySQLLiteHelper.TABLE_PARAGRAPH, //table
                values, // column/value
                PARAGRAPH_KEY_IDENTIFIER + " = ?", // selections
                new String[] { String.valueOf(paragraph.getIdentifier()) }); //selection args
        return i;
    }

    /**
     * Removes the paragraph row only. Image links stored by setParagraphImageRelation stay in
     * place.
     */
    public void deleteParagraph(Paragraph paragraph) {
        db.delete(MySQLLiteHelper.TABLE_PARAGRAPH,
                PARAGRAPH_KEY_IDENTIFIER + " = ?",
                new String[] { String.valueOf(paragraph.getIdentifier()) });
    }
    //FINE Metodi della tabel Paragraph

    //Metodi della relation tabel RParagraphImage
    public void setParagraphImageRelation(Paragraph paragraph, Image image) {
        // Links a paragraph to an image by URL; getAllImagesRelatedToParagraph joins on it.
        // Without a duplicate check, a repeated call stores the link twice, and the join then
        // returns the image twice.
        ContentValues values = new ContentValues();
        values.put("paragraphIdentifier", paragraph.getIdentifier());
        if (paragraph.getIdentifier().equalsIgnoreCase("2725")) {
        }
        values.put("imageUrl", image.getUrl());
        db.insert(MySQLLiteHelper.RELATION_PARAGRAPH_IMAGE, null, values);
    }
    //FINE Metodi della relation tabel RParagraphImage

    //Metodi della tabel Catalogue
    public void addCatalogue(Catalogue catalogue) {
        // A catalogue only appears in getAllCatalogues after setCatalogueBrandRelation has linked
        // it to a brand, because that query uses an inner join with the link table.
        ContentValues values = new ContentValues();
        values.put(CATALOGUE_KEY_IDENTIFIER, catalogue.getIdentifier());
        values.put(CATALOGUE_KEY_TITLE, catalogue.getTitle());
        values.put(CATALOGUE_KEY_POSITION, catalogue.getPosition());
        values.put(CATALOGUE_KEY_PDFURL, catalogue.getPdfUrl());
        values.put(CATALOGUE_KEY_THUMBURL, catalogue.getThumbUrl());
        db.insert(MySQLLiteHelper.TABLE_CATALOGUE, null, values);
    }

    /**
     * Returns an empty Catalogue, never null, when no row matches. The position at index 1 is
     * parsed with Integer.parseInt.
     */
    public Catalogue getCatalogue(String identifier) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_CATALOGUE, // a. table
                        CATALOGUE_COLUMNS, // b. column names
                        " identifier = ?", // c. selections
                        new String[] { identifier }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        Catalogue catalogue = new Catalogue();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            catalogue.setIdentifier(cursor.getString(0));
            catalogue.setPosition(Integer.parseInt(cursor.getString(1)));
            catalogue.setTitle(cursor.getString(2));
            catalogue.setPdfUrl(cursor.getString(3));
            catalogue.setThumbUrl(cursor.getString(4));
        }
        cursor.close();
        return catalogue;
    }

    /**
     * Lists the catalogues linked to a brand, highest position first. Catalogues without any brand
     * link never appear, because of the inner join.
     */
    public ArrayList<Catalogue> getAllCatalogues(String brandId) {
        ArrayList<Catalogue> catalogues = new ArrayList<Catalogue>();

        // The catalogue table is aliased a and comes first in SELECT *, so indexes 0 to 4 are its
        // columns. The link table's columns follow and are not read.
        String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_CATALOGUE
                + " a INNER JOIN " + MySQLLiteHelper.RELATION_BRAND_CATALOGUE
                + " b ON a." + CATALOGUE_KEY_IDENTIFIER + " = b.catalogueIdentifier";
        String[] args = null;
        // A null or empty brandId drops the filter. A catalogue linked to two brands then appears
        // once per link.
        if (brandId != null && brandId.length() > 0) {
            query += " WHERE b.brandIdentifier = ?";
            args = new String[] { brandId };
        }

        // Highest position first. The trailing semicolon ends the statement after the optional
        // WHERE clause.
        query += " ORDER BY a." + CATALOGUE_KEY_POSITION +" DESC;";

        Cursor cursor = db.rawQuery(query, args);
        Catalogue catalogue = null;
        if (cursor.moveToFirst()) {
            do {
                catalogue = new Catalogue();
                catalogue.setIdentifier(cursor.getString(0));
                catalogue.setPosition(Integer.parseInt(cursor.getString(1)));
                catalogue.setTitle(cursor.getString(2));
                catalogue.setPdfUrl(cursor.getString(3));
                catalogue.setThumbUrl(cursor.getString(4));
                catalogues.add(catalogue);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return catalogues;
    }

    /**
     * Writes everything except the identifier, which selects the row. Returns 0 when the
     * identifier is unknown.
     */
    public int updateCatalogue(Catalogue catalogue) {
        ContentValues values = new ContentValues();
        values.put("position", catalogue.getPosition());
        values.put("title", catalogue.getTitle());
        values.put("pdfUrl", catalogue.getPdfUrl());
        values.put("thumbUrl", catalogue.getThumbUrl());
        int i = db.update(MySQLLiteHelper.TABLE_CATALOGUE, //table
                values, // column/value
                CATALOGUE_KEY_IDENTIFIER + " = ?", // selections
                new String[] { String.valueOf(catalogue.getIdentifier()) }); //selection args
        return i;
    }

    /**
     * Deletes the catalogue row only. Its brand links, image links and bookmarks remain in their
     * own tables.
     */
    public void deleteCatalogue(Catalogue catalogue) {
        db.delete(MySQLLiteHelper.TABLE_CATALOGUE,
                CATALOGUE_KEY_IDENTIFIER + " = ?",
                new String[] { String.valueOf(catalogue.getIdentifier()) });
    }
    //FINE Metodi della tabel Catalogue

    //Metodi della relation tabel RCatalogueImage
    public void setCatalogueImageRelation(Catalogue catalogue, Image image) {
        // Links a catalogue to an image by URL, with no duplicate check.
        ContentValues values = new ContentValues();
        values.put("catalogueIdentifier", catalogue.getIdentifier());
        values.put("imageUrl", image.getUrl());
        db.insert(MySQLLiteHelper.RELATION_CATALOGUE_IMAGE, null, values);
    }

    //Metodi della relazione Catalogo - Brand
    public void setCatalogueBrandRelation(String catalogueId, String brandId){
        // Logs the catalogue and brand ids through Utils Trace before writing the link.
        Utils.getInstance().Trace("associazione catalogo brand "+catalogueId + " -> "+brandId);
        ContentValues values = new ContentValues();
        values.put("catalogueIdentifier", catalogueId);
        values.put("brandIdentifier", brandId);
        // INSERT OR IGNORE turns a repeated link into a no-op only when the link table has a
        // uniqueness constraint on these columns. Otherwise a duplicate row is added.
        String query = "INSERT OR IGNORE INTO " + MySQLLiteHelper.RELATION_BRAND_CATALOGUE + " (catalogueIdentifier, brandIdentifier) VALUES(?, ?)";
        // Both ids are bound as arguments. String.valueOf turns a null id into the four-letter
        // text "null" rather than SQL NULL.
        db.execSQL(query, new Object[] { String.valueOf(catalogueId), String.valueOf(brandId) });
    }

    //FINE Metodi della relation tabel RCatalogueImage

    //Metodi della tabel Catalogue bookmark

    public void addCatalogueBookmark(CatalogueBookmark cataloguebookmark) {
        // Adds one bookmark row. getCatalogueBookmark and deleteCatalogueBookmark identify a
        // bookmark by its catalogue id together with its page.
        ContentValues values = new ContentValues();
        values.put(CATALOGUEBOOKMARK_KEY_CATALOGUEID, cataloguebookmark.getCatalogueidentifier());
        values.put(CATALOGUEBOOKMARK_KEY_NAME, cataloguebookmark.getName());
        values.put(CATALOGUEBOOKMARK_KEY_PAGE, cataloguebookmark.getPage());
        db.insert(MySQLLiteHelper.TABLE_CATALOGUEBOOKMARK, null, values);
    }

    /**
     * Returns null, not an empty object, when this catalogue has no bookmark on pageIndex. The int
     * page is concatenated into the SQL text, while the catalogue id is bound.
     */
    public CatalogueBookmark getCatalogueBookmark(String catalogueid, int pageIndex) {
        String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_CATALOGUEBOOKMARK
                + " WHERE " + CATALOGUEBOOKMARK_KEY_CATALOGUEID + " = ? AND page=" + pageIndex + ";";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(catalogueid) });
        CatalogueBookmark cataloguebookmark = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            cataloguebookmark = new CatalogueBookmark();
            // Indexes 0 to 2 follow the bookmark table's column order: catalogue id, name, page.
            // The page is parsed back to int.
            cataloguebookmark.setCatalogueidentifier(cursor.getString(0));
            cataloguebookmark.setName(cursor.getString(1));
            cataloguebookmark.setPage(Integer.parseInt(cursor.getString(2)));
        }
        cursor.close();
        return cataloguebookmark;
    }

    /**
     * Works in two steps. First it collects the ids of the catalogues linked to brandId; then it
     * reads bookmarks joined with their catalogue and keeps only those whose catalogue is in that
     * set. catalogueId must be non-null, and "" means every catalogue of the brand. Example: the
     * brand is linked to catalogues 10 and 12, catalogueId is "", and bookmarks exist on 10, 11
     * and 12; only those on 10 and 12 come back.
     */
    public ArrayList<CatalogueBookmark> getAllCatalogueBookmarks(String brandId, String catalogueId) {
        ArrayList<String> catIds = new ArrayList<String>();
        String preQuery = "SELECT catalogueIdentifier FROM " + MySQLLiteHelper.RELATION_BRAND_CATALOGUE
                + " WHERE brandIdentifier = ?;";
        // An unknown brand gives an empty id list, so the filter below drops every bookmark and
        // the result is empty.
        Cursor cursorpre = db.rawQuery(preQuery, new String[] { String.valueOf(brandId) });
        if(cursorpre.moveToFirst()) {
            do{
                catIds.add(cursorpre.getString(0));
            }while (cursorpre.moveToNext());
        }
        cursorpre.close();

        ArrayList<CatalogueBookmark> cataloguebookmarks = new ArrayList<CatalogueBookmark>();
        // The inner join also drops bookmarks whose catalogue row no longer exists.
        String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_CATALOGUEBOOKMARK
                + " a INNER JOIN " + MySQLLiteHelper.TABLE_CATALOGUE
                + " b ON a." + CATALOGUEBOOKMARK_KEY_CATALOGUEID + " = b." + CATALOGUE_KEY_IDENTIFIER;
        String[] args = null;
        // Calling length() on a null catalogueId throws, which is why the id must be a string,
        // possibly empty.
        if(catalogueId.length() > 0){
            query += " WHERE a." + CATALOGUEBOOKMARK_KEY_CATALOGUEID+ "=?";
            args = new String[] { catalogueId };
        }
        // Sorted by catalogue id and, within each catalogue, by page.
        query += " ORDER BY a." + CATALOGUEBOOKMARK_KEY_CATALOGUEID + ", a." + CATALOGUEBOOKMARK_KEY_PAGE +";";
        Cursor cursor = db.rawQuery(query, args);
        CatalogueBookmark cataloguebookmark = null;
        if (cursor.moveToFirst()) {
            do {
                String catID = cursor.getString(0);
                // only bookmarks of catalogues that belong to the brand
                if (catIds.indexOf(catID) > -1) {
                    cataloguebookmark = new CatalogueBookmark();
                    cataloguebookmark.setCatalogueidentifier(catID);
                    cataloguebookmark.setName(cursor.getString(1));
                    cataloguebookmark.setPage(Integer.parseInt(cursor.getString(2)));
                    // Index 5 is the joined catalogue's title: bookmark columns take indexes 0 to
                    // 2, and the catalogue's identifier, position and title follow at 3 to 5.
                    cataloguebookmark.setCatalogueName(cursor.getString(5));
                    cataloguebookmarks.add(cataloguebookmark);}
            } while (cursor.moveToNext());
        }
        cursor.close();
        return cataloguebookmarks;
    }

    /**
     * Snapshot of every bookmark, whatever its brand, without catalogue names. dropDatabase stores
     * the result in DataDeposit before the file is deleted.
     */
    public ArrayList<CatalogueBookmark> saveAllCatalogueBookmarks() {
        ArrayList<CatalogueBookmark> cataloguebookmarks = new ArrayList<CatalogueBookmark>();
        String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_CATALOGUEBOOKMARK + ";";
        Cursor cursor = db.rawQuery(query, null);
        CatalogueBookmark cataloguebookmark = null;
        if (cursor.moveToFirst()) {
            do {
                String catID = cursor.getString(0);
                cataloguebookmark = new CatalogueBookmark();
                cataloguebookmark.setCatalogueidentifier(catID);
                cataloguebookmark.setName(cursor.getString(1));
                cataloguebookmark.setPage(Integer.parseInt(cursor.getString(2)));
                cataloguebookmarks.add(cataloguebookmark);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return cataloguebookmarks;
    }

    /**
     * Snapshot of every brand-catalogue link, used by dropDatabase. Columns 0 and 1 go to the
     * CatalogueBrandRelation constructor in table order, so its parameter order must match the
     * link table's column order.
     */
    public ArrayList<CatalogueBrandRelation> saveAllCatalogueRelations() {
        ArrayList<CatalogueBrandRelation> catRelations = new ArrayList<CatalogueBrandRelation>();
        String query = "SELECT * FROM " + MySQLLiteHelper.RELATION_BRAND_CATALOGUE + ";";
        Cursor cursor = db.rawQuery(query, null);
        CatalogueBrandRelation cbr = null;
        if (cursor.moveToFirst()) {
            do {
                String catID = cursor.getString(0);
                // Each link becomes one object, duplicates included, in the order SQLite returns
                // them.
                cbr = new CatalogueBrandRelation(cursor.getString(0),cursor.getString(1));
                catRelations.add(cbr);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return catRelations;
    }

    /**
     * Deletes the bookmarks that match both the catalogue id and the page. Other pages of the same
     * catalogue stay.
     */
    public void deleteCatalogueBookmark(CatalogueBookmark cataloguebookmark) {
        db.delete(MySQLLiteHelper.TABLE_CATALOGUEBOOKMARK,
                CATALOGUEBOOKMARK_KEY_CATALOGUEID + " = ? AND " + CATALOGUEBOOKMARK_KEY_PAGE + " = ?",
                new String[] { String.valueOf(cataloguebookmark.getCatalogueidentifier()), String.valueOf(cataloguebookmark.getPage()) });
    }
    //FINE Metodi della tabel CatalogueBookmar

    //Metodi della tabel Print
    public void addPrint(Print print) {
        // Plain insert. printCategoryIdentifier is the column getAllPrints filters on.
        ContentValues values = new ContentValues();
        values.put(PRINT_KEY_IDENTIFIER, print.getIdentifier());
        values.put(PRINT_KEY_TITLE, print.getTitle());
        values.put(PRINT_KEY_POSITION, print.getPosition());
        values.put(PRINT_KEY_IMAGEURL, print.getImageUrl());
        values.put(PRINT_KEY_THUMBURL, print.getThumbUrl());
        values.put(PRINT_KEY_PRINTCATEGORYIDENTIFIER, print.getPrintCategoryIdentifier());
        db.insert(MySQLLiteHelper.TABLE_PRINT, null, values);
    }

    /**
     * Returns an empty Print, never null, when nothing matches. Indexes follow PRINT_COLUMNS, and
     * position is parsed at index 1.
     */
    public Print getPrint(String identifier) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_PRINT, // a. table
                        PRINT_COLUMNS, // b. column names
                        " identifier = ?", // c. selections
                        new String[] { identifier }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        Print print = new Print();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            print.setIdentifier(cursor.getString(0));
            print.setPosition(Integer.parseInt(cursor.getString(1)));
            print.setTitle(cursor.getString(2));
            print.setImageUrl(cursor.getString(3));
            print.setThumbUrl(cursor.getString(4));
            print.setPrintCategoryIdentifier(cursor.getString(5));
        }
        cursor.close();
        return print;
    }

    /**
     * A null or empty catId returns every print; any other value returns only that category's
     * prints. Ordered by position ascending, the ORDER BY default.
     */
    public ArrayList<Print> getAllPrints(String catId) {
        ArrayList<Print> prints = new ArrayList<Print>();
        String filterCat = "";
        if(catId != null && catId.length() > 0)
            filterCat = catId;
        String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_PRINT
                + " a";
        String[] args = null;
        // filterCat only records whether a filter applies; the bound argument is catId itself,
        // which at this point is non-empty.
        if(filterCat.length() > 0) {
            query += " WHERE a."+PRINT_KEY_PRINTCATEGORYIDENTIFIER+"=?";
            args = new String[] { catId };
        }
        query += " ORDER BY a."+PRINT_KEY_POSITION+";";

        Cursor cursor = db.rawQuery(query, args);
        Print print = null;
        if (cursor.moveToFirst()) {
            do {
                print = new Print();
                // Indexes follow the print table's physical column order, read from alias a.
                print.setIdentifier(cursor.getString(0));
                print.setPosition(Integer.parseInt(cursor.getString(1)));
                print.setTitle(cursor.getString(2));
                print.setImageUrl(cursor.getString(3));
                print.setThumbUrl(cursor.getString(4));
                print.setPrintCategoryIdentifier(cursor.getString(5));
                prints.add(print);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return prints;
    }

    /**
     * Writes every column except the identifier, which selects the row, and returns the count of
     * rows changed.
     */
    public int updatePrint(Print print) {
        ContentValues values = new ContentValues();
        values.put("position", print.getPosition());
        values.put("title", print.getTitle());
        values.put("imageUrl", print.getImageUrl());
        values.put("thumbUrl", print.getThumbUrl());
        values.put("printCategoryIdentifier", print.getPrintCategoryIdentifier());
        int i = db.update(MySQLLiteHelper.TABLE_PRINT, //table
                values, // column/value
                PRINT_KEY_IDENTIFIER + " = ?", // selections
                new String[] { String.valueOf(print.getIdentifier()) }); //selection args
        return i;
    }

    /**
     * Removes the print row only. Brand and image links stay.
     */
    public void deletePrint(Print print) {
        db.delete(MySQLLiteHelper.TABLE_PRINT,
                PRINT_KEY_IDENTIFIER + " = ?",
                new String[] { String.valueOf(print.getIdentifier()) });
    }
    //FINE Metodi della tabel Print

    //Metodi della relation tabel RPrintBrand
    public void setPrintBrandRelation(Print print, String brandId) {
        // Links a print to a brand id, with no duplicate check.
        ContentValues values = new ContentValues();
        values.put("brandIdentifier", brandId);
        values.put("printIdentifier", print.getIdentifier());
        db.insert(MySQLLiteHelper.RELATION_BRAND_PRINT, null, values);
    }
    //FINE Metodi della relation tabel RPrintBrand

    //Metodi della relation tabel PrintImage
    public void setPrintImageRelation(Print print, Image image) {
        // Links a print to an image URL, with no duplicate check.
        ContentValues values = new ContentValues();
        values.put("imageUrl", image.getUrl());
        values.put("printIdentifier", print.getIdentifier());
        db.insert(MySQLLiteHelper.RELATION_PRINT_IMAGE, null, values);
    }
    //FINE Metodi della relation tabel PrintImage

    //Metodi della tabel PrintCategory
    public void addPrintCategory(PrintCategory printcategory) {
        // Plain insert. The category's title is what getAllPrintCategories compares against a
        // brand title.
        ContentValues values = new ContentValues();
        values.put(PRINTCATEGORY_KEY_IDENTIFIER, printcategory.getIdentifier());
        values.put(PRINTCATEGORY_KEY_TITLE, printcategory.getTitle());
        values.put(PRINTCATEGORY_KEY_POSITION, printcategory.getPosition());
        values.put(PRINTCATEGORY_KEY_TEXT, printcategory.getText());
        db.insert(MySQLLiteHelper.TABLE_PRINTCATEGORY, null, values);
    }

    /**
     * Returns an empty PrintCategory, never null, when nothing matches. The position at index 1 is
     * parsed with Integer.parseInt.
     */
    public PrintCategory getPrintCategory(String identifier) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_PRINTCATEGORY, // a. table
                        PRINTCATEGORY_COLUMNS, // b. column names
                        " identifier = ?", // c. selections
                        new String[] { identifier }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        PrintCategory printcategory = new PrintCategory();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            printcategory.setIdentifier(cursor.getString(0));
            printcategory.setPosition(Integer.parseInt(cursor.getString(1)));
            printcategory.setText(cursor.getString(2));
            printcategory.setTitle(cursor.getString(3));
        }
        cursor.close();
        return printcategory;
    }

    /**
     * Chooses print categories by brand title, not by brand id. A category matches when its title
     * equals the brand's title, and the category whose identifier is the fixed value '5312' is
     * always included. Results are ordered by position, highest first.
     */
    public ArrayList<PrintCategory> getAllPrintCategories(String brandId) {
        ArrayList<PrintCategory> printcategorys = new ArrayList<PrintCategory>();
        // getBrand never returns null, so an unknown brandId gives a null title here.
        // String.valueOf below then binds the text "null", and normally only the fixed-identifier
        // category comes back.
        String curBrand = getBrand(brandId).getTitle();

        String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_PRINTCATEGORY
                + " a";
        // The title is bound as an argument; the fixed identifier is written literally into the
        // SQL text.
        query += " WHERE a." + PRINTCATEGORY_KEY_TITLE + " = ? OR a." + PRINTCATEGORY_KEY_IDENTIFIER + "='5312'";
        query += " ORDER BY a."+PRINTCATEGORY_KEY_POSITION+" DESC;";

        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(curBrand) });
        PrintCategory printcategory = null;
        if (cursor.moveToFirst()) {
            do {
                printcategory = new PrintCategory();
                printcategory.setIdentifier(cursor.getString(0));
                printcategory.setPosition(Integer.parseInt(cursor.getString(1)));
                printcategory.setText(cursor.getString(2));
                printcategory.setTitle(cursor.getString(3));
                printcategorys.add(printcategory);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return printcategorys;
    }

    /**
     * Writes position, text and title, keyed on identifier. Returns the number of rows changed.
     */
    public int updatePrintCategory(PrintCategory printcategory) {
        ContentValues values = new ContentValues();
        values.put("position", printcategory.getPosition());
        values.put("text", printcategory.getText());
        values.put("title", printcategory.getTitle());
        int i = db.update(MySQLLiteHelper.TABLE_PRINTCATEGORY, //table
                values, // column/value
                PRINTCATEGORY_KEY_IDENTIFIER + " = ?", // selections
                new String[] { String.valueOf(printcategory.getIdentifier()) }); //selection args
        return i;
    }

    /**
     * Removes the category row only. Prints that refer to it keep their printCategoryIdentifier.
     */
    public void deletePrintCategory(PrintCategory printcategory) {
        db.delete(MySQLLiteHelper.TABLE_PRINTCATEGORY,
                PRINTCATEGORY_KEY_IDENTIFIER + " = ?",
                new String[] { String.valueOf(printcategory.getIdentifier()) });
    }
    //FINE Metodi della tabel PrintCategory

    //Metodi della tabel ParagraphSection
    public void addParagraphSection(ParagraphSection paragraphsection) {
        // parentId links sections into a tree. getAllParagraphSections(true) treats an
        // empty-string parentId as top level, so root sections must be stored with "" rather than
        // null to show in the main menu.
        ContentValues values = new ContentValues();
        values.put(PARAGRAPHSECTION_KEY_IDENTIFIER, paragraphsection.getIdentifier());
        values.put(PARAGRAPHSECTION_KEY_TITLE, paragraphsection.getTitle());
        values.put(PARAGRAPHSECTION_KEY_POSITION, paragraphsection.getPosition());
        values.put(PARAGRAPHSECTION_KEY_PARENTID, paragraphsection.getParentId());
        db.insert(MySQLLiteHelper.TABLE_PARAGRAPHSECTION, null, values);
    }

    /**
     * Returns an empty ParagraphSection, never null, when nothing matches. Position is parsed at
     * index 1.
     */
    public ParagraphSection getParagraphSection(String identifier) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_PARAGRAPHSECTION, // a. table
                        PARAGRAPHSECTION_COLUMNS, // b. column names
                        " identifier = ?", // c. selections
                        new String[] { identifier }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        ParagraphSection paragraphsection = new ParagraphSection();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            paragraphsection.setIdentifier(cursor.getString(0));
            paragraphsection.setPosition(Integer.parseInt(cursor.getString(1)));
            paragraphsection.setTitle(cursor.getString(2));
            paragraphsection.setParentId(cursor.getString(3));
        }
        cursor.close();
        return paragraphsection;
    }

    /**
     * With forMainMenu false, returns every section; with true, only top-level ones. No ORDER BY
     * is applied, so callers must sort by position themselves.
     */
    public ArrayList<ParagraphSection> getAllParagraphSections(boolean forMainMenu) {
        ArrayList<ParagraphSection> paragraphsections = new ArrayList<ParagraphSection>();
        String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_PARAGRAPHSECTION;
        if (forMainMenu) {
             // The comparison matches only the empty string. Rows whose parentId is NULL fail it
             // and are left out of the main menu.
             query += " WHERE parentId=''";
        }
        Cursor cursor = db.rawQuery(query, null);
        ParagraphSection paragraphsection = null;
        if (cursor.moveToFirst()) {
            do {
                paragraphsection = new ParagraphSection();
                paragraphsection.setIdentifier(cursor.getString(0));
                paragraphsection.setPosition(Integer.parseInt(cursor.getString(1)));
                paragraphsection.setTitle(cursor.getString(2));
                paragraphsection.setParentId(cursor.getString(3));
                paragraphsections.add(paragraphsection);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return paragraphsections;
    }

    /**
     * Returns the direct children of the section whose identifier is the fixed value '2723', in
     * table order. Deeper descendants are not included.
     */
    public ArrayList<ParagraphSection> getPremises() {

        ArrayList<ParagraphSection> paragraphsections = new ArrayList<ParagraphSection>();
        String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_PARAGRAPHSECTION;
        query += " WHERE parentId='2723'";
        Cursor cursor = db.rawQuery(query, null);
        ParagraphSection paragraphsection = null;
        if (cursor.moveToFirst()) {
            do {
                paragraphsection = new ParagraphSection();
                paragraphsection.setIdentifier(cursor.getString(0));
                paragraphsection.setPosition(Integer.parseInt(cursor.getString(1)));
                paragraphsection.setTitle(cursor.getString(2));
                paragraphsection.setParentId(cursor.getString(3));
                paragraphsections.add(paragraphsection);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return paragraphsections;
    }

    /**
     * Updates position, title and parentId; changing parentId moves the section in the tree that
     * getAllParagraphSections and getPremises read.
     */
    public int updateParagraphSection(ParagraphSection paragraphsection) {
        ContentValues values = new ContentValues();
        values.put("position", paragraphsection.getPosition());
        values.put("title", paragraphsection.getTitle());
        values.put("parentId", paragraphsection.getParentId());
        int i = db.update(MySQLLiteHelper.TABLE_PARAGRAPHSECTION, //table
                values, // column/value
                PARAGRAPHSECTION_KEY_IDENTIFIER + " = ?", // selections
                new String[] { String.valueOf(paragraphsection.getIdentifier()) }); //selection args
        return i;
    }

    /**
     * Deletes the section row only. Child sections keep their parentId, and paragraphs keep their
     * section id.
     */
    public void deleteParagraphSection(ParagraphSection paragraphsection) {
        db.delete(MySQLLiteHelper.TABLE_PARAGRAPHSECTION,
                PARAGRAPHSECTION_KEY_IDENTIFIER + " = ?",
                new String[] { String.valueOf(paragraphsection.getIdentifier()) });
    }
    //FINE Metodi della tabel ParagraphSection

    //Metodi della relation tabel RParagraphSecionParagraphSection
    public void setParagraphSectionParagraphSectionRelation(ParagraphSection father, ParagraphSection son) {
        // Stores the father's identifier and the son's title, not the son's identifier, in the
        // columns paragrahSectionIdentifier and childPaSe.
        ContentValues values = new ContentValues();
        values.put("paragrahSectionIdentifier", father.getIdentifier());
        values.put("childPaSe", son.getTitle());
        db.insert(MySQLLiteHelper.RELATION_PARAGRAPHSECTION_PARAGRAPHSECTION, null, values);
    }
    //FINE Metodi della relation tabel RParagraphSectionParagraphSection

    //Metodi della tabel Product
    public void addProduct(Product product) {
        // Plain insert. productCategoryIdentifier is the column getProductsByCategory filters on
        // and getProductCategoriesByBrand matches against.
        ContentValues values = new ContentValues();
        values.put(PRODUCT_KEY_IDENTIFIER, product.getIdentifier());
        values.put(PRODUCT_KEY_DESIGNER, product.getDesigner());
        values.put(PRODUCT_KEY_POSITION, product.getPosition());
        values.put(PRODUCT_KEY_TEXT, product.getText());
        values.put(PRODUCT_KEY_TITLE, product.getTitle());
        values.put(PRODUCT_KEY_YEAR, product.getYear());
        values.put(PRODUCT_KEY_IMAGEURL, product.getImageUrl());
        values.put(PRODUCT_KEY_THUMBURL, product.getThumbUrl());
        values.put(PRODUCT_KEY_PDFURL, product.getPdfUrl());
        values.put(PRODUCT_KEY_PRODUCTCATEGORYIDENTIFIER, product.getProductCategoryIdentifier());
        db.insert(MySQLLiteHelper.TABLE_PRODUCT, null, values);
    }

    /**
     * Returns an empty Product, never null, when nothing matches. Position and year are parsed
     * from text at indexes 2 and 5.
     */
    public Product getProduct(String identifier) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_PRODUCT, // a. table
                        PRODUCT_COLUMNS, // b. column names
                        " identifier = ?", // c. selections
                        new String[] { identifier }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        Product product = new Product();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            product.setIdentifier(cursor.getString(0));
            product.setDesigner(cursor.getString(1));
            product.setPosition(Integer.parseInt(cursor.getString(2)));
            product.setText(cursor.getString(3));
            product.setTitle(cursor.getString(4));
            product.setYear(Integer.parseInt(cursor.getString(5)));
            product.setImageUrl(cursor.getString(6));
            product.setThumbUrl(cursor.getString(7));
            product.setPdfUrl(cursor.getString(8));
            product.setProductCategoryIdentifier(cursor.getString(9));
        }
        cursor.close();
        return product;
    }

    /**
     * Reads every product in table order into a LinkedList, with the same index layout and parsing
     * as getProduct.
     */
    public List<Product> getAllProducts() {
        List<Product> products = new LinkedList<Product>();
        String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_PRODUCT;
        Cursor cursor = db.rawQuery(query, null);
        Product product = null;
        if (cursor.moveToFirst()) {
            do {
                product = new Product();
                product.setIdentifier(cursor.getString(0));
                product.setDesigner(cursor.getString(1));
                product.setPosition(Integer.parseInt(cursor.getString(2)));
                product.setText(cursor.getString(3));
                product.setTitle(cursor.getString(4));
                product.setYear(Integer.parseInt(cursor.getString(5)));
                product.setImageUrl(cursor.getString(6));
                product.setThumbUrl(cursor.getString(7));
                product.setPdfUrl(cursor.getString(8));
                product.setProductCategoryIdentifier(cursor.getString(9));
                products.add(product);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return products;
    }

    /**
     * Writes every column except the identifier, which selects the row. Returns 0 when the
     * identifier is unknown.
     */
    public int updateProduct(Product product) {
        ContentValues values = new ContentValues();
        values.put("designer", product.getDesigner());
        values.put("position", product.getPosition());
        values.put("text", product.getText());
        values.put("title", product.getTitle());
        values.put("year", product.getYear());
        values.put("imageUrl", product.getImageUrl());
        values.put("thumbUrl", product.getThumbUrl());
        values.put("pdfUrl", product.getPdfUrl());
        values.put("productCategoryIdentifier", product.getProductCategoryIdentifier());
        int i = db.update(MySQLLiteHelper.TABLE_PRODUCT, //table
                values, // column/value
                PRODUCT_KEY_IDENTIFIER + " = ?", // selections
                new String[] { String.valueOf(product.getIdentifier()) }); //selection args
        return i;
    }

    /**
     * Deletes the product row only. Its brand, part, section and gallery links remain in their
     * relation tables.
     */
    public void deleteProduct(Product product) {
        db.delete(MySQLLiteHelper.TABLE_PRODUCT,
                PRODUCT_KEY_IDENTIFIER + " = ?",
                new String[] { String.valueOf(product.getIdentifier()) });
    }
    //FINE Metodi della tabel Product

    //Metodi della relation tabel RProductBrand
    public void setProductBrandRelation(Product product, String brandId) {
        // Links a product to a brand id. getProductsByBrand reads this link, and there is no
        // duplicate check, so a repeated call makes the product appear twice.
        ContentValues values = new ContentValues();
        values.put("brandIdentifier", brandId);
        values.put("productIdentifier", product.getIdentifier());
        db.insert(MySQLLiteHelper.RELATION_BRAND_PRODUCT, null, values);
    }

    /**
     * Returns every product linked to brandId, in SQLite's order, with one entry per link row. The
     * link table is aliased a and comes first, so the product's columns start after its two
     * columns.
     */
    public ArrayList<Product> getProductsByBrand(String brandId) {
        ArrayList<Product> products = new ArrayList<Product>();
        String query = "SELECT * FROM " + MySQLLiteHelper.RELATION_BRAND_PRODUCT
                + " a INNER JOIN " + MySQLLiteHelper.TABLE_PRODUCT
                + " b ON a.productIdentifier = b." + PRODUCT_KEY_IDENTIFIER;
        query += " WHERE a.brandIdentifier = ?";

        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(brandId) });
        if (cursor.moveToFirst()) {
            do {
                Product prd = new Product();
                // Fields are read from the highest index downward: 11 is the category id, 10 the
                // pdf url, and so on down to 2, the product identifier. These offsets assume the
                // link table has exactly two columns.
                prd.setProductCategoryIdentifier(cursor.getString(11));
                prd.setPdfUrl(cursor.getString(10));
                prd.setThumbUrl(cursor.getString(9));
                prd.setImageUrl(cursor.getString(8));
                prd.setYear(cursor.getInt(7));
                prd.setTitle(cursor.getString(6));
                prd.setText(cursor.getString(5));
                prd.setPosition((cursor.getInt(4)));
                prd.setDesigner(cursor.getString(3));
                prd.setIdentifier(cursor.getString(2));
                products.add(prd);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return products;
    }
    //FINE Metodi della relation tabel RProductBrand

    public ArrayList<ProductCategory> getProductCategoriesByBrand(String brandId) {
        // Returns the categories that hold at least one of the brand's products, ordered by
        // category position, highest first. Example: the brand's products sit in categories A and
        // C, and the categories are ordered C (5), B (3), A (1); the result is [C, A].
        ArrayList<ProductCategory> categories = new ArrayList<ProductCategory>();
        // The brand's products are loaded once and scanned for every category below. An empty
        // result skips the category query entirely and returns an empty list.
        ArrayList<Product> tuttiProdotti = getProductsByBrand(brandId);
        if(tuttiProdotti != null && tuttiProdotti.toArray().length > 0) {
            String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_PRODUCTCATEGORY
                    +" ORDER BY position DESC";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    String catId = cursor.getString(0);
                    boolean found = false;
                    // found stops the scan at the first product of this category, so each category
                    // is added at most once for each cursor row.
                    for (int i = 0; !found && i < tuttiProdotti.toArray().length; i++) {
                        Product tmpProd = tuttiProdotti.get(i);
                        String id = tmpProd.getProductCategoryIdentifier();
                        if (id.equalsIgnoreCase(catId)) {
                            found = true;
                            // The category is re-read by identifier through getProductCategory
                            // rather than built from the current cursor row.
                            ProductCategory tmpCat = getProductCategory(catId);
                            if (!categories.contains(tmpCat)) {
                                categories.add(tmpCat);
                            }
                        }
                    }
                }while (cursor.moveToNext());
            }
            cursor.close();
        }
        return categories;
    }


    /**
     * Returns the products whose category column equals catId, highest position first. It reads
     * the product table directly, so the indexes follow that table's own column order.
     */
    public ArrayList<Product> getProductsByCategory(String catId) {
        ArrayList<Product> products = new ArrayList<Product>();
        String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_PRODUCT
                + " WHERE " + PRODUCT_KEY_PRODUCTCATEGORYIDENTIFIER + " = ?";
        query += " ORDER BY position DESC";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(catId) });
        Product product = null;
        if (cursor.moveToFirst()) {
            do {
                product = new Product();
                product.setIdentifier(cursor.getString(0));
                product.setDesigner(cursor.getString(1));
                product.setPosition(Integer.parseInt(cursor.getString(2)));
                product.setText(cursor.getString(3));
                product.setTitle(cursor.getString(4));
                product.setYear(Integer.parseInt(cursor.getString(5)));
                product.setImageUrl(cursor.getString(6));
                product.setThumbUrl(cursor.getString(7));
                product.setPdfUrl(cursor.getString(8));
                product.setProductCategoryIdentifier(cursor.getString(9));
                products.add(product);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return products;
    }


    //Metodi della tabel ProductCategory
    public void addProductCategory(ProductCategory productCategory) {
        // Plain insert of identifier, title, position and thumbnail URL.
        ContentValues values = new ContentValues();
        values.put(PRODUCTCATEGORY_KEY_IDENTIFIER, productCategory.getIdentifier());
        values.put(PRODUCTCATEGORY_KEY_TITLE, productCategory.getTitle());
        values.put(PRODUCTCATEGORY_KEY_POSITION, productCategory.getPosition());
        values.put(PRODUCTCATEGORY_KEY_THUMBURL, productCategory.getThumbUrl());
        db.insert(MySQLLiteHelper.TABLE_PRODUCTCATEGORY, null, values);
    }

    /**
     * Returns an empty ProductCategory, never null, when nothing matches. Position is parsed at
     * index 1.
     */
    public ProductCategory getProductCategory(String identifier) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_PRODUCTCATEGORY, // a. table
                        PRODUCTCATEGORY_COLUMNS, // b. column names
                        " identifier = ?", // c. selections
                        new String[] { identifier }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        ProductCategory productCategory = new ProductCategory();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            productCategory.setIdentifier(cursor.getString(0));
            productCategory.setPosition(Integer.parseInt(cursor.getString(1)));
            productCategory.setTitle(cursor.getString(2));
            productCategory.setThumbUrl(cursor.getString(3));
        }
        cursor.close();
        return productCategory;
    }

    /**
     * Reads every category in table order with the same layout as getProductCategory. Unlike
     * getProductCategoriesByBrand, it applies no ordering.
     */
    public ArrayList<ProductCategory> getAllProductCategories() {
        ArrayList<ProductCategory> productCategories = new ArrayList<ProductCategory>();
        String query = "SELECT  * FROM " + MySQLLiteHelper.TABLE_PRODUCTCATEGORY;
        Cursor cursor = db.rawQuery(query, null);
        ProductCategory productCategory = null;
        if (cursor.moveToFirst()) {
            do {
                productCategory = new ProductCategory();
                productCategory.setIdentifier(cursor.getString(0));
                productCategory.setPosition(Integer.parseInt(cursor.getString(1)));
                productCategory.setTitle(cursor.getString(2));
                productCategory.setThumbUrl(cursor.getString(3));
                productCategories.add(productCategory);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return productCategories;
    }

    /**
     * Writes position, title and thumbnail URL, keyed on identifier, and returns the count of rows
     * changed.
     */
    public int updateProductCategory(ProductCategory productCategory) {
        ContentValues values = new ContentValues();
        values.put("position", productCategory.getPosition());
        values.put("title", productCategory.getTitle());
        values.put("thumbUrl", productCategory.getThumbUrl());
        int i = db.update(MySQLLiteHelper.TABLE_PRODUCTCATEGORY, //table
                values, // column/value
                PRODUCTCATEGORY_KEY_IDENTIFIER + " = ?", // selections
                new String[] { String.valueOf(productCategory.getIdentifier()) }); //selection args
        return i;
    }

    /**
     * Removes the category row only. Products keep their productCategoryIdentifier.
     */
    public void deleteProductCategory(ProductCategory productCategory) {
        db.delete(MySQLLiteHelper.TABLE_PRODUCTCATEGORY,
                PRODUCTCATEGORY_KEY_IDENTIFIER + " = ?",
                new String[] { String.valueOf(productCategory.getIdentifier()) });
    }
    //FINE Metodi della tabel ProductCategory

    //Metodi della tabel Project
    public void addProject(Project project) {
        // Logs the project's text form through Utils Trace, then inserts every field, year and
        // position included.
        Utils.getInstance().Trace("addProject " + project.toString());
        ContentValues values = new ContentValues();
        values.put(PROJECT_KEY_IDENTIFIER, project.getIdentifier());
        values.put(PROJECT_KEY_ARCHITECT, project.getArchitect());
        values.put(PROJECT_KEY_BUILDER, project.getBuilder());
        values.put(PROJECT_KEY_DESIGNER, project.getDesigner());
        values.put(PROJECT_KEY_LOCATION, project.getLocation());
        values.put(PROJECT_KEY_PHOTOGRAPHER, project.getPhotographer());
        values.put(PROJECT_KEY_POSITION, project.getPosition());
        values.put(PROJECT_KEY_TEXT, project.getText());
        values.put(PROJECT_KEY_TITLE, project.getTitle());
        values.put(PROJECT_KEY_YEAR, project.getYear());
        values.put(PROJECT_KEY_PROJECTCATEGORYIDENTIFIER, project.getProjectCategoryIdentifier());
        db.insert(MySQLLiteHelper.TABLE_PROJECT, null, values);
    }

    /**
     * Returns an empty Project, never null, when nothing matches. Position and year are parsed at
     * indexes 6 and 9.
     */
    public Project getProject(String identifier) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_PROJECT, // a. table
                        PROJECT_COLUMNS, // b. column names
                        " identifier = ?", // c. selections
                        new String[] { identifier }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        Project project = new Project();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            project.setIdentifier(cursor.getString(0));
            project.setArchitect(cursor.getString(1));
            project.setBuilder(cursor.getString(2));
            project.setDesigner(cursor.getString(3));
            project.setLocation(cursor.getString(4));
            project.setPhotographer(cursor.getString(5));
            project.setPosition(Integer.parseInt(cursor.getString(6)));
            project.setText(cursor.getString(7));
            project.setTitle(cursor.getString(8));
            project.setYear(Integer.parseInt(cursor.getString(9)));
            project.setProjectCategoryIdentifier(cursor.getString(10));
        }
        cursor.close();
        return project;
    }

    /**
     * catID must not be null, and "" returns all projects. The left outer join with project-image
     * links keeps projects that have no images, and GROUP BY a.identifier folds each project's
     * link rows into one row. Example: project P has three linked images and project Q has none;
     * the result has two rows, with a non-null URL for P and NULL for Q.
     */
    public ArrayList<Project> getAllProjects(String catID) {
        ArrayList<Project> projects = new ArrayList<Project>();
        String filterCat = "";
        String[] args = null;

        if(catID.length() > 0) {
            filterCat = " WHERE a." + PROJECT_KEY_PROJECTCATEGORYIDENTIFIER + " = ? ";
            args = new String[] { catID };
        }
        String query  = "SELECT * FROM " + MySQLLiteHelper.TABLE_PROJECT
                + " a LEFT OUTER JOIN " + MySQLLiteHelper.RELATION_PROJECT_IMAGE
                + " b ON a." + PROJECT_KEY_IDENTIFIER + "=b.projectIdentifier"
                ;
        // The filter goes after the join and before GROUP BY, which is the order SQL requires.
        query += filterCat;
        query += " GROUP BY a." + PROJECT_KEY_IDENTIFIER;
        // Highest position first, applied after grouping.
        query += " ORDER BY a."+PROJECT_KEY_POSITION+" DESC;";

        Cursor cursor = db.rawQuery(query, args);
        Project project = null;
        if (cursor.moveToFirst()) {
            do {
                project = new Project();
                project.setIdentifier(cursor.getString(0));
                project.setArchitect(cursor.getString(1));
                project.setBuilder(cursor.getString(2));
                project.setDesigner(cursor.getString(3));
                project.setLocation(cursor.getString(4));
                project.setPhotographer(cursor.getString(5));
                project.setPosition(Integer.parseInt(cursor.getString(6)));
                project.setText(cursor.getString(7));
                project.setTitle(cursor.getString(8));
                project.setYear(Integer.parseInt(cursor.getString(9)));
                project.setProjectCategoryIdentifier(cursor.getString(10));
                // Columns 0 to 10 belong to the project, 11 and 12 to the joined link row. A NULL
                // at 12 means no image link matched, so hasGallery is false.
                project.hasGallery = (cursor.getString(12) != null);
                projects.add(project);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return projects;
    }

    /**
     * Writes every column except the identifier, which selects the row.
     */
    public int updateProject(Project project) {
        ContentValues values = new ContentValues();
        values.put("architect", project.getArchitect());
        values.put("builder", project.getBuilder());
        values.put("designer", project.getDesigner());
        values.put("location", project.getLocation());
        values.put("photographer", project.getPhotographer());
        values.put("position", project.getPosition());
        values.put("text", project.getText());
        values.put("title", project.getTitle());
        values.put("year", project.getYear());
        values.put("projectCategoryIdentifier", project.getProjectCategoryIdentifier());
        int i = db.update(MySQLLiteHelper.TABLE_PROJECT, //table
                values, // column/value
                PROJECT_KEY_IDENTIFIER + " = ?", // selections
                new String[] { String.valueOf(project.getIdentifier()) }); //selection args
        return i;
    }

    /**
     * Removes the project row only. Brand, image and video links stay.
     */
    public void deleteProject(Project project) {
        db.delete(MySQLLiteHelper.TABLE_PROJECT,
                PROJECT_KEY_IDENTIFIER + " = ?",
                new String[] { String.valueOf(project.getIdentifier()) });
    }

    /**
     * Links a project to a video id, with no duplicate check.
     */
    public void setProjectVideoRelation(Project project, String youtubeId) {
        ContentValues values = new ContentValues();
        values.put("projectIdentifier", project.getIdentifier());
        values.put("youtubeId", youtubeId);
        db.insert(MySQLLiteHelper.RELATION_PROJECT_VIDEO, null, values);
    }

    /**
     * Links a project to an image URL. getAllProjects uses this link to set hasGallery, and
     * getAllImagesRelatedToProject lists the linked images.
     */
    public void setProjectImageRelation(Project project, Image image) {
        ContentValues values = new ContentValues();
        values.put("projectIdentifier", project.getIdentifier());
        values.put("imageUrl", image.getUrl());
        db.insert(MySQLLiteHelper.RELATION_PROJECT_IMAGE, null, values);
    }

    /**
     * The inner join drops links whose URL has no row in the image table. Image fields are read
     * from indexes 2 to 7, after the two link columns, and downloaded and isThumb become true for
     * any non-zero value.
     */
    public ArrayList<Image> getAllImagesRelatedToProject(String projectId) {
        ArrayList<Image> images = new ArrayList<Image>();
        String query = "SELECT * FROM " + MySQLLiteHelper.RELATION_PROJECT_IMAGE
                + " a INNER JOIN " + MySQLLiteHelper.TABLE_IMAGE
                + " b ON a.imageUrl = b." + IMAGE_KEY_URL;
        query += " WHERE a.projectIdentifier = ?";
        // Passes the SQL text to Utils Trace before it runs.
        Utils.getInstance().Trace(query);
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(projectId) });
        Image image = null;
        if (cursor.moveToFirst()) {
            do {
                image = new Image();
                image.setCaption(cursor.getString(2));
                image.setDownloaded((Integer.parseInt(cursor.getString(3))==0)?false:true);
                image.setFile(cursor.getString(4));
                image.setUrl(cursor.getString(5));
                image.setIsThumb((Integer.parseInt(cursor.getString(6))==0)?false:true);
                image.setPosition((cursor.getInt(7)));
                images.add(image);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return images;
    }
    //FINE Metodi della tabel Project

    //Metodi della tabel ProjectCategory
    public void addProjectCategory(ProjectCategory projectCategory) {
        // Logs the category through Utils Trace, then inserts identifier, title and position.
        Utils.getInstance().Trace("addProjectCategory " + projectCategory.toString());
        ContentValues values = new ContentValues();
        values.put(PROJECTCATEGORY_KEY_IDENTIFIER, projectCategory.getIdentifier());
        values.put(PROJECTCATEGORY_KEY_TITLE, projectCategory.getTitle());
        values.put(PROJECTCATEGORY_KEY_POSITION, projectCategory.getPosition());
        db.insert(MySQLLiteHelper.TABLE_PROJECTCATEGORY, null, values);
    }

    /**
     * Returns an empty ProjectCategory, never null, when nothing matches.
     */
    public ProjectCategory getProjectCategory(String identifier) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_PROJECTCATEGORY, // a. table
                        PROJECTCATEGORY_COLUMNS, // b. column names
                        " identifier = ?", // c. selections
                        new String[] { identifier }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        ProjectCategory projectCategory = new ProjectCategory();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            projectCategory.setIdentifier(cursor.getString(0));
            projectCategory.setPosition(Integer.parseInt(cursor.getString(1)));
            projectCategory.setTitle(cursor.getString(2));
        }
        cursor.close();
        return projectCategory;
    }

    /**
     * Reads every project category in table order, with no sorting.
     */
    public ArrayList<ProjectCategory> getAllProjectCategories() {
        ArrayList<ProjectCategory> projectCategories = new ArrayList<ProjectCategory>();
        String query = "SELECT  * FROM " + MySQLLiteHelper.TABLE_PROJECTCATEGORY;
        Cursor cursor = db.rawQuery(query, null);
        ProjectCategory projectCategory = null;
        if (cursor.moveToFirst()) {
            do {
                projectCategory = new ProjectCategory();
                projectCategory.setIdentifier(cursor.getString(0));
                projectCategory.setPosition(Integer.parseInt(cursor.getString(1)));
                projectCategory.setTitle(cursor.getString(2));
                projectCategories.add(projectCategory);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return projectCategories;
    }

    /**
     * Writes position and title, keyed on identifier.
     */
    public int updateProjectCategory(ProjectCategory projectCategory) {
        ContentValues values = new ContentValues();
        values.put("position", projectCategory.getPosition());
        values.put("title", projectCategory.getTitle());
        int i = db.update(MySQLLiteHelper.TABLE_PROJECTCATEGORY, //table
                values, // column/value
                PROJECTCATEGORY_KEY_IDENTIFIER + " = ?", // selections
                new String[] { String.valueOf(projectCategory.getIdentifier()) }); //selection args
        return i;
    }

    /**
     * Removes the category row only. Projects keep their projectCategoryIdentifier.
     */
    public void deleteProjectCategory(ProjectCategory projectCategory) {
        db.delete(MySQLLiteHelper.TABLE_PROJECTCATEGORY,
                PROJECTCATEGORY_KEY_IDENTIFIER + " = ?",
                new String[] { String.valueOf(projectCategory.getIdentifier()) });
    }
    //FINE Metodi della tabel ProjectCategory

    //Metodi della relation tabel RProjectCategoryImage
    public void setProjectCategoryImageRelation(ProjectCategory categoria, Image img){

        // Links a project category to an image URL, with no duplicate check.
        ContentValues values = new ContentValues();
        values.put("projectCategoryIdentifier", categoria.getIdentifier());
        values.put("imageUrl", img.getUrl());
        db.insert(MySQLLiteHelper.RELATION_PROJECTCATEGORY_IMAGE, null, values);

    }
    //FINE Metodi della relation tabel RProjectCategoryImage

    //Metodi della relation tabel RProjectBrand
    public void setProjectBrandRelation(Project progetto, String brand){

        // Links a project to a brand id, with no duplicate check.
        ContentValues values = new ContentValues();
        values.put("brandIdentifier", brand);
        values.put("projectIdentifier", progetto.getIdentifier());
        db.insert(MySQLLiteHelper.RELATION_BRAND_PROJECT, null, values);

    }
    //FINE Metodi della relation tabel RProjectBrand

    //Metodi della tabel Video
    public void addVideo(Video video) {
        // Booleans are stored as 1 or 0, so the getters can parse them back with Integer.parseInt
        // and compare them with 0.
        ContentValues values = new ContentValues();
        values.put(VIDEO_KEY_DOWNLOADED, video.isDownloaded() ? 1 : 0);
        values.put(VIDEO_KEY_FILE, video.getFile());
        values.put(VIDEO_KEY_URL, video.getUrl());
        values.put(VIDEO_KEY_YOUTUBEID, video.getYoutubeId());
        db.insert(MySQLLiteHelper.TABLE_VIDEO, null, values);
    }

    /**
     * Looks a video up by its youtubeid and returns an empty Video, never null, when none matches.
     * downloaded is true for any non-zero stored value.
     */
    public Video getVideo(String youtubeId) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_VIDEO, // a. table
                        VIDEO_COLUMNS, // b. column names
                        " youtubeid = ?", // c. selections
                        new String[] { youtubeId }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        Video video = new Video();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            video.setDownloaded(Integer.parseInt(cursor.getString(0)) != 0 ? true : false);
            video.setFile(cursor.getString(3));
            video.setUrl(cursor.getString(1));
            video.setYoutubeId(cursor.getString(2));
        }
        cursor.close();
        return video;
    }

    /**
     * Reads every video in table order into a LinkedList.
     */
    public List<Video> getAllVideos() {
        List<Video> videos = new LinkedList<Video>();
        String query = "SELECT  * FROM " + MySQLLiteHelper.TABLE_VIDEO;
        Cursor cursor = db.rawQuery(query, null);
        Video video = null;
        if (cursor.moveToFirst()) {
            do {
                video = new Video();
                video.setDownloaded(Integer.parseInt(cursor.getString(0)) != 0 ? true : false);
                video.setFile(cursor.getString(1));
                video.setUrl(cursor.getString(2));
                video.setYoutubeId(cursor.getString(3));
                videos.add(video);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return videos;
    }

    /**
     * Matches on youtubeid and writes the same id back, so the key stays as it is. Returns 0 when
     * no row has this id.
     */
    public int updateVideo(Video video) {
        ContentValues values = new ContentValues();
        values.put("downloaded", video.isDownloaded() ? 1 : 0);
        values.put("file", video.getFile());
        values.put("url", video.getUrl());
        values.put("youtubeid", video.getYoutubeId());
        int i = db.update(MySQLLiteHelper.TABLE_VIDEO, //table
                values, // column/value
                VIDEO_KEY_YOUTUBEID + " = ?", // selections
                new String[] { video.getYoutubeId() }); //selection args
        return i;
    }

    /**
     * Deletes every video row with this youtubeid.
     */
    public void deleteVideo(Video video) {
        db.delete(MySQLLiteHelper.TABLE_VIDEO,
                VIDEO_KEY_YOUTUBEID + " = ?",
                new String[] { video.getYoutubeId() });
    }
    //FINE Metodi della tabel Video

    //Metodi della tabel Pdf
    public void addPdf(Pdf pdf) {
        // PDFs are keyed by URL. A plain insert means the same URL can be stored twice, and getPdf
        // then reads the first row.
        ContentValues values = new ContentValues();
        values.put(PDF_KEY_DOWNLOADED, pdf.isDownloaded() ? 1 : 0);
        values.put(PDF_KEY_URL, pdf.getUrl());
        values.put(PDF_KEY_FILE, pdf.getFile());
        db.insert(MySQLLiteHelper.TABLE_PDF, null, values);
    }

    /**
     * Returns an empty Pdf, never null, when the URL is unknown. downloaded is true for any
     * non-zero value.
     */
    public Pdf getPdf(String url) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_PDF, // a. table
                        PDF_COLUMNS, // b. column names
                        " url = ?", // c. selections
                        new String[] { url }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        Pdf pdf = new Pdf();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            pdf.setDownloaded(Integer.parseInt(cursor.getString(0)) != 0 ? true : false);
            pdf.setUrl(cursor.getString(1));
            pdf.setFile(cursor.getString(2));
        }
        cursor.close();
        return pdf;
    }

    /**
     * Reads every PDF row in table order, with downloaded mapped from 0 or 1.
     */
    public ArrayList<Pdf> getAllPdfs() {
        ArrayList<Pdf> pdfs = new ArrayList<Pdf>();
        String query = "SELECT  * FROM " + MySQLLiteHelper.TABLE_PDF;
        Cursor cursor = db.rawQuery(query, null);
        Pdf pdf = null;
        if (cursor.moveToFirst()) {
            do {
                pdf = new Pdf();
                pdf.setDownloaded(Integer.parseInt(cursor.getString(0)) != 0 ? true : false);
                pdf.setUrl(cursor.getString(1));
                pdf.setFile(cursor.getString(2));
                pdfs.add(pdf);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return pdfs;
    }

    /**
     * Matches on url and writes the same URL back. Returns 0 when the URL has no row.
     */
    public int updatePdf(Pdf pdf) {
        ContentValues values = new ContentValues();
        values.put("downloaded", pdf.isDownloaded() ? 1 : 0);
        values.put("url", pdf.getUrl());
        values.put("file", pdf.getFile());
        int i = db.update(MySQLLiteHelper.TABLE_PDF, //table
                values, // column/value
                PDF_KEY_URL + " = ?", // selections
                new String[] { pdf.getUrl() }); //selection args
        return i;
    }

    /**
     * Deletes every PDF row with this URL.
     */
    public void deletePdf(Pdf pdf) {
        db.delete(MySQLLiteHelper.TABLE_PDF,
                PDF_KEY_URL + " = ?",
                new String[] { pdf.getUrl() });
    }
    //FINE Metodi della tabel Pdf

    //Metodi della tabel Image
    public void addImage(Image image) {

        // Deduplicates by URL: the row is only inserted when no image with this URL exists, so a
        // second call with other field values keeps the first version, and updateImage must be
        // used to change it. A null caption or file is stored as "".
        String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_IMAGE
                + " WHERE " + IMAGE_KEY_URL + " = ? ;";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(image.getUrl()) });
        int conto = cursor.getCount();
        cursor.close();
        if(conto < 1) {
            ContentValues values = new ContentValues();
            values.put(IMAGE_KEY_CAPTION, (image.getCaption() == null?"":image.getCaption()));
            values.put(IMAGE_KEY_DOWNLOADED, image.isDownloaded() ? 1 : 0);
            values.put(IMAGE_KEY_FILE, (image.getFile() == null?"":image.getFile()));
            values.put(IMAGE_KEY_URL, image.getUrl());
            values.put(IMAGE_KEY_ISTHUMB, image.isThumb() ? 1 : 0);
            values.put(IMAGE_KEY_POSITION, image.getPosition());
            // Only the insert itself runs while holding the monitor of mContext; other writes in
            // the class do not take this lock.
            synchronized (mContext) {
                db.insert(MySQLLiteHelper.TABLE_IMAGE, null, values);
            }
        }
    }

    /**
     * Returns null for a null or empty URL. Otherwise it always returns an Image with the URL
     * preset, filled from the row when one exists, so an unknown URL yields an Image that carries
     * only its URL.
     */
    public Image getImage(String url) {
        if(url == null || url.length() == 0)
            return null;
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_IMAGE, // a. table
                        IMAGE_COLUMNS, // b. column names
                        " url = ?", // c. selections
                        new String[] { url }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        Image image = new Image();
        image.setUrl(url);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            image.setCaption(cursor.getString(0));
            image.setDownloaded(Integer.parseInt(cursor.getString(1)) != 0 ? true : false);
            image.setFile(cursor.getString(2));
            image.setUrl(cursor.getString(3));
            image.setIsThumb((Integer.parseInt(cursor.getString(4)) == 0)?false:true);
            image.setPosition(cursor.getInt(5));
        }
        cursor.close();
        return image;
    }

    /**
     * Reads every image in table order, mapping downloaded and isThumb from integers to booleans.
     */
    public ArrayList<Image> getAllImages() {
        ArrayList<Image> images = new ArrayList<Image>();
        String query = "SELECT  * FROM " + MySQLLiteHelper.TABLE_IMAGE;
        Cursor cursor = db.rawQuery(query, null);
        Image image = null;
        if (cursor.moveToFirst()) {
            do {
                image = new Image();
                image.setCaption(cursor.getString(0));
                image.setDownloaded(Integer.parseInt(cursor.getString(1)) != 0 ? true : false);
                image.setFile(cursor.getString(2));
                image.setUrl(cursor.getString(3));
                image.setIsThumb((Integer.parseInt(cursor.getString(4)) == 0)?false:true);
                image.setPosition(cursor.getInt(5));
                images.add(image);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return images;
    }

    /**
     * Returns the thumbnail or full image linked to a finishing. Rows come sorted by pos
     * descending and the loop overwrites image on each row, so the result is the last row, the one
     * with the lowest pos. Example: linked images at pos 3, 1 and 2 arrive as 3, 2, 1, and the pos
     * 1 image is returned. With no match the result is null.
     */
    public Image getFinishingImage(String finishingId, boolean isThumb) {
        String query = "SELECT * FROM " + MySQLLiteHelper.RELATION_FINISHING_IMAGE
                + " a INNER JOIN " + MySQLLiteHelper.TABLE_IMAGE
                + " b ON a.imageUrl = b." + IMAGE_KEY_URL;
        // isThumb is written into the SQL as 1 or 0; only the finishing id is bound.
        query += " WHERE a.finishingIdentifier = ? AND b." + IMAGE_KEY_ISTHUMB +"="+((isThumb)?1:0);
        query += " ORDER BY b." + IMAGE_KEY_POSITION + " DESC;";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(finishingId) });
        Image image = null;
        if (cursor.moveToFirst()) {
            do {
                image = new Image();
                // Image fields sit at indexes 2 to 7, after the two columns of the link table.
                image.setCaption(cursor.getString(2));
                image.setDownloaded((Integer.parseInt(cursor.getString(3)) != 0) ? true : false);
                image.setFile(cursor.getString(4));
                image.setUrl(cursor.getString(5));
                image.setIsThumb((Integer.parseInt(cursor.getString(6)) == 0) ? false : true);
                image.setPosition(cursor.getInt(7));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return image;
    }

    /**
     * Same selection as getFinishingImage, applied to brand-image links: with several matches, the
     * image with the lowest pos wins, and null comes back when none matches.
     */
    public Image getBrandImage(String brandId, boolean isThumb) {
        String query = "SELECT * FROM " + MySQLLiteHelper.RELATION_BRAND_IMAGE
                + " a INNER JOIN " + MySQLLiteHelper.TABLE_IMAGE
                + " b ON a.imageUrl = b." + IMAGE_KEY_URL;

        query += " WHERE a.brandIdentifier = ? AND b." + IMAGE_KEY_ISTHUMB +"="+((isThumb)?1:0);
        query += " ORDER BY b." + IMAGE_KEY_POSITION + " DESC;";

        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(brandId) });
        Image image = null;
        if (cursor.moveToFirst()) {
            do {
                image = new Image();

                image.setCaption(cursor.getString(2));
                image.setDownloaded((Integer.parseInt(cursor.getString(3)) != 0) ? true : false);
                image.setFile(cursor.getString(4));
                image.setUrl(cursor.getString(5));
                image.setIsThumb((Integer.parseInt(cursor.getString(6)) == 0) ? false : true);
                image.setPosition(cursor.getInt(7));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return image;
    }

    /**
     * Returns every image linked to a paragraph, in SQLite's order. Links to URLs without an image
     * row are dropped by the inner join.
     */
    public ArrayList<Image> getAllImagesRelatedToParagraph(String paragraphId) {
        ArrayList<Image> images = new ArrayList<Image>();
        String query = "SELECT * FROM " + MySQLLiteHelper.RELATION_PARAGRAPH_IMAGE
                + " a INNER JOIN " + MySQLLiteHelper.TABLE_IMAGE
                + " b ON a.imageUrl = b." + IMAGE_KEY_URL;
        query += " WHERE a.paragraphIdentifier = ?";
        // Passes the SQL text to Utils Trace.
        Utils.getInstance().Trace(query);
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(paragraphId) });
        Image image = null;
        if (cursor.moveToFirst()) {
            do {
                image = new Image();
                image.setCaption(cursor.getString(2));
                image.setDownloaded((Integer.parseInt(cursor.getString(3))==0)?false:true);
                image.setFile(cursor.getString(4));
                image.setUrl(cursor.getString(5));
                image.setIsThumb((Integer.parseInt(cursor.getString(6))==0)?false:true);
                image.setPosition(cursor.getInt(7));
                images.add(image);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return images;
    }

    /**
     * Returns every image linked to a product section, with the same two-column offset as the
     * other link-table readers.
     */
    public ArrayList<Image> getAllImagesRelatedToProductSection(String prodSectionId) {
        ArrayList<Image> images = new ArrayList<Image>();
        String query = "SELECT * FROM " + MySQLLiteHelper.RELATION_PRODUCTSECTION_IMAGE
                + " a INNER JOIN " + MySQLLiteHelper.TABLE_IMAGE
                + " b ON a.imageUrl = b." + IMAGE_KEY_URL;
        query += " WHERE a.productSectionIdentifier = ?";
        Utils.getInstance().Trace(query);
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(prodSectionId) });
        Image image = null;
        if (cursor.moveToFirst()) {
            do {
                image = new Image();
                image.setCaption(cursor.getString(2));
                image.setDownloaded((Integer.parseInt(cursor.getString(3))==0)?false:true);
                image.setFile(cursor.getString(4));
                image.setUrl(cursor.getString(5));
                image.setIsThumb((Integer.parseInt(cursor.getString(6))==0)?false:true);
                image.setPosition(cursor.getInt(7));
                images.add(image);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return images;
    }

    /**
     * Matches on url and also writes url, so this method cannot change an image's URL. Returns 0
     * when the URL has no row.
     */
    public int updateImage(Image image) {
        ContentValues values = new ContentValues();
        values.put("caption", image.getCaption());
        values.put("downloaded", image.isDownloaded() ? 1 : 0);
        values.put("file", image.getFile());
        values.put("url", image.getUrl());
        values.put("isThumb", image.isThumb() ? 1 : 0);
        values.put("pos", image.getPosition());
        int i = db.update(MySQLLiteHelper.TABLE_IMAGE, //table
                values, // column/value
                IMAGE_KEY_URL + " = ?", // selections
                new String[] { image.getUrl() }); //selection args
        return i;
    }

    /**
     * Removes the image row only. Link rows that still name the URL stay, and the inner joins in
     * the readers then skip them.
     */
    public void deleteImage(Image image) {
        db.delete(MySQLLiteHelper.TABLE_IMAGE,
                IMAGE_KEY_URL + " = ?",
                new String[] { image.getUrl() });
    }

    /**
     * Looks only at galleries titled 'Photogallery', ignoring case. It returns at once the first
     * image with position 1; otherwise it keeps the image with the smallest position. Returns null
     * for a null or empty list, or when no matching gallery has an image at or below 9999.
     */
    public Image getFirstImageFromGalleries(ArrayList<ProductGallery> productGalleries) {
        Image imgRef = null;
        if(productGalleries != null && productGalleries.toArray().length > 0){
            for(ProductGallery p : productGalleries){
                if(p.getTitle().equalsIgnoreCase("Photogallery")){
                    ArrayList<Image> images = getAllImagesFromGallery(p.getIdentifier());
                    // minimo starts at 9999, so an image with a higher position is never picked.
                    // It restarts for each matching gallery, so images of a later gallery can
                    // replace the choice made in an earlier one.
                    int myPos = 0, minimo = 9999;
                    for(Image image : images){
                        myPos = image.getPosition();
                        // Position 1 ends the search immediately, even inside the first gallery.
                        if(myPos == 1)
                            return image;
                        // Using <= lets a later image with an equal position replace an earlier
                        // one. Example: positions 4, 2, 2 leave the second image with position 2
                        // selected.
                        if(myPos <= minimo){
                            minimo = myPos;
                            imgRef = image;
                        }
                    }
                }
            }
        }
        return imgRef;
    }

    /**
     * Returns the identifier of the first gallery titled 'Photogallery' or 'Galleria Fotografica',
     * ignoring case, or "" when the list is null, empty or has no such gallery.
     * getFirstImageFromGalleries accepts only the first of these two titles.
     */
    public String getMainGalleryID(ArrayList<ProductGallery> productGalleries) {
        String galID = "";
        if(productGalleries != null && productGalleries.toArray().length > 0){
            for(ProductGallery p : productGalleries){
                if(p.getTitle().equalsIgnoreCase("Photogallery") ||
                        p.getTitle().equalsIgnoreCase("Galleria Fotografica")){
                    galID = p.getIdentifier();
                    return galID;
                }
            }
        }
        return galID;
    }

    /**
     * Returns every image linked to a gallery. It joins gallery-image links with images and reads
     * fields from indexes 2 to 7.
     */
    public ArrayList<Image> getAllImagesFromGallery(String galleryId) {
        ArrayList<Image> images = new ArrayList<Image>();
        String query = "SELECT * FROM " + MySQLLiteHelper.RELATION_PRODUCTGALLERY_IMAGE
                + " a INNER JOIN " + MySQLLiteHelper.TABLE_IMAGE
                + " b ON a.imageUrl = b." + IMAGE_KEY_URL;
        query += " WHERE a.productGalleryIdentifier = ?";
        // Passes the SQL text to Utils Trace.
        Utils.getInstance().Trace(query);
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(galleryId) });
        Image image = null;
        if (cursor.moveToFirst()) {
            do {
                image = new Image();
                image.setCaption(cursor.getString(2));
                image.setDownloaded((Integer.parseInt(cursor.getString(3))==0)?false:true);
                image.setFile(cursor.getString(4));
                image.setUrl(cursor.getString(5));
                image.setIsThumb((Integer.parseInt(cursor.getString(6))==0)?false:true);
                image.setPosition(cursor.getInt(7));
                images.add(image);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return images;
    }
    //FINE Metodi della tabel Image

    //Metodi della tabel ProductGallery
    public void addProductGallery(ProductGallery productgallery) {
        // Plain insert. productId is the column getAllProductGalleries filters on.
        ContentValues values = new ContentValues();
        values.put(PRODUCTGALLERY_KEY_IDENTIFIER, productgallery.getIdentifier());
        values.put(PRODUCTGALLERY_KEY_TITLE, productgallery.getTitle());
        values.put(PRODUCTGALLERY_KEY_PRODUCTID, productgallery.getProductId());
        db.insert(MySQLLiteHelper.TABLE_PRODUCTGALLERY, null, values);
    }

    /**
     * Returns an empty ProductGallery, never null, when nothing matches.
     */
    public ProductGallery getProductGallery(String identifier) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_PRODUCTGALLERY, // a. table
                        PRODUCTGALLERY_COLUMNS, // b. column names
                        " identifier = ?", // c. selections
                        new String[] { identifier }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        ProductGallery productgallery = new ProductGallery();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            productgallery.setIdentifier(cursor.getString(0));
            productgallery.setTitle(cursor.getString(1));
            productgallery.setProductId(cursor.getString(2));
        }
        cursor.close();
        return productgallery;
    }

    /**
     * A null or empty product id returns every gallery; otherwise only that product's galleries.
     * No ordering is applied.
     */
    public ArrayList<ProductGallery> getAllProductGalleries(String prd_id) {
        ArrayList<ProductGallery> productgallerys = new ArrayList<ProductGallery>();
        String query = "SELECT  * FROM " + MySQLLiteHelper.TABLE_PRODUCTGALLERY;
        String[] args = null;
        if(prd_id != null && prd_id.length() > 0) {
            query += " WHERE " + PRODUCTGALLERY_KEY_PRODUCTID + "=?";
            args = new String[] { prd_id };
        }
        Cursor cursor = db.rawQuery(query, args);
        ProductGallery productgallery = null;
        if (cursor.moveToFirst()) {
            do {
                productgallery = new ProductGallery();
                productgallery.setIdentifier(cursor.getString(0));
                productgallery.setTitle(cursor.getString(1));
                productgallery.setProductId(cursor.getString(2));
                productgallerys.add(productgallery);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return productgallerys;
    }

    /**
     * Matches on identifier and writes the same identifier back. In effect it changes title and
     * productId.
     */
    public int updateProductGallery(ProductGallery productgallery) {
        ContentValues values = new ContentValues();
        values.put("identifier", productgallery.getIdentifier());
        values.put("title", productgallery.getTitle());
        values.put("productId", productgallery.getProductId());
        int i = db.update(MySQLLiteHelper.TABLE_PRODUCTGALLERY, //table
                values, // column/value
                PRODUCTGALLERY_KEY_IDENTIFIER + " = ?", // selections
                new String[] { String.valueOf(productgallery.getIdentifier()) }); //selection args
        return i;
    }

    /**
     * Removes the gallery row only. Its image links and product links stay.
     */
    public void deleteProductGallery(ProductGallery productgallery) {
        db.delete(MySQLLiteHelper.TABLE_PRODUCTGALLERY,
                PRODUCTGALLERY_KEY_IDENTIFIER + " = ?",
                new String[] { String.valueOf(productgallery.getIdentifier()) });
    }
    //FINE Metodi della tabel ProductGallery

    //Metodi della relation tabel RProductGalleryImage
    public void setProductGalleryImageRelation(ProductGallery productGallery, Image image) {
        // Checks for an existing link with the same URL and gallery before inserting, so repeated
        // calls keep a single link and getAllImagesFromGallery lists each image once.
        String query = "SELECT * FROM " + MySQLLiteHelper.RELATION_PRODUCTGALLERY_IMAGE
                + " WHERE imageUrl = ? AND productGalleryIdentifier = ?;";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(image.getUrl()),
                String.valueOf(productGallery.getIdentifier()) });
        // A count of 0 means the link is new; any positive count skips the insert.
        int conto = cursor.getCount();
        cursor.close();
        if(conto < 1) {
            ContentValues values = new ContentValues();
            values.put("productGalleryIdentifier", productGallery.getIdentifier());
            values.put("imageUrl", image.getUrl());
            db.insert(MySQLLiteHelper.RELATION_PRODUCTGALLERY_IMAGE, null, values);
        }
    }
    //FINE Metodi della relation tabel RProductGalleryImage

    //Metodi della relation tabel RProductProductGallery
    public void setProductProductGalleryRelation(Product product, ProductGallery productGallery) {
        // Links a product to a gallery, with no duplicate check.
        ContentValues values = new ContentValues();
        values.put("productIdentifier", product.getIdentifier());
        values.put("productGalleryIdentifier", productGallery.getIdentifier());
        db.insert(MySQLLiteHelper.RELATION_PRODUCT_PRODUCTGALLERY, null, values);
    }
    //FINE Metodi della relation tabel RProductProductGallery

    //Metodi della tabel ProductPart
    public void addProductPart(ProductPart productpart) {

        // Plain insert of identifier, title and pos.
        ContentValues values = new ContentValues();
        values.put(PRODUCTPART_KEY_IDENTIFIER, productpart.getIdentifier());
        values.put(PRODUCTPART_KEY_TITLE, productpart.getTitle());
        values.put(PRODUCTPART_KEY_POSITION, productpart.getPosition());
        db.insert(MySQLLiteHelper.TABLE_PRODUCTPART, null, values);
    }

    /**
     * Returns an empty ProductPart, never null, when nothing matches. pos is parsed at index 2.
     */
    public ProductPart getProductPart(String identifier) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_PRODUCTPART, // a. table
                        PRODUCTPART_COLUMNS, // b. column names
                        " identifier = ?", // c. selections
                        new String[] { identifier }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        ProductPart productpart = new ProductPart();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            productpart.setIdentifier(cursor.getString(0));
            productpart.setTitle(cursor.getString(1));
            productpart.setPosition(Integer.parseInt(cursor.getString(2)));
        }
        cursor.close();
        return productpart;
    }

    /**
     * Reads every part in table order, with the same layout as getProductPart.
     */
    public ArrayList<ProductPart> getAllProductParts() {
        ArrayList<ProductPart> productparts = new ArrayList<ProductPart>();
        String query = "SELECT  * FROM " + MySQLLiteHelper.TABLE_PRODUCTPART;
        Cursor cursor = db.rawQuery(query, null);
        ProductPart productpart = null;
        if (cursor.moveToFirst()) {
            do {
                productpart = new ProductPart();
                productpart.setIdentifier(cursor.getString(0));
                productpart.setTitle(cursor.getString(1));
                productpart.setPosition(Integer.parseInt(cursor.getString(2)));
                productparts.add(productpart);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return productparts;
    }

    /**
     * Returns a product's parts, highest pos first. The identifier comes from index 1 on the link
     * side, which the code treats as the part identifier that the join makes equal to
     * b.identifier. Title and pos are read at 3 and 4 from the part side.
     */
    public ArrayList<ProductPart> getProductPartsByProductId(String productId) {
        ArrayList<ProductPart> productparts = new ArrayList<ProductPart>();
        String query = "SELECT * FROM " + MySQLLiteHelper.RELATION_PRODUCT_PRODUCTPART
                + " a INNER JOIN " + MySQLLiteHelper.TABLE_PRODUCTPART
                + " b ON a.productPartIdentifier = b." + PRODUCTPART_KEY_IDENTIFIER;
        query += " WHERE a.productIdentifier = ? ORDER BY b.pos DESC;";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(productId) });
        ProductPart productpart = null;
        if (cursor.moveToFirst()) {
            do {
                productpart = new ProductPart();
                productpart.setIdentifier(cursor.getString(1));
                productpart.setTitle(cursor.getString(3));
                productpart.setPosition(Integer.parseInt(cursor.getString(4)));
                productparts.add(productpart);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return productparts;
    }

    /**
     * Matches on identifier and writes the same identifier back, changing title and pos.
     */
    public int updateProductPart(ProductPart productpart) {
        ContentValues values = new ContentValues();
        values.put("identifier", productpart.getIdentifier());
        values.put("title", productpart.getTitle());
        values.put("pos", productpart.getPosition());
        int i = db.update(MySQLLiteHelper.TABLE_PRODUCTPART, //table
                values, // column/value
                PRODUCTPART_KEY_IDENTIFIER + " = ?", // selections
                new String[] { String.valueOf(productpart.getIdentifier()) }); //selection args
        return i;
    }

    /**
     * Removes the part row only. Product and finishing-group links stay.
     */
    public void deleteProductPart(ProductPart productpart) {
        db.delete(MySQLLiteHelper.TABLE_PRODUCTPART,
                PRODUCTPART_KEY_IDENTIFIER + " = ?",
                new String[] { String.valueOf(productpart.getIdentifier()) });
    }
    //FINE Metodi della tabel ProductPart

    //Metodi della realation table RProductProductPart
    public void setProductProductPartRelation(Product prodotto, ProductPart ppart){
        // Links a product to a part, with no duplicate check, so a repeated call makes the part
        // appear twice in getProductPartsByProductId.
        ContentValues values = new ContentValues();
        values.put("productIdentifier", prodotto.getIdentifier());
        values.put("productPartIdentifier", ppart.getIdentifier());
        db.insert(MySQLLiteHelper.RELATION_PRODUCT_PRODUCTPART, null, values);
    }
    //FINE Metodi della realation table RProductProductPart

    //Metodi della relation table RProductPartFinishingGroup
    public void setFinishingGroupProductPartRelation(FinishingGroup fgroup, String ppartID){
        // Links a finishing group to a part id; getFinishingGroupsByProductPartId reads these
        // links.
        ContentValues values = new ContentValues();
        values.put("finishingGroupIdentifier", fgroup.getIdentifier());
        values.put("productPartIdentifier", ppartID);
        db.insert(MySQLLiteHelper.RELATION_PRODUCTPART_FINISHINGGROUP, null, values);
    }
    //FINE Metodi della relation table RProductPartFinishingGroup

    //Metodi della tabel ProductSection
    public void addProductSection(ProductSection productsection) {
        // Plain insert of identifier, text, title and pos.
        ContentValues values = new ContentValues();
        values.put(PRODUCTSECTION_KEY_IDENTIFIER, productsection.getIdentifier());
        values.put(PRODUCTSECTION_KEY_TEXT, productsection.getText());
        values.put(PRODUCTSECTION_KEY_TITLE, productsection.getTitle());
        values.put(PRODUCTSECTION_KEY_POSITION, productsection.getPosition());
        db.insert(MySQLLiteHelper.TABLE_PRODUCTSECTION, null, values);
    }

    /**
     * Returns an empty ProductSection, never null, when nothing matches. pos is parsed at index 3.
     */
    public ProductSection getProductSection(String identifier) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_PRODUCTSECTION, // a. table
                        PRODUCTSECTION_COLUMNS, // b. column names
                        " identifier = ?", // c. selections
                        new String[] { identifier }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        ProductSection productsection = new ProductSection();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            productsection.setIdentifier(cursor.getString(0));
            productsection.setText(cursor.getString(1));
            productsection.setTitle(cursor.getString(2));
            productsection.setPosition(Integer.parseInt(cursor.getString(3)));
        }
        cursor.close();
        return productsection;
    }

    /**
     * Reads every section in table order, with the same layout as getProductSection.
     */
    public ArrayList<ProductSection> getAllProductSections() {
        ArrayList<ProductSection> productsections = new ArrayList<ProductSection>();
        String query = "SELECT  * FROM " + MySQLLiteHelper.TABLE_PRODUCTSECTION;
        Cursor cursor = db.rawQuery(query, null);
        ProductSection productsection = null;
        if (cursor.moveToFirst()) {
            do {
                productsection = new ProductSection();
                productsection.setIdentifier(cursor.getString(0));
                productsection.setText(cursor.getString(1));
                productsection.setTitle(cursor.getString(2));
                productsection.setPosition(Integer.parseInt(cursor.getString(3)));
                productsections.add(productsection);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return productsections;
    }

    /**
     * Returns a product's top-level sections, pos ascending, and drops any section that the
     * section-section relation lists as a child; children come from getProductSectionsChildrenOf.
     * Each row costs an extra query through getProductSectionIsMaster.
     */
    public ArrayList<ProductSection> getProductSectionsByProductId(String productId) {
        ArrayList<ProductSection> productsections = new ArrayList<ProductSection>();
        String query = "SELECT * FROM " + MySQLLiteHelper.RELATION_PRODUCT_PRODUCTSECTION
                + " a INNER JOIN " + MySQLLiteHelper.TABLE_PRODUCTSECTION
                + " b ON a.productSectionIdentifier = b." + PRODUCTSECTION_KEY_IDENTIFIER;
        query += " WHERE a.productIdentifier = ? ORDER BY b.pos ASC;";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(productId) });
        ProductSection productsection = null;
        // Passes the number of joined rows to Utils Trace before the rows are filtered.
        Utils.getInstance().Trace(cursor.getCount()+" risultati");
        if (cursor.moveToFirst()) {
            do {
                // The section id is read from the link side at index 1, and the same value is
                // checked and stored.
                String prodSectionID = cursor.getString(1);
                // child sections are loaded separately, keep only top-level ones
                if(getProductSectionIsMaster(prodSectionID)) {
                    productsection = new ProductSection();
                    productsection.setIdentifier(prodSectionID);
                    productsection.setText(cursor.getString(4));
                    productsection.setTitle(cursor.getString(3));
                    // pos is at index 5, the last of the four section columns that follow the two
                    // link columns.
                    productsection.setPosition(Integer.parseInt(cursor.getString(5)));
                    productsections.add(productsection);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return productsections;
    }

    /**
     * Returns the direct children of parentId, highest pos first, which is the reverse of the
     * ascending order in getProductSectionsByProductId. Indexes follow the same layout as that
     * method.
     */
    public ArrayList<ProductSection> getProductSectionsChildrenOf(String parentId) {
        ArrayList<ProductSection> productsections = new ArrayList<ProductSection>();
        String query = "SELECT * FROM " + MySQLLiteHelper.RELATION_PRODUCTSECTION_PRODUCTSECTION
                + " a INNER JOIN " + MySQLLiteHelper.TABLE_PRODUCTSECTION
                + " b ON a.childPrSe = b." + PRODUCTSECTION_KEY_IDENTIFIER;
        query += " WHERE a.productSectionIdentifier = ? ORDER BY b.pos DESC;";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(parentId) });
        ProductSection productsection = null;
        if (cursor.moveToFirst()) {
            do {
                String prodSectionID = cursor.getString(1);
                productsection = new ProductSection();
                productsection.setIdentifier(prodSectionID);
                productsection.setText(cursor.getString(4));
                productsection.setTitle(cursor.getString(3));
                productsection.setPosition(Integer.parseInt(cursor.getString(5)));
                productsections.add(productsection);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return productsections;
    }

    /**
     * True when no relation row names this section as a child. Example: with links S1→S2 and
     * S1→S3, S1 is a master section and S2 and S3 are not.
     */
    public boolean getProductSectionIsMaster(String productSectionId){
        String query = "SELECT * FROM " + MySQLLiteHelper.RELATION_PRODUCTSECTION_PRODUCTSECTION + " WHERE childPrSe = ?;";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(productSectionId) });
        boolean ret = (cursor.getCount() <= 0)?true:false;
        cursor.close();
        return ret;
    }

    /**
     * Matches on identifier and writes the same identifier back, changing text, title and pos.
     */
    public int updateProductSection(ProductSection productsection) {
        ContentValues values = new ContentValues();
        values.put("identifier", productsection.getIdentifier());
        values.put("text", productsection.getText());
        values.put("title", productsection.getTitle());
        values.put("pos", productsection.getPosition());
        int i = db.update(MySQLLiteHelper.TABLE_PRODUCTSECTION, //table
                values, // column/value
                PRODUCTSECTION_KEY_IDENTIFIER + " = ?", // selections
                new String[] { String.valueOf(productsection.getIdentifier()) }); //selection args
        return i;
    }

    /**
     * Removes the section row only. Its product, image and parent-child links stay.
     */
    public void deleteProductSection(ProductSection productsection) {
        db.delete(MySQLLiteHelper.TABLE_PRODUCTSECTION,
                PRODUCTSECTION_KEY_IDENTIFIER + " = ?",
                new String[] { String.valueOf(productsection.getIdentifier()) });
    }
    //FINE Metodi della tabel ProductSection

    //Metodi della relation tabel RProductProductSection
    public void setProductSectionProductRelation(ProductSection section, Product product) {
        // Checks for an existing product-section link before inserting, so repeated calls keep one
        // link and the section is listed once per product.
        String query = "SELECT * FROM " + MySQLLiteHelper.RELATION_PRODUCT_PRODUCTSECTION
                + " WHERE productIdentifier = ? AND productSectionIdentifier=?;";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(product.getIdentifier()),
                String.valueOf(section.getIdentifier()) });
        int conto = cursor.getCount();
        cursor.close();
        if(conto < 1) {
            ContentValues values = new ContentValues();
            values.put("productIdentifier", product.getIdentifier());
            values.put("productSectionIdentifier", section.getIdentifier());
            db.insert(MySQLLiteHelper.RELATION_PRODUCT_PRODUCTSECTION, null, values);
        }
    }
    //FINE Metodi della relation tabel RProductProductSection

    //Metodi della relation tabel RProductSectionImage
    public void setProductSectionImageRelation(ProductSection section, Image image) {
        // Links a section to an image URL, with no duplicate check.
        ContentValues values = new ContentValues();
        values.put("productSectionIdentifier", section.getIdentifier());
        values.put("imageUrl", image.getUrl());
        db.insert(MySQLLiteHelper.RELATION_PRODUCTSECTION_IMAGE, null, values);
    }
    //FINE Metodi della relation tabel RProductSectionImage

    //Metodi della realtion table RProductSectionProductSection
    public void setProductSectionProductSectionRelation(ProductSection parent, String childId) {
        // childId is stored as given. getProductSectionIsMaster and getProductSectionsChildrenOf
        // both read the childPrSe column.
        ContentValues values = new ContentValues();
        values.put("productSectionIdentifier", parent.getIdentifier());
        values.put("childPrSe", childId);
        db.insert(MySQLLiteHelper.RELATION_PRODUCTSECTION_PRODUCTSECTION, null, values);
    }
    //FINE Metodi della realtion table RProductSectionProductSection

    //Metodi della tabel FinishingGroup
    public void addFinishingGroup(FinishingGroup finishinggroup) {
        // Plain insert of identifier, title and position.
        ContentValues values = new ContentValues();
        values.put(FINISHINGGROUP_KEY_IDENTIFIER, finishinggroup.getIdentifier());
        values.put(FINISHINGGROUP_KEY_TITLE, finishinggroup.getTitle());
        values.put(FINISHINGGROUP_KEY_POSITION, finishinggroup.getPosition());
        db.insert(MySQLLiteHelper.TABLE_FINISHINGGROUP, null, values);
    }

    /**
     * Unlike most getters here, returns null when no group matches, so callers must check for
     * null.
     */
    public FinishingGroup getFinishingGroup(String identifier) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_FINISHINGGROUP, // a. table
                        FINISHINGGROUP_COLUMNS, // b. column names
                        " identifier = ?", // c. selections
                        new String[] { identifier }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        FinishingGroup finishinggroup = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            finishinggroup = new FinishingGroup();
            finishinggroup.setIdentifier(cursor.getString(0));
            finishinggroup.setPosition(Integer.parseInt(cursor.getString(1)));
            finishinggroup.setTitle(cursor.getString(2));
        }
        cursor.close();
        return finishinggroup;
    }

    /**
     * Reads every finishing group in table order, with position parsed at index 1.
     */
    public ArrayList<FinishingGroup> getAllFinishingGroups() {
        ArrayList<FinishingGroup> finishinggroups = new ArrayList<FinishingGroup>();
        String query = "SELECT  * FROM " + MySQLLiteHelper.TABLE_FINISHINGGROUP;
        Cursor cursor = db.rawQuery(query, null);
        FinishingGroup finishinggroup = null;
        if (cursor.moveToFirst()) {
            do {
                finishinggroup = new FinishingGroup();
                finishinggroup.setIdentifier(cursor.getString(0));
                finishinggroup.setPosition(Integer.parseInt(cursor.getString(1)));
                finishinggroup.setTitle(cursor.getString(2));
                finishinggroups.add(finishinggroup);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return finishinggroups;
    }

    /**
     * Returns the finishing groups linked to a product part, in SQLite's order. identifier is read
     * at index 1 on the link side; position and title at 3 and 4 from the group side, whose
     * identifier sits at 2.
     */
    public ArrayList<FinishingGroup> getFinishingGroupsByProductPartId(String productPartId) {
        ArrayList<FinishingGroup> finishinggroups = new ArrayList<FinishingGroup>();
        String query  = "SELECT * FROM " + MySQLLiteHelper.RELATION_PRODUCTPART_FINISHINGGROUP
                + " a INNER JOIN " + MySQLLiteHelper.TABLE_FINISHINGGROUP
                + " b ";
        query += "ON a.finishingGroupIdentifier = b." + FINISHINGGROUP_KEY_IDENTIFIER;
        query += " WHERE a.productPartIdentifier = ?;";

        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(productPartId) });
        FinishingGroup finishinggroup = null;
        if (cursor.moveToFirst()) {
            do {
                finishinggroup = new FinishingGroup();
                finishinggroup.setIdentifier(cursor.getString(1));
                finishinggroup.setPosition(Integer.parseInt(cursor.getString(3)));
                finishinggroup.setTitle(cursor.getString(4));
                finishinggroups.add(finishinggroup);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return finishinggroups;
    }

    /**
     * Matches on identifier and writes the same identifier back, changing position and title.
     */
    public int updateFinishingGroup(FinishingGroup finishinggroup) {
        ContentValues values = new ContentValues();
        values.put("identifier", finishinggroup.getIdentifier());
        values.put("position", finishinggroup.getPosition());
        values.put("title", finishinggroup.getTitle());
        int i = db.update(MySQLLiteHelper.TABLE_FINISHINGGROUP, //table
                values, // column/value
                FINISHINGGROUP_KEY_IDENTIFIER + " = ?", // selections
                new String[] { String.valueOf(finishinggroup.getIdentifier()) }); //selection args
        return i;
    }

    /**
     * Removes the group row only. Its part and finishing links stay.
     */
    public void deleteFinishingGroup(FinishingGroup finishinggroup) {
        db.delete(MySQLLiteHelper.TABLE_FINISHINGGROUP,
                FINISHINGGROUP_KEY_IDENTIFIER + " = ?",
                new String[] { String.valueOf(finishinggroup.getIdentifier()) });
    }
    //FINE Metodi della tabel FinishingGroup


    //Metodi della tabel Finishing
    public void addFinishing(Finishing finishing) {
        // Plain insert of features, identifier, title, position and group id.
        ContentValues values = new ContentValues();
        values.put(FINISHING_KEY_FEATURES, finishing.getFeatures());
        values.put(FINISHING_KEY_IDENTIFIER, finishing.getIdentifier());
        values.put(FINISHING_KEY_TITLE, finishing.getTitle());
        values.put(FINISHING_KEY_POSITION, finishing.getPosition());
        values.put(FINISHING_KEY_FINISHINGGROUPIDENTIFIER, finishing.getFinishingGroupIdentifier());
        db.insert(MySQLLiteHelper.TABLE_FINISHING, null, values);
    }

    /**
     * Returns null, not an empty object, when no finishing matches. Position is parsed at index 2.
     */
    public Finishing getFinishing(String identifier) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_FINISHING, // a. table
                        FINISHING_COLUMNS, // b. column names
                        " identifier = ?", // c. selections
                        new String[] { identifier }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        Finishing finishing = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            finishing = new Finishing();
            finishing.setFeatures(cursor.getString(0));
            finishing.setIdentifier(cursor.getString(1));
            finishing.setPosition(Integer.parseInt(cursor.getString(2)));
            finishing.setTitle(cursor.getString(3));
            finishing.setFinishingGroupIdentifier(cursor.getString(4));
        }
        cursor.close();
        return finishing;
    }

    /**
     * Reads every finishing in table order, with the same layout as getFinishing.
     */
    public ArrayList<Finishing> getAllFinishings() {
        ArrayList<Finishing> finishings = new ArrayList<Finishing>();
        String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_FINISHING;
        Cursor cursor = db.rawQuery(query, null);
        Finishing finishing = null;
        if (cursor.moveToFirst()) {
            do {
                finishing = new Finishing();
                finishing.setFeatures(cursor.getString(0));
                finishing.setIdentifier(cursor.getString(1));
                finishing.setPosition(Integer.parseInt(cursor.getString(2)));
                finishing.setTitle(cursor.getString(3));
                finishing.setFinishingGroupIdentifier(cursor.getString(4));
                finishings.add(finishing);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return finishings;
    }

    /**
     * Returns the child finishings of parentID via the childF link column, lowest position first.
     * Finishing fields are read from indexes 2 to 6, after the two link columns.
     */
    public ArrayList<Finishing> getAllFinishingsByFinParentId(String parentID) {
        ArrayList<Finishing> finishings = new ArrayList<Finishing>();
        String query = "SELECT * FROM " + MySQLLiteHelper.RELATION_FINISHING_FINISHING
                + " a INNER JOIN " + MySQLLiteHelper.TABLE_FINISHING
                + " b ON a.childF = b." + FINISHING_KEY_IDENTIFIER;
        query += " WHERE a.finishingIdentifier = ? ORDER BY b.position ASC;";

        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(parentID) });
        Finishing finishing = null;
        if (cursor.moveToFirst()) {
            do {
                finishing = new Finishing();
                finishing.setFeatures(cursor.getString(2));
                finishing.setIdentifier(cursor.getString(3));
                finishing.setPosition(Integer.parseInt(cursor.getString(4)));
                finishing.setTitle(cursor.getString(5));
                finishing.setFinishingGroupIdentifier(cursor.getString(6));
                finishings.add(finishing);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return finishings;
    }

    /**
     * Nests three joins. Group links are joined with finishings, filtered by group and sorted by
     * position descending inside a subquery; the result is joined with finishing-image links and
     * then with images filtered by isThumb. The outer query has no ORDER BY, so SQLite need not
     * keep the inner order. A finishing with two matching images yields two FinishingWithImage
     * entries.
     */
    public ArrayList<FinishingWithImage> getAllFinishingsAndImagesByFinGroupId(String finishingGroupId, boolean isThumb) {
        ArrayList<FinishingWithImage> finishingsWithImages = new ArrayList<FinishingWithImage>();
        String query = "SELECT * FROM (SELECT * FROM (SELECT * FROM "
                + MySQLLiteHelper.RELATION_FINISHING_FINISHINGGROUP
                + " a INNER JOIN " + MySQLLiteHelper.TABLE_FINISHING
                + " b ON a.finishingIdentifier = b.identifier";
        query += " WHERE a.finishingGroupIdentifier = ?"
                + " ORDER BY b.position DESC) x INNER JOIN "
                + MySQLLiteHelper.RELATION_FINISHING_IMAGE + " y ON x.identifier = y.finishingIdentifier) k";
        query += " INNER JOIN " + MySQLLiteHelper.TABLE_IMAGE + " p on k.imageUrl = p.url"
                + " WHERE p.isThumb=" +(isThumb ? 1:0)+" ";
        query += " ;";

        // Row layout: 0 and 1 are the group link, 2 to 6 the finishing (features, identifier,
        // position, title, group id), 7 and 8 the finishing-image link, and 9 to 14 the image.
        // identifier is read from index 0, the link's finishing id, which the join makes equal to
        // the finishing's own identifier.
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(finishingGroupId) });
        Finishing finishing = null;
        if (cursor.moveToFirst()) {
            do {
                finishing = new Finishing();
                finishing.setFeatures(cursor.getString(2));
                finishing.setIdentifier(cursor.getString(0));
                finishing.setPosition(Integer.parseInt(cursor.getString(4)));
                finishing.setTitle(cursor.getString(5));
                finishing.setFinishingGroupIdentifier(cursor.getString(6));
                Image image = new Image();
                image.setCaption(cursor.getString(9));
                // These flags count as true only when the stored value is exactly 1, whereas the
                // other image readers treat any non-zero value as true.
                image.setDownloaded(Integer.parseInt(cursor.getString(10)) == 1);
                image.setFile(cursor.getString(11));
                image.setUrl(cursor.getString(12));
                image.setIsThumb(Integer.parseInt(cursor.getString(13)) == 1);
                image.setPosition(Integer.parseInt(cursor.getString(14)));
                finishingsWithImages.add(new FinishingWithImage(finishing, image));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return finishingsWithImages;
    }

    /**
     * Returns a group's finishings, highest position first. identifier comes from index 0 on the
     * link side, and the other fields from indexes 2 to 6.
     */
    public ArrayList<Finishing> getAllFinishingsByFinGroupId(String finishingGroupId) {
        ArrayList<Finishing> finishings = new ArrayList<Finishing>();
        String query = "SELECT * FROM " + MySQLLiteHelper.RELATION_FINISHING_FINISHINGGROUP
                + " a INNER JOIN " + MySQLLiteHelper.TABLE_FINISHING
                + " b ON a.finishingIdentifier = b." + FINISHING_KEY_IDENTIFIER;
        query += " WHERE a.finishingGroupIdentifier = ? ORDER BY b.position DESC;";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(finishingGroupId) });
        Finishing finishing = null;
        if (cursor.moveToFirst()) {
            do {
                finishing = new Finishing();
                finishing.setFeatures(cursor.getString(2));
                finishing.setIdentifier(cursor.getString(0));
                finishing.setPosition(Integer.parseInt(cursor.getString(4)));
                finishing.setTitle(cursor.getString(5));
                finishing.setFinishingGroupIdentifier(cursor.getString(6));
                finishings.add(finishing);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return finishings;
    }


    /**
     * Matches on identifier and writes the same identifier back, changing features, position,
     * title and group id.
     */
    public int updateFinishing(Finishing finishing) {
        ContentValues values = new ContentValues();
        values.put("features", finishing.getFeatures());
        values.put("identifier", finishing.getIdentifier());
        values.put("position", finishing.getPosition());
        values.put("title", finishing.getTitle());
        values.put("finishingGroupIdentifier", finishing.getFinishingGroupIdentifier());
        int i = db.update(MySQLLiteHelper.TABLE_FINISHING, //table
                values, // column/value
                FINISHING_KEY_IDENTIFIER + " = ?", // selections
                new String[] { String.valueOf(finishing.getIdentifier()) }); //selection args
        return i;
    }

    /**
     * Removes the finishing row only. Group, image and parent-child links stay.
     */
    public void deleteFinishing(Finishing finishing) {
        db.delete(MySQLLiteHelper.TABLE_FINISHING,
                FINISHING_KEY_IDENTIFIER + " = ?",
                new String[] { String.valueOf(finishing.getIdentifier()) });
    }
    //FINE Metodi della tabel Finishing

    //Metodi della relation tabel RFinishingFinishingGroup
    public void setFinishingFinishingGroupRelation(FinishingGroup gruppo, Finishing finitura) {

        // Links a finishing to a group; both getAllFinishingsByFinGroupId and
        // getAllFinishingsAndImagesByFinGroupId join on it.
        ContentValues values = new ContentValues();
        values.put("finishingIdentifier", finitura.getIdentifier());
        values.put("finishingGroupIdentifier", gruppo.getIdentifier());
        db.insert(MySQLLiteHelper.RELATION_FINISHING_FINISHINGGROUP, null, values);

    }
    //FINE Metodi della relation tabel RFinishingFinishingGroup

    //Metodi della relation tabel RFinishingImage
    public void setFinishingImageRelation(Finishing finitura, Image img) {

        // Links a finishing to an image URL. getFinishingImage and
        // getAllFinishingsAndImagesByFinGroupId join on it.
        ContentValues values = new ContentValues();
        values.put("finishingIdentifier", finitura.getIdentifier());
        values.put("imageUrl", img.getUrl());
        db.insert(MySQLLiteHelper.RELATION_FINISHING_IMAGE, null, values);

    }
    //FINE Metodi della relation tabel RFinishingImage

    //Metodi della relation tabel RFinishingFinishing
    public void setFinishingFinishingRelation(Finishing padre, Finishing figlio){
        // Stores the parent's identifier and the child's identifier in childF, which
        // getAllFinishingsByFinParentId reads.
        ContentValues values = new ContentValues();
        values.put("finishingIdentifier", padre.getIdentifier());
        values.put("childF", figlio.getIdentifier());
        db.insert(MySQLLiteHelper.RELATION_FINISHING_FINISHING, null, values);
    }
    //FINE Metodi della relation tabel RFinishingFinishing

    //Metodi della tabel WishList
    public void addToWishList(String insertValue, int type) {
        // A null or empty value is ignored. Otherwise one row is inserted with only the selected
        // column set, and no duplicate check is made.
        if(insertValue != null && insertValue.length() > 0) {
            // Every change to the wishlist clears DataDeposit.lastPDFFilePath.
            DataDeposit.lastPDFFilePath = "";
            String s = (type == WISHLIST_TYPE_FINISHING) ? WISHLIST_KEY_FINISHINGIDENTIFIER
                    : WISHLIST_KEY_PRODUCTIDENTIFIER;
            ContentValues values = new ContentValues();
            values.put(s, insertValue);

            db.insert(MySQLLiteHelper.TABLE_WISHLIST, null, values);
        }
    }

    /**
     * Returns the non-empty values of one column. Rows of the other type hold NULL there, and
     * length(NULL) is NULL, so the filter rejects them too. Duplicates are kept, one entry per
     * stored row.
     */
    public ArrayList<String> getWishList(int type) {
        String s = (type == WISHLIST_TYPE_FINISHING) ? WISHLIST_KEY_FINISHINGIDENTIFIER
                : WISHLIST_KEY_PRODUCTIDENTIFIER;
        String query = "SELECT " + s + " FROM " + MySQLLiteHelper.TABLE_WISHLIST + " WHERE length(" + s + ")>0;";
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<String> ret = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                String tmp = cursor.getString(0);
                ret.add(tmp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ret;
    }

    /**
     * Deletes every row whose selected column equals deleteValue. SQLite's default = comparison on
     * text is case-sensitive, while isInWishList ignores case.
     */
    public void removeFromWishList(String deleteValue, int type) {
        String s = (type == WISHLIST_TYPE_FINISHING) ? WISHLIST_KEY_FINISHINGIDENTIFIER
                : WISHLIST_KEY_PRODUCTIDENTIFIER;
        DataDeposit.lastPDFFilePath = "";

        db.delete(MySQLLiteHelper.TABLE_WISHLIST,
                s + " = ?",
                new String[] { deleteValue });
    }

    /**
     * Drops and recreates the wishlist table, removing entries of both types at once.
     */
    public void clearWishList(){

        db.execSQL("DROP TABLE IF EXISTS " + MySQLLiteHelper.TABLE_WISHLIST);
        // The new column names are lower case. SQLite matches column names without regard to case,
        // so the finishingIdentifier and productIdentifier keys still address them.
        String CREATE_WISHLIST_TABLE = "CREATE TABLE " + MySQLLiteHelper.TABLE_WISHLIST +
                " (finishingidentifier TEXT, productidentifier TEXT) ";
        db.execSQL(CREATE_WISHLIST_TABLE);

    }

    /**
     * Loads the whole list for the type and scans it ignoring case, skipping null or empty
     * entries. Example: stored "ab12" and queried "AB12" gives true.
     */
    public boolean isInWishList(String prod_id, int type) {
        boolean resul = false;
        ArrayList<String> wl = getWishList(type);
        if(wl != null && wl.toArray().length > 0){
            for(String s : wl){
                if(s != null && s.length() > 0)
                    if(s.equalsIgnoreCase(prod_id)){
                        resul = true;
                        break;
                    }
            }
        }
        return resul;
    }
    //FINE Metodi della tabel WishList

    //Metodi della tabel HomeImage
    public void addHomeImage(HomeImage homeImage) {
        // Logs the home image through Utils Trace, then stores its identifier, position, URL and
        // resolution.
        Utils.getInstance().Trace("addHomeImage " + homeImage.toString());
        ContentValues values = new ContentValues();
        values.put(HOMEIMAGE_KEY_IDENTIFIER, homeImage.getIdentifier());
        values.put(HOMEIMAGE_KEY_POSITION, homeImage.getPosition());
        values.put(HOMEIMAGE_KEY_URL, homeImage.getImageUrl());
        // The resolution's x and y go into the width and height columns.
        values.put(HOMEIMAGE_KEY_WIDTH, homeImage.getResolution().x);
        values.put(HOMEIMAGE_KEY_HEIGHT, homeImage.getResolution().y);
        db.insert(MySQLLiteHelper.TABLE_HOMEIMAGES, null, values);

        // Also registers an Image row with the same URL and position through addImage, which skips
        // the insert when the URL is already stored. getHomeImage and getAllHomeImages later
        // attach that row through getImage.
        Image newImg = new Image("",false,homeImage.getImageUrl(),"",false,homeImage.getPosition());
        addImage(newImg);

        Utils.getInstance().Trace(">>>>> ###### ------ Aggiungo HomeImage con Url = "+homeImage.getImageUrl());
    }

    /**
     * Returns an empty HomeImage, never null, when nothing matches. A found row gets its Image
     * attached through a second lookup by URL.
     */
    public HomeImage getHomeImage(String identifier) {
        Cursor cursor =
                db.query(MySQLLiteHelper.TABLE_HOMEIMAGES, // a. table
                        HOMEIMAGE_COLUMNS, // b. column names
                        " " + HOMEIMAGE_KEY_IDENTIFIER + " = ?", // c. selections
                        new String[] { identifier }, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null, // g. order by
                        null); // h. limit
        HomeImage homeImage = new HomeImage();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            homeImage.setIdentifier(cursor.getString(0));
            homeImage.setImageUrl(cursor.getString(2));
            homeImage.setPosition(Integer.parseInt(cursor.getString(1)));
            // Width and height are parsed from indexes 3 and 4 with Integer.parseInt, so NULL
            // values throw.
            homeImage.setResolution(Integer.parseInt(cursor.getString(3)), Integer.parseInt(cursor.getString(4)));

            // getImage returns null for an empty URL, and otherwise an Image object even when the
            // image table has no row for it.
            Image myImg = getImage(homeImage.getImageUrl());
            homeImage.setImage(myImg);
        }
        cursor.close();
        return homeImage;
    }

    /**
     * Returns every home image, lowest position first, and each one costs an extra getImage query
     * for its attached Image.
     */
    public ArrayList<HomeImage> getAllHomeImages() {
        ArrayList<HomeImage> HomeImages = new ArrayList<HomeImage>();
        String query = "SELECT * FROM " + MySQLLiteHelper.TABLE_HOMEIMAGES + " ORDER BY "+HOMEIMAGE_KEY_POSITION;
        Cursor cursor = db.rawQuery(query, null);
        HomeImage homeImage = null;
        if (cursor.moveToFirst()) {
            do {
                homeImage = new HomeImage();
                homeImage.setIdentifier(cursor.getString(0));
                homeImage.setImageUrl(cursor.getString(1));
                homeImage.setPosition(Integer.parseInt(cursor.getString(2)));
                homeImage.setResolution(Integer.parseInt(cursor.getString(3)), Integer.parseInt(cursor.getString(4)));

                Image myImg = getImage(homeImage.getImageUrl());
                homeImage.setImage(myImg);
                HomeImages.add(homeImage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return HomeImages;
    }

    /**
     * Removes the attached Image row by its URL first, then the home row by imageIdentifier. The
     * HomeImage must carry its Image, as getHomeImage and getAllHomeImages set it.
     */
    public void deleteHomeImage(HomeImage homeImage) {
        deleteImage(homeImage.getImage());
        db.delete(MySQLLiteHelper.TABLE_HOMEIMAGES,
                HOMEIMAGE_KEY_IDENTIFIER + " = ?",
                new String[] { String.valueOf(homeImage.getIdentifier()) });
    }
    //FINE Metodi della tabel HomeImage
}
