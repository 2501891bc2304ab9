/*
 * Shows the dealer list from DataDeposit as numbered markers on a MapView and frames the camera
 * around those dealers and the chosen city or device position. onResume fetches the map, installs
 * its listeners in initilizeMap and connects the location client inherited from DealersBase.
 * onConnected and drawResults redraw the markers, and every redraw ends in updateLocation, which
 * fits the camera and, on its first run only, asks the base class for resellers. A marker tap
 * opens an info window built from the marker's title and snippet, and tapping that window opens
 * the dealer detail by title. MapView lifecycle calls are forwarded because the view needs them to
 * work.
 */
package net.talvirix.poliform.views.dealers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import net.talvirix.poliform.R;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

public class DealersMapFragment extends DealersBase {

    /**
     * Read from the MapView on every resume and null when no map is available; every use in this
     * class checks for null first.
     */
    private GoogleMap googleMap;

    private OnFragmentInteractionListener mListener;
    private MapView mapView;
    /**
     * Camera center. It starts at a fixed point and is replaced in updateLocation by the chosen
     * city or the device location.
     */
    protected LatLng posizioneLL;

    /**
     * Lets updateLocation call getResellers only on its first run for this fragment instance.
     */
    private boolean firstCall = true;

    /**
     * Stores the two strings under "param1" and "param2" in the arguments bundle; nothing in this
     * class reads them back.
     */
    public static DealersMapFragment newInstance(String param1, String param2) {
        DealersMapFragment fragment = new DealersMapFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DealersMapFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view returned by the base class is ignored; the layout inflated below becomes myView
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);

        myView = inflater.inflate(R.layout.fragment_dealers_map, container,
                                  false);

        // Kept in the inherited field because the info window adapter inflates its layout with it.
        this.inflater = inflater;

        mapView = (MapView) myView.findViewById(R.id.dealersMapBig);
        // A MapView must get the fragment's lifecycle calls, starting with onCreate and the saved
        // state, before its map can be used.
        mapView.onCreate(savedInstanceState);

        posizioneLL = new LatLng(41.54, 12.29);

        setupFilters();
        setupSearch();
        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setActiveActionbarButton("map");
        mapView.onResume();
        // The map is read again on every resume; it is null where the device's map services are
        // missing or outdated, and then nothing is drawn.
        googleMap = mapView.getMap();
        if (googleMap != null) {
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.setMyLocationEnabled(true);
        }

        // MapsInitializer prepares the factories used for camera updates and marker icons. A
        // failure is only logged, so the screen still opens.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must be found before initilizeMap and updateLocation run, since both change this
        // spinner's visibility.
        mapLoading = (ProgressBar) myView.findViewById(R.id.mapLoading);
        // Once the connection completes, the inherited client calls onConnected, which draws the
        // markers.
        if (!mLocationClient.isConnected()) {
            mLocationClient.connect();
        }

        // The connection above may not have completed yet, so initilizeMap can still find the
        // client disconnected and show the fallback camera and alert.
        initilizeMap();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and destroy are forwarded so the MapView follows the fragment's lifecycle.
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onDetach() {
        // Cleared so that onButtonPressed stops calling the host activity after detach.
        mListener = null;
        super.onDetach();
    }

    /**
     * Clears all markers, then adds one marker per dealer in list order, with the dealer name as
     * title and the address as snippet. The info window shows that title, and the detail
     * navigation uses it.
     */
    private void drawDealersOnMap() {
        Utils.getInstance().Trace("drawDealersOnMap");
        if (googleMap != null) googleMap.clear();
        ArrayList<Dealer> lista = DataDeposit.getInstance().dealersGetList();
        // Markers are added only when there is a map and a non-empty list, but updateLocation
        // below runs in every case.
        if ((googleMap != null) && (lista != null) && (lista.toArray().length > 0)) {
        	// The counter is pre-incremented in the label, so the first dealer's marker reads 1,
        	// the second 2, and so on.
        	int i = 0;
            for (Dealer store : lista) {
                googleMap
                        .addMarker(new MarkerOptions()
                                .position(store.getLatLng())
                                .title(store.nomeNegozio)
                                .snippet(store.indirizzo)
                                .icon(BitmapDescriptorFactory.fromBitmap(writeTextOnDrawable(R.drawable.marker,
                                		""+(++i)))));
            }
        }
        // Runs even when nothing was drawn, so the spinner is still hidden and the first reseller
        // request still happens.
        updateLocation();
    }
        

    /**
     * Draw text on drawable.
     */ 
    public Bitmap writeTextOnDrawable(int drawableId, String text) {

    	// The decoded resource bitmap is immutable, so a mutable ARGB_8888 copy is made for the
    	// Canvas to draw on.
    	Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);

    	Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

    	Paint paint = new Paint();
    	paint.setStyle(Paint.Style.FILL);
    	paint.setColor(Color.WHITE);
    	paint.setTypeface(tf);
    	paint.setTextAlign(Paint.Align.CENTER);
    	// 11 dp in pixels for this screen, found by convertToPixels.
    	paint.setTextSize(convertToPixels(11));

    	Rect textRect = new Rect();
    	// The label is measured once at 11 dp, and only that measurement decides whether the
    	// smaller size is used.
    	paint.getTextBounds(text, 0, text.length(), textRect);

    	Canvas canvas = new Canvas(bm);

    	//If the text is bigger than the canvas , reduce the font size
    	if(textRect.width() >= (canvas.getWidth() - 4)) 
    	    paint.setTextSize(convertToPixels(7));        //Scaling needs to be used for different dpi's

    	//Calculate the positions
    	int xPos = (canvas.getWidth() / 2);

    	//"- ((paint.descent() + paint.ascent()) / 2)" is the distance from the baseline to the center.
    	int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2))-3;        

    	// With Align.CENTER, xPos is the middle of the text. For a 40 px tall bitmap with ascent
    	// -12 and descent 3, yPos is (int)(20 + 4.5) - 3 = 21.
    	canvas.drawText(text, xPos, yPos, paint);

    	return  bm;
    }    

    /**
     * Passes the Uri to the host activity only while a listener is set, that is, between onAttach
     * and onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Installs the marker, my-location, info-window and info-window-click listeners. When the
     * location client is not connected, it also shows a fallback view. It does nothing without a
     * map.
     */
    private void initilizeMap() {
        if (googleMap != null) {
            googleMap
                    .setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

						@Override
						public boolean onMarkerClick(Marker mk) {
							// Returning false keeps the map's default behaviour of showing the
							// info window; a marker without a title consumes the tap, so nothing
							// opens.
							return (mk.getTitle() == null);							
						}
					});
            
        	googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

				@Override
				public boolean onMyLocationButtonClick() {
					// When connected, this takes the last known fix, drops any chosen city and the
					// cached dealers, and fetches resellers again. Returning true suppresses the
					// map's own move to the user's location.
					if (mLocationClient.isConnected()) {
						mCurrentLocation = mLocationClient.getLastLocation();
                        DataDeposit.citySelected = false;
            			DataDeposit.getInstance().dealersReset(); // svuoto i dealers
            			Utils.getInstance().Trace("Get Resellers from DealersMapFragment OnMyLocationButtonClickListener");	            			
                        getResellers();
					} else {
						showPositionAlert(4);						
					}
					return true;
				}
			});
        	
            googleMap
                    .setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

						@Override
						public View getInfoWindow(Marker marker) {
							// Returning null keeps the default window frame, and the map then
							// calls getInfoContents for the body.
							return null;
						}

						@Override
						public View getInfoContents(Marker mMark) {
						      View v = inflater.inflate(R.layout.info_window_layout, null);

						      mMark.getPosition();

						      TextView tvLat = (TextView) v.findViewById(R.id.infoTitle);
						      TextView tvLng = (TextView) v.findViewById(R.id.infoSubtitle);

						      tvLat.setText(mMark.getTitle());
						      // The snippet holds the dealer's address and is shown capitalized.
						      tvLng.setText(Utils.getInstance().capitalize(mMark.getSnippet()));
						      
						      return v;
						}});
            
            googleMap
			.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					// Switch to dealer details
					DataDeposit.markerClicked = true;
					// The title passed here is the dealer name that drawDealersOnMap set on the
					// marker.
					Navigation.getInstance().navigateDealerDetail(marker.getTitle());
				}
			});
            
            // Without a connection, the spinner is hidden and a new connect is requested. Unless a
            // city was chosen, the camera jumps to a fixed point at zoom 5 and an alert is shown.
            if (!mLocationClient.isConnected()) {
            	mLocationClient.connect();
            	mapLoading.setVisibility(View.GONE);
                if (!DataDeposit.citySelected) {
	            	CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
	                        new LatLng(41.87461,12.483215), 5);
	                googleMap.moveCamera(cameraUpdate);
	                /** 
	                 * setup no connection alert
	                 */
	                showPositionAlert(5);
            	}
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement the listener fails at attach time with a message
        // naming the missing interface.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                             + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            default:
                break;
        }
    }

    /**
     * A chosen city wins over the device fix as the center. The center joins the bounds only while
     * the client is connected and a fix is known, and every dealer is then added to the bounds.
     */
    private void updateLocation() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (DataDeposit.citySelected) {
            posizioneLL = new LatLng(DataDeposit.mCityLocation.getLatitude(),DataDeposit.mCityLocation.getLongitude());
        }
        if (mLocationClient.isConnected() && mCurrentLocation != null) {
            // Get latitude of the current location
        	if (DataDeposit.citySelected) {
                posizioneLL = new LatLng(DataDeposit.mCityLocation.getLatitude(),
                        DataDeposit.mCityLocation.getLongitude());
            }
        	else {
        		posizioneLL = new LatLng(mCurrentLocation.getLatitude(),
        				mCurrentLocation.getLongitude());        		
            }
            builder.include(posizioneLL);
        }
        // metto le coordinate al dentro di una drea
        ArrayList<Dealer> lista = DataDeposit.getInstance().dealersGetList();
        // LatLngBounds.Builder.build() throws when nothing was included, so the camera moves only
        // when there is at least one dealer.
        if ((googleMap != null) && (lista != null) && (lista.toArray().length > 0)) {
            for (Dealer store : lista) {
                builder.include(store.getLatLng());
            }
            // faccio lo zoom al dentro di un area
            final LatLngBounds bounds = builder.build();
            // The camera is fitted with 100 px of padding; this form of newLatLngBounds needs the
            // map to have been laid out already.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                                        bounds, 100));
        }
        // Hidden on every call, whether or not the camera moved.
        mapLoading.setVisibility(ProgressBar.INVISIBLE);
        if (firstCall) {
            firstCall = false;
            Utils.getInstance().Trace("Get Resellers from DealersMapFragment updateLocation");
            getResellers();
        }
    }

    /**
     * Density scaling with rounding: 11 dp at density 2.0 gives (int)22.5 = 22, and at density 1.5
     * gives (int)17.0 = 17. It needs an attached activity.
     */
    public int convertToPixels(float dips)
    {
        // Get the screen's density scale
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager()
                             .getDefaultDisplay().getMetrics(displaymetrics);
        final float scale = displaymetrics.density;

        // Convert the dips value to px
        return (int) (scale * dips + 0.5f);
    }
    
    
    /**
     * Interface to support communication between fragment and host activity.
     */

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

	@Override
	protected void drawResults() {
        Utils.getInstance().Trace("drawResults chiama drawDealersOnMap");
		// Redraws the markers from the current dealer list whenever the base class reports
		// results.
		drawDealersOnMap();
	}

	@Override
	public void onLocationChanged(Location location) {
        Utils.getInstance().Trace("DealersMapFragment onLocationChanged");
		// The base class handles the new fix first, so updateLocation sees the updated state when
		// it reframes the camera.
		super.onLocationChanged(location);
		updateLocation();
	}
    @Override
    public void onConnected(Bundle dataBundle) {
        super.onConnected(dataBundle);
        Utils.getInstance().Trace("onConnected chiama drawDealersOnMap");
        // Drawing here also runs updateLocation, which makes the first reseller request once the
        // client is connected.
        drawDealersOnMap();
    }
    
    @Override
    public void getResellers()
    {
    	// Old markers are removed before the base class fetches, so no stale dealers stay on the
    	// map.
    	if (googleMap!= null) googleMap.clear();
        Utils.getInstance().Trace("Get Resellers from DealersMapFragment");
    	super.getResellers();
    }
}
