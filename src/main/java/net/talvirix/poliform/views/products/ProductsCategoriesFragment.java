package net.talvirix.poliform.views.products;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.dal.ProductCategory;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadImageAsync;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ProductsCategoriesFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ProductsCategoriesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProductsCategoriesFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private View myView;
    private GridLayout griglia;

    private ArrayList<ProductCategory> categoriesList = null;
    private int imagesToLoad;

    private OnFragmentInteractionListener mListener;
    private ProgressBar loading;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProductsCategoriesFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static ProductsCategoriesFragment newInstance(String param1, String param2) {
        ProductsCategoriesFragment fragment = new ProductsCategoriesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ProductsCategoriesFragment() {
        // Required empty public constructor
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.fragment_grid_products, container, false);
        loading = (ProgressBar) myView.findViewById(R.id.loading);
        griglia = (GridLayout) myView.findViewById(R.id.elencoProdotti);
        return myView;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // categoriesList is only null before the first resume, so the grid is built once per
        // fragment instance; later resumes add no thumbnails again and leave the count to the
        // loads still running.
        if(categoriesList == null){
            // One count stands for the grid while it is built, so the spinner waits for every cell.
            imagesToLoad = 1;
            categoriesList = DAL.getInstance().getProductCategoriesByBrand(Navigation.getInstance().getBrand());
            if (categoriesList != null && categoriesList.toArray().length > 0) {

                loading.setVisibility(View.VISIBLE);

                int prodCounter=0;

                // One column on normal layouts, two on large ones; this count drives the grid
                // column count and the padding checks below.
                final int prodsPerRow = Utils.getInstance().isLargeLayout(getActivity())?2:1;

                griglia.setColumnCount(prodsPerRow);

                while(prodCounter < categoriesList.toArray().length){
                    // The listener captures this final local, so each cell navigates to its own
                    // category rather than the last one in the loop.
                    final ProductCategory  tmpCat = categoriesList.get(prodCounter);

                    LayoutInflater vi = (LayoutInflater) myView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    FrameLayout prodThumb = (FrameLayout)vi.inflate(R.layout.product_thumb, null);
                    prodThumb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigation.getInstance().navigateProductCategory(tmpCat.getIdentifier());
                        }
                    });

                    GridLayout.LayoutParams lparams = new GridLayout.LayoutParams();

                    Point resolutionDp = Utils.getInstance().getResolutionDp(getActivity());

                    // Width is the full screen width in dp when getLayoutSize returns 1, otherwise
                    // half of it; it is then turned into pixels. Example: 800dp at density 2 with
                    // half width gives 400dp, so w = 800px and h = 600px.
                    int w = ((Utils.getInstance().getLayoutSize(getActivity()) == 1)?resolutionDp.x:(int)(0.5f*resolutionDp.x));
                    DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
                    w = (int) (w*displayMetrics.density);

                    // Thumbnails keep a 4:3 ratio, height being three quarters of the width.
                    int h = (int)(w*0.75f);

                    lparams.width = w;
                    lparams.height = h;

                    prodThumb.setLayoutParams(lparams);

                    int pl = 0;
                    int pt = 0;
                    // A one pixel right padding on first-column cells and a one pixel bottom
                    // padding on every row but the last act as grid lines between the thumbnails.
                    int pr = (Utils.getInstance().isFirstColumn(prodCounter, prodsPerRow))?1:0;
                    int pb = (Utils.getInstance().isLastRow(prodCounter, categoriesList.toArray().length, prodsPerRow))?0:1;

                    Utils.getInstance().Trace("padding bottom = " + pb);

                    prodThumb.setPadding(pl,pt,pr,pb);

                    Image imageObj = DAL.getInstance().getImage(tmpCat.getThumbUrl());

                    ImageView img = (ImageView)prodThumb.findViewById(R.id.imageThumb);
                    // The image fills 80% of the cell in each direction, so 800x600 gives a
                    // 640x480 image.
                    img.getLayoutParams().width = (int)(w*0.8f);
                    img.getLayoutParams().height = (int)(h*0.8f);

                    // With no Image record the thumbnail keeps no picture and imagesToLoad is not
                    // raised for it.
                    if(imageObj != null){
                        checkAndLoadImage(img, imageObj);
                    }

                    TextView tt = (TextView)prodThumb.findViewById(R.id.thumbText);
                    tt.setText(tmpCat.getTitle());

                    prodCounter++;
                    griglia.addView(prodThumb);

                }
                Utils.getInstance().Trace("aggiunto prodotto " + prodCounter);
            }else{
                Utils.getInstance().Trace("NESSUNA CATEGORIA");
            }
            imageLoaded();
        }

    }

    /**
     * Raises the pending image count first; every path below must end in exactly one imageLoaded
     * call or the spinner stays visible.
     */
    protected void checkAndLoadImage(ImageView iv, Image img){
        imagesToLoad++;
        boolean isOK = false;
        final String imgPath = img.getFile();
        Utils.getInstance().Trace("URL img = " + imgPath);
        iv.setAdjustViewBounds(true);

        // A cached file is used only when marked downloaded, the path is not empty and the file
        // still exists; otherwise the image is downloaded again.
        if(img.isDownloaded() && imgPath != null && imgPath.length()>0){
            File imageFile = new File(imgPath);
            if(imageFile.exists()){
                iv.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                imageLoaded();
                isOK = true;
            }
        }

        if(!isOK){
            //Carico l'immagine da internet!
            DownloadImageAsync myDL = new DownloadImageAsync(getActivity(),iv,img);
            myDL.setControlProcessListener(new ControlProcessListener() {
                @Override
                public void ProcessUpdate(int percentage) {
                }

                @Override
                public void ProcessUpdateString(String progress) {
                }

                // The callback may arrive off the UI thread and after the fragment is detached;
                // with no activity the count is not lowered, which is harmless because the view is
                // gone.
                @Override
                public void ProcessingIsDone(boolean blnProcessIsFinished) {
                    if(getActivity() != null){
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
     * Hides the spinner only when the count returns to exactly zero, which the grid's own count
     * holds off until every cell has asked for its image.
     */
    protected void imageLoaded(){
        imagesToLoad--;
        if(imagesToLoad == 0){
            loading.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        public void onFragmentInteraction(Uri uri);
    }

}
