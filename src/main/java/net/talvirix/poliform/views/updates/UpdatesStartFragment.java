/*
 * Builds the first update screen, which either asks for setup when forceUpdate is true or lets the
 * user choose online or offline mode before updating. The choice is written to
 * DataDeposit.isOnlineMode, which ManageUpdatesActivity reads when the update starts to pick four
 * or six steps. forceUpdate travels in the fragment arguments from newInstance to onCreateView.
 * The host activity must implement OnFragmentInteractionListener, which onAttach checks.
 */
package net.talvirix.poliform.views.updates;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.talvirix.poliform.R;
import net.talvirix.poliform.network.TConnectionManager;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

/**
 * A simple {@link Fragment} subclass. Activities that contain this fragment
 * must implement the {@link UpdatesStartFragment.OnFragmentInteractionListener}
 * interface to handle interaction events. Use the
 * {@link UpdatesStartFragment#newInstance} factory method to create an instance
 * of this fragment.
 */
public class UpdatesStartFragment extends Fragment {

	private OnFragmentInteractionListener mListener;
	private FrameLayout closeUpdatesButton;
	private Button btnOnline,btnOffline;
	private TextView longText, updatesTitle;
	private boolean forceUpdate;
	private boolean isOnlineSelected;
    private Button btnUpdate;
    private boolean warningShown = false;

    /**
     * The value goes into the arguments rather than the constructor, so it survives when the
     * system recreates the fragment through the empty constructor.
     */
    public static UpdatesStartFragment newInstance(Boolean forceUpdate) {
        UpdatesStartFragment fragment = new UpdatesStartFragment();
        Bundle args = new Bundle();
		args.putBoolean("forceUpdate", forceUpdate);
        fragment.setArguments(args);
        return fragment;
    }

    public UpdatesStartFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		forceUpdate = getArguments().getBoolean("forceUpdate");
        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.fragment_updates_start, container, false);
		
		updatesTitle = (TextView) myView.findViewById(R.id.updatesTitle);
        closeUpdatesButton = (FrameLayout) myView.findViewById(R.id.closeUpdatesButton);
		// Closing resets the navigation's last page to -1 and finishes the hosting activity
		// without updating.
		closeUpdatesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigation.getInstance().setLastPage(-1);
				getActivity().finish();
			}
		});

		//button 
		btnUpdate = (Button) myView.findViewById(R.id.btnUpdate);
		btnOnline = (Button) myView.findViewById(R.id.btnOnlineMode);
		btnOffline = (Button) myView.findViewById(R.id.btnOfflineMode);
		// A forced update offers no mode choice and no way to close.
		if (forceUpdate) {
			btnOnline.setVisibility(View.INVISIBLE);
			btnOffline.setVisibility(View.INVISIBLE);
			closeUpdatesButton.setVisibility(View.INVISIBLE);
		}
		
		//Text
		longText = (TextView) myView.findViewById(R.id.updatesLongText);
		if (forceUpdate) {
			longText.setText(Html.fromHtml( getResources().getString(R.string.welcometext)));
			btnUpdate.setText(R.string.btn_setup_label);
			updatesTitle.setText(R.string.welcometitle);
		}
		else {
			// Outside a forced update, online mode is selected by default, which also sets
			// DataDeposit.isOnlineMode. In a forced update setOnLine is not called here, so the
			// mode keeps whatever value DataDeposit already holds.
			setOnLine(true);
			btnUpdate.setText(R.string.btn_update_label);
			updatesTitle.setText(R.string.updateContents);
		}
		
		btnOnline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOnLine(true);
			}
		});
		
		btnOffline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOnLine(false);
			}
		});
        return myView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener fails at attach time with a message naming
        // that host.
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
        // Cleared so onButtonPressed does nothing once the fragment is detached.
        mListener = null;
    }

	/**
	 * Restyles the two halves of the toggle so the selected one is grey with white text, swaps the
	 * description, and records the choice in isOnlineSelected and DataDeposit.
	 */
	private void setOnLine(boolean isOnLine) {
		if (isOnLine) {
			btnOnline.setBackgroundResource(R.drawable.rounded_left_grey);
			btnOffline.setBackgroundResource(R.drawable.rounded_right_white);
			longText.setText(getResources().getString(R.string.online_long_description));
			btnOnline.setTextColor(Color.WHITE);
			btnOffline.setTextColor(Color.parseColor("#999999"));
		} else {
			btnOnline.setBackgroundResource(R.drawable.rounded_left_white);
			btnOffline.setBackgroundResource(R.drawable.rounded_right_grey);
			longText.setText(getResources().getString(R.string.offline_long_description));
			btnOnline.setTextColor(Color.parseColor("#999999"));
			btnOffline.setTextColor(Color.WHITE);
			// Choosing offline without Wi-Fi warns once per fragment instance, and warningShown
			// stops repeat dialogs when the user toggles back and forth.
			if (!TConnectionManager.getInstance().isWifiConnectionPresent(getActivity().getApplicationContext())) {
				if (!warningShown) {
					Utils.getInstance().showAlertDialog(getActivity(), getString(R.string.warning), getString(R.string.updateWifiPreferrable), null, getString(R.string.ok));
					warningShown = true;
				}
			}
		}
		isOnlineSelected = isOnLine;
		DataDeposit.getInstance().isOnlineMode = isOnlineSelected;
	}
	/**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with its Uri; both update activities implement it with an
         * empty body.
         */
        public void onFragmentInteraction(Uri uri);
    }

}
