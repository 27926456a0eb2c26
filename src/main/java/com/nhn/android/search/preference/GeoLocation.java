package com.nhn.android.search.preference;

/**
 * A latitude/longitude pair for the location cookie. Unset until a location is given.
 */
public class GeoLocation {
	private double latitude = Double.NaN;
	private double longitude = Double.NaN;

	public GeoLocation() {
	}

	public GeoLocation(double latitude, double longitude) {
		setLatLon(latitude, longitude);
	}

	public void setLatLon(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Set, and on the globe.
	 */
	public boolean isValid() {
		return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
	}

	public void copyFrom(GeoLocation other) {
		setLatLon(other.latitude, other.longitude);
	}
}
