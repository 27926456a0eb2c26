package com.nhn.android.search.lab.logging;

import android.net.Uri;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.lab.feature.mysection.MySectionAddPopup;

import java.util.List;

/**
 * 마이섹션 링크 추가/삭제 로그
 */
public class NaverLabMySectionAddDeleteLog extends LabLogBase {
    /**
     * The code of each value is sent as the "mstp" parameter: ADD sends "I" and DELETE sends "D".
     */
    enum EditType {
        ADD("I"),//insert
        DELETE("D");

        public String code;

        EditType(String code) {
            this.code = code;
        }
    }

    private NaverLabMySectionAddDeleteLog.EditType editType; // 추가,삭제 구분
    private String title=null; // 제목
    private String target=null; //팝업 띄움 위치
    private MySectionAddPopup.LaunchedBy launchedBy; //띄움 경로
    private String items; //섹션아이디+";"+host(삭제시) 또는 url(추가시), 여러 개는 ","로 구분


    /**
     * 마이섹션 나만의 홈 추가시
     * @param item 추가 아이템
     * @param target 팝업 실행 위치 구분
     * @param launchedBy 팝업 실행 열린 경로
     */
    public NaverLabMySectionAddDeleteLog(MySectionItem item, String target, MySectionAddPopup.LaunchedBy launchedBy) {
        super(LoggingType.MYSEC_ADD_DELETE.getCode());
        editType=NaverLabMySectionAddDeleteLog.EditType.ADD;
        // Only the add path sets title, target and launchedBy. A delete log leaves them null, and
        // appendParams() then sends them as empty strings.
        items=encodeItems(editType,item);
        this.title=item.title;
        this.target=target;
        this.launchedBy=launchedBy;
    }

    /**
     * 마이섹션 나만의 홈 삭제시
     * @param items 삭제 아이템
     */
    public NaverLabMySectionAddDeleteLog(List<MySectionItem> items) {
        super(LoggingType.MYSEC_ADD_DELETE.getCode());
        editType= NaverLabMySectionAddDeleteLog.EditType.DELETE;
        // An empty list leaves items as the empty string. Every item is encoded with its host, not
        // its full url.
        this.items=encodeItems(editType,items.toArray(new MySectionItem[items.size()]));


    }

    /**
     * 아이템 인코딩
     * @param mode 삭제 추가 구분
     * @param items 아이템
     * @return 인코딩 문자열
     */
    public static String encodeItems(EditType mode, MySectionItem... items) {
        // Items are separated by commas, with no trailing comma. For example, ids "s1" and "s2"
        // under DELETE give "s1;host1,s2;host2". No items gives "".
        String ret = "";
        for (MySectionItem item : items) {
            if (ret.length() > 0) {
                ret += ",";
            }
            ret += item.id;
            ret += ";";
            ret += resolveItemValue(item.url, mode);
        }
        return ret;
    }

    /**
     * 아이템 값
     * 추가시 url 삭제시 host
     * @param url 아이템 url
     * @param mode 추가 삭제 구분
     * @return 삭제시 host 추가시 url
     */
    public static String resolveItemValue(String url, EditType mode) {
        Uri uri = Uri.parse(url);
        String itemValue = mode == NaverLabMySectionAddDeleteLog.EditType.ADD ? url : uri.getHost();
        return itemValue;
    }

    /**
     * 본 팝업을 실행한 위치 코드 얻기
     * @return 위치코드
     */
    private String launchedByCode() {
        return launchedBy==null ? "" : launchedBy.getCode() ;
    }

    /**
     * 팝업 실행 위치 구분
     * @return 위치 구분 코드
     */
    private String targetOrEmpty(){
        return TextUtils.isEmpty(target) ? "" : target;
    }

    /**
     * 우리가 사용하는 용어로 치환한 url 만들기
     */
    @Override
    public void appendParams() {
        // All five keys are always appended, even when their values are empty, so add and delete
        // logs carry the same parameter set.
        urlBuilder.appendQueryParameter("mstp",editType.code);
        urlBuilder.appendQueryParameter("msdms",items);
        urlBuilder.appendQueryParameter("mst",TextUtils.isEmpty(title)?"":title);
        urlBuilder.appendQueryParameter("msto",targetOrEmpty());
        urlBuilder.appendQueryParameter("msrp",launchedByCode());

        Logger.d("NaverLabMySectionAddDeleteLog", "!!!!!!!MYSECTION_"+editType+"_LOG!!!!!!!");
        // The url is masked before logging so the sad value never appears in the debug output.
        Logger.d("NaverLabMySectionAddDeleteLog", maskLoginDigest(urlBuilder.build().toString()));
        Logger.d("NaverLabMySectionAddDeleteLog", "!!!!!!!!!!!!!!!!!!!!!!!!!");

    }
}
