/*
 * Builds, each time the fragment resumes, a grid of print thumbnails for the current brand,
 * grouped by print category under a title and thin dark separators. onResume reads categories and
 * prints from the DAL singleton and lays out equal-width rows through createThumb, addSeparator
 * and addSpacer. It hands each thumbnail to checkAndLoadImage, which shows a stored file or starts
 * an asynchronous download. A tap on a thumbnail records its position in DataDeposit and asks
 * Navigation to open the prints gallery for that category. layoutType is set in onResume and must
 * be in place before createThumb runs, because thumbnail sizing depends on it.
 */
package net.talvirix.poliform.views.advertising;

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
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.dal.Print;
import net.talvirix.poliform.dal.PrintCategory;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadImageAsync;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AdvertisingFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class AdvertisingFragment extends Fragment {

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so it is null outside that
     * window; onButtonPressed checks for that.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Root view inflated in onCreateView; onResume finds gridContainer through it, relying on the
     * framework calling onCreateView before onResume.
     */
    private View myView;

    private LayoutInflater inflater;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ArrayList<PrintCategory> printCategories = null;

    /**
     * Display class from Utils.getLayoutSize, refreshed on every resume; per the code's own notes
     * 1 is handheld portrait and 2 handheld landscape, and createThumb treats any other value as
     * tablet.
     */
    protected int layoutType;

    private LinearLayout gridContainer;


    /**
     * Packs both strings into the arguments Bundle, which the framework keeps when it recreates
     * the fragment; onCreate reads them back.
     */
    public static AdvertisingFragment newInstance(String param1, String param2) {
        AdvertisingFragment fragment = new AdvertisingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so any state
     * must travel in the arguments Bundle.
     */
    public AdvertisingFragment() {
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
        myView =  inflater.inflate(R.layout.fragment_advertising, container, false);
        return myView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // 1. Reperisco le categorie di stampe dal DAL
        printCategories = DAL.getInstance().getAllPrintCategories(Navigation.getInstance().getBrand());

        // The container is emptied on every resume, so coming back to the fragment rebuilds the
        // grid instead of appending a second copy.
        gridContainer = (LinearLayout) myView.findViewById(R.id.gridContainer);
        gridContainer.removeAllViews();
        if (printCategories != null && printCategories.size() > 0) {

            // 2. Determino il tipo di display tra questi 3
            // ---- handheld
            // ------- portrait
            // ------- landscape
            // ---- tablet
            layoutType = Utils.getInstance().getLayoutSize(getActivity());

            int elemsPerRow;
            // Tablets (layoutType 3) get four thumbnails per row, every other display three.
            if (layoutType == 3)    elemsPerRow = 4;
            else                    elemsPerRow = 3;

            // Counts every category visited, including those with no prints; so if the first
            // category is empty, the second one still gets a separator above its title.
            int catCounter    = 0;

            LayoutInflater vi = (LayoutInflater) myView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (final PrintCategory pc : printCategories) {
                final ArrayList<Print> prints = DAL.getInstance().getAllPrints(pc.getIdentifier());
                if (prints != null && prints.size() > 0) {

                    if (catCounter > 0) addSeparator(gridContainer, 1);

                    FrameLayout sectionTitle = (FrameLayout) vi.inflate(R.layout.finiture_section_title, (ViewGroup) null, true);
                    ((TextView) sectionTitle.findViewById(R.id.sectionTitle)).setText(pc.getTitle());
                    gridContainer.addView(sectionTitle);

                    addSeparator(gridContainer, 1);

                    // 5. cicla per creare gli oggetti per le STAMPE
                    LinearLayout riga   = null;
                    // c counts thumbnails in the current row and wraps to 0 at elemsPerRow, and
                    // openRow stays true while the last row is only partly filled; a null print is
                    // skipped without advancing c.
                    int c = 0; // progressivo delle stampe sulla riga
                    int myIndex = 0; // indice di scorrimento di tutte le stampe
                    boolean openRow = false;
                    for (final Print print : prints) {
                        if (print != null) {
                            // A new row starts whenever c is 0, which includes the first non-null
                            // print, so riga is set before any thumbnail is added to it.
                            if (c==0) {
                                // crea un contenitore RIGA
                                riga = new LinearLayout(getActivity());
                                riga.setOrientation(LinearLayout.HORIZONTAL);
                                LinearLayout.LayoutParams lipa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                riga.setLayoutParams(lipa);
                                // handheld portrait
                                if (layoutType == 1)
                                    riga.setPadding(20,0,20,0);
                                else
                                    riga.setPadding(50,0,50,0);

                                gridContainer.addView(riga);
                                openRow = true;
                            }

                            Image imageObj = DAL.getInstance().getImage(print.getThumbUrl());
                            ImageView img = createThumb();

                            // apre la galleria sulla stampa selezionata
                            img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The position is looked up with indexOf when the thumbnail is
                                    // tapped, giving the first index holding an equal print; the
                                    // shared DataDeposit field and the navigation call get the
                                    // same value.
                                    DataDeposit.galleyPosition = prints.indexOf(print);
                                    Navigation.getInstance().navigatePrintsGallery(prints.indexOf(print), pc.getIdentifier());
                                }
                            });

                            // Without an Image record for the thumb URL, the ImageView stays empty
                            // but still takes its cell and stays tappable.
                            if (imageObj != null) {
                                checkAndLoadImage(img, imageObj);
                            }
                            riga.addView(img);

                            // se ho riempito la riga va a capo
                            c++;
                            if (c == elemsPerRow) {
                                c=0;
                                openRow = false;
                            }
                        }
                        myIndex++;
                    }
                    // Pads a partial last row with invisible thumbnails so the weighted cells keep
                    // the width they have in full rows; for example, 7 prints at 3 per row leave c
                    // = 1, so 2 fillers are added, while 6 prints reset c to 0 and add none.
                    if (openRow) {
                        for (int r=0; r<elemsPerRow-c; r++) {
                            ImageView catThumb = createThumb();
                            catThumb.setVisibility(View.INVISIBLE);
                            riga.addView(catThumb);
                        }
                    }
                    // Vertical gap after each non-empty section; its height depends on layoutType.
                    addSpacer(gridContainer, layoutType);

                }
                catCounter++;
            }
        }
    }

    /**
     * Each cell gets weight 1 with width 0, so every cell in a row takes an equal share of the
     * row's width whatever its bitmap size. Margins, padding and, on tablet, a fixed 300-pixel
     * height follow layoutType.
     */
    private ImageView createThumb() {

        ImageView img = new ImageView(getActivity());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = (float) 1.0;
        lp.width = 0;
        lp.gravity = Gravity.CENTER_VERTICAL;

        switch (layoutType) {
            // handheld portrait
            case 1:
                lp.setMargins(0, 20, 0, 5);
                img.setPadding(10, 20, 10, 0);
                break;
            // handheld landscape
            case 2:
                lp.setMargins(0, 50, 0, 20);
                img.setPadding(20, 20, 20, 0);
                break;
            // tablet
            default:
                // On tablet the bitmap is stretched to fill the fixed-height cell, ignoring its
                // aspect ratio.
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                lp.height = 300;
                lp.setMargins(0, 40, 0, 0);
                img.setPadding(30, 0, 30, 0);
                break;
        }

        img.setLayoutParams(lp);
        return img;
    }

    /**
     * Appends a full-width horizontal rule, thickness pixels tall, in dark grey;
     * TableRow.LayoutParams extends LinearLayout.LayoutParams, so the LinearLayout grid accepts
     * it.
     */
    private void addSeparator(ViewGroup mainV, int thickness) {

        View v = new View(getActivity());

        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, thickness);
        v.setLayoutParams(lp);
        v.setBackgroundColor(Color.rgb(51, 51, 51));

        mainV.addView(v);

    }

    private void addSpacer(ViewGroup mainV, int layoutType) {

        View v = new View(getActivity());

        // 150 pixels when layoutType is above 1 (handheld landscape and tablet), 80 for handheld
        // portrait.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (layoutType > 1) ? 150 : 80);
        v.setLayoutParams(lp);

        mainV.addView(v);

    }

    /*
     * Carica la miniatura dal file locale oppure la scarica
     */
    protected void checkAndLoadImage(final ImageView iv, final Image img) {

        // isOK records whether a stored bitmap was shown. A file not flagged as downloaded, an
        // empty path or a missing file all fall through to a network download of img.getUrl().
        boolean isOK = false;
        String imgPath = img.getFile();

        iv.setAdjustViewBounds(true);

        if (img.isDownloaded()) {
            // cerca se esiste nella cartella e caricala
            if (imgPath != null && imgPath.length() > 0) {
                File imageFile = new File(imgPath);
                if (imageFile.exists()) {
                    // Decoded synchronously on the calling thread, which during onResume is the UI
                    // thread.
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
                    if (getActivity() != null) {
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
     * Empty here; it is called once per thumbnail after the image is shown from disk or its
     * download completes, and a subclass can override it.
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
