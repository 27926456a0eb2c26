// Stand-in for Crosswalk's preferences (the Crosswalk engine is not served here): keeps the
// values it is given; no engine reads them.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    static final Map<String, Boolean> VALUES = new HashMap<String, Boolean>();

    public static synchronized void setValue(String key, boolean enabled) {
        VALUES.put(key, enabled);
    }

    public static synchronized boolean getValue(String key) {
        Boolean value = VALUES.get(key);
        return value != null && value;
    }
}
