package com.nhn.android.search.ui.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects named statistics values in the order they are put.
 */
public class StatsLogger {

    private final Map<String, Long> values = new LinkedHashMap<String, Long>();

    public StatsLogger put(String key, long value) {
        values.put(key, value);
        return this;
    }
}
