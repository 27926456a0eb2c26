package com.nhn.android.search.lab.logging;

public class LogKeys {
    public static String deCode = "de";
    public static String mpaCode = "mpa";
    public static String caCode = "ca";
    public static String gaCode = "ga";
    public static String doCode = "do";
    public static String weCode = "we";
    /**
     * altDeCode holds the same "de" value as deCode.
     */
    public static String altDeCode = "de";
    public static String blCode = "bl";
    public static String urCode = "ur";
    public static String seCode = "se";
    /**
     * Click code sent when a page is caught trying to hack the app.
     */
    public static final String HACK_DETECTED = "lab.hack.detected";
}
