package com.nhn.android.search.lab.feature.hack;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.preference.AppPreferences;

/**
 * 해킹 체크하는 lab 기능의 변경 값들을 관리.
 * 
 */
public class HackFeature extends FeatureBase {

    /**
     * javascript 실행시 해킹 check하는 js
     */
    private String checkJs;

    /**
     * 감지할 팝업 메시지 pattern
     * 
     * 예를들어 "스마트터치를 통한 보안업데이트를 진행해 주세요"
     */
    private String popupMsgPattern = ".*(smarttouch|chrome|스마트터치|크롬)+.*(업데이트|보안업데이트)+.*";

    /**
     * 해킹 의심 url의 host pattern
     */
    private String hostPattern = ".*51yes\\.com";

    /**
     * 팝업 중간에 제공하는 안내링크(해킹주의 공지사항 등)
     */
    private String guideLink = "http://m.magazine.example/mobile_magazine_contents.nhn?rid=1103&rid=&contents_id=67424";

    /**
     * guideLink를 보여줄 때 사용할 타이틀
     */
    private String guideTitle = "유무선 공유기 해킹 알아보기";

    /**
     * Field defaults are assigned before this body runs, so a stored preference overrides them;
     * checkJs has no default and stays null unless stored.
     */
    public HackFeature(Context context) {
        super(context);

        checkJs = AppPreferences.getInstance().getString("hackCheckJs", null);

        popupMsgPattern = AppPreferences.getInstance().getString(
                "hackPopupMsgInFishing", popupMsgPattern);

        hostPattern = AppPreferences.getInstance().getString("hackResInFishing", hostPattern);

        guideLink = AppPreferences.getInstance().getString("hackGuideLink", guideLink);

        guideTitle = AppPreferences.getInstance().getString("hackGuideTitle", guideTitle);
    }

    @Override
    public String getKey() {
        return "HACK";
    }

    @Override
    public void onValueChanged(String key, String value) {
        // Unknown keys are ignored. Each value is also persisted, so it replaces the default on
        // the next construction; an empty pattern makes its matcher return false.
        if (!TextUtils.isEmpty(key)) {
            switch (key) {
            case "hackCheckJs":
                this.checkJs = value;
                AppPreferences.getInstance().putString("hackCheckJs", value);
                break;
            case "hackPopupMsgInFishing":
                popupMsgPattern = value;
                AppPreferences.getInstance().putString("hackPopupMsgInFishing", value);
                break;
            case "hackResInFishing":
                hostPattern = value;
                AppPreferences.getInstance().putString("hackResInFishing", value);
                break;
            case "hackGuideLink":
                guideLink = value;
                AppPreferences.getInstance().putString("hackGuideLink", value);
                break;
            case "hackGuideTitle":
                guideTitle = value;
                AppPreferences.getInstance().putString("hackGuideTitle", value);
                break;
            }
        }
    }

    /**
     * host값이 해킹url pattern과 일치하는지 확인
     * 
     * @param url
     * @return true:해킹 pattern과 일치하여 해킹 의심 url, false:해킹 의심 url 아님
     */
    public boolean matchesHost(String url) {
        boolean hacked = false;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(hostPattern)) {
            // Any failure, such as an invalid stored pattern, is swallowed and reported as no
            // match.
            try {
                int httpStart = url.indexOf("http");
                if (httpStart == 0) {
                    // http가 시작하는 위치가 0일때만 유효한 url
                    String host = Uri.parse(url).getHost();
                    if (!TextUtils.isEmpty(host)) {
                        if (host.matches(hostPattern)) {
                            hacked = true;
                        }
                    }
                }
            } catch (Throwable e) {
            }
        }
        return hacked;
    }

    /**
     * 팝업 메시지가 해킹 의심 메시지와 일치하는지 확인
     * 
     * @param message
     * @return true:해킹 의심 메시지, false:해킹 의심 메시지 아님
     */
    public boolean matchesPopupMessage(String message) {
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(popupMsgPattern)) {
            // 공백을 제거한 소문자 메시지로 pattern과 비교
            String trimed = message.toLowerCase().replaceAll("\\s", "");
            // The pattern must be lowercase and contain no spaces to match, e.g. "Chrome 보안 업데이트"
            // becomes "chrome보안업데이트".
            return trimed.matches(popupMsgPattern);
        } else {
            return false;
        }
    }

    /**
     * guideLink를 보여줄 때 사용할 타이틀
     * 
     * @return
     */
    public String getGuideTitle() {
        return guideTitle;
    }

    /**
     * 팝업 중간에 제공하는 안내링크(해킹주의 공지사항 등)
     * 
     * @return
     */
    public String getGuideLink() {
        return guideLink;
    }

    /**
     * 해킹 여부를 체크하기 위한 js코드를 반환
     * 
     * @return
     */
    public String getCheckJs() {
        // Empty strings are returned as null, so callers only need a null check.
        return TextUtils.isEmpty(checkJs) ? null : checkJs;
    }

}
