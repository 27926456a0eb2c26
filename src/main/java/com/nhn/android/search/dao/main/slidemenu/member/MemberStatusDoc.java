package com.nhn.android.search.dao.main.slidemenu.member;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;

/**
 * 왼쪽 슬라이드 매뉴 상단의 유저 관련 정보입니다.
 * <ul>
 * <li>/apiSuccess : boolean</li>
 * <li>/execptionMessage : string</li>
 * <li>/easyPayEventApplyYn : boolean</li>
 * <li>/payMemberAgreeYn : boolean</li>
 * <li>/linkUrl : string</li>
 * <li>/promotionText : string</li>
 * <li>/naverPayPoint : int</li>
 * </ul>
 */
public class MemberStatusDoc extends DataDoc {

    @DataElement(name = "/apiSuccess")
    public boolean apiSuccess;

    /**
     * Binding follows the path string, so it must match the response key exactly as written here.
     */
    @DataElement(name = "/execptionMessage")
    public String execptionMessage;

    @DataElement(name = "/payMemberAgreeYn")
    public boolean payMemberAgreeYn;

    /**
     * Boxed Boolean, unlike the other flags, so it can hold null as well as true or false.
     */
    @DataElement(name = "/easyPayEventApplyYn")
    public Boolean easyPayEventApplyYn;

    @DataElement(name = "/linkUrl")
    public String linkUrl;

    @DataElement(name = "/promotionText")
    public String promotionText;

    @DataElement(name = "/naverPayPoint")
    public int naverPayPoint;

}
