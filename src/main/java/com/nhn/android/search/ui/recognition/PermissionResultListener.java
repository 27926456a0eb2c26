package com.nhn.android.search.ui.recognition;

/**
 * Passes a permission answer of a PermissionRequester on to its fragment.
 */
public class PermissionResultListener {
    private final RecognitionFragment fragment;

    public PermissionResultListener(RecognitionFragment fragment) {
        this.fragment = fragment;
    }

    void onResult(int permission, boolean granted) {
        fragment.onPermissionResult(permission, granted);
    }
}
