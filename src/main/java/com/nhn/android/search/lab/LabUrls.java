package com.nhn.android.search.lab;

import com.nhn.android.search.dao.ServiceUrls;

/**
 * Addresses of the lab web pages, under the home page address.
 */
public class LabUrls {
    public static final String MAIN_PAGE_URL = ServiceUrls.homeUrl;
    public static final String LAB_ROOT_URL = MAIN_PAGE_URL + "/lab";
    public static final String LAB_START_URL = LAB_ROOT_URL + "/";
}
