package com.nhn.android.search.dao;

public class KeywordUrlChecker {


    /**
     * 확장 검색어 Action URL 을 만족하는지 검사.
     */
    public static boolean isExtendKeywordUrl(String url) {
        // Case-sensitive prefix match. A null url throws.
        return url.startsWith("portalapp://extendKeyword?keyword=");
    }
}
