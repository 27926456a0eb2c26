package com.nhn.android.search.lab.logging;

import com.nhn.android.log.Logger;

/**
 * 섹션 편집 로그
 */
public class NaverLabSectionEditLog extends LabLogBase {
    /**
     * The code of each value is sent as "sew": home edit is "he" and link edit is "le".
     */
    public enum Where {
        HOME_EDIT("he"),
        LINK_EDIT("le");

        public String code;

        Where(String code) {
            this.code = code;
        }
    }

    private boolean sectionChanged=false;//섹션 변화가 있었는지
    private Where where;

    /**
     *
     * @param sectionChanged 섹션 변함이 실제 있었는지 여부
     * @param where 섹션 편집 진입 경로
     */
    public NaverLabSectionEditLog(boolean sectionChanged,Where where) {
        super(LoggingType.MYSEC_SECTION_EDIT.getCode());
        this.sectionChanged=sectionChanged;
        this.where=where;
    }

    @Override
    public void appendParams() {
        // The boolean is sent as the text "true" or "false".
        urlBuilder.appendQueryParameter("hsm", ""+ sectionChanged);// 섹션 변화 여부
        // where must be non-null, because it is dereferenced when the url is built.
        urlBuilder.appendQueryParameter("sew", where.code);

        Logger.d("LabMySectionEditLog", "!!!!!!!MYSECTION_SECTINO_EDIT_LOG!!!!!!!");
        Logger.d("LabMySectionEditLog", maskLoginDigest(urlBuilder.build().toString()));
        Logger.d("LabMySectionEditLog", "!!!!!!!!!!!!!!!!!!!!!!!!!");

    }
}
