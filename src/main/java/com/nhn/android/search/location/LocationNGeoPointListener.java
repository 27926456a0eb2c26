package com.nhn.android.search.location;

import com.nhn.android.maps.maplib.NGeoPoint;

/**
 * A location result listener in the map library's terms: the manager, the point, and whether a
 * new location came in (NLocationManager.EVENT_LOCATION_INVALIDATED) or not.
 */
public abstract class LocationNGeoPointListener implements LocationResultListener {

    public abstract void onReceiveLocation(NLocationManager nLocation, NGeoPoint geo, int locationState);

    @Override
    public void onLocationResult(GeoPoint point) {
        onReceiveLocation(NLocationManager.getInstance(null), point,
                point != null ? NLocationManager.EVENT_LOCATION_INVALIDATED : NLocationManager.EVENT_LOCATION_UNAVAILABLE);
    }
}
