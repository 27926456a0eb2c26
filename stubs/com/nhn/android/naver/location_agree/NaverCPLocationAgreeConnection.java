// Stand-in for the location-agreement library's connection (outside code, not served): only the
// result values that callers compare against.
package com.nhn.android.naver.location_agree;

public class NaverCPLocationAgreeConnection {

    public enum LOCATION_AGREE_RESULT {
        LOCATION_AGREE_RESULT_AGREE_YES,
        LOCATION_AGREE_RESULT_AGREE_NO
    }
}
