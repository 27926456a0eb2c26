package com.nhn.android.search;

/**
 * Switches for app features that are fixed at build time.
 */
public class AppFeatures {

    private static final boolean COVER_DIM = true;

    /**
     * When on, the home cover is dimmed while content is pulled over it.
     */
    public static boolean isCoverDimEnabled() {
        return COVER_DIM;
    }
}
