package com.nhn.android.search.location;

/**
 * Told whether the latest location check produced a location or not.
 */
public interface LocationStateListener {

	public void onLocationAvailable();
	
	public void onLocationUnavailable();
}
