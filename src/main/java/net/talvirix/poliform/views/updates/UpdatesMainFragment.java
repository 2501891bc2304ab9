/*
 * Shows update progress as a bar out of 100, a "step/maxSteps" label and a description.
 * setUpdateStatus can run before the views exist, so it stores the values in fields. showStatus
 * draws them only after onCreateView has found the views, and onCreateView then calls showStatus
 * itself, so the latest status appears either way.
 */
package net.talvirix.poliform.views.updates;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.talvirix.poliform.R;

/**
 * Shows the progress of the update: the step among the steps, its description and its percentage.
 * The cancel button calls the activity's cancelUpdate through the layout.
 */
public class UpdatesMainFragment extends Fragment {

	private OnFragmentInteractionListener mListener;
	private ProgressBar progressBar;
	private TextView progressStepIndicator, updatesProgressDescription;
	// the latest status, kept for when the views do not exist yet
	private String message = "";
	/**
	 * These start at 0, so a view created before any status arrives shows "0/0", an empty bar and
	 * an empty description.
	 */
	private int step, maxSteps, percent;

	public static UpdatesMainFragment newInstance(String param1, String param2) {
		UpdatesMainFragment fragment = new UpdatesMainFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	public UpdatesMainFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.fragment_updates_main, container, false);
		progressBar = (ProgressBar) myView.findViewById(R.id.progressBar);
		progressStepIndicator = (TextView) myView.findViewById(R.id.progressStepIndicator);
		updatesProgressDescription = (TextView) myView.findViewById(R.id.updatesProgressDescription);
		showStatus();
		return myView;
	}

	/**
	 * percent is read against a maximum of 100: (message, 2, 5, 40) shows "2/5" with the bar at 40
	 * percent.
	 */
	public void setUpdateStatus(String message, int step, int maxSteps, int percent) {
		this.message = message;
		this.step = step;
		this.maxSteps = maxSteps;
		this.percent = percent;
		showStatus();
	}

	private void showStatus() {
		// progressBar stays null until onCreateView runs. All three views are looked up together,
		// so checking this one is enough to skip drawing before they exist.
		if (progressBar == null)
			return;
		progressBar.setMax(100);
		progressBar.setProgress(percent);
		// String concatenation builds the label, so step 3 of 7 reads "3/7".
		progressStepIndicator.setText(step + "/" + maxSteps);
		updatesProgressDescription.setText(message);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
}
