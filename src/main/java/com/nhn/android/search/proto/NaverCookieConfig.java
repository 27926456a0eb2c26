package com.nhn.android.search.proto;

import com.nhn.android.search.dao.ServiceUrls;

/**
 * Where the home cookies live and which page the light home loads. Both follow the configured home
 * URL.
 */
public class NaverCookieConfig {

    public static final String cookieUrl = ServiceUrls.homeUrl;

    public static final String LIGHT_MAIN_URL = ServiceUrls.homeUrl + "/light";
}
