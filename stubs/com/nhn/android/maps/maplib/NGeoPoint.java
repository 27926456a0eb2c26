// Stand-in for the maps library's point type (outside code, not served): a plain longitude/latitude value.
package com.nhn.android.maps.maplib;

public class NGeoPoint {

    public double longitude;
    public double latitude;

    public NGeoPoint() {
    }

    public NGeoPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    @Override
    public String toString() {
        return "NGeoPoint(" + longitude + ", " + latitude + ")";
    }
}
