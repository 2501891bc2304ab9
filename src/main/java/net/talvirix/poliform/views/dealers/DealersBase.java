package net.talvirix.poliform.views.dealers;

import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.talvirix.poliform.R;
import net.talvirix.poliform.comp.TTableRow;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

/**
 * What the dealers map and list share: the device position from the location client, the dealers
 * service near the selected city or the device, the brand filter, the city search and the
 * action bar's map and list buttons.
 */
public abstract class DealersBase extends Fragment implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	/**
	 * The brand filter, shared by the map and the list: "all", "poliform" or "varenna".
	 */
	protected static String brandFilter = "all";

	protected View myView;
	protected LayoutInflater inflater;
	protected ProgressBar mapLoading;
	protected LocationClient mLocationClient;
	protected Location mCurrentLocation;

	/**
	 * Shows the dealers of DataDeposit's list.
	 */
	protected abstract void drawResults();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocationClient = new LocationClient(getActivity(), this, this);
	}

	@Override
	public void onStop() {
		if (mLocationClient.isConnected())
			mLocationClient.disconnect();
		super.onStop();
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		mCurrentLocation = mLocationClient.getLastLocation();
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		showPositionAlert(result.getErrorCode());
	}

	@Override
	public void onLocationChanged(Location location) {
		mCurrentLocation = location;
	}

	/**
	 * Asks the dealers service for the dealers near the selected city, or else near the device,
	 * for the brand filter; they replace DataDeposit's list and drawResults shows them.
	 */
	public void getResellers() {
		double lat, lng;
		if (DataDeposit.citySelected) {
			lat = DataDeposit.mCityLocation.getLatitude();
			lng = DataDeposit.mCityLocation.getLongitude();
		} else if (mCurrentLocation != null) {
			lat = mCurrentLocation.getLatitude();
			lng = mCurrentLocation.getLongitude();
		} else {
			showPositionAlert(4);
			return;
		}
		if (mapLoading != null)
			mapLoading.setVisibility(View.VISIBLE);
		String url = DataDeposit.getInstance().getDealersUrl() + "?lat=" + lat + "&lng=" + lng + "&brand=" + brandFilter;
		StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				DataDeposit.getInstance().dealersReset();
				DataDeposit.getInstance().dealersGetList().addAll(parseDealers(response));
				if (mapLoading != null)
					mapLoading.setVisibility(View.GONE);
				if (isAdded())
					drawResults();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Utils.getInstance().Trace("dealers: " + error.getMessage());
				if (mapLoading != null)
					mapLoading.setVisibility(View.GONE);
			}
		});
		Volley.newRequestQueue(getActivity()).add(strReq);
	}

	/**
	 * The service answers one dealer a line, its fields separated by tabs: name, address,
	 * contacts, Poliform flag, Varenna flag, latitude, longitude, distance in km.
	 */
	static ArrayList<Dealer> parseDealers(String response) {
		ArrayList<Dealer> dealers = new ArrayList<Dealer>();
		for (String line : response.split("\n")) {
			String[] f = line.split("\t");
			if (f.length < 8)
				continue;
			Dealer d = new Dealer();
			d.nomeNegozio = f[0];
			d.indirizzo = f[1];
			d.contatti = f[2];
			d.rivenditorePoliform = f[3].equals("1");
			d.rivenditoreVarenna = f[4].equals("1");
			d.latitudine = Double.parseDouble(f[5]);
			d.longitudine = Double.parseDouble(f[6]);
			d.distanza = Double.parseDouble(f[7]);
			dealers.add(d);
		}
		return dealers;
	}

	/**
	 * The brand filter of dealers_filters: all, Poliform or Varenna; a choice asks for the dealers
	 * again.
	 */
	protected void setupFilters() {
		final int[] ids = { R.id.filterAll, R.id.filterPoliform, R.id.filterVarenna };
		final String[] values = { "all", "poliform", "varenna" };
		for (int i = 0; i < ids.length; i++) {
			final String value = values[i];
			TextView filter = (TextView) myView.findViewById(ids[i]);
			filter.setAlpha(brandFilter.equals(value) ? 1.0f : 0.4f);
			filter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					brandFilter = value;
					for (int id : ids)
						myView.findViewById(id).setAlpha(id == v.getId() ? 1.0f : 0.4f);
					DataDeposit.getInstance().dealersReset();
					getResellers();
				}
			});
		}
	}

	/**
	 * The action bar's search button opens search_window; the city typed is looked up with the
	 * Geocoder and choosing one of the places found asks for the dealers near it.
	 */
	protected void setupSearch() {
		final FrameLayout searchBg = (FrameLayout) myView.findViewById(R.id.searchBg);
		FrameLayout searchContainer = (FrameLayout) myView.findViewById(R.id.searchContainer);
		View window = inflater.inflate(R.layout.search_window, searchContainer, false);
		searchContainer.addView(window);
		searchBg.setVisibility(View.GONE);
		final EditText searchField = (EditText) window.findViewById(R.id.searchField);
		final TableLayout results = (TableLayout) window.findViewById(R.id.searchResultsTable);
		if (DataDeposit.refSearchButton != null) {
			DataDeposit.refSearchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchBg.setVisibility(searchBg.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
		}
		window.findViewById(R.id.cancelSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBg.setVisibility(View.GONE);
			}
		});
		window.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				geocode(searchField.getText().toString(), results, searchBg);
			}
		});
	}

	/**
	 * Looks the city up with the Geocoder, off the main thread, and lists the places found.
	 */
	private void geocode(final String city, final TableLayout results, final FrameLayout searchBg) {
		final Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
		if (Build.VERSION.SDK_INT >= 33) {
			geocoder.getFromLocationName(city, 5, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(final List<Address> addresses) {
					showPlaces(addresses, results, searchBg);
				}

				@Override
				public void onError(String errorMessage) {
					showPlaces(new ArrayList<Address>(), results, searchBg);
				}
			});
			return;
		}
		new AsyncTask<Void, Void, List<Address>>() {
			@Override
			protected List<Address> doInBackground(Void... none) {
				try {
					return geocoder.getFromLocationName(city, 5);
				} catch (Exception e) {
					return new ArrayList<Address>();
				}
			}

			@Override
			protected void onPostExecute(List<Address> addresses) {
				showPlaces(addresses, results, searchBg);
			}
		}.execute();
	}

	/**
	 * The places as geoloc_result_item rows; choosing one asks for the dealers near it.
	 */
	private void showPlaces(final List<Address> addresses, final TableLayout results, final FrameLayout searchBg) {
		results.post(new Runnable() {
			@Override
			public void run() {
				results.removeAllViews();
				for (final Address address : addresses) {
					TTableRow row = (TTableRow) inflater.inflate(R.layout.geoloc_result_item, results, false);
					TextView cityname = (TextView) row.findViewById(R.id.cityname);
					cityname.setText(placeName(address).toUpperCase());
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DataDeposit.citySelected = true;
							DataDeposit.mCityLocation = address;
							searchBg.setVisibility(View.GONE);
							DataDeposit.getInstance().dealersReset();
							getResellers();
						}
					});
					results.addView(row);
				}
			}
		});
	}

	private static String placeName(Address address) {
		StringBuilder name = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
			name.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
		if (name.length() == 0 && address.getLocality() != null)
			name.append(address.getLocality());
		return name.toString();
	}

	/**
	 * Shows the action bar's map and list buttons; the active one is marked and the other one
	 * switches page.
	 */
	protected void setActiveActionbarButton(String active) {
		final boolean isMap = active.equalsIgnoreCase("map");
		// the page shown is the one setPath reopens, until the other button asks for the other
		Navigation.currentDealersFrag = Navigation.lastDealersFrag = isMap ? R.id.btnSwitchMap : R.id.btnSwitchList;
		Button mapButton = DataDeposit.refMapButton;
		Button listButton = DataDeposit.refListButton;
		if (mapButton == null || listButton == null)
			return;
		mapButton.setVisibility(View.VISIBLE);
		listButton.setVisibility(View.VISIBLE);
		mapButton.setSelected(isMap);
		listButton.setSelected(!isMap);
		View.OnClickListener switcher = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigation.lastDealersFrag = v.getId();
				Navigation.getInstance().setPath(R.id.btnDealers, true, false);
			}
		};
		(isMap ? listButton : mapButton).setOnClickListener(switcher);
		(isMap ? mapButton : listButton).setOnClickListener(null);
	}

	/**
	 * Codes 4 and 5: the position is unknown.
	 */
	protected void showPositionAlert(int code) {
		Utils.getInstance().showAlertDialog(getActivity(), getString(R.string.warning),
				getString(R.string.undetermined_position), null, getString(R.string.ok));
	}
}
