package net.talvirix.poliform.views.projects;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Pattern;

import net.talvirix.poliform.R;
import net.talvirix.poliform.comp.TTableRow;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Project;
import net.talvirix.poliform.dal.ProjectCategory;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ContractProjectsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ContractProjectsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContractProjectsFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private View myView;
    private ArrayList<Project> projectsList = null;
    private ArrayList<ProjectCategory> prjCategories = null;
    private OnFragmentInteractionListener mListener;
    private TableLayout tableList;

    private TableRow filtersToggleButton;
    private FrameLayout searchContainer;

    private FrameLayout searchBg;
    private LinearLayout loadingMessage;
    private LinearLayout filtersHeader;
    private LayoutInflater inflater;
    protected TableLayout searchResultsTable;

    private TextView filterChoice;
    private int currentStep;

    //Dichiarazione variabili ASYNC
    protected AddTask myTask;

    /**
     * Rows are built in the background in groups of bufferSize and added to the table on the UI
     * thread.
     */
    protected ArrayList<TTableRow> buffer = new ArrayList<TTableRow>();

    protected int bufferSize = 10;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ContractProjectsFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static ContractProjectsFragment newInstance(String param1, String param2) {
        ContractProjectsFragment fragment = new ContractProjectsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ContractProjectsFragment() {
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
        myView = inflater.inflate(R.layout.fragment_contract_projects, container, false);
        this.inflater = inflater;
        return myView;
    }

    @Override
    public void onPause(){
        super.onPause();
        // A task that has not finished stops the loading chain; onResume loads the list again.
        if(myTask != null && myTask.getStatus() != AsyncTask.Status.FINISHED){
            myTask.cancel(true);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        filtersToggleButton = (TableRow)myView.findViewById(R.id.filters_toggle_button);

        filterChoice = (TextView)myView.findViewById(R.id.filterChoice);

        searchBg = (FrameLayout)myView.findViewById(R.id.searchBg);
        searchBg.setVisibility(View.GONE);

        loadingMessage = (LinearLayout)myView.findViewById(R.id.loadingMessage);
        loadingMessage.setVisibility(View.VISIBLE);

        filtersHeader = (LinearLayout)myView.findViewById(R.id.filtersHeader);
        filtersHeader.setVisibility(View.GONE);

        tableList = (TableLayout)myView.findViewById(R.id.tableList);

        // The category label is reset to all categories only on a fresh navigation, not when
        // coming back from a project detail.
        if(!DataDeposit.seenProjectDetail && DataDeposit.isNavigationCommand){

            DataDeposit.lastPrjFilter = getString(R.string.allCategories);

        }

        DataDeposit.seenProjectDetail = false;

        if(myTask != null && myTask.isCancelled()){
            projectsList = null;
        }

        buildFilters();

    }

    /**
     * currentStep is -2 before loading starts: -1 loads the project list, 0 clears the table, and
     * from there it marks the next project index to render. Once the index reaches the list size
     * the loading message is hidden.
     */
    private void nextStep(){
        currentStep ++;
        boolean limitReached=false;
        if(projectsList != null){
            if(projectsList.size() <= currentStep){
                limitReached = true;
            }else{
                limitReached = false;
            }
        }

        if(! limitReached){
            myTask = new AddTask();
            myTask.execute();
        }else{
            loadingMessage.setVisibility(View.GONE);
            filtersHeader.setVisibility(View.VISIBLE);
            // The list holds all projects; the kept category is applied to the rows once built
            // (with no rows, setFilter would load the list again), while the fragment is still in
            // its activity.
            if(projectsList.size() > 0 && isAdded()) setFilter(DataDeposit.lastPrjFilter);
        }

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

    private void buildFilters(){

        filtersToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBg.setVisibility(View.VISIBLE);
            }
        });

        prjCategories = DAL.getInstance().getAllProjectCategories();

        if (prjCategories != null && prjCategories.toArray().length > 0) {

            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            searchContainer = (FrameLayout)myView.findViewById(R.id.searchContainer);

            // The popup is added on every resume, so the copy of the previous one is dropped first.
            searchContainer.removeAllViews();
            View xwin = vi.inflate(R.layout.filters_popup, null);
            searchContainer.addView(xwin, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            searchResultsTable = (TableLayout)myView.findViewById(R.id.searchResultsTable);

            searchResultsTable.removeAllViews();

            String tutti = getString(R.string.allCategories).toUpperCase();
            ProjectCategory dummy = new ProjectCategory();
            // This fixed identifier marks the all-categories entry; setFilter turns it back into
            // an empty id, which means no filtering.
            dummy.setIdentifier("a8s7dffh237_#Poliform");
            dummy.setTitle(tutti);

            // The dummy entry goes at index 0 so all categories is always first in the popup.
            prjCategories.add(0,dummy);

            for(ProjectCategory projectCategory: prjCategories){

                TTableRow tempTR=(TTableRow) vi.inflate(R.layout.geoloc_result_item, null);
                TextView tempText = (TextView)tempTR.findViewById(R.id.cityname);

                tempText.setText(projectCategory.getTitle().toUpperCase());

                // The info string has the form "title|id"; setFilter splits it on the pipe to get
                // the label and the id.
                tempTR.setInfoString(projectCategory.getTitle() + "|" + projectCategory.getIdentifier());

                View separator = new View(this.getActivity());

                separator.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                separator.setBackgroundColor(Color.rgb(51, 51, 51));

                tempTR.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        TTableRow me = (TTableRow)v;
                        String filtro = me.getInfoString();
                        setFilter(filtro);
                        searchBg.setVisibility(View.GONE);
                    }
                });

                searchResultsTable.addView(tempTR);
                searchResultsTable.addView(separator);
            }

            searchBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchBg.setVisibility(View.GONE);
                }
            });
        }

        loadingMessage.setVisibility(View.GONE);
        filtersHeader.setVisibility(View.VISIBLE);

        setFilter(DataDeposit.lastPrjFilter);
    }

    private void setFilter(String type){

        String label = getString(R.string.allCategories);
        String id = "";
        if(type != null){
            // An index above zero is needed, so a value starting with the pipe, or one without a
            // pipe, keeps the default label and an empty id.
            if(type.indexOf("|") > 0){
                String arr[] = type.split(Pattern.quote("|"));
                label = arr[0];
                id = arr[1];
            }else{
                if(type.equalsIgnoreCase(label)){
                    id = "";
                }
            }
        }

        filterChoice.setText(label.toUpperCase());

        if(id.equalsIgnoreCase("a8s7dffh237_#Poliform")){
            id = "";
        }

        // The filter is stored as "title|id", as setFilter reads it back; the all-categories
        // label means no filter.
        DataDeposit.lastPrjFilter = (id.length() > 0) ? label + "|" + id : getString(R.string.allCategories);

        TTableRow tr;
        // When projects are already loaded, rows are just shown or hidden by category; otherwise
        // loading restarts from step -2, which nextStep raises to -1.
        if(projectsList != null && projectsList.size()>0){
            for(int c=0;c<tableList.getChildCount();c++){

                tr = (TTableRow)tableList.getChildAt(c);
                if(tr != null){
                    if(id.length() == 0){
                        tr.setVisibility(View.VISIBLE);
                    }else{
                        String[] info = tr.getInfoString().split(Pattern.quote("|"));
                        // Rows hold "categoryId|projectId", so the first part is compared with the
                        // chosen category id.
                        tr.setVisibility(info[0].equalsIgnoreCase(id)?View.VISIBLE:View.GONE);
                    }
                }
            }
        }else{
            // nextStep adds one before use, so -2 makes the first task run the list-loading step
            // (-1).
            currentStep = -2;
            nextStep();
        }

    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            nextStep();
        }
    };

    /**
     * Schedules the next step through the handler from a new thread, so the next batch begins
     * after the current UI work has finished.
     */
    private void myAsyncTak(){

        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                handler.sendMessage(new android.os.Message());
            }
        };

        Thread myThread = new Thread(runnable);
        myThread.start();

    }


    public class AddTask extends AsyncTask<String, Integer, String> {

        public AddTask() {

        }

        @Override

        protected void onPreExecute() {
            // Only at step 0, just after the list is loaded, does the task show the loading
            // message and clear any old rows.
            if(currentStep == 0){ //Solo il primo step funziona

                super.onPreExecute();

                loadingMessage.setVisibility(View.VISIBLE);
                filtersHeader.setVisibility(View.GONE);

                if(tableList != null && tableList.getChildCount()>0){
                    tableList.removeAllViews();
                }

            }

        }

        @Override
        protected String doInBackground(String... args) {
            if(currentStep == -1){ //Solo il primo step funziona

                projectsList = DAL.getInstance().getAllProjects("");

            }else if(currentStep > -1){

                if(projectsList != null && projectsList.size()>0){

                    int counter = 0;
                    //ricostruisco buffer
                    buffer = new ArrayList<TTableRow>();
                    // Builds up to bufferSize rows from currentStep onward; currentStep keeps
                    // advancing past null entries so they are skipped. Example: 23 projects give
                    // batches of 10, 10 and 3.
                    while(counter < bufferSize && currentStep < projectsList.size()){

                        Project pj = projectsList.get(currentStep);
                        if(pj != null){

                            final TTableRow riga=(TTableRow) inflater.inflate(R.layout.projects_list_item, null);

                            riga.setInfoString(pj.getProjectCategoryIdentifier() + "|" + pj.getIdentifier());

                            ImageView gallerypic = (ImageView)riga.findViewById(R.id.gallerypic);
                            gallerypic.setVisibility(pj.hasGallery?View.VISIBLE:View.INVISIBLE);

                            TextView prjTitle = (TextView)riga.findViewById(R.id.prjTitle);
                            prjTitle.setText(pj.getTitle());

                            TextView prjSub = (TextView)riga.findViewById(R.id.prjSub);
                            prjSub.setText(pj.getLocation());

                            TextView prjDescription = (TextView)riga.findViewById(R.id.prjDescription);
                            prjDescription.setText(Utils.getInstance().removeLineBreaks(pj.getText()));

                            riga.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Navigation.getInstance().navigateContractDetail(riga.getInfoString());
                                }
                            });

                            buffer.add(riga);
                        }

                        currentStep++;
                        counter ++;
                    }
                    // Back on the last project built: nextStep moves on to the next one.
                    currentStep--;
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread, so the rows are added to the table here rather than in
         * doInBackground. The buffer left over from the list-loading step is from the previous
         * round and is added once more.
         */
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            if(tableList != null) {

                if (buffer != null) {
                    //recupero buffer
                    for (TTableRow tmpriga : buffer) {
                        tableList.addView(tmpriga);
                    }
                }
            }
            myAsyncTak();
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
