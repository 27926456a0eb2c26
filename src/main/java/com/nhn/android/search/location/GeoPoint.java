package com.nhn.android.search.location;

import com.nhn.android.maps.maplib.NGeoPoint;

/**
 * A longitude/latitude point. It is the maps library's point too, so one point serves the
 * location manager and the map listeners. A point made without coordinates stays empty until both
 * are set.
 */
public class GeoPoint extends NGeoPoint {

    public GeoPoint() {
        super(Double.NaN, Double.NaN);
    }

    public GeoPoint(double longitude, double latitude) {
        super(longitude, latitude);
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public boolean isEmpty() {
        return Double.isNaN(longitude) || Double.isNaN(latitude);
    }

    /**
     * Still waiting for a fix.
     */
    public boolean isPending() {
        return isEmpty();
    }
}
