/*
 * Gathers app-wide helpers behind one shared instance: toasts and a loading dialog, paths under
 * the app's files directory, downloading a URL into a per-type subfolder, screen size checks,
 * action bar setup, string and date formatting, and lookups of resources and records by name.
 * State lives in static fields, so the loading dialog, the last toast, the stored context and the
 * last action bar page are shared by every caller. init must run before setupActionBar reaches the
 * dealers or catalogue cases, because those inflate their custom views from the stored context.
 * setupActionBar hands the views it inflates to DataDeposit fields for other code to wire up.
 * restoreSavedData replays lists held in DataDeposit into DAL and then clears them.
 */
package net.talvirix.poliform.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.CatalogueBookmark;
import net.talvirix.poliform.dal.CatalogueBrandRelation;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Finishing;
import net.talvirix.poliform.dal.FinishingGroup;
import net.talvirix.poliform.views.Navigation;
import net.talvirix.poliform.views.dealers.Dealer;

/**
 * Singleton: the private constructor and the eagerly created ourInstance leave getInstance as the
 * only way to an instance, though a few helpers are static as well.
 */
public class Utils {
    /**
     * Request code handed to the Play Services error dialog, so the calling activity can recognise
     * the result it gets back.
     */
    public static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

    private static Utils     ourInstance = new Utils();
    private static Context   mainContext;
    /**
     * Page id of the last action bar built. It starts at -99 so the first setupActionBar call
     * always builds, and any later call with an equal page skips all setup.
     */
    private static int       lastActionBarType = -99;
    /**
     * Only one loading dialog is tracked: showLoading replaces this reference, so hideLoading
     * reaches only the most recent dialog.
     */
    private static ProgressDialog pDialog;
    /**
     * Last toast from ToastTraceFast, kept so the next call can cancel it before showing its own.
     */
    private static Toast    toastObject = null;

    public static Utils getInstance() {
        return ourInstance;
    }

    private Utils() {   }

    public void Trace ( String text ) {
    }

    /**
     * Each call shows a new short toast, and toasts shown in quick succession queue up one after
     * another.
     */
    public void ToastTrace ( Context ctx, String text ) {
        Toast toast = Toast.makeText(ctx,  text, Toast.LENGTH_SHORT);
        toast.show();

        Trace(text);
    }

    /**
     * Rapid calls don't queue up: the previous toast is cancelled first, so only the newest
     * message stays on screen.
     */
    public void ToastTraceFast ( Context ctx, String text ) {

        if ( toastObject != null )
            toastObject.cancel();

        toastObject = Toast.makeText(ctx,  text, Toast.LENGTH_SHORT);
        toastObject.show();
    }

    /**
     * Stores the context that setupActionBar later inflates its dealers and catalogue views from,
     * so this must run before those pages are set up.
     */
    public void init( android.content.Context mContext )
    {
        mainContext = mContext;
    }

    /**
     * Null until init has been called.
     */
    public Context getMainContext() {
        return mainContext;
    }

    public void TraceCurrentTime() {
        // Hour comes space-padded with no leading zero, then minutes and seconds, e.g. five past
        // nine and seven seconds shows as ' 9:05:07'.
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        Trace(today.format("%k:%M:%S"));
    }

    public String generateUID ( ) {

        // Random version 4 UUID in its 36-character dashed text form.
        String uuid = UUID.randomUUID().toString();
        return uuid;
    }

    /**
     * Maps the device language to an id string: it gives 0, de 2, fr 3, es 4, and any other
     * language, English included, falls back to 1.
     */
    public String getLanguageId ( ) {

        String detectedLang = Locale.getDefault().getLanguage().toLowerCase();
        String languageId   = "";

        if ( detectedLang.equalsIgnoreCase("it") )
            languageId = "0";
        else
        if ( detectedLang.equalsIgnoreCase("de") )
            languageId = "2";
        else
            if ( detectedLang.equalsIgnoreCase("fr") )
                languageId = "3";
            else
                if ( detectedLang.equalsIgnoreCase("es") )
                    languageId = "4";
                else
                    languageId = "1";

        Trace("Lingua = " + languageId);

        return languageId;

    }

    /**
     * A null message falls back to the R.string.loading text. Each call builds a new dialog and
     * overwrites pDialog, so a dialog shown earlier can no longer be reached by hideLoading.
     */
    public void showLoading(Context mContext, String messaggio) {

        if (messaggio == null)
            messaggio = mContext.getResources().getString (R.string.loading);

        pDialog = new ProgressDialog(mContext);

        // Setting Dialog Message
        pDialog.setMessage(messaggio);

        // Showing Alert Message
        pDialog.show();
    }

    /**
     * Changes the text of the dialog from the last showLoading; showLoading must have run first,
     * since pDialog starts out null.
     */
    public void updateLoadingMessage(String messaggio) {
        pDialog.setMessage(messaggio);
    }

    /**
     * Does nothing if showLoading has never run; otherwise dismisses the most recent dialog.
     */
    public void hideLoading ( )  {
        if (pDialog !=null )
            pDialog.dismiss();
    }

    public String getLastPart ( String url ) {

        int indice = url.lastIndexOf('/');
        return url.substring ( indice + 1, url.length()) ;
    }

    /**
     * Returns the app's private files directory as a path string, or an empty string if reading it
     * throws.
     */
    public String getDataDir ( Context mContext ) {
        String ret = "";

        try {

            ret  = mContext.getFilesDir().toString ( );
    }
    catch ( Exception e ) {
            Trace ( "Errore decodifica Data dir" );
        }

        return ret;
    }

    /**
     * Builds a local path for the URL's last part straight under the files directory, without
     * cleaning the name: '.../a b.pdf' gives filesDir/a b.pdf.
     */
    public String fixFileName ( Context mContext, String url ) {
        String ret = "";

        try {
            ret = getDataDir ( mContext ) + File.separator + getLastPart ( url );
        }
        catch ( Exception e ) {
            Trace ( "Errore decodifica nome file" );
        }

        return ret;
    }

    /**
     * Like fixFileName, but inside a subfolder named after fileType and with the name passed
     * through cleanSpecialChars: '.../My File.pdf' with type 'pdf' gives filesDir/pdf/My_File.pdf.
     * downloadFile writes to this path, so a change here moves where downloads land.
     */
    public String fixFileNameForDownload ( Context mContext, String url, String fileType ) {
        String ret = "";

        try {
            ret = getDataDir ( mContext ) + File.separator + fileType + File.separator + cleanSpecialChars( getLastPart (url) );
        }
        catch ( Exception e ) {
            Trace ( "Errore decodifica nome file" );
        }

        return ret;
    }

    /**
     * Each character other than ASCII letters, digits, '.' and '-' becomes '_', one for one, so
     * the length never changes: 'a b(1).pdf' becomes 'a_b_1_.pdf'. Different names can map to the
     * same result, e.g. 'a b' and 'a_b'.
     */
    public String cleanSpecialChars ( String str ) {

        String strRet;

        strRet = str.replaceAll("[^a-zA-Z0-9.-]", "_");

        if ( ! str.equals (strRet) ) getInstance().Trace(str + " è stato corretto in " + strRet);
        return strRet;
    }

    /**
     * readLine drops each line ending and a '\n' is added back after every line, the last
     * included, so 'a\r\nb' comes back as 'a\nb\n'. Any IOException, a missing file included, ends
     * reading and returns the text gathered so far, empty if nothing was read.
     */
    public String readTextFile ( String fullFilePath ) {
        String ret = "";

        File yourFile = new File ( fullFilePath );
        StringBuilder textor = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(yourFile));
            String line;

            while ((line = br.readLine()) != null) {
                textor.append(line);
                textor.append('\n');
            }
            br.close();
        }
        catch (IOException e) {
        }

        ret = textor.toString ( );

        return ret;
    }

    /**
     * Returns the text after the last '.': 'photo.final.JPG' gives 'JPG'. With no dot, the whole
     * name is returned.
     */
    public String getFileExt ( String FileName ) {

        int posizione = FileName.lastIndexOf(".");
        return  FileName.substring( posizione + 1, FileName.length() );

    }

    /**
     * Hex MD5 of the string's bytes in the platform default charset, 32 lower-case digits. OR-ing
     * each byte with 0x100 forces a third hex digit so substring(1,3) keeps a leading zero: byte
     * 0x0A gives '10a' and then '0a'. Returns null only if MD5 is unavailable.
     */
    public String MD5 ( String md5 ) {

        String digest = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }

            digest =  sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }

        return digest;
    }

    /**
     * Opens the file for reading, and the caller owns the stream and must close it. A missing file
     * gives null rather than an exception.
     */
    public InputStream getStreamFromXmlFile ( String fullFilePath ) {

        File file = new File( fullFilePath );
        InputStream stream = null;

        try {
            stream = new FileInputStream(file);
        }
        catch (   FileNotFoundException   e) {
            e.printStackTrace();
        }

        return stream;
    }

    /**
     * readLine drops line endings and nothing is put back, so lines are joined with no separator:
     * 'a\nb' gives 'ab'. Closing the reader in finally also closes the given stream in every case.
     */
    public String getStringFromInputStream ( InputStream is ) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
             sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();

    }

    /**
     * Shows a modal dialog that back presses and outside taps cannot dismiss. A null title uses
     * the app name. buttonNames must hold at least one name, or indexing the last one throws.
     */
    public void showAlertDialog(Context ctx, String title, String message, DialogInterface.OnClickListener posCallback, String... buttonNames) {

        String alertTitle;
        String alertMessage;


        if (title == null)
            alertTitle = ctx.getResources().getString(R.string.app_name);
        else
            alertTitle = title;

        if (message == null)
            alertMessage = "default message";
        else
            alertMessage = message;

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(alertTitle).setMessage(alertMessage).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert);

        // With more than one name the first is the positive button; the last is always the negative one
        if (buttonNames.length > 1)
            builder.setPositiveButton(buttonNames[0], posCallback);

        // The last name always gets a button that only closes the dialog. With a single name there
        // is no positive button and posCallback is not attached: ('OK') shows only OK, while
        // ('Yes', 'No') shows Yes with the callback and No.
        builder.setNegativeButton(buttonNames[buttonNames.length - 1],
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * True for sizes 2 and 3 from getLayoutSize, which also promotes wide type 1 screens to 2.
     */
    public boolean isLargeLayout(android.content.Context context)
    {
        return getLayoutSize(context) > 1;
    }

    /**
     * Reads screen_type directly, without getLayoutSize's width adjustment, so only a resource
     * value of 3 or more counts.
     */
    public boolean isExtraLargeLayout(android.content.Context context)
    {
        return context.getResources().getInteger( R.integer.screen_type ) > 2;
    }

    /**
     * Starts from the screen_type resource and promotes 1 to 2 when the display is more than 800
     * pixels wide in its current orientation: type 1 at 1280 wide returns 2, but at exactly 800 it
     * stays 1.
     */
    public int getLayoutSize ( android.content.Context context ) {

        // 1 === small / normal
        // 2 === large
        // 3 === xlarge

        int tipo = context.getResources().getInteger( R.integer.screen_type );
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);

        int maxX = size.x;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        if ( tipo == 1 &&  maxX > 800   )
            tipo = 2;

        return tipo;
    }

    /**
     * Display width and height in pixels for the current orientation, with x as width and y as
     * height.
     */
    public Point  getResolutionPixel( Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);

        return size;

    }

    /**
     * Divides the pixel size by density and truncates: 1080x1920 at density 3.0 gives 360x640,
     * with width in x and height in y.
     */
    public Point  getResolutionDp( Context context) {

        final DisplayMetrics dm = context.getResources().getDisplayMetrics();

        float hPixel = dm.heightPixels;
        float wPixel =  dm.widthPixels;
        float height = hPixel / dm.density;
        float width  = wPixel/ dm.density;

        return new Point((int)width, (int)height);

    }

    /**
     * Creates filesDir/fileType along with any missing parent folders. downloadFile calls this
     * first so its FileOutputStream has a folder to write into.
     */
    public void checkDirectoryExistanceAndCreate ( Context mContext, String fileType) {

        String fileName;

        fileName = getDataDir ( mContext ) + File.separator + fileType;

        // Check if directory exist
        File f = new File( fileName );
        if ( !  f.isDirectory() ) {

            // Create new file
            getInstance().Trace("Creo la direcotory");
            f.mkdirs();

        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public boolean checkPlayServices(Context ctx) {

        boolean  flag = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

                    // The recovery dialog is shown when the home screen hasn't flagged it as seen,
                    // and always when the last page is the dealers page. ctx must be an Activity,
                    // or the cast throws.
                    if (!DataDeposit.alertPLayServicesSeenInHome ||
                        Navigation.getInstance().getLastPage() == R.id.btnDealers)
                    {
                            GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) ctx,
                            REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
                    }
            } else {
                Toast.makeText(ctx, "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
            }

            // Any result other than SUCCESS makes the check fail, whether or not a dialog or toast
            // was shown.
            flag = false;
        }

        return flag;
    }

    // Titoli custom per Action Bar
    //**************************************************************************************


    public void setupActionBar ( Context mContext, ActionBar actionBar, int page ) {

        // Builds the action bar for a navigation page id, but only when it differs from the page
        // of the previous call; a repeated page changes nothing, and show() is not called again.
        String mTitle = "";

        boolean doSetupCataloguesActionBar = false;

        if (page != lastActionBarType) {

            // Clears any custom view left by the previous page, so only the pages that set their
            // own end up with one.
            actionBar.setCustomView(null); // Reset della custom
            actionBar.setDisplayShowCustomEnabled(false);


            switch ( page ) {
                // Both catalogue pages set their title here and get the bookmark view added after
                // the switch.
                case R.id.btnPoliformCats :
                    doSetupCataloguesActionBar = true;
                    mTitle   = mContext.getString(R.string.title_poliform_catalogues);
                    showActionBarTitle ( mContext, actionBar, mTitle );
                    break;

                case R.id.btnContractCats :
                    doSetupCataloguesActionBar = true;
                    mTitle   = mContext.getString(R.string.title_contract_catalogues);
                    showActionBarTitle ( mContext, actionBar, mTitle );
                    break;

                case R.id.btnContractAdv :
                    mTitle   = mContext.getString(R.string.title_contract_adv);
                    showActionBarTitle ( mContext, actionBar, mTitle );
                    break;

                case R.id.btnContractProjs :
                    mTitle   = mContext.getString(R.string.title_contract_projects);
                    showActionBarTitle ( mContext, actionBar, mTitle );
                    break;

                case R.id.btnPoliformProds :
                    mTitle   = mContext.getString(R.string.title_poliform_prods);
                    showActionBarTitle ( mContext, actionBar, mTitle );
                    break;

                case R.id.btnPoliformAdv :
                    mTitle   = mContext.getString(R.string.title_poliform_adv);
                    showActionBarTitle ( mContext, actionBar, mTitle );

                    break;

                // Dealers page: the title is hidden and a custom bar is inflated from mainContext,
                // so init must have run. The map and list switches start invisible, and they go to
                // DataDeposit together with the search icon.
                case R.id.btnDealers :

                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setDisplayShowHomeEnabled(true);

                    // Set up Action Bar
                    LayoutInflater inflater = LayoutInflater.from(mainContext);
                    View mCustomView = inflater.inflate(R.layout.custom_actionbar, null);

                    Button btnSwitchMap  = (Button)mCustomView.findViewById(R.id.btnSwitchMap);
                    btnSwitchMap.setVisibility(View.INVISIBLE);
                    Button btnSwitchList = (Button)mCustomView.findViewById(R.id.btnSwitchList);
                    btnSwitchList.setVisibility(View.INVISIBLE);

                    ImageView btnSearch = (ImageView) mCustomView.findViewById(R.id.btnSearchDealer);

                    DataDeposit.refMapButton            = btnSwitchMap;
                    DataDeposit.refListButton           = btnSwitchList;
                    DataDeposit.refSearchButton         = btnSearch;

                    actionBar.setCustomView(mCustomView);
                    actionBar.setDisplayShowCustomEnabled(true);

                    break;

                // Title display is switched off here, then showActionBarTitle switches it back on,
                // so this page still ends with a centred title.
                case R.id.btnAboutUs :

                    actionBar.setDisplayShowTitleEnabled(false);
                    showActionBarTitle ( mContext, actionBar, R.string.title_activity_about_us );

                    break;

                case R.id.btnWishlist:

                    mTitle   = mContext.getString(R.string.title_wishlist);
                    showActionBarTitle ( mContext, actionBar, mTitle );

                    break;

                // Any page not listed ends with no title and no custom view.
                default:
                    actionBar.setDisplayShowTitleEnabled(false);

                    break;

            }



            // Runs after the switch so the catalogue pages keep their title and gain the bookmark
            // custom view. The bookmark icon goes to DataDeposit.btnBookmark for other code to
            // wire up.
            if ( doSetupCataloguesActionBar ) {

                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);

                LayoutInflater inflater = LayoutInflater.from(mainContext);
                View mCustomView = inflater.inflate(R.layout.custom_action_bookmark, null);


                DataDeposit.btnBookmark = (ImageView) mCustomView.findViewById(R.id.btnBookmark);

                actionBar.setCustomView(mCustomView);
                actionBar.setDisplayShowCustomEnabled(true);

            }

            // Stored only after setup succeeds; from now on, calls with this same page are
            // skipped.
            lastActionBarType = page;

            actionBar.show();

        }

    }

    /**
     * Sets a custom view for 'PDF' (share icon) or 'FINISHGAL' (wishlist icon), matched
     * case-insensitively, and returns that icon so the caller can attach its click handler. Unlike
     * setupActionBar, this ignores lastActionBarType and inflates from the given context. The list
     * holds one view, or none for any other page.
     */
    public ArrayList<View> setCustomActionBar ( Context mContext,  ActionBar actionBar, String page ) {


        ArrayList<View> bottoni = new ArrayList<View>();
        ImageView btnShare;
        View mCustomView = null;

        if (page.equalsIgnoreCase("PDF")) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            // Set up Action Bar
            LayoutInflater inflater = LayoutInflater.from(mContext);
            mCustomView = inflater.inflate(R.layout.custom_action_share, null);

            btnShare = (ImageView) mCustomView.findViewById(R.id.btnShare);

            bottoni.add(btnShare);

        }

        if (page.equalsIgnoreCase("FINISHGAL")) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);

                // Set up Action Bar
                LayoutInflater inflater = LayoutInflater.from(mContext);
                mCustomView = inflater.inflate(R.layout.custom_action_wishlist, null);

                btnShare = (ImageView) mCustomView.findViewById(R.id.btnWish);

                bottoni.add(btnShare);

            }

        // Runs for every page; when nothing matched, mCustomView is still null, which removes the
        // custom view while custom display stays switched on.
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);

        return bottoni;
    }

    /**
     * Resolves the string id and delegates to the String overload.
     */
    public void showActionBarTitle ( Context mContext, ActionBar actionBar, int mTitleID ) {

        String mTitle = mContext.getString(mTitleID);
        showActionBarTitle ( mContext, actionBar, mTitle );

    }

    /**
     * Colours the whole title black and sets a typeface span over it, then stretches and centres
     * the title view.
     */
    public void showActionBarTitle ( Context mContext, ActionBar actionBar, String title ) {

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);

        Spannable text = new SpannableString(title);
        text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        text.setSpan(new TypefaceSpan("fonts/Optima-Bold.ttf"), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        actionBar.setTitle(text);

        centerActionBarTitle  ( mContext ) ;
    }

    /**
     * Looks up the platform's action_bar_title view by its framework id, and mContext must be an
     * Activity for the cast. If the view is found, it is made screen-wide with centred text. If
     * not, the method only calls Trace.
     */
    public void centerActionBarTitle  ( Context mContext ) {

        int titleId =   mContext.getResources().getIdentifier("action_bar_title", "id", "android");
        Activity currentActivity = (Activity) mContext;

        TextView titleTextView = (TextView) currentActivity.findViewById(titleId);
        if (titleTextView != null) {

            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

            // The title's parent must use LinearLayout params, or this cast throws.
            LinearLayout.LayoutParams txvPars = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            // LayoutParams margins are in pixels, so this 50 is not scaled by screen density.
            txvPars.rightMargin = 50;
            txvPars.gravity = Gravity.CENTER_HORIZONTAL;
            // Full screen width in pixels, so centre gravity places the title in the middle of the
            // screen rather than the middle of the space left beside the icons.
            txvPars.width = metrics.widthPixels;

            getInstance().Trace (".................larghezza = " + metrics.widthPixels);

            titleTextView.setLayoutParams(txvPars);
            titleTextView.setGravity(Gravity.CENTER);

        }
        else {
            getInstance().Trace (".................TITOLO NON PRESENTE");
        }
    }

    /**
     * Shows the up arrow and replaces the app icon with R.drawable.empty.
     */
    public void setActionbarBackIcon(ActionBar actionBar) {


        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon( R.drawable.empty );
    }

    /**
     * Downloads surl into filesDir/fileType under the cleaned last path part, creating the folder
     * first, and returns the saved path. Spaces become %20 only for the request; the local name
     * comes from the original URL, so '.../a b.pdf' is saved as 'a_b.pdf'.
     */
    public String downloadFile ( Context mContext, String surl, String fileType )  throws IOException {

        checkDirectoryExistanceAndCreate(mContext, fileType);


        int count;

        URL url = new URL( surl.replaceAll(" ", "%20") );
        // This connection only supplies the content length for the trace; the data itself comes
        // through a second connection opened by openStream. Network failures propagate to the
        // caller as IOException.
        URLConnection conexion = url.openConnection();
        conexion.connect();
        int lenghtOfFile = conexion.getContentLength();

        getInstance().Trace("Scarico l URL = " + url.toString());
        getInstance().Trace("Lenght of file: " + lenghtOfFile);

        InputStream input = new BufferedInputStream(url.openStream());


        // Output stream
        String finalFileName =  fixFileNameForDownload ( mContext, surl, fileType );

        // An existing file at this path is overwritten from the start.
        OutputStream output = new FileOutputStream(finalFileName);

        getInstance().Trace("File destinazione = " + finalFileName);

        byte data[] = new byte[4096];


        // Copies in 4 KB chunks until read returns -1 at the end of the stream.
        while ((count = input.read(data)) != -1) {
            output.write(data, 0, count);
        }

        // flushing output
        input.close();
        output.flush();

        // closing streams
        output.close();

        return finalFileName;

    }

    /**
     * Lower-cases the text, then upper-cases the first letter of each space-separated word while
     * keeping '<br/>' breaks: 'HELLO world<br/>foo' gives 'Hello World <br/>Foo '. Each word is
     * followed by a space, so every line ends with one. Null or empty input gives an empty string.
     */
    public String capitalize ( String title ) {

        String ret;
        String[] arrRighe;


        if ( title == null )
            ret = "";
        else if ( title.length() == 0 )
            ret = "";
        else {

            // Lower-casing runs before the split, so '<BR/>' in the input is treated as a break as
            // well.
            arrRighe = title.toLowerCase().split("<br/>");

            ret = "";

            for (int i = 0; i < arrRighe.length; i++) {

                String[] arr = arrRighe[i].split(" ");

                for (String sub: arr) {
                  StringBuilder sb = new StringBuilder(sub);

                      if (sb.length() > 0)
                          sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));

                  ret += sb.toString() + " ";
                }

                if ( ( i + 1) < arrRighe.length )
                    ret += "<br/>";

            }
        }

        return ret;
    }

    /**
     * Only characters above 127 become numeric entities, e.g. 'é' becomes "&#233;". ASCII '<',
     * '>', '"' and '&' are left as they are, since the extra checks never match above 127.
     */
    public static String encodeHTML(String s)
    {
        StringBuffer out = new StringBuffer();
        for(int i=0; i<s.length(); i++)
        {
            char c = s.charAt(i);
            if(c > 127 && c!='"' && c!='<' && c!='>')
            {
                out.append("&#"+(int)c+";");
            }
            else
            {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * The curly quotes, dashes and 'é' are replaced first, then encodeHTML turns what is left
     * above 127 into "&#…;" entities.
     */
    public String clearChars  ( String s ) {

        // The e-acute is replaced before encodeHTML runs, so it becomes the named '&eacute;'
        // rather than a numeric entity. The other replacements swap each listed quote and dash
        // variant for a plain ASCII apostrophe, double quote or hyphen.
        return encodeHTML ( s
               .replace('\u0091', '\'')
               .replace('\u2018', '\'')
               .replace('\u0092', '\'')
               .replace('\u2019', '\'')
               .replace('\u0093', '"')
               .replace('\u0094', '"')
               .replace('\u201c', '"')
               .replace('\u201d', '"')
               .replace('\u2013', '-')
               .replace('\u0096', '-')
               .replace("\u00e9", "&eacute;") );
    }

    public String generateDateTime() {

        Calendar c = Calendar.getInstance();
        // Four-digit year, then month, day, 24-hour hour, minute and second, all joined by colons;
        // extractDate parses this same pattern back.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
        String strDate = sdf.format(c.getTime());

        return strDate;
    }

    public String generateDateTimeString() {

        Calendar c = Calendar.getInstance();
        // Same fields with no separators, 14 digits in all, so these strings sort in time order.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String strDate = sdf.format(c.getTime());

        return strDate;
    }

    /**
     * Multiplies dp by the display density: 10 dp at density 2.0 gives 20.0 px.
     */
    public static float convertDpToPixel( float dp, Context context ) {

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;

    }

    /**
     * Uses the system resources' density rather than a context's, and the int cast truncates, so
     * 45 px at density 2.0 gives 22.0, not 22.5.
     */
    public static float convertPixelsToDp(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * With more than one product per row, even counters count as first column: 0, 2 and 4 give
     * true, while 1 and 3 give false. With one per row, the result is always false.
     */
    public boolean isFirstColumn ( int prodCounter, int prodsPerRow ) {

        if ( prodsPerRow == 1 )
            return false;
        else
            if ( (prodCounter + 1) % 2 == 1 )
                return true;
            else
                return false;

    }

    /**
     * With one product per row, only the final index is in the last row; otherwise the final two
     * both count, e.g. length 5 gives true for 3 and 4.
     */
    public boolean isLastRow ( int prodCounter, int length, int prodsPerRow ) {
        boolean lastRow;

        lastRow = false;

        if ( prodsPerRow == 1 ) {
            if ( prodCounter == (length - 1) )
                lastRow = true;
        }
        else
            if ( prodCounter == (length - 1) || prodCounter == (length - 2) )
                lastRow = true;


        return lastRow;
    }

    /**
     * Resetting the loaded animation and clearing any animation already running on the view
     * restarts the slide from its beginning. A null view does nothing.
     */
    public void slide_down(Context ctx, View v){

        Animation a = AnimationUtils.loadAnimation(ctx, R.anim.slide_down);
        if(a != null){
            a.reset();
            if(v != null){
                v.clearAnimation();
                v.startAnimation(a);
            }
        }
    }

    /**
     * Same steps as slide_down, using the slide_up animation.
     */
    public void slide_up(Context ctx, View v){
        Animation a = AnimationUtils.loadAnimation(ctx, R.anim.slide_up);
        if(a != null){
            a.reset();
            if(v != null){
                v.clearAnimation();
                v.startAnimation(a);
            }
        }
    }

    /**
     * Uses alpha_in when fadeIn is true and alpha_out otherwise, restarting any animation already
     * running on the view.
     */
    public void animateAlpha(Context ctx, View v, boolean fadeIn ){

        Animation a;

        if ( fadeIn )
            a = AnimationUtils.loadAnimation(ctx, R.anim.alpha_in);
        else
            a = AnimationUtils.loadAnimation(ctx, R.anim.alpha_out);


        if(a != null){
            a.reset();
            if(v != null){
                v.clearAnimation();
                v.startAnimation(a);
            }
        }
    }

    /*
     * Get the STRING resource by its name
     *
     * @param aString - Name of the string resource
     * @return - a string value
     */
    public String getStringResourceByName( Context context, String aString) {
        // Looks the name up among this package's string resources. An unknown name gives id 0, and
        // getString then throws Resources.NotFoundException.
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        return context.getString(resId);
    }


    // Get the DRAWABLE resource by its name
    //
    public Drawable getDrawableResourceByName ( Context context, String aString) {
        Resources resources = context.getResources();
        // An unknown name gives id 0, which getDrawable rejects by throwing
        // Resources.NotFoundException.
        final int resourceId = resources.getIdentifier ( aString, "drawable", context.getPackageName ( ) );
        return resources.getDrawable(resourceId);
    }

    /*return the text that describes the code. The string resource is named with a prefix 
    of "FINISHINGS_DETAIL_" followed by the code in upper case */
    public String getFeatureString(Context ctx, String code) {

        // Code 'oak' looks up the string resource named FINISHINGS_DETAIL_OAK.
        String descFileld = "FINISHINGS_DETAIL_" + code.toUpperCase();
        return getStringResourceByName(ctx, descFileld);
        
    }
    
    
    
    /*return the text that describes the maintenance code. The string resource is named with a prefix
 		of "FINISHINGS_DETAIL_MAINTENANCE_" followed by the code */
	public String getMaintenanceString(Context ctx, String code) {
		// Pattern.quote is needed because split takes a regex, where a bare '.' matches any
		// character. Only the part before the first dot is kept: 'A1.2' looks up
		// FINISHINGS_DETAIL_MAINTENANCE_A1.
		String[] parti = code.split(Pattern.quote("."));
		code = parti[0];
		String descFileld = "FINISHINGS_DETAIL_MAINTENANCE_" + code.toUpperCase();
		return getStringResourceByName(ctx, descFileld);
		
	}
	
	/*return the drawable of the correct image that describes the maintenance code. The image 
 		is named with a "maintenance_" followed by the code */
	public Drawable getMaintenanceImageId(Context ctx, String code) {
		// Same dot trimming, but the name is lower-cased instead, as drawable names must be:
		// 'W3.x' loads maintenance_w3.
		String[] parti = code.split(Pattern.quote("."));
		code = parti[0];
		String imageName = "maintenance_" + code;
		return getDrawableResourceByName(ctx, imageName.toLowerCase());
	}
		
	
	/*
	 * Return the title of the FinishingGroup or the Parent Finishing 
	 */
    public String getFinishingGroupOrParentName(String finishingGroupIdentifier) {
		
		// Tries the id as a finishing group first, then falls back to a single finishing with the
		// same id; if neither exists, the title is empty.
		FinishingGroup fg = DAL.getInstance().getFinishingGroup (  finishingGroupIdentifier );

		String title	= "";

		if ( fg != null )
			title = fg.getTitle();
		else {
			//	Con il group ID non ho trovato nulla
			//  provo a cercare per Finishing identifier
			//
			Finishing fi = DAL.getInstance().getFinishing(finishingGroupIdentifier);
			if (fi != null)
				title = fi.getTitle();

		}
		
		return title;
		
	}

	/*return the extension of the file name stored in the given string resource */
	public String getImageFormat(Context ctx, int resourceId) {
		
		// Returns the text after the last dot of the resource string: 'img.v2.png' gives 'png'.
		// With no dot, the whole string comes back.
		String code = ctx.getResources().getString ( resourceId );
		String[] parti = code.split(Pattern.quote("."));
		
		return parti[parti.length - 1];
		
	}
    
	/*return given a sting substitues all the "new line" and "return carriage" with an "empty"
 		character*/
	public String removeLineBreaks(String inputString) {
		// Removes each CR and LF with nothing in their place, so 'a\nb' becomes 'ab' with no space
		// between.
		inputString = inputString.replaceAll("[\n\r]","");
		return inputString;
	}
	
	
	/*convert a string into a date formatted as "yyyy:MM:dd:HH:mm:ss"
	 input string is expected as a sequence of several "pipe" separated parameter with the date appearing first*/
	public Date extractDate(String dateString) {

		// '|' is quoted because on its own it is regex alternation and would split between every
		// character. Only the text before the first '|' is parsed, in the colon pattern that
		// generateDateTime writes; text that doesn't match gives null.
		String[] parti = dateString.split(Pattern.quote("|"));
		String dtStart = parti[0];
		Date date = null;

		SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");

		try {
			date = format.parse(dtStart);
		} catch (ParseException e) {
		}
		   	
		return date;
	}
	
	 /* 
     * Calculates the amount of days between two dates.
     */
    public  int dateDiff(Date dayOne, Date dayTwo) { 

		// Both times are cut to whole UTC days since the epoch before subtracting, so a dayOne one
		// calendar day after dayTwo gives 1, and an earlier dayOne gives a negative count.
		int diff = (int) ( dayOne.getTime() / 86400000 - (int) (dayTwo.getTime() / 86400000));

		return diff;
    }
    

	/**
	 * Deletes children depth first so each directory is already empty when its own delete runs; a
	 * path that doesn't exist is left alone.
	 */
	public void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.exists()) {
			if (fileOrDirectory.isDirectory())
				for (File child : fileOrDirectory.listFiles())
			DeleteRecursive(child);

			fileOrDirectory.delete();

		}

	}

    /**
     * Replays the wishlist ids, catalogue bookmarks and catalogue-brand links held in DataDeposit
     * into DAL, skipping null or empty wishlist ids. It then sets all four lists to null, so a
     * second call adds nothing.
     */
    public void restoreSavedData() {

        if ( DataDeposit._wlfiniture != null )
            for ( String s : DataDeposit._wlfiniture ) {
                if (s != null && s.length() > 0) {
                    DAL.getInstance().addToWishList(s, DAL.WISHLIST_TYPE_FINISHING);
                    getInstance().Trace("Ripristinato wish finitura");
                }
            }

        if ( DataDeposit._wlprodotti != null )
            for ( String s : DataDeposit._wlprodotti ) {
                if (s != null && s.length() > 0) {
                    DAL.getInstance().addToWishList(s, DAL.WISHLIST_TYPE_PRODUCT);
                    getInstance().Trace("Ripristinato wish prodotto");
                }
            }

        if ( DataDeposit._cb != null )
            for ( CatalogueBookmark cb : DataDeposit._cb ) {
                    DAL.getInstance().addCatalogueBookmark(cb);
                    getInstance().Trace("Ripristinato bookmark");
            }

        if ( DataDeposit._cr != null )
            for ( CatalogueBrandRelation cr : DataDeposit._cr ) {
                DAL.getInstance().setCatalogueBrandRelation(cr.catalogueIdentifier, cr.brandIdentifier);
                getInstance().Trace("Ripristinato relazione book-brand");
            }

        DataDeposit._wlfiniture = null;
        DataDeposit._wlprodotti = null;
        DataDeposit._cb         = null;
        DataDeposit._cr         = null;

    }

    /**
     * Splits on '<br/>' and wraps each line containing '@' in a mailto link, or else a line
     * containing 'tel' in a tel link. Every line, the last included, is followed by '<br/>', and a
     * line with both '@' and 'tel' becomes a mail link. For 'tel +39 031', the link target is '
     * +39 031'.
     */
    public String putLinks ( String testo ) {

        String newText = "";

        String[] arrRighe = testo.split(Pattern.quote("<br/>"));

        for ( String riga : arrRighe) {

            if ( riga.indexOf("@") > -1 )
                riga =  "<a href=\"mailto:" + riga + "\">" + riga + "</a>";
            else if ( riga.indexOf("tel") > -1 )
                riga =  "<a href=\"tel:" + extractPhoneNumber(riga) +  "\">" + riga + "</a>";

            newText = newText + riga + "<br/>";

        }

        return newText;

    }

    /**
     * Returns everything from the first space on, space included: "tel +39 031" gives " +39 031".
     * With no space, the whole text is returned.
     */
    public String extractPhoneNumber ( String text ){
        int separatorIndex = text.indexOf(" ");
        return separatorIndex < 0 ? text : text.substring( separatorIndex );
    }

    /**
     * The first dealer flag adds 1 and the second adds 100, and the sum picks the text: 1 gives
     * the night and day string, 100 the kitchen string, and both (101) as well as neither (0) give
     * the combined string.
     */
    public String getStoreCollections ( Context ctx, Dealer store ) {

        int value = 0;

        if ( store.rivenditorePoliform )
            value += 1;

        if ( store.rivenditoreVarenna )
            value += 100;

        String collections = "";

        /*
        Branche vendita:
        1 = solo poliform notte
        100 = solo poliform cucina
        101 = solo noche/cucina
        */

        if ( value == 1 )
            collections = ctx.getResources().getString(R.string.collection_night_day);
        else if ( value == 100 )
            collections = ctx.getResources().getString(R.string.collection_kitchen);
        else
                collections = ctx.getResources().getString(R.string.collection_night_day_kitchen);

        return collections;
    }

}
