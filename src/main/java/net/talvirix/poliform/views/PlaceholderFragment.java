/*
 * Shows a section number, read from the arguments Bundle, as the text of its label, and tells
 * MainActivity the same number when it is attached; newInstance is the way to build one, since
 * both callbacks read the number from the arguments.
 */
package net.talvirix.poliform.views;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.talvirix.poliform.R;

/**
 * A section of the main container, numbered from 1; it reports its number to MainActivity.
 */
public class PlaceholderFragment extends Fragment {

	/**
	 * Key of the section number in the arguments Bundle; newInstance writes it, and onCreateView
	 * and onAttach read it.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	public static PlaceholderFragment newInstance(int sectionNumber) {
		PlaceholderFragment fragment = new PlaceholderFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public PlaceholderFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main, container, false);
		TextView textView = (TextView) rootView.findViewById(R.id.section_label);
		textView.setText(Integer.toString(getArguments().getInt(ARG_SECTION_NUMBER)));
		return rootView;
	}

	/**
	 * A host other than MainActivity makes the cast throw ClassCastException; a fragment built
	 * with the empty constructor and no setArguments has null arguments, so the read fails.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
	}
}
