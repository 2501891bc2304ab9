/*
 * Stand-in for Google Maps' Marker: what its options gave it.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class Marker {
	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public Bitmap getIcon() {
		return options.icon == null ? null : options.icon.bitmap;
	}
}
