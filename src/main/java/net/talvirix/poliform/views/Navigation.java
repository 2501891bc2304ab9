/*
 * Routes the app's screen changes through one shared instance. Home menu choices replace the
 * fragment in the main container and reset the action bar. Detail screens open as new activities
 * that carry their ids as extras. initContext must run first, because every navigation method
 * reads the stored context. Static fields hold state across screens: the last top-level page, the
 * dealers view last chosen and whether an update is forced. Some launches also set flags in
 * DataDeposit just before starting. setPath drives the home menu, and askForUpdateAvailable and
 * forceOpenUpdate reuse it to reach the update flow.
 */
package net.talvirix.poliform.views;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.regex.Pattern;

import net.talvirix.poliform.R;
import net.talvirix.poliform.network.TConnectionManager;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.aboutus.AboutUsFragment;
import net.talvirix.poliform.views.aboutus.AboutUsPremisesContentActivity;
import net.talvirix.poliform.views.aboutus.AboutUsPremisesMenuActivity;
import net.talvirix.poliform.views.aboutus.AboutUsSectionActivity;
import net.talvirix.poliform.views.advertising.AdvertisingFragment;
import net.talvirix.poliform.views.catalogues.CatalogueListFragment;
import net.talvirix.poliform.views.catalogues.CataloguePDFViewerActivity;
import net.talvirix.poliform.views.dealers.DealerDetailPhone;
import net.talvirix.poliform.views.dealers.DealerDetailTablet;
import net.talvirix.poliform.views.dealers.DealersListFragment;
import net.talvirix.poliform.views.dealers.DealersMapFragment;
import net.talvirix.poliform.views.products.CategoryListActivity;
import net.talvirix.poliform.views.products.DimensionsActivity;
import net.talvirix.poliform.views.products.FinishingDetailActivity;
import net.talvirix.poliform.views.products.FinishingGalleryActivity;
import net.talvirix.poliform.views.products.GalleryActivity;
import net.talvirix.poliform.views.products.ProductDetailActivity;
import net.talvirix.poliform.views.products.ProductPartActivity;
import net.talvirix.poliform.views.products.ProductsCategoriesFragment;
import net.talvirix.poliform.views.products.TechnicalDescriptionActivity;
import net.talvirix.poliform.views.projects.ContractProjectsFragment;
import net.talvirix.poliform.views.projects.ProjectDetailActivity;
import net.talvirix.poliform.views.updates.UpdatePhoneActivity;
import net.talvirix.poliform.views.updates.UpdateTabletActivity;
import net.talvirix.poliform.views.wishlist.WishlistFinishingGalleryActivity;
import net.talvirix.poliform.views.wishlist.WishlistFinishingListActivity;
import net.talvirix.poliform.views.wishlist.WishlistFragment;
import net.talvirix.poliform.views.wishlist.WishlistPDFActivity;
import net.talvirix.poliform.views.wishlist.WishlistProductsListActivity;

/**
 * The Intent base is not used by any method here; each launch builds a fresh Intent.
 */
public class Navigation extends Intent {
    private Context mContext;
    private FragmentManager fragmentManager;
    private ActionBar actionBar;
    /**
     * Created eagerly, and the constructor is private, so every caller shares it; a later
     * initContext call replaces the references stored by an earlier one.
     */
    private static Navigation ourInstance = new Navigation();
    private static String brand;
    private static String lastBrand;
    /**
     * -1 means no top-level page is remembered; setPath stores -1 when memory is off or when the
     * dealers page failed to open.
     */
    private static int lastPage = -1;
    /**
     * -1 means no dealers view has been chosen yet, which makes setPath open the map; after each
     * dealers visit it holds a copy of currentDealersFrag.
     */
    public static int lastDealersFrag = -1;
    /**
     * Compared with lastDealersFrag in setPath: while the two are equal and the dealers page is
     * the last page, a repeated dealers selection is skipped.
     */
    public static int currentDealersFrag = 999;

    /**
     * Overwritten with the caller's argument on every setPath call, whatever page is chosen.
     */
    public static boolean forceUpdate = false;

    /**
     * Reset to false on each navigateAboutUsParagraphSection call and set true only when the
     * premises content screen is opened.
     */
    public static boolean seenPremisesContent = false;


    public static Navigation getInstance() {
        return ourInstance;
    }

    private Navigation() {
    }

    /**
     * Must be called before any navigation method, or mContext, fragmentManager and actionBar are
     * still null.
     */
    public void initContext(Context ctx, FragmentManager fManager, ActionBar ab) {
        mContext = ctx;
        fragmentManager = fManager;
        actionBar = ab;
    }

    /**
     * Shifts the current brand into lastBrand first, so setBrand("A") then setBrand("B") leaves
     * brand "B" and lastBrand "A".
     */
    public void setBrand(String nb) {
        lastBrand = brand;
        brand = nb;

    } // end setBrand

    public void setLastPage(int pageID) {
        lastPage = pageID;
    }

    public int getLastPage() {
        return lastPage;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Integer.parseInt throws NumberFormatException unless path is a decimal integer, such as a
     * resource id written as text.
     */
    public void setPath(String path, boolean keepNavigationMemory, boolean forceUpdate) {
        setPath(Integer.parseInt(path), keepNavigationMemory, forceUpdate);
    }

    // navigazione HOME
    public void setPath(int path, boolean keepNavigationMemory, boolean _forceUpdate) {
        boolean commitActionbarChange = true;
        forceUpdate = _forceUpdate;
        // The whole step is skipped only when all three hold: the dealers page is chosen again, it
        // is the last page, and lastDealersFrag equals currentDealersFrag. Any other page, even
        // one chosen twice, is rebuilt.
        if ((path != lastPage) || (lastPage != R.id.btnDealers)
                || (lastDealersFrag != currentDealersFrag)) {
            // A path with no matching case swaps no fragment, but the code after the switch still
            // updates lastPage and the action bar.
            switch (path) {
                case R.id.btnAboutUs:
                    navigateFragment(AboutUsFragment.newInstance("", ""));
                    break;
                case R.id.btnContractAdv:
                    navigateFragment(AdvertisingFragment.newInstance("", ""));
                    break;
                case R.id.btnContractCats:
                    navigateFragment(CatalogueListFragment.newInstance("", ""));
                    break;
                case R.id.btnContractProjs:
                    navigateFragment(ContractProjectsFragment.newInstance("", ""));
                    break;
                case R.id.btnDealers:
                    setLastPage(R.id.btnDealers);
                    // Without Play Services nothing is opened, lastPage goes back to -1 and the
                    // action bar is left as it was.
                    if (!Utils.getInstance().checkPlayServices(mContext)) { // il device non è supportato da Google Play Services
                        setLastPage(-1);
                        commitActionbarChange = false;
                        break;
                    } else { // Google Play Services e` supportato
                        // Offline, the alert is shown and the same reset applies, so the previous
                        // fragment stays in the container.
                        if (!TConnectionManager.getInstance().isConnectionPresent(mContext)) {
                            setLastPage(-1);
                            commitActionbarChange = false;
                            showConnectionAlert();
                            break;
                        }

                        // First visit: defaults to the map view.
                        if (lastDealersFrag == -1)
                            lastDealersFrag = R.id.btnSwitchMap;


                        // Any value other than btnSwitchMap opens the list. This includes the copy
                        // of currentDealersFrag left by the previous visit, unless that copy
                        // equals btnSwitchMap.
                        if (lastDealersFrag == R.id.btnSwitchMap) { // devo aprire la mappa
                            Utils.getInstance().Trace("devo aprire la mappa");
                            navigateFragment(DealersMapFragment.newInstance("", ""));
                        } else { // devo aprire la lista
                            Utils.getInstance().Trace("devo aprire la lista");
                            navigateFragment(DealersListFragment.newInstance("", ""));
                        }
                        // After this copy, a second dealers selection meets the skip test in the
                        // outer if, as long as currentDealersFrag is unchanged.
                        lastDealersFrag = currentDealersFrag;

                        // Both branches of the if end in break, so control never falls through
                        // into the btnPoliformAdv case.
                        break;
                    }
                // btnPoliformAdv and btnContractAdv open the same fragment class with the same
                // empty arguments; the same holds for the two catalogue buttons.
                case R.id.btnPoliformAdv:
                    navigateFragment(AdvertisingFragment.newInstance("", ""));
                    break;
                case R.id.btnPoliformCats:
                    navigateFragment(CatalogueListFragment.newInstance("", ""));
                    break;
                case R.id.btnPoliformProds:
                    navigateFragment(ProductsCategoriesFragment.newInstance("", ""));
                    break;
                case R.id.btnUpdateContents: {

                    Utils.getInstance().Trace("Navigation: selezionato Update");
                    // The title is hidden and the brands fragment placed before the connection
                    // check, so both happen even when offline.
                    hideActionBarTitle();
                    navigateFragment(BrandsHolderFragment.newInstance());
                    if (!TConnectionManager.getInstance().isConnectionPresent(mContext)) {
                        showConnectionAlert();
                    } else { // C'è connessione
                        Intent goToIntent;
                        // A screen_type resource value above 1 selects the tablet activity; 1 or
                        // less selects the phone one.
                        if (mContext.getResources().getInteger(R.integer.screen_type) > 1) {
                            Utils.getInstance().Trace("Navigation: case TABLET");
                            goToIntent = new Intent(mContext.getApplicationContext(),
                                    UpdateTabletActivity.class);
                        } else { // Phone
                            Utils.getInstance().Trace("Navigation: case PHONE");
                            goToIntent = new Intent(mContext.getApplicationContext(),
                                    UpdatePhoneActivity.class);
                        }
                        Utils.getInstance().Trace("Navigation: startActivity");
                        // Passes the argument, the same value just stored in the static
                        // forceUpdate field.
                        goToIntent.putExtra("forceUpdate", _forceUpdate);
                        mContext.startActivity(goToIntent);
                    }

                    setLastPage(-1);
                    break;
                }
                case R.id.btnWishlist:
                    navigateFragment(WishlistFragment.newInstance("", ""));
                    break;
            } // end switch

            // This runs after the switch and overrides any setLastPage made inside it, including
            // the -1 reset in the update branch. A dealers page that failed to open, which leaves
            // the action bar as it was, keeps its -1.
            if (keepNavigationMemory && commitActionbarChange)
                setLastPage(path);
            else
                setLastPage(-1);

            // setupActionBar receives the lastPage just set, so with keepNavigationMemory false it
            // gets -1 rather than path.
            if (commitActionbarChange)
                Utils.getInstance().setupActionBar(mContext, actionBar, lastPage);
        }
    } // end setPath

    /**
     * Passes null as the listener, so the dialog offers only the cancel label.
     */
    private void showConnectionAlert() {
        Utils.getInstance().showAlertDialog(mContext,
                mContext.getString(R.string.warning),
                mContext.getString(R.string.no_connection), null,
                mContext.getString(R.string.cancel));
    }

    private void navigateFragment(Fragment fragInstance) {

        // The replace is not added to the back stack, so Back does not return to the previous menu
        // fragment; commit schedules the transaction instead of running it at once.
        fragmentManager.beginTransaction().replace(R.id.container, fragInstance).commit();
    } // end navigateFragment

    private void hideActionBarTitle() {
        // Standard mode removes any tab or list navigation before the title is turned off.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(false);
        Utils.getInstance().Trace("hideActionBarTitle ");
    } // end hideActionBarTitle

    public void navigateAboutUsParagraphSection(String identifier, String parentId) {
        Utils.getInstance().Trace("About us ID = " + identifier + " (PranteID = " + parentId + ")");
        Intent goToIntent;
        seenPremisesContent = false;
        // parentId is tested first, so an id that matches as a parent opens the content screen
        // even if identifier also matches. A null parentId throws here; a null identifier matters
        // only when the parent test fails.
        if (parentId.equalsIgnoreCase("2723")) {
            goToIntent = new Intent(mContext.getApplicationContext(),
                    AboutUsPremisesContentActivity.class);
            seenPremisesContent = true;
        } else if (identifier.equalsIgnoreCase("2723")) {
            goToIntent = new Intent(mContext.getApplicationContext(),
                    AboutUsPremisesMenuActivity.class);
        } else {
            goToIntent = new Intent(mContext.getApplicationContext(), AboutUsSectionActivity.class);
        }

        // Both ids go to whichever of the three activities was chosen.
        Bundle b = new Bundle();
        b.putString("identifier", identifier);
        b.putString("parentId", parentId);
        goToIntent.putExtras(b);
        mContext.startActivity(goToIntent);
    } // end navigateAboutUsParagraphSection

    public void forceOpenUpdate() {
        // keepNavigationMemory false leaves lastPage at -1, and forcing true reaches both the
        // static flag and the update activity's "forceUpdate" extra.
        setPath(R.id.btnUpdateContents, false, true);
    }

    public void askForUpdateAvailable() {

        // The listener calls forceOpenUpdate, so accepting runs the update branch of setPath with
        // forceUpdate true.
        Utils.getInstance().showAlertDialog(mContext, mContext.getString(R.string.update),
                mContext.getString(R.string.wishtoupdate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        forceOpenUpdate();
                    }
                }, mContext.getString(R.string.yes),
                mContext.getString(R.string.no));

    }

    public void navigateDealerDetail(String storeName) {
        Utils.getInstance().Trace("Cliccato " + storeName);

        Intent goToIntent;
        // Uses the extra-large layout test, not the screen_type resource used in the update branch
        // of setPath.
        if (Utils.getInstance().isExtraLargeLayout(mContext)) {
            goToIntent = new Intent(mContext.getApplicationContext(), DealerDetailTablet.class);
        } else {
            goToIntent = new Intent(mContext.getApplicationContext(), DealerDetailPhone.class);
        }
        goToIntent.putExtra("storeName", storeName);
        mContext.startActivity(goToIntent);
    }

    public void navigateProductCategory(String catId) {
        Utils.getInstance().Trace("catId = " + catId);
        // Unlike the gallery and section screens, this launch and navigateProduct leave
        // DataDeposit.isNavigationCommand untouched.
        Intent goToIntent = new Intent(mContext.getApplicationContext(), CategoryListActivity.class);
        Bundle b = new Bundle();
        b.putString("catId", catId);
        goToIntent.putExtras(b);
        mContext.startActivity(goToIntent);
    }

    public void navigateProduct(String catId, String prd_id) {
        Utils.getInstance().Trace("catId = " + catId + "  prd_id = " + prd_id);
        Intent goToIntent = new Intent(mContext.getApplicationContext(),
                ProductDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("catId", catId);
        b.putString("prd_id", prd_id);
        goToIntent.putExtras(b);
        mContext.startActivity(goToIntent);
    }

    public void navigateGallery(String galleryID) {
        // Resets the shared gallery position so this gallery opens at its first image;
        // navigatePrintsGallery does not reset it.
        DataDeposit.galleyPosition = 0;
        Intent goToIntent = new Intent(mContext.getApplicationContext(), GalleryActivity.class);
        Bundle b = new Bundle();
        b.putString("galleryID", galleryID);
        goToIntent.putExtras(b);
        // The flag is set before the launch and never cleared by this class.
        DataDeposit.isNavigationCommand = true;
        mContext.startActivity(goToIntent);
    }

    public void navigateTechnicalDescription(String sectionId) {
        Intent goToIntent = new Intent(mContext.getApplicationContext(),
                TechnicalDescriptionActivity.class);
        Bundle b = new Bundle();
        b.putString("sectionId", sectionId);
        goToIntent.putExtras(b);
        DataDeposit.isNavigationCommand = true;
        mContext.startActivity(goToIntent);
    }

    public void navigateDimensions(String sectionId) {
        Intent goToIntent = new Intent(mContext.getApplicationContext(), DimensionsActivity.class);
        Bundle b = new Bundle();
        b.putString("sectionId", sectionId);
        goToIntent.putExtras(b);
        DataDeposit.isNavigationCommand = true;
        mContext.startActivity(goToIntent);
    }

    public void navigateProductPart(String sectionId) {
        Intent goToIntent = new Intent(mContext.getApplicationContext(), ProductPartActivity.class);
        Bundle b = new Bundle();
        b.putString("sectionId", sectionId);
        goToIntent.putExtras(b);
        DataDeposit.isNavigationCommand = true;
        mContext.startActivity(goToIntent);
    }


    public void navigateFinishingDetail(String infoString) {
        // infoString is stored under the same "finishingId" key that navigateFinishingGallery
        // uses.
        Intent goToIntent = new Intent(mContext.getApplicationContext(), FinishingDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("finishingId", infoString);
        goToIntent.putExtras(b);
        DataDeposit.isNavigationCommand = true;
        mContext.startActivity(goToIntent);
    }

    public void navigateFinishingGallery(String finID) {
        Intent goToIntent =
                new Intent(mContext.getApplicationContext(), FinishingGalleryActivity.class);
        Bundle b = new Bundle();
        b.putString("finishingId", finID);
        goToIntent.putExtras(b);
        DataDeposit.isNavigationCommand = true;
        mContext.startActivity(goToIntent);
    }

    public void navigateWishlistProductsList() {
        // The seen flag is raised before the launch and is not reset here.
        DataDeposit.seenWishlistProductList = true;
        Intent goToIntent =
                new Intent(mContext.getApplicationContext(), WishlistProductsListActivity.class);

        mContext.startActivity(goToIntent);
    }

    public void navigateWishlistFinishingsList() {
        DataDeposit.seenWishlistFinishingsList = true;
        Intent goToIntent =
                new Intent(mContext.getApplicationContext(), WishlistFinishingListActivity.class);

        mContext.startActivity(goToIntent);
    }

    public void navigateWishlistFinishingGallery(int startIndex) {
        DataDeposit.isNavigationCommand = true;
        Intent goToIntent =
                new Intent(mContext.getApplicationContext(), WishlistFinishingGalleryActivity.class);
        Bundle b = new Bundle();
        // The index is passed as an int extra, unlike the string ids used by the other launches.
        b.putInt("startIndex", startIndex);
        goToIntent.putExtras(b);

        mContext.startActivity(goToIntent);
    }

    /**
     * Starts with no extras and sets no DataDeposit flags.
     */
    public void navigateWishlistGeneratePDF() {
        Intent goToIntent =
                new Intent(mContext.getApplicationContext(), WishlistPDFActivity.class);
        mContext.startActivity(goToIntent);
    }

    public void navigateContractDetail(String projectId) {
        // split takes a regex, and a bare "|" is an empty alternation that splits between every
        // character, so it is quoted. For example "p|42" gives ["p", "42"] and prjID "42"; an id
        // with no "|" throws ArrayIndexOutOfBoundsException on the next line.
        String[] nameChunks = projectId.split(Pattern.quote("|"));
        String prjID = nameChunks[1];
        // Each project's gallery starts from its first image.
        DataDeposit.galleyPosition = 0;
        DataDeposit.isNavigationCommand = true;
        Intent goToIntent =
                new Intent(mContext.getApplicationContext(), ProjectDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("projectId", prjID);
        goToIntent.putExtras(b);
        mContext.startActivity(goToIntent);
    }

    public void navigateCataloguePDFViewer(String catID) {
        // The flag is set before the Intent is built.
        DataDeposit.isNavigationCommand = true;
        Intent goToIntent =
                new Intent(mContext.getApplicationContext(), CataloguePDFViewerActivity.class);
        Bundle b = new Bundle();
        b.putString("catID", catID);
        goToIntent.putExtras(b);
        mContext.startActivity(goToIntent);

    } // end navigateCataloguePDFViewer

    public void navigatePrintsGallery(int photoIndex, String printCategoryId) {
        Intent goToIntent = new Intent(mContext.getApplicationContext(), GalleryActivity.class);
        Bundle b = new Bundle();
        // Packs category and index into one id: printCategoryId "7" and photoIndex 3 give "7|3".
        // DataDeposit.galleyPosition keeps whatever value it had.
        b.putString("galleryID", printCategoryId + "|" + photoIndex);
        goToIntent.putExtras(b);
        DataDeposit.isNavigationCommand = true;
        mContext.startActivity(goToIntent);
    } // end navigatePrintsGallery
} // end class Navigation
