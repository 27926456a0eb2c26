package com.naver.api.security;

import android.util.Base64;

import java.net.URLEncoder;

import javax.crypto.Mac;

/**
 * Signs API URLs: the URL (its first 255 characters) followed by the current time in
 * milliseconds is digested with the HMAC key, and the time and the Base64 digest are appended as
 * the "msgpad" and "md" query parameters.
 */
public class HmacUtil {

    static final int MAX_MESSAGE_LENGTH = 255;

    public static String makeEncryptUrl(Mac mac, String url) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String message = url.substring(0, Math.min(MAX_MESSAGE_LENGTH, url.length())) + timestamp;
        byte[] digest;
        synchronized (mac) {
            digest = mac.doFinal(message.getBytes("UTF-8"));
        }
        String md = Base64.encodeToString(digest, Base64.NO_WRAP);
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "msgpad=" + timestamp + "&md=" + URLEncoder.encode(md, "UTF-8");
    }
}
