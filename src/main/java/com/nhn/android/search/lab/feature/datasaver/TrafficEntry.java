package com.nhn.android.search.lab.feature.datasaver;

/**
 * Bytes and responses counted for one content type.
 */
public class TrafficEntry {
    public String contentType;
    public long bytes;
    public long count;
}
