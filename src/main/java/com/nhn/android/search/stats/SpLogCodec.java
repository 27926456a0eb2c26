package com.nhn.android.search.stats;

import java.util.Map;
import java.util.TreeMap;

/**
 * Encodes the event counts of an sp log report as "code:count" pairs joined by ",", in code order.
 */
class SpLogCodec {

    static String buildCounts(Map<Integer, Integer> counts) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Integer> entry : new TreeMap<Integer, Integer>(counts).entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(entry.getKey()).append(':').append(entry.getValue());
        }
        return sb.toString();
    }
}
