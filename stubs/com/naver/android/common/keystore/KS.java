// Stand-in for the native keystore (outside code, not served): the real one keeps its URL patterns
// and AES keys in a native library. This one holds none: matchCode never matches, decode gives null,
// encode gives an empty string.
package com.naver.android.common.keystore;

public class KS {

    /** Answer of matchCode for "no plug-in matches this URL" (WebServicePlugin.PLUGIN_NOT_MATCHED). */
    public static final int NOT_MATCHED = -1;

    public static void loadLibrary() {
    }

    public static int matchCode(int pluginCode, String url) {
        return NOT_MATCHED;
    }

    public static String decode(int keyId, String input) {
        return null;
    }

    public static String encode(int keyId, String input) {
        return "";
    }
}
