package com.nhn.android.search.dao.main.slidemenu.member;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;

/**
 * 왼쪽 슬라이드 매뉴 상단의 유저 관련 정보입니다.
 * <ul>
 * <li>/returnValue/nickName : nickName</li>
 * <li>/returnValue/imageUrl : profile image</li>
 * </ul>
 */
public class MemberProfileDoc extends DataDoc {

    /**
     * Filled from the returnValue object of the response by path, not by field name.
     */
    @DataElement(name = "/returnValue/imageUrl")
    public String imageUrl;

    @DataElement(name = "/returnValue/nickName")
    public String nickName;

}
