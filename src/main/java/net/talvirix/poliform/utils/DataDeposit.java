package net.talvirix.poliform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

import net.talvirix.poliform.dal.CatalogueBookmark;
import net.talvirix.poliform.dal.CatalogueBrandRelation;
import net.talvirix.poliform.dal.FinishingRepository;
import net.talvirix.poliform.views.dealers.Dealer;

/**
 * The state that the screens share across the process: the static fields below, the settings kept
 * in SharedPreferences and the dealers list. Reached through getInstance() for its instance
 * members.
 */
public class DataDeposit {

	private static final String PREFERENCES = "poliform";
	/**
	 * Setting that holds the content index URL; without it the content server on this machine is
	 * used.
	 */
	public static final String SETTING_DATA_XML_URL = "dataXMLUrl";
	public static final String DEFAULT_DATA_XML_URL = "http://127.0.0.1:8089/poliform/index.xml";
	/**
	 * Setting that holds the dealers service URL.
	 */
	public static final String SETTING_DEALERS_URL = "dealersUrl";
	public static final String DEFAULT_DEALERS_URL = "http://127.0.0.1:8089/poliform/dealers";

	private static DataDeposit ourInstance = new DataDeposit();

	// copies of the user's data kept across DAL.dropDatabase, replayed by Utils.restoreSavedData
	public static ArrayList<String> _wlfiniture = null;
	public static ArrayList<String> _wlprodotti = null;
	public static ArrayList<CatalogueBookmark> _cb = null;
	public static ArrayList<CatalogueBrandRelation> _cr = null;

	// process flags
	public static boolean pdfInited = false;
	public static boolean updatesCheckDone = false;
	public static boolean alertPLayServicesSeenInHome = false;
	public static boolean isNavigationCommand = false;
	public static boolean showBrandLogos = true;
	public static String md5 = "";

	// last ids and positions of the screens
	public static String lastCatdID = "";
	public static String lastProductID = "";
	public static String lastProjectID = "";
	public static String lastSectionID = "";
	public static String lastFinishingID = "";
	public static String lastFinishingGalleryID = "";
	public static String lastFinishingGroupID = "";
	public static String lastFilter = "";
	public static String lastPrjFilter = "";
	public static String lastPDFFilePath = "";
	public static int lastPdfPageNum = 0;
	public static int galleyPosition = 0;

	// what the screens have already shown
	public static boolean seenProduct = false;
	public static boolean seenProductPart = false;
	public static boolean seenAccessories = false;
	public static boolean seenFinishingDetail = false;
	public static boolean seenFinishingGallery = false;
	public static boolean seenProjectDetail = false;
	public static boolean seenWishlistProductList = false;
	public static boolean seenWishlistFinishingsList = false;
	public static boolean seenWishlistFinishingsGallery = false;
	public static boolean finishingDetailSkipped = false;
	public static FinishingRepository finishingRepo = new FinishingRepository("");

	// action bar buttons of the catalogues and the dealers
	public static ImageView btnBookmark = null;
	public static Button refMapButton = null;
	public static Button refListButton = null;
	public static ImageView refSearchButton = null;

	// dealers
	public static boolean citySelected = false;
	public static Address mCityLocation = null;
	public static boolean markerClicked = false;
	private ArrayList<Dealer> dealers = new ArrayList<Dealer>();

	/**
	 * The update mode chosen on the update screen: online keeps images and PDFs on the server.
	 */
	public boolean isOnlineMode = true;

	public static DataDeposit getInstance() {
		return ourInstance;
	}

	private DataDeposit() {
	}

	/**
	 * Returns "" when nothing is stored under the key.
	 */
	public String getSetting(Context ctx, String key) {
		return ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
	}

	public void saveSetting(Context ctx, String key, String value) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * The content index URL: the stored setting, or the content server on this machine.
	 */
	public String getDataXMLUrl() {
		return getSettingOr(SETTING_DATA_XML_URL, DEFAULT_DATA_XML_URL);
	}

	public String getDealersUrl() {
		return getSettingOr(SETTING_DEALERS_URL, DEFAULT_DEALERS_URL);
	}

	private String getSettingOr(String key, String defaultValue) {
		Context ctx = Utils.getInstance().getMainContext();
		String value = (ctx == null ? "" : getSetting(ctx, key));
		return (value.length() > 0 ? value : defaultValue);
	}

	public ArrayList<Dealer> dealersGetList() {
		return dealers;
	}

	public void dealersReset() {
		dealers = new ArrayList<Dealer>();
	}
}
