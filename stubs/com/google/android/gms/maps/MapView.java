/*
 * Stand-in for Google Maps' MapView: shows each marker of its map as a plain view. A tap on one
 * runs the marker listener and, unless that consumes it, shows the info window from the adapter;
 * a tap on the info window runs its listener. It renders no map tiles.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

public class MapView extends ScrollView {

	private final GoogleMap map = new GoogleMap(this);
	private final LinearLayout content;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
		addView(content);
	}

	/**
	 * These lifecycle calls do nothing in this stub, unlike Google Maps, whose MapView must be
	 * passed them to create and run its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public GoogleMap getMap() {
		return map;
	}

	void refresh() {
		content.removeAllViews();
		if (map.showsMyLocationButton()) {
			TextView myLocation = new TextView(getContext());
			myLocation.setText("\u25CE");
			myLocation.setTextSize(24);
			myLocation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (map.myLocationButtonClickListener != null)
						map.myLocationButtonClickListener.onMyLocationButtonClick();
				}
			});
			content.addView(myLocation);
		}
		for (final Marker marker : map.getMarkers()) {
			ImageView markerView = new ImageView(getContext());
			markerView.setImageBitmap(marker.getIcon());
			markerView.setContentDescription(marker.getTitle());
			markerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker))
						return;
					showInfoWindow(marker);
				}
			});
			content.addView(markerView);
		}
	}

	private void showInfoWindow(final Marker marker) {
		View window = null;
		if (map.infoWindowAdapter != null) {
			window = map.infoWindowAdapter.getInfoWindow(marker);
			if (window == null)
				window = map.infoWindowAdapter.getInfoContents(marker);
		}
		// With no adapter view, only the title is shown in this stub, unlike Google Maps, whose
		// default info window also shows the snippet.
		if (window == null) {
			TextView title = new TextView(getContext());
			title.setText(marker.getTitle());
			window = title;
		}
		window.setBackgroundColor(Color.WHITE);
		window.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (map.infoWindowClickListener != null)
					map.infoWindowClickListener.onInfoWindowClick(marker);
			}
		});
		refresh();
		content.addView(window, 0);
	}
}
