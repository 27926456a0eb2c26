/*
 * Collects name/value pairs into a LinkedHashMap, so iteration follows the order in which the
 * pairs were passed.
 */
package com.nhncorp.nstatlog.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds ordered name/value maps.
 */
public class ParamBuilder {

    public static class Pair {
        final String name;
        final Object value;

        Pair(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    public static Pair pair(String name, Object value) {
        return new Pair(name, value);
    }

    public static Map<String, Object> newParams(Pair... pairs) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        for (Pair pair : pairs) {
            // A repeated name replaces the earlier value but keeps the position where the name was
            // first inserted.
            params.put(pair.name, pair.value);
        }
        return params;
    }
}
