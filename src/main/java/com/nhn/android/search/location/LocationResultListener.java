/*
 * Receives one location result; NLocationManager passes null when no location was found.
 */
package com.nhn.android.search.location;

public interface LocationResultListener {

	public void onLocationResult(GeoPoint nLocation);

}
