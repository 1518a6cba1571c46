// Stand-in for the Google Maps initializer, which is not served here: there is nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

	public static void initialize(Context context) {
	}
}
