/*
 * Holds the state behind the custom section feature: the service URL list and fix-more-menu flag
 * pushed by MySectionLabFeature, the enabled flag persisted under "mysection_on", and user-added
 * sections read back from preferences. A lazily created single instance keeps the registered
 * "MYSECTION" feature, so getServiceUrls can let it replay any newer configuration before
 * returning the list. Static helpers build add-section popup parameters from a scheme URI and
 * prefix, build or classify URLs. Stored sections separate entries with " ## ", while the server
 * list uses "##" between entries and "|" between fields.
 */
package com.nhn.android.search.lab.feature.mysection;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.nhn.android.data.ServerConfig;
import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.common.MainNavigator;
import com.nhn.webkit.UrlHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MySectionManager {
    /**
     * Used as the preference defaults, so a missing title or URL reads back as null and no custom
     * sections are loaded.
     */
    public static final String DEFAULT_TITLE = null;
    public static final String DEFAULT_URL = null;
    private static MySectionManager instance;
    private boolean enabled = false;
    /**
     * Null when no list has been configured or it was cleared; a non-empty string with no valid
     * entries leaves an empty list instead.
     */
    private List<MySectionItem> serviceUrls;
    private boolean fixMoreMenu = false;
    /**
     * Stays null if the feature registered under "MYSECTION" is absent or of another type;
     * getServiceUrls then skips the revision check.
     */
    private MySectionLabFeature feature = null;

    private MySectionManager() {
        FeatureBase feature = FeatureLabManager.getInstance().getFeature("MYSECTION");
        if (feature instanceof MySectionLabFeature) {
            this.feature = (MySectionLabFeature) feature;
        }
        this.enabled = AppPreferences.getInstance().getBoolean(
                "mysection_on", false);
    }

    public static MySectionAddPopup.AddPopupParams createAddPopup(Context context, String uri, MySectionAddPopup.LaunchedBy launchedBy) {
        MySectionAddPopup.AddPopupParams params = null;
        if (!isFeatureAvailable()) {
            Toast.makeText(context, R.string.msg_feature_cannot_use, Toast.LENGTH_LONG).show();

        } else {
            Uri intentUri = Uri.parse(uri);

            String url = intentUri.getQueryParameter("url");
            String title = intentUri.getQueryParameter("title");
            boolean usePadding = "YES".equalsIgnoreCase(intentUri.getQueryParameter("usepadding"));

            if (!TextUtils.isEmpty(url) && !isJavascriptUrl(url)) {
                params = new MySectionAddPopup.AddPopupParams(url, title, usePadding, launchedBy);
            }
        }

        return params;
    }

    public static MySectionAddPopup.AddPopupParams createAddPopupByName(Context context, String uri, String launchByName) {
        MySectionAddPopup.LaunchedBy launchedBy = MySectionAddPopup.LaunchedBy.find(launchByName);
        return createAddPopup(context, uri, launchedBy);
    }

    public static MySectionManager getInstance() {
        // Created on first use; later calls return the same object without re-reading the enabled
        // preference.
        if (instance == null) {
            instance = new MySectionManager();
        }
        return instance;
    }

    /**
     * Returns null unless both title and url are present. A url such as "# K #:weather" passes the
     * whole url plus "weather" as the third argument and forces padding off; any other url passes
     * null there and keeps the given padding.
     */
    private MenuItemData createPanelData(String title, String url, boolean usePadding) {
        MenuItemData item = null;
        if (title != null && url != null) {
            if (url.startsWith("# K #:")) {
                item = new MenuItemData(url, title, url.substring("# K #:".length()), false);
            } else {
                item = new MenuItemData(url, title, null, usePadding);
            }
        }
        return item;
    }

    public static String trimSpaces(String str) {
        if (!TextUtils.isEmpty(str)) {
            String s = str;
            if (Character.isSpaceChar(s.charAt(s.length() - 1))) {
                s = s.substring(0, s.length() - 1);
            }

            s = s.trim();
            return s;
        }

        return str;
    }

    public static String addHttpScheme(String str) {
        Uri uri = Uri.parse(str);
        if (TextUtils.isEmpty(uri.getScheme()) && UrlHelper.isWebStrict(str)) {
            if (!str.startsWith("http://") && !str.startsWith("https://")) {
                str = "http://" + str;
            }
        }
        return str;
    }

    public static String buildSearchUrl(String keyword) {
        String url = null;
        try {
            StringBuilder builder = new StringBuilder(ServerConfig.mySectionSearchUrl);
            // URLEncoder turns "a b" into "a+b"; any exception thrown while building leaves the
            // result null.
            builder.append(URLEncoder.encode(keyword, "UTF-8"));
            url = builder.toString();
        } catch (Exception e) {
        }
        return url;
    }

    public static boolean isSearchUrl(String url) {
        boolean b = false;
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("m.search.naver.com/search.naver?")) {
                b = true;

            } else {
                String searchUrlStartStr = ServerConfig.mySectionSearchUrl.substring(ServerConfig.mySectionSearchUrl.indexOf("://") + 3,
                        ServerConfig.mySectionSearchUrl.indexOf("?") + 1);
                Logger.d("MySectionSearchURL", "searchUrlStartStr = " + searchUrlStartStr);
                Logger.d("MySectionSearchURL", "URL = " + url);
                b = url.contains(searchUrlStartStr);
            }
        }
        return b;
    }

    public static boolean isFeatureAvailable() {
        boolean isAvailable = true;
        // True only when the feature is registered and not removed.
        if (FeatureLabManager.getInstance().isRegistered("MYSECTION") != isAvailable
                || FeatureLabManager.getInstance().isRemoved("MYSECTION")) {
            isAvailable = false;
        }

        return isAvailable;
    }

    public static boolean hasPaddingTopParam(String url) {
        if (url == null) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            // Android's Uri throws UnsupportedOperationException for opaque URIs such as
            // "mailto:x", which the catch turns into false.
            return uri.getQueryParameter("naverapp_paddingtop") != null;

        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isJavascriptUrl(String url) {
        boolean b = false;
        if (!TextUtils.isEmpty(url)) {
            // Matches anywhere in the string and in any case, so "JavaScript:go()" and
            // "a?u=javascript:x" both count.
            int index = url.trim().toLowerCase().indexOf("javascript:");
            b = (index >= 0);
        }
        return b;
    }

    /**
     * Entries pair up by index until the shorter of the title and URL lists ends. For example,
     * titles "A ## B", URLs "u1 ## u2" and padding "true ## false" give A with padding and B
     * without. Returns null rather than an empty list when nothing is stored or no item is
     * created.
     */
    private List<MenuItemData> loadCustomSections() {
        AppPreferences pref = AppPreferences.getInstance();
        String paneltitle = pref.getString("custom_section_title", DEFAULT_TITLE);
        String paneluri = pref.getString("custom_section_url", DEFAULT_URL);
        String useForPaddingStr = pref.getString("custom_section_use_padding_str", null);

        Logger.d("MySection2", "LoadPref!==========================");
        Logger.d("MySection2", "Title = " + paneltitle);
        Logger.d("MySection2", "Url = " + paneluri);
        Logger.d("MySection2", "UsePadding = " + useForPaddingStr);
        Logger.d("MySection2", "===================================");

        List<MenuItemData> customSections = null;

        if (paneltitle != null && paneluri != null) {
            String[] titles = paneltitle.split(" ## ");
            String[] uris = paneluri.split(" ## ");
            String[] usePaddingArray = (useForPaddingStr == null) ? null : useForPaddingStr.split(" ## ");
            boolean oldUsePadding = pref.getBoolean("custom_section_use_padding", false);

            for (int i = 0; i < titles.length && i < uris.length; i++) {
                String title = titles[i];
                String uri = i < uris.length ? uris[i] : null;

                boolean usePadding = false;
                if (usePaddingArray == null) {
                    Logger.e("MySection2", "usePaddingArray is null!");

                    // Without a per-entry list, the single stored flag applies to the first entry only
                    if (i == 0) {
                        usePadding = oldUsePadding;
                        Logger.e("MySection2", "index == 0, apply oldUsePadding = " + oldUsePadding);
                    }

                } else if (i < usePaddingArray.length) {
                    try {
                        // Boolean.valueOf is true only for "true" in any case; entries beyond the
                        // padding list stay false.
                        usePadding = Boolean.valueOf(usePaddingArray[i]);
                        Logger.d("MySection2", "[" + i + "] usePadding = " + usePadding);
                    } catch (Throwable e) {
                        usePadding = false;
                    }
                }

                Logger.d("MySection2", "make MySectionPanelData. title=" + title + " |url=" + uri + " |usePadding=" + usePadding);

                MenuItemData mySectionItem = createPanelData(title, uri, usePadding);
                if (mySectionItem != null) {
                    if (customSections == null) {
                        customSections = new ArrayList<MenuItemData>();
                    }
                    customSections.add(mySectionItem);
                }
            }
        }

        return customSections;
    }

    public void parseServiceUrlList(String serviceUrlStr) {
        Logger.d("MySectionFeature", "parseServiceUrlList() serviceUrlStr=" + (serviceUrlStr == null ? "" : serviceUrlStr));

        // The previous list is dropped first, so a null or empty input leaves no list at all.
        if (this.serviceUrls != null) {
            this.serviceUrls.clear();
            this.serviceUrls = null;
        }

        if (!TextUtils.isEmpty(serviceUrlStr) && serviceUrlStr != null) {
            this.serviceUrls = new ArrayList<MySectionItem>();

            String[] sections = serviceUrlStr.split("##");

            if (sections != null) {
                for (String section : sections) {
                    String[] attrs = section.split("\\|");
                    // Segments with fewer than three fields are skipped; fields after the third
                    // are ignored. For example, "T|NULL|u##X|c|v" gives two items, the first with
                    // a null nclick code.
                    if (attrs != null && attrs.length >= 3) {
                        MySectionItem item = new MySectionItem();
                        item.title = attrs[0];
                        item.nclickCode = attrs[1];
                        item.url = attrs[2];

                        if ("NULL".equalsIgnoreCase(item.nclickCode)) {
                            item.nclickCode = null;
                        }

                        this.serviceUrls.add(item);
                    }
                }
            }
        }
    }

    /**
     * Called when the add popup closes without adding. Nothing waits for the scheme's end here.
     */
    public static void actionSchemeCompleted() {
        Logger.d("MySectionFeature", "actionSchemeCompleted()");
    }

    /**
     * Opens home at the panel just added.
     */
    public static void moveToHome(Activity activity, String title, PanelData panelData) {
        MainNavigator.goToPanel(activity, panelData.id(), true);
    }

    public void setFixMoreMenu(boolean set) {
        Logger.d("MySectionFeature", "setFixMoreMenu=" + set);
        // Held only in memory; unlike enable and disable, this writes no preference.
        this.fixMoreMenu = set;
    }

    public void enable() {
        enabled = true;
        // The field and the preference change together, so getCustomSections, which re-reads the
        // preference, agrees with this call.
        AppPreferences.getInstance().putBoolean("mysection_on", true);
    }

    public void disable() {
        enabled = false;
        AppPreferences.getInstance().putBoolean("mysection_on", false);
    }

    /**
     * First lets the feature reapply configuration from a newer notice revision, which can replace
     * or clear the list; the result may be null.
     */
    public List<MySectionItem> getServiceUrls() {
        if (feature != null) {
            feature.checkUpdateConfigurations();
        }

        return serviceUrls;
    }

    public void clearServiceUrlList() {
        Logger.d("MySectionFeature", "clearServiceUrlList()");
        serviceUrls = null;
    }

    /**
     * Re-reads the enabled flag from preferences on each call, then returns null when disabled or
     * when nothing is stored.
     */
    public List<MenuItemData> getCustomSections() {
        enabled = AppPreferences.getInstance().getBoolean(
                "mysection_on", false);

        List<MenuItemData> customSections = null;
        if (enabled) {
            customSections = loadCustomSections();
        }

        return customSections;
    }
}
