package com.nhn.android.search.proto;

/**
 * Decides whether the home logo plays its animation: once per refresh, that is once each time the
 * home screen is resumed.
 */
public class LogoAnimationState {

    private static boolean played = false;
    private static boolean hidden = false;

    public static void refresh() {
        played = false;
        hidden = false;
    }

    public static boolean shouldPlay() {
        return !played && !hidden;
    }

    public static void onPlayed() {
        played = true;
    }

    public static void onHidden() {
        hidden = true;
    }
}
