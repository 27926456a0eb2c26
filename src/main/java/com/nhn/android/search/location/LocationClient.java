package com.nhn.android.search.location;

import android.content.Context;
import android.location.Location;

/**
 * A source of device locations for NLocationManager.
 */
public abstract class LocationClient {
    protected final Context context;
    protected ClientEventListener eventListener;

    protected LocationClient(Context context) {
        this.context = context;
    }

    public void setEventListener(ClientEventListener listener) {
        this.eventListener = listener;
    }

    public abstract boolean isAvailable();

    /** The last known location, or null. */
    public abstract Location getLastLocation();

    /**
     * Asks for one fresh location, reported through the event listener.
     * @return false if the request could not be made
     */
    public abstract boolean requestLocationUpdate();

    public abstract void disable();
}
