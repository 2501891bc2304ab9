/*
 * Shows the dealers as a list on top of DealersBase: onCreateView stores the root view and the
 * inflater that the base class uses, then sets up the brand filters and the city search. On resume
 * it marks the list button active and connects the location client. On connection it draws
 * DataDeposit's current dealers or, when that list is empty, asks the service for them;
 * getResellers calls drawResults again when results arrive.
 */
package net.talvirix.poliform.views.dealers;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Locale;

import net.talvirix.poliform.R;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

/**
 * The dealers as numbered rows, in the order of the map's markers, with their collections and
 * distance; a row opens the dealer's details.
 */
public class DealersListFragment extends DealersBase {

	private OnFragmentInteractionListener mListener;
	private TableLayout tableList;

	public static DealersListFragment newInstance(String param1, String param2) {
		DealersListFragment fragment = new DealersListFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	public DealersListFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// myView and inflater have to be set before setupFilters and setupSearch, which both read
		// them.
		myView = inflater.inflate(R.layout.fragment_dealers_list, container, false);
		this.inflater = inflater;
		tableList = (TableLayout) myView.findViewById(R.id.tableList);
		// The base class shows this bar during each request and hides it on the answer.
		mapLoading = (ProgressBar) myView.findViewById(R.id.mapLoading);
		setupFilters();
		setupSearch();
		return myView;
	}

	@Override
	public void onResume() {
		super.onResume();
		setActiveActionbarButton("list");
		// Connects only when not connected yet, since the base class's onStop disconnects; each
		// connection leads to onConnected below.
		if (!mLocationClient.isConnected())
			mLocationClient.connect();
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		// super stores the last known position first, so getResellers can use it.
		super.onConnected(dataBundle);
		// the map's dealers are shown as they are; an empty list is asked for
		if (DataDeposit.getInstance().dealersGetList().isEmpty())
			getResellers();
		else
			drawResults();
	}

	@Override
	protected void drawResults() {
		// The rows are rebuilt on each call, so new results replace the old rows instead of adding
		// to them.
		tableList.removeAllViews();
		// Numbers rows from 1 in list order, e.g. the third dealer shows "3".
		int order = 0;
		for (final Dealer store : DataDeposit.getInstance().dealersGetList()) {
			View row = inflater.inflate(R.layout.dealers_list_item, tableList, false);
			((TextView) row.findViewById(R.id.storeorder)).setText(String.valueOf(++order));
			((TextView) row.findViewById(R.id.storename)).setText(store.nomeNegozio);
			((TextView) row.findViewById(R.id.storetype)).setText(Utils.getInstance().getStoreCollections(getActivity(), store));
			((TextView) row.findViewById(R.id.storedistance)).setText(String.format(Locale.US, "%.1f km", store.distanza));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the name is passed on; DealerDetailPhone looks the dealer up by that
					// name in the same list.
					Navigation.getInstance().navigateDealerDetail(store.nomeNegozio);
				}
			});
			tableList.addView(row);
		}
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
		mListener = null;
		super.onDetach();
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
}
