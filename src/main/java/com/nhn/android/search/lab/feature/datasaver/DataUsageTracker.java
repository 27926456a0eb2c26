package com.nhn.android.search.lab.feature.datasaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Process;

import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.system.NetworkInfo;

/**
 * Counts the bytes this app receives over a metered (mobile) network between
 * startMobileCounting and stopMobileCounting. The total is kept in preferences across runs; bytes
 * received on an unmetered network are never counted.
 */
public class DataUsageTracker {
    private static final String KEY_TOTAL_BYTES = "keyDataUsageMobileBytes";

    private static DataUsageTracker instance;

    private boolean counting = false;

    /**
     * The app's received byte count at the last mark, or -1 when the next bytes are not counted.
     */
    private long lastRxBytes = -1;

    public static synchronized DataUsageTracker getInstance() {
        if (instance == null) {
            instance = new DataUsageTracker();
        }
        return instance;
    }

    /**
     * Settles the count whenever the connection changes, so that bytes are counted only for the
     * network they arrived on.
     */
    public void registerListener() {
        Context context = SearchApplication.getAppContext();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void startMobileCounting() {
        counting = true;
        update();
    }

    public synchronized void stopMobileCounting() {
        update();
        counting = false;
        lastRxBytes = -1;
    }

    public synchronized long getTotalBytes() {
        update();
        return AppPreferences.getInstance().getLong(KEY_TOTAL_BYTES, 0L);
    }

    private synchronized void update() {
        long rxBytes = TrafficStats.getUidRxBytes(Process.myUid());
        if (rxBytes == TrafficStats.UNSUPPORTED) {
            return;
        }
        if (counting && lastRxBytes >= 0 && rxBytes >= lastRxBytes) {
            long total = AppPreferences.getInstance().getLong(KEY_TOTAL_BYTES, 0L);
            AppPreferences.getInstance().putLong(KEY_TOTAL_BYTES, total + (rxBytes - lastRxBytes));
        }
        lastRxBytes = counting && NetworkInfo.isMeteredNetwork() == 1 ? rxBytes : -1;
    }
}
