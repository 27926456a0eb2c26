package com.nhn.android.search.lab.feature.gesture;

/**
 * Receives a recognized gesture, with its direction given as a string.
 */
public interface GestureListener {
	/**
	 * name is the recognized gesture's name, as GestureManager.ITEMS gives it.
	 */
	default void onGesture(String name) {
		// Home screens take the search, todo and quick-button gestures through the methods below.
		if (GestureManager.ITEMS.GESTURE_SEARCH.getName().equals(name)) {
			onGestureSearch();
		} else if (GestureManager.ITEMS.TODO.getName().equals(name)) {
			onTodo();
		} else if (GestureManager.ITEMS.LQB.getName().equals(name)) {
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
