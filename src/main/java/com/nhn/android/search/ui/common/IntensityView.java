package com.nhn.android.search.ui.common;

/**
 * Holder of the callback that the recognition screens' end effects call once the sound intensity
 * effect has run out.
 */
public class IntensityView {

    public interface IntensityCallback {
        void onIntensityEnded();
    }
}
