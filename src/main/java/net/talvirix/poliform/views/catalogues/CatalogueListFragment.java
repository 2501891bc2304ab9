/*
 * Shows the current brand's catalogues as a grid of cover thumbnails with titles, plus a bookmarks
 * popup that lists saved pages grouped by catalogue. onCreateView wires the shared bookmark button
 * in DataDeposit and the overlay searchBg to open and close the popup. buildBookMarksWindow
 * refills the popup from the DAL each time it opens. onResume rebuilds the grid, sizing cells with
 * createThumb and loading covers through checkAndLoadImage from disk or by asynchronous download.
 * Both paths open the PDF viewer through Navigation after setting DataDeposit.lastPdfPageNum: 0
 * for a cover, the saved page for a bookmark.
 */
package net.talvirix.poliform.views.catalogues;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import net.talvirix.poliform.R;
import net.talvirix.poliform.comp.TTableRow;
import net.talvirix.poliform.comp.TTextView;
import net.talvirix.poliform.dal.Catalogue;
import net.talvirix.poliform.dal.CatalogueBookmark;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadImageAsync;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link net.talvirix.poliform.views.catalogues.CatalogueListFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class CatalogueListFragment extends Fragment {

    /**
     * Table inside the bookmarks popup; it is looked up again each time the popup is rebuilt.
     */
    protected TableLayout searchResultsTable;
    private OnFragmentInteractionListener mListener;
    /**
     * Root view from onCreateView; the grid, the overlay and the popup's views are all found
     * through it.
     */
    private View myView;

    private LayoutInflater inflater;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Tracks whether the popup is shown. Each path that hides searchBg resets it to false, so the
     * next button tap opens the popup instead of toggling it shut.
     */
    private boolean               bookMarksOpen = false;

    /**
     * Overlay whose visibility marks the popup as shown; a tap on it closes the popup.
     */
    private FrameLayout searchBg;
    private FrameLayout searchContainer;

    private ArrayList<Catalogue> catalogues = null;
    /**
     * Display class from Utils.getLayoutSize, refreshed on each resume; per the code's own notes 1
     * is handheld portrait, 2 handheld landscape and other values tablet.
     */
    protected int layoutType;

    private LinearLayout gridContainer;

    /**
     * Packs both strings into the arguments Bundle, which survives recreation; onCreate reads them
     * back.
     */
    public static CatalogueListFragment newInstance(String param1, String param2) {
        CatalogueListFragment fragment = new CatalogueListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CatalogueListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView =  inflater.inflate(R.layout.fragment_catalogue_list, container, false);

        this.inflater = inflater;

        // Reset to page 0 each time the view is created; cover and bookmark taps set it again
        // before navigating.
        DataDeposit.lastPdfPageNum = 0;

        // The bookmark button is shared through DataDeposit and may be absent. When present, each
        // tap toggles the popup and rebuilds it on opening. searchBg is read only when a tap
        // arrives, by which time it has been assigned below.
        if (DataDeposit.btnBookmark != null)
            DataDeposit.btnBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bookMarksOpen = ! bookMarksOpen;
                    if (bookMarksOpen) {
                        buildBookMarksWindow();
                    }
                    else {
                        searchBg.setVisibility(View.GONE);
                    }
                }
            });

        // The overlay starts hidden. Tapping it closes the popup and clears bookMarksOpen, so the
        // button's toggle stays in step.
        searchBg = (FrameLayout) myView.findViewById(R.id.searchBg);
        searchBg.setVisibility(View.GONE);
        searchBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bookMarksOpen = false;
                searchBg.setVisibility(View.GONE);
            }
        });

        return myView;
    }

    /**
     * Rebuilds the popup from scratch on every opening. It removes the old content, adds a fresh
     * boomarks_popup layout to searchContainer, shows the overlay, then fills the table. The table
     * is looked up through myView only after the popup is in the hierarchy.
     */
    private void buildBookMarksWindow() {

        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        searchContainer = (FrameLayout) myView.findViewById(R.id.searchContainer);
        searchContainer.removeAllViews();

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View xwin = vi.inflate(R.layout.boomarks_popup, null);
        searchContainer.addView(xwin, 0, lp);

        searchBg.setVisibility(View.VISIBLE);

        // 2. Elenca i segnalibri dei cataloghi del brand
        searchResultsTable = (TableLayout) myView.findViewById(R.id.searchResultsTable);
        searchResultsTable.removeAllViews();

        // The table always shows at least minResults rows; resultsCount counts bookmarks only, not
        // catalogue title rows.
        int minResults = 5;
        int resultsCount = 0;

        // Holds the previous bookmark's catalogue, and a title row is added whenever the
        // identifier changes (compared case-insensitively). So each catalogue gets a single title
        // only if the DAL returns its bookmarks next to each other.
        String lastCatID = "";
        ArrayList<CatalogueBookmark> bookList = DAL.getInstance().getAllCatalogueBookmarks(Navigation.getInstance().getBrand(), "");
        if (bookList != null && bookList.size()>0) {

            resultsCount = bookList.size();

            for (final CatalogueBookmark bookmark: bookList) {

                if (! bookmark.getCatalogueidentifier().equalsIgnoreCase(lastCatID)) {
                    lastCatID = bookmark.getCatalogueidentifier();
                    TableRow rigaTitolo = (TableRow) vi.inflate(R.layout.bookmark_cat_item, null);
                    ((TTextView) rigaTitolo.findViewById(R.id.cataloguename)).setText(bookmark.getCatalogueName().toUpperCase());
                    searchResultsTable.addView(rigaTitolo);
                }

                TTableRow tempTR = (TTableRow) vi.inflate(R.layout.boomark_result_item, null);
                ((TTextView) tempTR.findViewById(R.id.bookmarkname)).setText(bookmark.getName().toUpperCase());
                ((TTextView) tempTR.findViewById(R.id.bookmarkpage)).setText(getString(R.string.page) + " " + (bookmark.getPage()+1));
                // The catalogue identifier and zero-based page are packed into the row as
                // "id|page", for example "abc|4", and split back on click; the label shows the
                // page one higher, so page 4 reads as 5.
                tempTR.setInfoString(bookmark.getCatalogueidentifier() + "|" + bookmark.getPage());

                tempTR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TTableRow me = (TTableRow) view;
                        // split takes a regular expression, where a bare | means alternation, so
                        // the separator is quoted; "abc|4" yields "abc" and "4".
                        String[] arr = me.getInfoString().split(Pattern.quote("|"));
                        String          catID = arr[0];
                        int             pagina = Integer.parseInt(arr[1]);
                        searchBg.setVisibility(View.GONE);
                        bookMarksOpen = false;
                        // Stores the saved page in DataDeposit, after the popup is closed and
                        // before the viewer is opened for that catalogue.
                        DataDeposit.lastPdfPageNum = pagina;
                        Navigation.getInstance().navigateCataloguePDFViewer(catID);
                    }
                });
                searchResultsTable.addView(tempTR);

                // crea separatore
                View separ = new View(getActivity());
                separ.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                separ.setBackgroundColor(Color.rgb(51, 51, 51));
                searchResultsTable.addView(separ);

            }
        }

        // Pads with blank, non-clickable rows up to minResults; for example, 2 bookmarks give 3
        // empty rows, and 5 or more give none.
        for (int idx = resultsCount; idx<minResults; idx++) {
            TTableRow tempTR = (TTableRow) vi.inflate(R.layout.boomark_result_item, null);
            ((TTextView) tempTR.findViewById(R.id.bookmarkname)).setText("");
            ((TTextView) tempTR.findViewById(R.id.bookmarkpage)).setText("");
            searchResultsTable.addView(tempTR);

            // crea separatore
            View separ = new View(getActivity());
            separ.setLayoutParams(new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            separ.setBackgroundColor(Color.rgb(51, 51, 51));
            searchResultsTable.addView(separ);
        }

        ScrollView s = (ScrollView) xwin.findViewById(R.id.scroller);
        // Scrolls the freshly built popup back to the top.
        s.scrollTo(0,0);
    }

    @Override
    public void onResume() {
        super.onResume();

        System.gc();

        // 1. Reperisco i cataloghi dal DAL
        catalogues = DAL.getInstance().getAllCatalogues(Navigation.getInstance().getBrand());

        // 2. Determino il tipo di display tra questi 3
        // ---- handheld
        // ------- portrait
        // ------- landscape
        // ---- tablet
        layoutType = Utils.getInstance().getLayoutSize(getActivity());

        gridContainer = (LinearLayout) myView.findViewById(R.id.gridContainer);
        // Cleared unconditionally, so a null or empty catalogue list leaves an empty grid instead
        // of the previous one.
        gridContainer.removeAllViews();

        int elemsPerRow;
        // Tablets (layoutType 3) show three catalogues per row, other displays two.
        if (layoutType == 3)    elemsPerRow = 3;
        else                    elemsPerRow = 2;

        LayoutInflater vi = (LayoutInflater) myView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (catalogues != null && catalogues.size() > 0) {

            // 5. cicla per creare gli oggetti per i CATALOGHI
            LinearLayout riga   = null;
            int c = 0; // progressivo dei cataloghi sulla riga
            boolean openRow = false;
            // c counts cells in the current row and wraps to 0 at elemsPerRow, and the next
            // catalogue then opens a new row; since c starts at 0, riga is set before its first
            // use.
            for (final Catalogue cat : catalogues) {
                if (c==0) {
                    // crea un contenitore RIGA
                    riga = new LinearLayout(getActivity());
                    riga.setOrientation(LinearLayout.HORIZONTAL);
                    gridContainer.addView(riga);
                    openRow = true;
                }

                LinearLayout catThumb = createThumb(vi);
                catThumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Sets the shared page to 0 before navigating, replacing any page left by
                        // a bookmark tap.
                        DataDeposit.lastPdfPageNum = 0;
                        Navigation.getInstance().navigateCataloguePDFViewer(cat.getIdentifier());
                    }
                });

                LinearLayout.LayoutParams lpi = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                Image imageObj = DAL.getInstance().getImage(cat.getThumbUrl());

                ImageView img = (ImageView)catThumb.findViewById(R.id.imageThumb);

                // Cover sizing per display. On tablet the height comes from a dimension resource,
                // converted to pixels and truncated to int, and the bitmap is stretched to fill
                // it.
                switch (layoutType) {
                    case 1: // handheld portrait
                        lpi.setMargins(0, 20, 0, 5);
                        img.setPadding(10, 20, 10, 0);
                        break;
                    case 2: // handheld landscape
                        lpi.setMargins(0, 50,0,20);
                        img.setPadding(20,20,20,0);
                        break;
                    default: // tablet
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                        lpi.height = (int)getResources().getDimension(R.dimen.altezza_thumbs_cataloghi);
                        lpi.setMargins(0, 50,0,0);
                        img.setPadding(30,20,30,0);
                        break;
                }
                img.setLayoutParams(lpi);

                if (imageObj != null) {
                    checkAndLoadImage(img, imageObj);
                }

                // The title fills its cell's width with top gravity and at most two lines, with
                // larger margins when layoutType is above 1.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                if (layoutType > 1)
                    lp.setMargins(0,20,0,30);
                else
                    lp.setMargins(0,10,0,15);

                TextView tt = (TextView)catThumb.findViewById(R.id.thumbText);
                tt.setText(cat.getTitle());

                tt.setMaxLines(2);
                lp.gravity = Gravity.TOP;

                tt.setLayoutParams(lp);

                riga.addView(catThumb);

                // se ho riempito la riga va a capo
                c++;
                if (c == elemsPerRow) {
                    c=0;
                    openRow = false;
                }
            }
            // Fills a partial last row with invisible cells so the weighted cells keep the width
            // they have in full rows; for example, 5 catalogues at 2 per row end with c = 1 and
            // get one filler.
            if (openRow) {
                for (int r=0; r<elemsPerRow-c; r++) {
                    LinearLayout catThumb = createThumb(vi);
                    catThumb.setVisibility(View.INVISIBLE);
                    riga.addView(catThumb);
                }
            }
        }
    }

    /**
     * Inflates one catalogue_item cell; with a null root the attach flag has no effect and the
     * inflated view itself is returned. Weight 1 with width 0 gives each cell an equal share of
     * the row, and only handheld portrait gets no padding.
     */
    private LinearLayout createThumb(LayoutInflater vi) {
        LinearLayout catThumb = (LinearLayout) vi.inflate(R.layout.catalogue_item, (ViewGroup) null, true);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = (float) 1.0;
        lp.width = 0;

        catThumb.setLayoutParams(lp);

        switch (layoutType) {
            case 1: // handheld portrait
                break;
            case 2: // handheld landscape
                catThumb.setPadding(30,15,30,15);
                break;
            default: // tablet
                catThumb.setPadding(30,15,30,15);
                break;
        }

        return catThumb;
    }

    protected void checkAndLoadImage(final ImageView iv, final Image img) {

        // isOK records whether a stored bitmap was shown. A file not flagged as downloaded, an
        // empty path or a missing file all fall through to a network download of img.getUrl(),
        // decoded on the UI thread when local.
        boolean isOK = false;
        String imgPath = img.getFile();

        iv.setAdjustViewBounds(true);

        if (img.isDownloaded()) {
            // cerca se esiste nella cartella e caricala
            if (imgPath != null && imgPath.length() > 0) {
                File imageFile = new File(imgPath);
                if (imageFile.exists()) {
                    Bitmap b = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    iv.setImageBitmap(b);
                    imageLoaded();
                    isOK = true;
                }
            }
        }
        if (!isOK) {
            DownloadImageAsync myDL = new DownloadImageAsync(getActivity(), iv, img);
            myDL.setControlProcessListener(new ControlProcessListener() {
                @Override
                public void ProcessUpdate(int processUpdatePercentage) {
                }

                @Override
                public void ProcessUpdateString(String processUpdateString) {
                }

                @Override
                public void ProcessingIsDone(boolean blnProcessIsFinished) {
                    // The download can finish after the fragment is detached; getActivity() is
                    // then null and the hook is skipped, otherwise imageLoaded is posted to the UI
                    // thread.
                    if (getActivity() !=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageLoaded();
                            }
                        });
                    }
                }
            });
            myDL.execute(img.getUrl());
        }
    }


    /**
     * Empty hook called after each cover is shown from disk or its download finishes; a subclass
     * can override it.
     */
    protected void imageLoaded() {

    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; if it does not,
            // attaching fails with a ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to the activity it has left.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
