/*
 * Shows the last screen of an update: one image and one message, both chosen from the "result"
 * argument. A value equal to "ok" in any letter case counts as success, and any other value, such
 * as "cancel", shows the error image and the cancelled text. newInstance stores the arguments that
 * onCreateView reads. onAttach requires the host activity to implement the nested listener
 * interface and holds it until onDetach.
 */
package net.talvirix.poliform.views.updates;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.talvirix.poliform.R;

/**
 * The end of the update: "ok" when it completed, "cancel" when it was cancelled. The done button
 * calls the activity's closeMe through the layout.
 */
public class UpdatesEndFragment extends Fragment {

	private OnFragmentInteractionListener mListener;

	/**
	 * Values passed through setArguments are restored when the system recreates the fragment with
	 * its empty constructor, so they outlive a plain field.
	 */
	public static UpdatesEndFragment newInstance(String result, String param2) {
		UpdatesEndFragment fragment = new UpdatesEndFragment();
		Bundle args = new Bundle();
		args.putString("result", result);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	public UpdatesEndFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.fragment_updates_end, container, false);
		// A "result" argument must be present: getString returns null without it, and
		// equalsIgnoreCase would then throw.
		boolean ok = getArguments().getString("result").equalsIgnoreCase("ok");
		ImageView updatesEndImage = (ImageView) myView.findViewById(R.id.updatesEndImage);
		updatesEndImage.setImageResource(ok ? R.drawable.update_success : R.drawable.update_error);
		TextView updatesEndMessage = (TextView) myView.findViewById(R.id.updatesEndMessage);
		updatesEndMessage.setText(ok ? R.string.updateComplete : R.string.updateCancelled);
		return myView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails this cast, and the exception is
			// thrown again with the activity's name in its message.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference here keeps the fragment from holding the activity once it is
		// detached.
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
}
