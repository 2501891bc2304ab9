/*
 * Stand-in for Google Maps' UiSettings.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	boolean myLocationButtonEnabled = false;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
