/*
 * Builds and sends usage log requests: page visits with their referrer, menu-panel settings, event
 * key-value pairs, and a BMR cookie with a matching Referer header for panel loads. Static fields
 * hold the device id, the user agent and the last visited url shared by these calls.
 * initDeviceInfo fills the first two; until it runs, the id is empty and the user agent carries a
 * placeholder version. Visit and event requests go through HttpLogSender, and menu-setting
 * requests through ConnectionTask.
 */
package com.nhn.android.search.stats;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Build;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.system.DeviceID;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NClick, NLog등 Stat관련 비즈니스 로직을 담당하는 클래스
 */
public class StatsReporter {
    static StatsReporter instance = null;
    static ReportCallback listener = null;
    /**
     * The version slot holds 000 until initDeviceInfo replaces it with the installed versionName.
     */
    static String userAgent = String.format("nApps (%s; %s; portalsearchapp; %s)", Build.MODEL, Build.VERSION.SDK, "000");
    public static String deviceId = "";
    /**
     * Last url logged by sendVisitedPage with updateReferer; it is sent as ref on the next visit
     * and used to skip repeats.
     */
    static String referer = "";

    public static void runInBackground() {
        // Starts a new thread running ThreadTask on each call.
        Thread thread = new Thread(new ThreadTask());
        thread.start();
    }

    public static void initDeviceInfo(Context context) {
        String appVersion = "1.0.0";
        try {
            // Falls back to 1.0.0 when no package is installed under that name.
            appVersion = context.getPackageManager().getPackageInfo("com.nhn.android.search", 0).versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        deviceId = DeviceID.getUniqueDeviceId(context);
        userAgent = String.format("nApps (%s; %s; portalsearchapp; %s)", Build.MODEL, Build.VERSION.SDK, appVersion);
    }

    /**
     * 스마트폰의 방문 방식에 대해 로그를 남긴다.
     */
    public static void sendStatLog(Context context, int url_id) {
        new VisitLogger().log(context, url_id);
    }

    public static void sendVisited(String url) {
        // Always advances the referer, so the next visit reports this url as ref.
        sendVisitedPage(url, true);
    }

    public static void sendEcEvent(String key, String value) {
        HttpLogSender logger = new HttpLogSender();
        // The doubled percent signs produce literal ones, so u is already percent-encoded; only
        // value is encoded here, and key goes in as given.
        final String ECK_PATTERN = "http://ec.portal.example/ec?ek=%s&ev=%s&u=client%%3A%%2F%%2Fportal-app.example";
        logger.send(String.format(ECK_PATTERN, key, URLEncoder.encode(value)));
    }

    /**
     * 방문 정보를 남겨준다.
     */
    public static void sendVisitedPage(String url, boolean updateReferer) {
        try {
            // A url equal to the last referer is skipped, so the same url twice in a row logs
            // once. A null url throws here and is caught below.
            if (!url.equals(referer)) {
                String VISIT_LOG_PATTERN = "http://mts.portal.example/napp?u=%s&ref=%s&ni=%s";

                HttpLogSender logger = new HttpLogSender();
                String request = String.format(VISIT_LOG_PATTERN,
                    URLEncoder.encode(url),
                    URLEncoder.encode(referer),
                    deviceId);
                logger.userAgent = userAgent;
                // Visit logs go without the login cookie and with the device user agent.
                logger.useLoginCookie = false;
                logger.send(request);
                Logger.i("SendVisited", "");
                Logger.i("SendVisited", "url     : " + url);
                Logger.i("SendVisited", "referer : " + referer);
                Logger.i("SendVisited", "request : " + request);
                Logger.i("SendVisited", "");

                // Updated only after a send, so a skipped duplicate keeps the old referer.
                if (updateReferer) {
                    referer = url;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 사용자의 메뉴 설정창 진입및 변경시 정보를 남겨준다.
     */
    public static void sendMenuLog(boolean bSetting, boolean addition) {
        sendMenuSetting(bSetting, addition, null, null, null);
    }

    /**
     * 메뉴 설정창 로그 남김
     * @param clickCode NClick code를 설정
     * @param changedMenuOnList 메뉴설정에서 변한 메뉴 항목 배열(Code)
     */
    public static void sendMenuSetting(boolean bSetting, boolean addition, String clickCode, String changedMenuOnList, String changedMenuOffList) {
        PanelData panels[] = MenuPanelManager.getInstance().getAllPanels();
        if (panels == null || panels.length == 0) {
            return;
        }

        StringBuilder sbOn = new StringBuilder();
        StringBuilder sbOff = new StringBuilder();

        // Visible panel codes go to menuOnList and hidden ones to menuOffList, each joined with
        // ';'. Example: visible A and C with hidden B gives A;C and B.
        for (int i = 0; i < panels.length; i++) {
            if (panels[i].isVisible()) {
                if (sbOn.length() > 0) {
                    sbOn.append(";");
                }
                sbOn.append(panels[i].code);
            } else {
                if (sbOff.length() > 0) {
                    sbOff.append(";");
                }
                sbOff.append(panels[i].code);
            }
        }

        Builder builder = Uri.parse("https://l.m.portal.example").buildUpon();
        // SOU is appended first and EOU last, bracketing the other parameters.
        builder.appendQueryParameter("SOU", null);

        String act;
        // The settings screen uses path c and act ANDROID.setting, plus the optional changed lists
        // and click code; otherwise the request uses path l and act ANDROID.menu with none of
        // them.
        if (bSetting) {
            builder.appendPath("c");
            act = "ANDROID.setting";

            if (!TextUtils.isEmpty(changedMenuOnList)) {
                builder.appendQueryParameter("changedMenuOnList", changedMenuOnList);
            }
            if (!TextUtils.isEmpty(changedMenuOffList)) {
                builder.appendQueryParameter("changedMenuOffList", changedMenuOffList);
            }
            if (!TextUtils.isEmpty(clickCode)) {
                builder.appendQueryParameter("path", clickCode);
            }
        } else {
            builder.appendPath("l");
            act = "ANDROID.menu";
        }

        String menuSetting = "OFF";
        if (MenuPanelManager.getInstance().isMenuEditing()) {
            menuSetting = "ON";
        }

        builder.appendQueryParameter("act", act);
        builder.appendQueryParameter("menuOnList", sbOn.toString());
        builder.appendQueryParameter("menuOffList", sbOff.toString());
        builder.appendQueryParameter("ni", DeviceID.getUniqueDeviceId(AppHelper.getContext()));
        builder.appendQueryParameter("ts", Long.toString(System.currentTimeMillis()));
        builder.appendQueryParameter("menuSetting", menuSetting);
        // The addition parameter is present only when true; otherwise it is left out.
        if (addition) {
            builder.appendQueryParameter("addition", "ON");
        }
        builder.appendQueryParameter("EOU", null);
        String url = builder.toString();

        String cookie = LoginManager.getInstance().getCookie();

        try {
            // The connection carries the login cookie as a request header and is handed to
            // ConnectionTask.
            HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setRequestProperty("Cookie", cookie);

            new ConnectionTask().execute(conn);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty lists become null, which sendMenuSetting skips, so the parameter is left out
     * rather than sent empty.
     */
    public static void sendMenuSettingLists(boolean bSetting, boolean addition, String clickCode, List<String> changedMenuOnList, List<String> changedMenuOffList) {
        String strChangedOnList = null;
        if (changedMenuOnList != null && changedMenuOnList.size() > 0) {
            strChangedOnList = TextUtils.join(";", changedMenuOnList);
        }
        String strChangedOffList = null;
        if (changedMenuOffList != null && changedMenuOffList.size() > 0) {
            strChangedOffList = TextUtils.join(";", changedMenuOffList);
        }
        sendMenuSetting(bSetting, addition, clickCode, strChangedOnList, strChangedOffList);
    }

    /**
     * Returns only the query part of the menu log address, or an empty string when there is no
     * manager or no panels.
     */
    public static String buildMenuQuery(boolean bSetting, boolean addition, MenuPanelManager panelManager) {
        if (panelManager == null) {
            return "";
        }
        PanelData panels[] = panelManager.getAllPanels();
        if (panels == null || panels.length == 0) {
            return "";
        }

        StringBuilder sbOn = new StringBuilder();
        StringBuilder sbOff = new StringBuilder();

        for (int i = 0; i < panels.length; i++) {
            if (panels[i].isVisible()) {
                if (sbOn.length() > 0) {
                    sbOn.append(";");
                }
                sbOn.append(panels[i].code);
            } else {
                if (sbOff.length() > 0) {
                    sbOff.append(";");
                }
                sbOff.append(panels[i].code);
            }
        }

        Builder builder = Uri.parse("http://l.m.portal.example").buildUpon();

        String menuSetting = "OFF";
        if (panelManager.isMenuEditing()) {
            menuSetting = "ON";
        }

        builder.appendQueryParameter("SOU", null);
        builder.appendQueryParameter("act", "ANDROID.menu");
        builder.appendQueryParameter("menuOnList", sbOn.toString());
        builder.appendQueryParameter("menuOffList", sbOff.toString());
        builder.appendQueryParameter("ni", DeviceID.getUniqueDeviceId(AppHelper.getContext()));
        builder.appendQueryParameter("ts", Long.toString(System.currentTimeMillis()));
        builder.appendQueryParameter("menuSetting", menuSetting);
        builder.appendQueryParameter("EOU", null);

        return builder.build().getQuery();
    }

    public static String getMenuQuery() {
        // A null manager yields an empty string through the check in buildMenuQuery.
        return buildMenuQuery(false, false, MenuPanelManager.getInstanceUnchecked());
    }

    public static void setReferer(String referer) {
        // Null is stored as empty, so the equals check and URL encoding in sendVisitedPage never
        // receive null.
        if (referer == null) {
            referer = "";
        }
        StatsReporter.referer = referer;
    }

    /**
     * Success and failure hooks for a report.
     */
    public interface ReportCallback {
        public void onSuccess();

        public void onFail();
    }

    public static Map<String, String> setBmrCookieForPanel(PanelData panelData) {
        // Uses the panel's parent id, its own id and its url.
        return setBmrCookie(panelData.parentId(), panelData.id(),  panelData.url);
    }

    /**
     * Sets a BMR cookie for url that holds the current time in milliseconds and the encoded
     * main-page referrer with both codes, then syncs the cookie store. It returns a Referer header
     * with that same address for the caller's request.
     */
    public static Map<String, String> setBmrCookie(String parentId, String id, String url) {
        Map<String, String> headers = new HashMap<String, String>();
        try {
            String ref = String.format("http://main/?pCode=%s&cCode=%s", parentId, id);
            // Stored before encoding, so the header is still returned if encoding fails and the
            // cookie is skipped.
            headers.put("Referer", ref);

            String uri = String.format("BMR=s=%d&r=%s&r2=;path=/;domain=.portal.example", System.currentTimeMillis(), URLEncoder.encode(ref, "UTF-8"));

            com.nhn.webkit.CookieManager.getInstance().setCookie(url, uri);
            com.nhn.webkit.CookieSyncManager.getInstance().sync();
            Logger.d("STAT", "BMR=" + uri);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return headers;
    }
}
