package com.nhn.android.search.stats;

import android.text.TextUtils;

import java.util.List;

/**
 * 슬라이드 메뉴 즐겨찾기 노출 로그. 사용자가 직접 고른 목록인지(u/d)와 보이는 아이디들을 nclick 으로 보낸다.
 */
public class SlideMenuStats {

    public void sendFavoriteExposure(boolean userInit, List<String> visibleIds) {
        String ids = visibleIds == null ? "" : TextUtils.join(",", visibleIds);
        NClickTracker.getInstance().sendClickWithSection("xpa.favorite", (userInit ? "u:" : "d:") + ids);
    }
}
