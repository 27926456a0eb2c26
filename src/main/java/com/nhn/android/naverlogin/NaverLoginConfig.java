/*
 * Holds two mutable static settings: an on/off flag and a timeout in milliseconds.
 */
package com.nhn.android.naverlogin;

public class NaverLoginConfig {

    public static boolean enabled = true;
    public static int timeoutMillis = 10000;
}
