/*
 * A single no-argument callback, onComplete, signalled when an action has finished.
 */
package com.nhn.android.search.proto.callback;

public interface ActionCallback {
    public void onComplete();
}
