package com.nhn.android.search.proto;

/**
 * Clears the state the home screen keeps across activities, when the app data is released.
 */
public class ProtoManager {

    public static void reset() {
        WebViewSet.getInstance().clear();
        LogoAnimationState.refresh();
    }
}
