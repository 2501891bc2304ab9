/*
 * Finds the dealer to show by matching the intent's "storeName" extra against the names in
 * DataDeposit's dealer list, then fills the detail views and the map from it. The MapView is
 * passed the activity's onCreate, onResume and onDestroy. Home in the action bar acts as back.
 */
package net.talvirix.poliform.views.dealers;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import net.talvirix.poliform.R;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;

/**
 * The details of the dealer named by the extra "storeName", from DataDeposit's list: name,
 * address, collections, distance, contacts as links and a small map with its marker.
 */
public class DealerDetailPhone extends Activity {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealer_detail);
		ActionBar actionBar = getActionBar();
		Utils.getInstance().setActionbarBackIcon(actionBar);
		Utils.getInstance().showActionBarTitle(this, actionBar, getString(R.string.title_activity_dealer_detail));

		String storeName = getIntent().getStringExtra("storeName");
		Dealer store = null;
		// There is no break, so when names repeat the last matching dealer wins; a null storeName
		// matches nothing, because equals(null) is false, and leads to the not-found branch.
		for (Dealer d : DataDeposit.getInstance().dealersGetList()) {
			if (d.nomeNegozio.equals(storeName))
				store = d;
		}
		TextView title = (TextView) findViewById(R.id.dealerDetailTitle);
		mapView = (MapView) findViewById(R.id.dealersMap);
		// The MapView gets the saved state before either branch, so in the not-found case it is
		// also created when onResume and onDestroy reach it.
		mapView.onCreate(savedInstanceState);
		if (store == null) {
			title.setText(R.string.storeNotFound);
			mapView.setVisibility(View.GONE);
			return;
		}
		// The distance is formatted with Locale.US so the decimal separator is a dot, e.g. 3.456
		// becomes "3.5 km".
		title.setText(store.nomeNegozio);
		((TextView) findViewById(R.id.dealerDetailAddress)).setText(Utils.getInstance().capitalize(store.indirizzo));
		((TextView) findViewById(R.id.dealerDetailType)).setText(Utils.getInstance().getStoreCollections(this, store));
		((TextView) findViewById(R.id.dealerDetailDistance)).setText(String.format(Locale.US, "%.1f km", store.distanza));

		// One block holds all the contacts; it is inflated without a parent and appended to
		// contenitoreIndirizzi.
		View contacts = getLayoutInflater().inflate(R.layout.address_element, null);
		TextView itemDetail = (TextView) contacts.findViewById(R.id.itemDetail);
		// Html.fromHtml renders what putLinks returns, and LinkMovementMethod lets any links in it
		// be tapped.
		itemDetail.setText(Html.fromHtml(Utils.getInstance().putLinks(store.contatti)));
		itemDetail.setMovementMethod(LinkMovementMethod.getInstance());
		((ViewGroup) findViewById(R.id.contenitoreIndirizzi)).addView(contacts);

		GoogleMap map = mapView.getMap();
		map.addMarker(new MarkerOptions().position(store.getLatLng()).title(store.nomeNegozio)
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker))));
		// The camera jumps, without animation, to the dealer's marker at zoom 15.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(store.getLatLng(), 15));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dealer_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back like the back key and consumes the event.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
