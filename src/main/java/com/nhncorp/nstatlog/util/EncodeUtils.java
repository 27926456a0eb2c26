/*
 * Form-encodes a string as UTF-8 with URLEncoder, so a space becomes "+" and "&" becomes "%26"; a
 * null value throws.
 */
package com.nhncorp.nstatlog.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL encoding helpers.
 */
public class EncodeUtils {

    public static String encodeUtf8(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
