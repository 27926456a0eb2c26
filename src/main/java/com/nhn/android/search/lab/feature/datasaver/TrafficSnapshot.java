package com.nhn.android.search.lab.feature.datasaver;

/**
 * Byte counts of one period: what the origin servers would have sent and what arrived.
 */
public class TrafficSnapshot {
    public long originBytes;
    public long localBytes;

    public void reset() {
        originBytes = 0;
        localBytes = 0;
    }
}
