/*
 * Robolectric tests of the dealers page reached from the main screen's dealers button. They cover
 * the map and its markers, a dealer's detail, the numbered list, the brand filter, the city
 * search, and the alerts for an unknown position or no connection. Each test clicks views on the
 * inherited main activity, waits with TestContent.runUntil, and reads the shown fragment through
 * page(). The list, map and search buttons are reached through references that DataDeposit keeps.
 * The device position comes from deviceAt, and city lookups come from the CityGeocoder shadow,
 * which reads a static list that the test fills before it searches.
 */
package net.talvirix.poliform.views.dealers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.talvirix.poliform.OnTheFeed;
import net.talvirix.poliform.R;
import net.talvirix.poliform.TestContent;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.views.Navigation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

public class DealersTest extends OnTheFeed {

	/**
	 * Resets static flags, which outlive any single activity: no city is chosen, and the last and
	 * current dealers fragment indices are set to -1 and 999.
	 */
	@Override
	protected void prepare() {
		DataDeposit.citySelected = false;
		Navigation.lastDealersFrag = -1;
		Navigation.currentDealersFrag = 999;
	}

	/**
	 * Gives the shadow LocationManager a GPS fix, stamped with the current time, as its last known
	 * location. A test that never calls this has no known position, which is what
	 * anUnknownPositionShowsTheAlert relies on.
	 */
	private static void deviceAt(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/**
	 * Returns the view of the fragment that fills the main container. It is null until that
	 * fragment has built its view, and the waits on page() != null poll for exactly that.
	 */
	private View page() {
		return main.getFragmentManager().findFragmentById(R.id.container).getView();
	}

	/**
	 * Waits until the big map holds exactly count markers, then returns them. The match is exact,
	 * so the wait ends only once the page settles on that number, for example 6 before the Varenna
	 * filter and 4 after it.
	 */
	private List<Marker> markersShown(int count) throws Exception {
		MapView map = (MapView) page().findViewById(R.id.dealersMapBig);
		TestContent.runUntil(() -> map.getMap().getMarkers().size() == count);
		return map.getMap().getMarkers();
	}

	/**
	 * The device's geocoder, finding the places the test gives.
	 */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * The addresses that every lookup returns, set by the test before it searches. Because the
		 * field is static, its value stays between lookups and between tests.
		 */
		static List<Address> places;

		/**
		 * Replaces the listener form of Geocoder.getFromLocationName. It ignores name and max and
		 * calls the listener at once, on the calling thread, with places.
		 */
		@Implementation
		protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
			listener.onGeocode(places);
		}
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void mapListDetailsFilterAndCitySearch() throws Exception {
		// Puts the device in Milan. The assertions below expect six dealers, with the Milan
		// showroom first and Paris last.
		deviceAt(45.46, 9.19);
		main.findViewById(R.id.btnDealers).performClick();
		TestContent.runUntil(() -> page() != null);
		List<Marker> markers = markersShown(6);
		assertEquals("Poliform Milano Showroom", markers.get(0).getTitle());
		assertEquals("Poliform Paris", markers.get(5).getTitle());

		// a marker's info window opens the dealer's details
		ViewGroup shown = (ViewGroup) ((ViewGroup) page().findViewById(R.id.dealersMapBig)).getChildAt(0);
		// the my-location button, then a view a marker: the second dealer's
		shown.getChildAt(2).performClick();
		// After the marker click, the map's first child holds that marker's info window, titled
		// with the second dealer.
		assertEquals("Cucine Varenna Monza", ((TextView) shown.getChildAt(0).findViewById(R.id.infoTitle)).getText().toString());
		shown.getChildAt(0).performClick();
		DealerDetailPhone detail = TestContent.openNext(DealerDetailPhone.class);
		assertEquals("Cucine Varenna Monza", ((TextView) detail.findViewById(R.id.dealerDetailTitle)).getText().toString());
		assertEquals("Varenna", ((TextView) detail.findViewById(R.id.dealerDetailType)).getText().toString());

		// the list shows the same dealers, numbered, and a row opens them
		DataDeposit.refListButton.performClick();
		TestContent.runUntil(() -> page().findViewById(R.id.tableList) != null);
		TableLayout rows = (TableLayout) page().findViewById(R.id.tableList);
		// The list has one row per dealer, the same six as the markers, numbered from "1", with
		// each row's brands joined by ", ".
		assertEquals(6, rows.getChildCount());
		assertEquals("1", ((TextView) rows.getChildAt(0).findViewById(R.id.storeorder)).getText().toString());
		assertEquals("Poliform, Varenna", ((TextView) rows.getChildAt(0).findViewById(R.id.storetype)).getText().toString());
		rows.getChildAt(2).performClick();
		DealerDetailPhone como = TestContent.openNext(DealerDetailPhone.class);
		assertEquals("Casa Design Como", ((TextView) como.findViewById(R.id.dealerDetailTitle)).getText().toString());
		// a phone line with no space after its label
		assertTrue(((TextView) como.findViewById(R.id.itemDetail)).getText().toString().startsWith("tel.+39031765432"));

		// the brand filter narrows the list
		page().findViewById(R.id.filterVarenna).performClick();
		TestContent.runUntil(() -> ((TableLayout) page().findViewById(R.id.tableList)).getChildCount() == 4);

		// the map button switches back, with the same dealers
		DataDeposit.refMapButton.performClick();
		TestContent.runUntil(() -> page().findViewById(R.id.dealersMapBig) != null);
		// The map keeps the brand filter and shows four markers instead of six.
		markersShown(4);

		// a city search lists the places and shows the dealers near the one chosen
		Address rome = new Address(Locale.ITALY);
		rome.setLocality("Roma");
		rome.setLatitude(41.9);
		rome.setLongitude(12.5);
		CityGeocoder.places = Arrays.asList(rome);
		DataDeposit.refSearchButton.performClick();
		((EditText) page().findViewById(R.id.searchField)).setText("Roma");
		page().findViewById(R.id.searchButton).performClick();
		TableLayout places = (TableLayout) page().findViewById(R.id.searchResultsTable);
		TestContent.runUntil(() -> places.getChildCount() == 1);
		places.getChildAt(0).performClick();
		// Choosing Roma keeps the Varenna filter, so there are still four markers, and puts the
		// Rome dealer first.
		TestContent.runUntil(() -> ((MapView) page().findViewById(R.id.dealersMapBig)).getMap().getMarkers().size() == 4
				&& ((MapView) page().findViewById(R.id.dealersMapBig)).getMap().getMarkers().get(0).getTitle().equals("Arredamenti Roma"));
	}

	@Test
	public void anUnknownPositionShowsTheAlert() throws Exception {
		// With no deviceAt call there is no last known fix, so the page shows the
		// undetermined-position alert.
		main.findViewById(R.id.btnDealers).performClick();
		TestContent.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.undetermined_position), shadowOf(alert).getMessage().toString());
	}

	@Test
	public void withoutAConnectionThePageIsNotOpened() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The test keeps the current network info so it can go back online later; a null active
		// network means offline.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.btnDealers).performClick();
		TestContent.runUntil(() -> true);
		// While offline, the tap leaves the brands page in place.
		assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof net.talvirix.poliform.views.BrandsHolderFragment);
		assertEquals(main.getString(R.string.no_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// after a visit to the dealers and another page, a tap while offline is not remembered:
		// back online, the dealers open
		shadowOf(cm).setActiveNetworkInfo(online);
		main.findViewById(R.id.btnDealers).performClick();
		TestContent.runUntil(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof DealersMapFragment);
		main.findViewById(R.id.btnAboutUs).performClick();
		TestContent.runUntil(() -> !(main.getFragmentManager().findFragmentById(R.id.container) instanceof DealersMapFragment));
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.btnDealers).performClick();
		// The test goes back online right after the offline tap, and the next tap alone must open
		// the dealers.
		shadowOf(cm).setActiveNetworkInfo(online);
		main.findViewById(R.id.btnDealers).performClick();
		TestContent.runUntil(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof DealersMapFragment);
	}
}
