package com.nhn.android.search.location;

import android.content.Context;
import android.location.Location;

/**
 * Location client on Google Play services' fused provider. Play services are not part of this
 * build, so the client is never available and NLocationManager falls back to AndroidLocationClient.
 */
public class GooglePlayLocationClient extends LocationClient {

    public GooglePlayLocationClient(Context context) {
        super(context);
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public Location getLastLocation() {
        return null;
    }

    @Override
    public boolean requestLocationUpdate() {
        return false;
    }

    @Override
    public void disable() {
        eventListener = null;
    }
}
