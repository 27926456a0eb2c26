/*
 * Keeps two running byte totals in AppPreferences. save reads the stored totals and writes back
 * their sums with the period, so each period must be saved exactly once or it is counted twice.
 */
package com.nhn.android.search.lab.feature.datasaver;

import com.nhn.android.search.preference.AppPreferences;

/**
 * Keeps the accumulated mobile traffic across runs: save adds a period to the stored totals, load
 * reads the totals back.
 */
class StatsStore {
    private static final String KEY_ORIGIN = "keyDataSaverTotalOrigin";
    private static final String KEY_LOCAL = "keyDataSaverTotalLocal";

    static TrafficSnapshot load() {
        TrafficSnapshot snapshot = new TrafficSnapshot();
        snapshot.originBytes = AppPreferences.getInstance().getLong(KEY_ORIGIN, 0L);
        snapshot.localBytes = AppPreferences.getInstance().getLong(KEY_LOCAL, 0L);
        return snapshot;
    }

    static void clear() {
        AppPreferences.getInstance().putLong(KEY_ORIGIN, 0L);
        AppPreferences.getInstance().putLong(KEY_LOCAL, 0L);
    }

    /**
     * Example: stored origin 1000 plus a period origin of 200 leaves 1200 stored.
     */
    static void save(TrafficSnapshot period) {
        TrafficSnapshot total = load();
        AppPreferences.getInstance().putLong(KEY_ORIGIN, total.originBytes + period.originBytes);
        AppPreferences.getInstance().putLong(KEY_LOCAL, total.localBytes + period.localBytes);
    }
}
