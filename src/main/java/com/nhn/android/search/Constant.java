package com.nhn.android.search;

/**
 * App-wide constant names.
 */
public class Constant {

    /** Broadcast that asks the home screen to return to its first page. */
    public static final String ACTION_HOME_MOVE = "com.nhn.android.search.action.HOME_MOVE";
}
