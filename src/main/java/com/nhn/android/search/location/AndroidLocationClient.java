/*
 * Gets device locations from the platform location service for NLocationManager. provider() picks
 * the network provider when enabled, else GPS, else none, and availability, last-location reads
 * and update requests all follow that choice. An update request asks for one fix; when it arrives
 * it is kept in lastLocation and announced to the event listener, which then reads it through
 * getLastLocation. disable stops pending updates and drops the listener.
 */
package com.nhn.android.search.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Location client on the platform LocationManager: network provider first, then GPS.
 */
public class AndroidLocationClient extends LocationClient {
    private final LocationManager manager;
    /**
     * The fix from the last single update; once set it is returned before any platform location,
     * and nothing clears it.
     */
    private Location lastLocation;

    private final LocationListener updateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            if (eventListener != null) {
                eventListener.onLocationChanged();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        // Turning off the provider of a pending request ends it without a fix, so the listener is
        // told of a null location.
        @Override
        public void onProviderDisabled(String provider) {
            if (eventListener != null) {
                eventListener.handleNullLocation();
            }
        }
    };

    public AndroidLocationClient(Context context) {
        super(context);
        // With a null context the manager stays null, provider() returns null and nothing is ever
        // requested.
        manager = context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private String provider() {
        if (manager == null) {
            return null;
        }
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return null;
    }

    @Override
    public boolean isAvailable() {
        return provider() != null;
    }

    @Override
    public Location getLastLocation() {
        if (lastLocation != null) {
            return lastLocation;
        }
        String provider = provider();
        // Without location permission the platform throws SecurityException, which is reported as
        // no location.
        try {
            return provider == null ? null : manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public boolean requestLocationUpdate() {
        String provider = provider();
        if (provider == null) {
            return false;
        }
        try {
            // Callbacks arrive on the calling thread's looper; a thread without one falls back to
            // the main looper, since requestSingleUpdate needs a looper.
            Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            manager.requestSingleUpdate(provider, updateListener, looper);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    @Override
    public void disable() {
        if (manager != null) {
            manager.removeUpdates(updateListener);
        }
        eventListener = null;
    }
}
