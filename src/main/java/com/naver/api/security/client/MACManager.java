/*
 * Lazily builds one shared Mac, by default from the key file named below, and signs URLs with it
 * through HmacUtil. The three-argument overload skips the shared Mac and builds a new one from the
 * given type and property on every call.
 */
package com.naver.api.security.client;

import com.naver.api.security.HmacUtil;
import com.naver.api.util.Type;

import javax.crypto.Mac;

public class MACManager {
    private static final Object lock = new Object();
    private static final String KEY_FILENAME = "/NHNAPIGatewayKey.properties";
    /**
     * Volatile so that a thread seeing a non-null value outside the lock also sees the fully built
     * Mac.
     */
    private static volatile Mac mac;

    public static String getEncryptUrl(String url) throws Exception {
        if(mac ==  null) {
            initialize();
        }
        return HmacUtil.makeEncryptUrl(mac, url);

    }

    public static String getEncryptUrl(String url, Type type, String property) throws Exception {
        return HmacUtil.makeEncryptUrl(type.getMac(property), url);
    }

    public static void initialize() throws Exception {
        initialize(Type.FILE, KEY_FILENAME);
    }

    public static void initialize(Type type, String property) throws Exception {
        synchronized(lock) {
            // Checked again under the lock so that only the first caller builds the Mac. Later
            // initialize calls, even with another type or property, leave it unchanged.
            if(mac ==  null) {
                mac = type.getMac(property);
            }
        }
    }
}
