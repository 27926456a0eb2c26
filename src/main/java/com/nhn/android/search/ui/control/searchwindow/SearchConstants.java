/*
 * Holds two shared name strings and the SearchHelper callback through which SearchWindow hands
 * keyword and URL searches to its owner.
 */
package com.nhn.android.search.ui.control.searchwindow;

import android.os.Handler;

public class SearchConstants {

    public static String mobileHtyIndex = "mob_hty.idx";
    public static String mobileHtySch = "mob_hty.sch";

    public static interface SearchHelper {

        public boolean searchWithGnb(Handler handler, String keyword, String gnb);

        public boolean searchWithUrl(Handler handler, String url);
    }
}
