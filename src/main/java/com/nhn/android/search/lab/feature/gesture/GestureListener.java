package com.nhn.android.search.lab.feature.gesture;

/**
 * Receives a recognized gesture, with its direction given as a string.
 */
public interface GestureListener {
	/**
	 * direction is a string here, while GestureTouchInfo stores it as an int.
	 */
	default void onGesture(String direction) {
		// Home screens take the search, todo and quick-button gestures through the methods below.
		if (GestureManager.ITEMS.GESTURE_SEARCH.getName().equals(direction)) {
			onGestureSearch();
		} else if (GestureManager.ITEMS.TODO.getName().equals(direction)) {
			onTodo();
		} else if (GestureManager.ITEMS.LQB.getName().equals(direction)) {
			onLqb();
		}
	}

	default void onGestureSearch() {
	}

	default void onTodo() {
	}

	default boolean onLqb() {
		return false;
	}
}
