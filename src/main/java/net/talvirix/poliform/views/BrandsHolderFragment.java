/*
 * Shows a ViewPager, inflated from brands_holder_layout, whose pages come from a
 * BrandsImageAdapter built on the host activity. The host must implement
 * OnFragmentInteractionListener: onAttach casts it and fails at once otherwise, and onDetach drops
 * the reference.
 */
package net.talvirix.poliform.views;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.talvirix.poliform.R;

/**
 * The home: a pager with one page per home image, each with its brand's logo.
 */
public class BrandsHolderFragment extends Fragment {

	private OnFragmentInteractionListener mListener;

	public static BrandsHolderFragment newInstance() {
		return new BrandsHolderFragment();
	}

	public BrandsHolderFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.brands_holder_layout, container, false);
		ViewPager pager = (ViewPager) myView.findViewById(R.id.pager);
		// getActivity() is usable here because onCreateView runs after onAttach.
		pager.setAdapter(new BrandsImageAdapter(getActivity()));
		return myView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			// The rethrown exception names the activity, so a host that lacks the interface is
			// identified at attach time.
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
