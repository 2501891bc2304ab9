/*
 * Shows the finishings of one product part as sections of thumbnails, one section per finishing
 * group, with a popup filter that hides every section but the chosen group. onResume loads the
 * part and its groups, reusing the shared repository in DataDeposit when it already holds this
 * section complete, and then calls buildContent. buildContent starts a chain: nextStep picks the
 * next group, AddTask builds its section off the UI thread, and onPostExecute adds that section
 * and goes back through a worker thread and the handler to nextStep again. When the groups run
 * out, the repository is marked complete and buildFilters fills the popup and reapplies the last
 * filter. Each thumbnail opens either the finishing detail or its gallery.
 */
package net.talvirix.poliform.views.products;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.talvirix.poliform.R;
import net.talvirix.poliform.comp.TLinearLayout;
import net.talvirix.poliform.comp.TTableRow;
import net.talvirix.poliform.comp.TTextView;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.FinishingGroup;
import net.talvirix.poliform.dal.FinishingGroupWithFinishingsAndImages;
import net.talvirix.poliform.dal.FinishingRepository;
import net.talvirix.poliform.dal.FinishingWithImage;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.dal.ProductPart;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadImageAsync;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

public class ProductPartActivity extends Activity {

    /**
     * Count of thumbnail images started but not yet shown: checkAndLoadImage adds one per image,
     * and imageLoaded takes one away when the file is shown or its download ends.
     */
    protected int imagesToLoad;
    /**
     * Layout params for each group section added to tableListThumbs.
     */
    protected LinearLayout.LayoutParams linLayoutParam;
    /**
     * Layout params for each horizontal row holding one or two thumbnails.
     */
    protected LinearLayout.LayoutParams lpi;
    private String sectionId;
    private ProductPart productPart;
    /**
     * Groups of this part in build order; buildFilters inserts a marker group for the
     * all-finishings filter at index 0.
     */
    private ArrayList<FinishingGroup> finishingGroups;
    private FrameLayout searchContainer;
    private LinearLayout filtersHeader;
    private TextView filterChoice;
    private TableRow filtersToggleButton;
    private FrameLayout searchBg;
    protected TableLayout searchResultsTable;
    protected TLinearLayout sectionLayout;
    private LinearLayout loadingMessage;
    protected LinearLayout tableListThumbs;
    /**
     * True on extra-large layouts, where two thumbnails share each row and each is half the screen
     * width.
     */
    protected boolean isDoubleColumn;
    /**
     * Index into finishingGroups of the group being built; it starts at -1 so the first nextStep
     * call moves to 0.
     */
    protected int currentFGIndex = -1;
    protected TLinearLayout thumb;
    protected LayoutInflater vi;
    protected LinearLayout thumbsContainer;
    protected LayoutInflater vii;
    /**
     * Thumbnail params whose width buildContent sets to the computed pixel width.
     */
    protected LinearLayout.LayoutParams lparams;
    protected FinishingGroup currentFinishingGroup;
    protected ArrayList<FinishingWithImage> finishingWithImages;
    /**
     * Capitalized title of the current group, set by nextStep and read by AddTask as the section
     * label and filter key.
     */
    protected String titleStr;
    protected Activity mContext;
    /**
     * The running section build; onPause cancels it, and a cancelled AsyncTask skips
     * onPostExecute, so the chain of sections stops there.
     */
    protected AddTask myTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Coming back from a finishing detail slides in from the left; a navigation command slides
        // in from the right and also resets the filter to all finishings.
        if (DataDeposit.seenFinishingDetail) overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        else if (DataDeposit.isNavigationCommand) {
            DataDeposit.lastFilter = getString(R.string.allFinishings); // reset filter
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }

        // These flags are one-shot: they are cleared here so the next entry to this screen picks
        // its animation afresh.
        DataDeposit.seenFinishingDetail = false;
        DataDeposit.isNavigationCommand = false;
        DataDeposit.seenFinishingGallery = false;

        mContext = this;
        sectionId = "";

        Bundle b = getIntent().getExtras();
        if (b != null) {
            sectionId = b.getString("sectionId");
        }
        // With no section id in the extras, the screen reopens the last section shown; the id used
        // is stored back for the next entry.
        if (sectionId.equalsIgnoreCase("") || sectionId.length() == 0) sectionId = DataDeposit.lastSectionID;
        DataDeposit.lastSectionID = sectionId;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the background build when the screen leaves; onResume rebuilds everything from
        // scratch.
        if (myTask!=null) myTask.cancel(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        DataDeposit.finishingDetailSkipped = false;

        // All views are rebuilt on every resume, so state from an earlier visit survives only in
        // DataDeposit.
        productPart = DAL.getInstance().getProductPart(sectionId);

        // The shared repository is reused only if a full earlier build finished for this same
        // section; otherwise a fresh one is made, the groups come from the DAL, and AddTask fills
        // the repository group by group.
        if (DataDeposit.finishingRepo.isComplete && DataDeposit.finishingRepo.getID().equalsIgnoreCase(sectionId)) {
            finishingGroups = DataDeposit.finishingRepo.getAllGroups();
        }
        else {
            DataDeposit.finishingRepo = new FinishingRepository(sectionId);
            DataDeposit.finishingRepo.isComplete = false;
            finishingGroups = DAL.getInstance().getFinishingGroupsByProductPartId(sectionId);
        }

        // setContentView runs before the lookups below, replacing any views left from a previous
        // resume.
        setContentView(R.layout.activity_product_part);

        filtersToggleButton = ((TableRow)findViewById(R.id.filters_toggle_button));
        filterChoice = ((TextView)findViewById(R.id.filterChoice));

        tableListThumbs = (LinearLayout)findViewById(R.id.tableListThumbs);

        // SearchBg Container (semi-trasparent)
        searchBg = (FrameLayout) findViewById(R.id.searchBg);
        searchBg.setVisibility(View.GONE);

        //loading message view
        loadingMessage = (LinearLayout)findViewById(R.id.loadingMessage);
        // The loading message stays until buildFilters hides it and shows the filter header.
        loadingMessage.setVisibility(View.VISIBLE);

        // header containing the filter button:
        filtersHeader = (LinearLayout)findViewById(R.id.filtersHeader);
        filtersHeader.setVisibility(View.GONE);

        ActionBar actionBar = this.getActionBar();
        Utils.getInstance().setActionbarBackIcon(actionBar);
        Utils.getInstance().showActionBarTitle(this, actionBar, getString(R.string.finiture)+" "+productPart.getTitle());

        buildContent();
    }

    /**
     * Prepares the layout params and inflaters that AddTask reads, then starts the group chain.
     */
    private void buildContent() {
        imagesToLoad = 0;
        tableListThumbs.removeAllViews();
        linLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lpi = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        isDoubleColumn = Utils.getInstance().isExtraLargeLayout(this);
        vii = (LayoutInflater) getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
        vi = (LayoutInflater) getSystemService( Activity.LAYOUT_INFLATER_SERVICE );

        lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Thumbnail width in pixels is the screen width in dp, halved on extra-large layouts,
        // times display density; for example, 1280 dp on an extra-large screen with density 2.0
        // gives 640 dp, then 1280 px.
        int w = Utils.getInstance().getResolutionDp(this).x;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if (Utils.getInstance().isExtraLargeLayout(this))   w = (int) (w * 0.5F);// has to be reduced of a 50%
        w = (int) (w * displayMetrics.density);
        lparams.width = w;

        thumbsContainer = new LinearLayout(this);
        thumb = new TLinearLayout(this);


        // An empty or missing group list builds nothing, and the filters are set up at once.
        if (finishingGroups != null && finishingGroups.toArray().length > 0){
            // Call build content List Sections
            currentFGIndex = -1;
            // From here nextStep drives the build, and it reaches buildFilters once it passes the
            // last group.
            nextStep();
        }
        else buildFilters();
    }

    /**
     * infoString has the form title|finishingId|position, as set on each thumb. With full data the
     * whole string goes to the detail screen; otherwise the detail is marked skipped and the
     * gallery gets only id and position, so 'Woods|42|3' becomes '42|3'.
     */
    private void openFinishingDetail(String infoString, boolean hasFullData) {
        if (hasFullData) {
            Navigation.getInstance().navigateFinishingDetail(infoString);
        }
        else {
            DataDeposit.finishingDetailSkipped = true;
            // The character class matches a literal pipe; a bare '|' would be read by split as
            // regex alternation.
            String [] elems = infoString.split("[\\x7C]");
            String id = elems[1];
            String myIndex = elems[2];
            Navigation.getInstance().navigateFinishingGallery(id+"|"+myIndex);
        }
    }

    /**
     * Appends a dark grey bar of the given height in pixels across the full width of mainV.
     */
    private void addSeparator(ViewGroup mainV, int thickness) {
        View v =  new View(this);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(   TableRow.LayoutParams.MATCH_PARENT, thickness);
        v.setLayoutParams(lp);
        v.setBackgroundColor(Color.rgb(51, 51, 51));
        mainV.addView(v);
    }

    private void buildFilters() {
        // attach listener to this button:
        filtersToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBg.setVisibility(View.VISIBLE);
            }
        });


        if (finishingGroups != null && finishingGroups.toArray().length > 0){
            LayoutInflater vi = (LayoutInflater) getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
            searchContainer = (FrameLayout) findViewById(R.id.searchContainer);
            // prepare the filters popup
            View xwin = vi.inflate(R.layout.filters_popup, null);
            searchContainer.addView(xwin, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            searchResultsTable = (TableLayout) findViewById(R.id.searchResultsTable);
            searchResultsTable.removeAllViews();

            // prepare a raw to show as "All finishings" filter
            String tutti = getString(R.string.allFinishings).toUpperCase();
            // The marker group carries the uppercased all-finishings text as its title; setFilter
            // treats that text, compared without case, as show-everything, and nextStep skips its
            // identifier.
            FinishingGroup dummy = new FinishingGroup();
            dummy.setIdentifier("a8s7dffh237_#Poliform");  // marker id, skipped when building sections
            dummy.setTitle(tutti);
            finishingGroups.add(0, dummy);

            // one row per finishing group
            for (FinishingGroup fg : finishingGroups) {
                // Each row's info string is the raw group title, which setFilter compares without
                // case against each section's capitalized title.
                TTableRow tempTR = (TTableRow) vi.inflate(R.layout.geoloc_result_item, null);
                TTextView tempText = (TTextView) tempTR.findViewById(R.id.cityname);
                tempText.setText(fg.getTitle().toUpperCase());
                tempTR.setInfoString(fg.getTitle());
                // A 1 px separator follows each row in the popup table.
                View v = new View(this);
                v.setLayoutParams(new TableRow.LayoutParams(  TableRow.LayoutParams.MATCH_PARENT, 1));
                v.setBackgroundColor(Color.rgb(51, 51, 51));
                tempTR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TTableRow me = (TTableRow) view;
                        TTextView testo = (TTextView) me.findViewById(R.id.cityname);
                        testo.blink();
                        String filtro = me.getInfoString();
                        setFilter(filtro);
                        // Picking a row applies its filter and closes the popup.
                        searchBg.setVisibility(View.GONE);
                    }
                });
                searchResultsTable.addView(tempTR);
                searchResultsTable.addView(v);
            }

            // searchBg click listener
            searchBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchBg.setVisibility(View.GONE);
                }
            });
        }
        // Loading ends here, once all sections exist, and the stored filter is reapplied so a
        // filter chosen before leaving still holds.
        loadingMessage.setVisibility(View.GONE);
        filtersHeader.setVisibility(View.VISIBLE);
        setFilter(DataDeposit.lastFilter);
    }

    /**
     * Hides each section whose info string differs, ignoring case, from type, unless type is the
     * all-finishings text, which shows them all; for example, type 'WOOD' shows a section labelled
     * 'Wood' and hides one labelled 'Metal'. The children scanned are the sections added in
     * onPostExecute.
     */
    private void setFilter(String type) {
        filterChoice.setText(type.toUpperCase());
        DataDeposit.lastFilter = type;
        // scan thumbs, showing or hiding depending on their metadata
        int dim = tableListThumbs.getChildCount();
        for (int i = 0; i < dim ; i++) {
            TLinearLayout tmpView = (TLinearLayout) tableListThumbs.getChildAt(i);
            if (tmpView != null) {
                if (!tmpView.getInfoString().equalsIgnoreCase(type) && !type.equalsIgnoreCase(getString(R.string.allFinishings)))  tmpView.setVisibility(View.GONE);
                else tmpView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_part, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        else if (id == android.R.id.home) {

            // Home goes up to the parent activity, then still falls through to the superclass
            // handler.
            NavUtils.navigateUpFromSameTask(this);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * checkAndLoadImage
     * Checks if the exact image is already downloaded, or if it's necessary to download it
     * @params iv:ImageView, img:Image
     * @return void
     */
    protected void checkAndLoadImage(ImageView iv, Image img) {
        // The count is raised before either branch, so the single imageLoaded call each path makes
        // balances it.
        imagesToLoad++;
        boolean isOK = false;
        String imgPath = img.getFile();

        iv.setAdjustViewBounds(true);
        // A stored file is used only when the image is marked downloaded, has a path and the file
        // still exists; any miss falls back to downloading from the image URL.
        if (img.isDownloaded() && imgPath!=null && imgPath.length()>0) {
            File imageFile = new File(imgPath);

            if (imageFile.exists())   {
                iv.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                imageLoaded();
                isOK = true;
            }
        }
        if (!isOK) {
            // bisogna lanciare il download
            DownloadImageAsync myDL = new DownloadImageAsync(this, iv, img);
            myDL.setControlProcessListener(new ControlProcessListener() {
                @Override
                public void ProcessingIsDone(boolean blnProcessIsFinished) {
                    // imageLoaded is run on the UI thread, whatever thread reports the end of the
                    // download.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageLoaded();
                        }
                    });
                }

                @Override
                public void ProcessUpdate(int percentage) {

                }

                @Override
                public void ProcessUpdateString(String progress) {

                }
            });
            myDL.execute(img.getUrl());
        }
    }

    protected void imageLoaded() {
        imagesToLoad--;
    }

    /**
     * Builds the current group through AddTask, skips the marker group by recursing at once, or,
     * past the end, marks the repository complete and builds the filters. Each AddTask leads back
     * here through onPostExecute, myAsyncTak and handler, so groups are built one at a time in
     * list order.
     */
    protected void nextStep() {
        currentFGIndex++;
        if (currentFGIndex < finishingGroups.size()) {
            currentFinishingGroup = finishingGroups.get(currentFGIndex);

            if (!currentFinishingGroup.getIdentifier().equalsIgnoreCase("a8s7dffh237_#Poliform")) {
                titleStr = Utils.getInstance().capitalize(currentFinishingGroup.getTitle());
                myTask = new AddTask();
                myTask.execute();
            }
            else nextStep();
        }
        else {
            DataDeposit.finishingRepo.isComplete = true;
            buildFilters();
        }
    }

    /**
     * Created with the activity on the main thread, so this no-argument Handler binds to the main
     * Looper and nextStep runs on the UI thread.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            nextStep();
        }
    };


    /**
     * Returns to nextStep from a fresh worker thread by way of handler, so the next group starts
     * in a later message rather than inside the current onPostExecute.
     */
    private void myAsyncTak(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handler.sendMessage(new Message());
            }
        };

        Thread myThread = new Thread(runnable);
        myThread.start();
    }


    /**
     * Builds the section view for currentFinishingGroup in doInBackground and attaches it on the
     * UI thread in onPostExecute. It reads activity fields set by nextStep and buildContent rather
     * than task parameters.
     */
    public class AddTask extends AsyncTask<String, Integer, String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            sectionLayout = new TLinearLayout(mContext);
            sectionLayout.setLayoutParams(linLayoutParam);
            sectionLayout.setOrientation(LinearLayout.VERTICAL);
            sectionLayout.setInfoString(titleStr);
            //section title
            FrameLayout title = (FrameLayout) vi.inflate(R.layout.finiture_section_title, null);
            TextView titlv = (TextView)title.findViewById(R.id.sectionTitle);
            titlv.setText(titleStr);
            sectionLayout.addView(title);

            finishingWithImages = null;
            // Finishings come from the repository when this group was already loaded, otherwise
            // from the DAL, and the DAL result is stored in the repository for later visits.
            FinishingGroupWithFinishingsAndImages tmp = DataDeposit.finishingRepo.getByGroupId(currentFinishingGroup.getIdentifier());
            if (tmp!=null) finishingWithImages = tmp.getFinishingWithImages();
            if (finishingWithImages == null) {
                Utils.getInstance().Trace("Lista di Finiture con Immagini RECUPERATA DAL DAL!!!!");

                // 2 - prendi gli elementi specifici di ogni gruppo
                finishingWithImages = DAL.getInstance().getAllFinishingsAndImagesByFinGroupId(currentFinishingGroup.getIdentifier(), true);
                FinishingGroupWithFinishingsAndImages fgtemp = new FinishingGroupWithFinishingsAndImages(currentFinishingGroup,finishingWithImages);
                DataDeposit.finishingRepo.addFinishingGroupWithFinishingsAndImages(fgtemp);
            }
            else {
                Utils.getInstance().Trace("Lista di Finiture con Immagini RECUPERATA DAL REPOSITORY!!!!");
            }

            if (finishingWithImages != null && finishingWithImages.toArray().length > 0){
                int c =1;

                // for each finishing, prepare the thumb
                thumbsContainer = new LinearLayout(mContext);
                for (final FinishingWithImage f_i : finishingWithImages) {
                    // c counts finishings from 1. In double-column mode a new row starts on each
                    // odd c and each even c joins it; in single-column mode every thumb gets its
                    // own row, so three finishings in two columns give rows [1,2] and [3].
                    if ( (c%2 == 1 && isDoubleColumn) || (!isDoubleColumn)) {
                        thumbsContainer = new LinearLayout(mContext);
                        thumbsContainer.setOrientation(LinearLayout.HORIZONTAL);
                        thumbsContainer.setLayoutParams(lpi);
                    }

                    thumb = (TLinearLayout) vii.inflate(R.layout.finitura_element, null);
                    thumb.setLayoutParams(lparams);
                    // The info string title|finishingId|position is what openFinishingDetail later
                    // splits.
                    thumb.setInfoString(titleStr.trim()+"|"+f_i.getFinishing().getIdentifier()+"|"+c);

                    TextView titoloview = (TextView) thumb.findViewById(R.id.finituraName);
                    titoloview.setText(Utils.getInstance().capitalize(f_i.getFinishing().getTitle()));

                    ImageView imgThumb = (ImageView) thumb.findViewById(R.id.finituraImageThumb);
                    Image image = f_i.getImage();
                    // check if the image needs to be downloaded or not
                    checkAndLoadImage(imgThumb, image);

                    // listener
                    final FinishingGroup tmpfg = currentFinishingGroup;
                    thumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DataDeposit.lastFinishingGroupID = tmpfg.getIdentifier();

                            TLinearLayout me = (TLinearLayout) view;
                            Utils.getInstance().Trace(me.getInfoString());
                            // A finishing with non-empty features counts as having full data and
                            // opens the detail screen; otherwise its gallery opens.
                            openFinishingDetail(me.getInfoString(), f_i.getFinishing().getFeatures().length()>0);
                        }
                    });

                    //addthumb to pair/returned container
                    thumbsContainer.addView(thumb);
                    if (c%2 == 1 && isDoubleColumn || (!isDoubleColumn)) {
                        // The row is added to the section when it is created; the second thumb of
                        // a pair joins the same row object afterwards.
                        sectionLayout.addView(thumbsContainer);
                    }
                    c++;
                }
                // The section ends with a 2 px separator only when it has finishings.
                addSeparator(sectionLayout, 2);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On the UI thread the finished section joins the list, then the chain moves on to the
            // next group.
            tableListThumbs.addView(sectionLayout);
            myAsyncTak();
        }
    }
}
