package com.nhn.android.search.location;

/**
 * What a location client tells NLocationManager after an update request.
 */
public interface ClientEventListener {

    /** A new location is available from the client's getLastLocation. */
    public void onLocationChanged();

    /** The request ended without a location. */
    public void handleNullLocation();
}
