package com.nhncorp.nstatlog.util;

/**
 * Cookie header helpers.
 */
public class CookieUtils {

    /**
     * The value of the named cookie in a "a=1; b=2" header, or null when it is not there.
     */
    public static String findCookieVaule(String cookies, String name) {
        if (cookies == null || name == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            int eq = cookie.indexOf('=');
            if (eq > 0 && cookie.substring(0, eq).trim().equals(name)) {
                return cookie.substring(eq + 1).trim();
            }
        }
        return null;
    }
}
