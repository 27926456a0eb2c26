/*
 * Builds a lab log of the panels that are visible now. Each panel becomes "id;" followed by its
 * url when it is a my-section panel. The entries, joined by commas, go in msmol, and the resulting
 * URL is written to the debug log with the login digest masked.
 */
package com.nhn.android.search.lab.logging;

import com.nhn.android.log.Logger;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;

/**
 * 마이섹션 lab 디테일
 */
public class MySectionDetailLog extends LabLogBase {
    public MySectionDetailLog() {
        super(LoggingType.MYSEC_SECTION_DETAIL_INFO.getCode());


    }

    /**
     * 마이섹션 정보 모아 스트링으로 만들기
     * @return 마이섹션 링크 출력 문자열
     */
    private String visiblePanelLinks() {
        PanelData[] containers= MenuPanelManager.getInstance().getVisiblePanels();
        // Example: panel A (my section, url u) and panel B (not my section) give "A;u,B;". No
        // visible panels give "".
        String openlinks="";
        for (PanelData data:containers) {
            if (openlinks.length() > 0) {
                openlinks += ",";
            }
            openlinks += data.id();
            openlinks += ";";
            if(data.isMySection()) {
                openlinks += data.url;
            }
        }
        return openlinks;
    }

    @Override
    /**
     * 우리 용어로 치환된 url생성
     */
    public void appendParams() {
        urlBuilder.appendQueryParameter("msmol",visiblePanelLinks());
        Logger.d("LabMySection", "!!!!!!!MYSECTION_DETAIL_LOG!!!!!!!");
        // The URL is built here only for logging; buildUrl builds its final result from the same
        // builder afterwards.
        Logger.d("LabMySection", maskLoginDigest(urlBuilder.build().toString()));
        Logger.d("LabMySection", "!!!!!!!!!!!!!!!!!!!!!!!!!");

    }
}
