/*
 * Stores and reads light-mode flags and a panel-order value as cookies on
 * NaverCookieConfig.cookieUrl through CookieManager. Setters write a name=value cookie that
 * expires five years ahead. Clear methods overwrite the cookie with an empty value and a 1970
 * expiry. Readers fetch the whole cookie string and pull the value out with a regex.
 * isLightEnabled combines the two light cookies and also updates the shared
 * SearchApplication.isLightMode flag, and the reset methods clear cookies before requesting a
 * sync.
 */
package com.nhn.android.search.proto;

import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.webkit.CookieManager;
import com.nhn.webkit.CookieSyncManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LightNaverCookieController {

    /**
     * Builds an expiry timestamp by adding expiresInMillis to now and then subtracting the zone's
     * raw offset, so the default-zone formatter prints GMT wall time. For example, at +9h with
     * local time 12:00, it prints 03:00 plus the requested duration, followed by " GMT".
     */
    private static String formatCookieExpires(long expiresInMillis) {
        int zoneOffsetMs = TimeZone.getDefault().getRawOffset();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss", Locale.US);
        long expiresTime = new Date().getTime() + expiresInMillis - zoneOffsetMs;
        return sdf.format(Long.valueOf(expiresTime)) + " GMT";
    }

    /**
     * Returns the whole first regex match (group 0), such as "MM_LIGHT_SETTING=1". It returns null
     * when the URL has no cookies or nothing matches.
     */
    private static String findCookieMatch(String url, String lightPattern) {
        String cookieString = CookieManager.getInstance().getCookie(url);
        if (TextUtils.isEmpty(cookieString)) {
            return null;
        }
        Matcher matcher = Pattern.compile(lightPattern).matcher(cookieString);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return null;
    }

    /**
     * The value is written as given, and a later read only recognises values made of ASCII letters
     * and digits.
     */
    public static void setLightSetting(String value){
        CookieManager cookieManager = CookieManager.getInstance();
        long maxAge = TimeUnit.DAYS.toMillis(365 * 5);
        String date = formatCookieExpires(maxAge);
        cookieManager.setCookie(NaverCookieConfig.cookieUrl, "MM_LIGHT_SETTING" + "=" + value
                + "; " + "expires" + "=" + date);
        Logger.d("LightNaverCookieController", "cookie="+cookieManager.getCookie(NaverCookieConfig.cookieUrl));
    }

    /**
     * Light mode is on when MM_LIGHT_SETTING is exactly "1", or otherwise when MM_LAB_LIGHT has
     * any non-empty value. Each path also writes the result into SearchApplication.isLightMode, so
     * calling this refreshes that shared flag.
     */
    public static boolean isLightEnabled(){
        boolean result = false;
        String light_setting = getLightSettingValue();
        String light_lab = getLabLightValue();

        if(TextUtils.isEmpty(light_setting) && TextUtils.isEmpty(light_lab)) {
            SearchApplication.isLightMode = false;
            return false;
        }

        if (TextUtils.equals(light_setting, "1")) {
            SearchApplication.isLightMode = true;
            result = true;
        } else {
            if (!TextUtils.isEmpty(light_lab)) {
                SearchApplication.isLightMode = true;
                result = true;
            } else {
                SearchApplication.isLightMode = false;
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns the full "MM_LIGHT_SETTING=value" text, or null when no such cookie is found.
     */
    static String getLightSettingCookie() {
        String cookie = findCookieMatch(NaverCookieConfig.cookieUrl, "(MM_LIGHT_SETTING=[a-zA-Z0-9]+)");
        if (TextUtils.isEmpty(cookie)) {
            cookie = null;
        } else if (cookie.length() < 3) {
            cookie = null;
        }
        return cookie;
    }

    /**
     * Returns capture group 2, so the pattern must contain two groups with the value in the inner
     * one. For example, "(MM_light_shortcut=([a-zA-Z0-9]+))" on "a=b; MM_light_shortcut=1" returns
     * "1".
     */
    private static String findCookieGroup(String url, String lightPattern) {
        String cookieString = CookieManager.getInstance().getCookie(url);
        if (TextUtils.isEmpty(cookieString)) {
            return null;
        }
        Matcher matcher = Pattern.compile(lightPattern).matcher(cookieString);
        if (matcher.find()) {
            return matcher.group(2);
        }
        return null;
    }

    /**
     * Cookie name that isLightShortcutOn reads; it is only read here and never written.
     */
    private final static String KEY_LIGHT_SHORT_CUT = "MM_light_shortcut";

    //Lab 라이트
    public static void setLabLight(String value) {
        CookieManager cookieManager = CookieManager.getInstance();
        long maxAge = TimeUnit.DAYS.toMillis(365 * 5);
        String date = formatCookieExpires(maxAge);
        cookieManager.setCookie(NaverCookieConfig.cookieUrl, "MM_LAB_LIGHT" + "=" + value
                + "; " + "expires" + "=" + date);
        Logger.d("LightNaverCookieController", "cookie="+cookieManager.getCookie(NaverCookieConfig.cookieUrl));

    }

    /**
     * Strips the name prefix from the matched cookie, so "MM_LIGHT_SETTING=1" gives "1"; it
     * returns null when the cookie is absent.
     */
    public static String getLightSettingValue() {
        String returnValue = null;
        String cookie = getLightSettingCookie();
        if(TextUtils.isEmpty(cookie)){
            return null;
        }
        try {
            String lightCookieValue = cookie.replace("MM_LIGHT_SETTING=", "");
            returnValue = lightCookieValue;
            Logger.d("LightNaverCookieController", "lightCookieValue="+lightCookieValue);
        } catch (Throwable e) {
        }
        return returnValue;
    }

    /**
     * An empty value with a 1970 expiry makes the cookie already expired, so it is dropped from
     * the store.
     */
    private static void clearCookie(String key){
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(NaverCookieConfig.cookieUrl, key + "="
                +";expires=Thu, 01 Jan 1970 00:00:01 GMT");
        Logger.d("LightNaverCookieController", "cookie="+cookieManager.getCookie(NaverCookieConfig.cookieUrl));
    }

    //치환
    public static String getLabLightValue() {
        String returnValue = null;
        // Same matching as the light setting, but with no length check before the prefix is
        // stripped.
        String cookie = findCookieMatch(NaverCookieConfig.cookieUrl, "(MM_LAB_LIGHT=[a-zA-Z0-9]+)");
        if (TextUtils.isEmpty(cookie)) {
            cookie = null;
        } else {
            try {
                String lightCookieValue = cookie.replace("MM_LAB_LIGHT=", "");
                returnValue = lightCookieValue;
                Logger.d("LightNaverCookieController", "LabCookieValue=" + lightCookieValue);
            } catch (Throwable e) {
            }
        }
        return returnValue;
    }

    public static boolean isLightShortcutOn(){
        boolean result = false;
        String value = findCookieGroup(NaverCookieConfig.cookieUrl, "(" + KEY_LIGHT_SHORT_CUT +"=([a-zA-Z0-9]+))");
        // Only the exact value "1" counts as on; an absent cookie gives null, which compares
        // false.
        result = TextUtils.equals(value, "1");
        return result;
    }

    public static void clearLightSetting() {
        clearCookie("MM_LIGHT_SETTING");
        Logger.d("LightNaverCookieController", "cookie="+CookieManager.getInstance().getCookie(NaverCookieConfig.cookieUrl));
    }

    public static void clearLabLight() {
        clearCookie("MM_LAB_LIGHT");
        Logger.d("LightNaverCookieController", "cookie="+CookieManager.getInstance().getCookie(NaverCookieConfig.cookieUrl));
    }

    public static void setPanelCookie() {
        String panelPrefer = buildPanelOrderParam();
        CookieManager cookieManager = CookieManager.getInstance();
        // No expires attribute is written, so this is a session cookie, unlike the light cookies.
        cookieManager.setCookie(NaverCookieConfig.cookieUrl, "MM_panel" + "=" + panelPrefer);
        String cookie = cookieManager.getCookie(NaverCookieConfig.cookieUrl);
        Logger.d("LightNaverCookieController", "cookie="+cookie);
    }

    /**
     * Leaves MM_LAB_LIGHT set to "0" and removes MM_LIGHT_SETTING, then requests a sync of the
     * cookie store.
     */
    public static void resetLightSettingCookie() {
        setLabLight("0");
        clearLightSetting();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Removes both light cookies, then requests a sync.
     */
    public static void resetLabLightCookie() {
        clearLabLight();
        clearLightSetting();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * panel cookie
     */
    public static String buildPanelOrderParam() {
        // Visible panels are reset before they are read. A null array gives null instead of an
        // empty string.
        MenuPanelManager.getInstance().resetVisiblePanels();
        PanelData[] panels = MenuPanelManager.getInstance().getVisiblePanels();
        if (panels == null) {
            return null;
        }

        // A separator is added only between visible entries.
        List<PanelData> sortedList = Arrays.asList(panels);

        String panelOrder = "";
        int sizeOfList = sortedList.size();
        for (int i = 0; i < sortedList.size(); i++) {
            PanelData data = sortedList.get(i);
            if (data == null) {
                continue;
            }
            if (!data.isVisible()){
                continue;
            }
            Logger.d("LightNaverCookieController", data.id() + " : " + data.getOrderInCategory());
            // For [A, B, hidden C] the result is "A;B".
            if (!panelOrder.isEmpty()) {
                panelOrder += ";";
            }
            panelOrder += data.id();
        }
        // The ";" separators are encoded as well, so "A;B" becomes "A%3BB". If encoding throws,
        // the unencoded string is returned.
        String encodedPaneOrder = panelOrder;
        try {
            encodedPaneOrder = URLEncoder.encode(panelOrder, "UTF-8");
        } catch (Exception e){
            e.printStackTrace();
        }
        return encodedPaneOrder;
    }
}
