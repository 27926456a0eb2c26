package com.nhn.android.search.lab.feature.gesture;

/**
 * Receives a recognized gesture, with its direction given as a string.
 */
public interface GestureListener {
	/**
	 * direction is a string here, while GestureTouchInfo stores it as an int.
	 */
	public void onGesture(String direction);

}
