package com.nhn.android.search;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.nhn.android.search";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Market";
    public static final int VERSION_CODE = 811;
    public static final String VERSION_NAME = "8.1.1";
    public static final boolean SHOW_LOG = Boolean.parseBoolean("false");
    public static final boolean USE_CONFIG = Boolean.parseBoolean("false");
    public static boolean WEB_DEBUG = Boolean.parseBoolean("false");
}
