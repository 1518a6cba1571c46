// Stand-in for the Google Maps settings, which are not served here: two flags.
package com.google.android.gms.maps;

public class UiSettings {

	private boolean myLocationButtonEnabled;
	private boolean compassEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
