/*
 * Holds the service's base URLs and decides whether a URL belongs to the service. The home and
 * push endpoints come from ConfigManager with built-in defaults and are computed once when the
 * class loads, so the config must be readable by then. Host checks work two ways: matchesHost
 * compares a scheme-stripped URL against a fixed list, while isServiceUrl and isServiceAppUrl use
 * regular expressions.
 */
package com.nhn.android.search.dao;

import android.text.TextUtils;

import com.nhn.android.search.ConfigManager;

import java.util.regex.Pattern;

/**
 * URL 관리
 *
 */
public class ServiceUrls {

    public static final String homeUrl = ConfigManager.getInstance().getString("naver-home-url", "https://m.portal.example");

    public static final String mainPageUrl = homeUrl + "?app_page=main";

    /**
     * 신뢰된 호스트.
     */
    public static final String trustedHosts[] = new String[]{
            "m.portal.example",
            "portal.example",
            "www.portal.example",
            "m.portal.example/index.html",
            "m.portal.example/?mobile"
    };

    /**
     * 신뢰된 호스트 체크.
     */
    public static boolean isTrustedHost(String url) {
        return matchesHost(trustedHosts, url);
    }

    /**
     * 제시된 url 이 제시된 host 목록에 있는 host 와 일치하는지 여부
     */
    private static boolean matchesHost(String[] hosts, String url) {
        boolean retValue = false;
        if (hosts != null && hosts.length > 0 && TextUtils.isEmpty(url) == false) {
            url = url.toLowerCase();
            if (url.indexOf("http://") == 0) {
                url = url.replaceFirst("http://", "");
            }
            if (url.indexOf("https://") == 0) {
                url = url.replaceFirst("https://", "");
            }

            int hostLength = hosts.length;
            for (int i = 0; i < hostLength; i++) {
                // The three prefix tests do not depend on hosts[i], so a URL starting with any of
                // them matches on the first iteration.
                if (url.equalsIgnoreCase(hosts[i])
                        || url.equalsIgnoreCase(hosts[i] + "/")
                        || url.startsWith("m.portal.example/?menu")
                        || url.startsWith("m.portal.example/?page=main")
                        || url.startsWith("m.portal.example/light") // 경량버전에 대한 예외처리.
                        ) {
                    retValue = true;
                    break;
                }
            }
        }
        return retValue;
    }

    /**
     * URL 이 서비스 도메인 URL 인지 여부를 반환한다.
     */
    public static boolean isServiceUrl(String url) {
        boolean match = false;
        if (null != url) {
            match = Pattern.matches("https?://[^/?#]*\\.portal\\.example(/.*)?", url);
        }

        return match;
    }

    public static boolean isServiceAppUrl(String url) {
        // The url must not be null. It must start with the app path on the service host.
        return Pattern.matches("https?://m\\.portal\\.example/portalapp.*", url);
    }

    /**
     * Push API URL.
     */
    public static final String pushApiUrl = ConfigManager.getInstance().getString("push-api", "http://m.me.portal.example");
    public static final String notiConfigUrl = pushApiUrl + "/mobile/config/noti/portalapp.nhn";

}
