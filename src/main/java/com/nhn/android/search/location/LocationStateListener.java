package com.nhn.android.search.location;

/**
 * Told whether the latest location check produced a location or not.
 */
public interface LocationStateListener {

	public void onLocationAvailable();
	
	public void onLocationUnavailable();

	/**
	 * The same news as a state code of NLocationManager.
	 */
	public default void onLocationStateChange(int state) {
		if (state == NLocationManager.EVENT_LOCATION_INVALIDATED) {
			onLocationAvailable();
		} else {
			onLocationUnavailable();
		}
	}
}
