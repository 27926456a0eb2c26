/*
 * Relays connectivity broadcasts to registered listeners. Once registerNetworkMonitor has hooked
 * it to CONNECTIVITY_ACTION, each broadcast reads the active network. It then calls onLinkUp with
 * the network type and roaming flag, or onLinkDown when nothing is connected.
 */
package com.nhn.android.baseapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches connectivity broadcasts and tells its listeners when the link goes up (with the network
 * type and roaming flag) or down.
 */
public class ConnectionNotifier extends BroadcastReceiver
{
    public interface OnNetworkChangeListener extends com.nhn.android.baseapi.OnNetworkChangeListener
    {
    }

    final List<OnNetworkChangeListener> mListeners = new ArrayList<OnNetworkChangeListener>();
    Context mContext;

    public ConnectionNotifier(Context context)
    {
        mContext = context;
    }

    @SuppressWarnings("deprecation")
    public void registerNetworkMonitor(Context context)
    {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Must follow registerNetworkMonitor on the same context; Android throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void unregisterNetworkMonitor(Context context)
    {
        context.unregisterReceiver(this);
    }

    public void addListener(OnNetworkChangeListener listener)
    {
        mListeners.add(listener);
    }

    public void removeListener(OnNetworkChangeListener listener)
    {
        mListeners.remove(listener);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as a link down.
        NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
        // Iterating a copy lets a listener add or remove listeners from its callback without a
        // ConcurrentModificationException.
        for (OnNetworkChangeListener listener : new ArrayList<OnNetworkChangeListener>(mListeners)) {
            if (info != null && info.isConnected()) {
                listener.onLinkUp(info.getType(), info.isRoaming());
            } else {
                listener.onLinkDown();
            }
        }
    }
}
