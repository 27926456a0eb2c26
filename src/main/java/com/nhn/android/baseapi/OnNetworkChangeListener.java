/*
 * Callbacks for a network link dropping, or coming up with type and roaming.
 */
package com.nhn.android.baseapi;

public interface OnNetworkChangeListener {
    public void onLinkDown();
    public void onLinkUp(int networkType, boolean roaming);
}
