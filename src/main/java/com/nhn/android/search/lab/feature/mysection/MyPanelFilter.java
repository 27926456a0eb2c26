/*
 * Decides whether a URL may be added as a my-section panel, and shows the alert that explains a
 * refusal. A lazily created singleton holds a black list, a white list and a panel cap. These are
 * read from preferences on creation and written back whenever updateLists or setMaxCount replaces
 * them. showBlockAlertIfNeeded checks, in a fixed order, the panel cap, duplicate panels, the
 * launcher's black or white list, non-web URLs and trusted hosts, and shows at most one dialog.
 * matchesHost does the host matching behind the list checks and behind the default-domain test
 * that MySectionAddPopup uses.
 */
package com.nhn.android.search.lab.feature.mysection;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataSetElement;
import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.inappwebview.plugins.UriActionRunner;
import com.nhn.android.log.Logger;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.DefaultRequestHandler;
import com.nhn.android.search.dao.ServiceUrls;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.webkit.UrlHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class MyPanelFilter {

    interface PanelFilterListener {

        void onAddStarted();

        void onPanelAdded(PanelData panelData);
    }

    /**
     * Click codes of the block alerts' buttons: ok opens the panel manager, close dismisses.
     */
    enum AlertClickCode {
        /**
         * SETTING codes are chosen when the add flow came from LAB_SETTING, and POPUP codes for
         * every other launcher. The code for the pressed button is sent to LabLogManager.
         */
        MAX_SIZE_SETTING("mys.maxmanage", "mys.maxclose"),
        MAX_SIZE_POPUP("myp.maxmanage", "myp.maxclose"),
        DUPLICATE_SETTING("mys.dupmanage", "mys.dupclose"),
        DUPLICATE_POPUP("myp.dupmanage", "myp.dupclose"),
        NOT_VALID_SETTING("mys.invalidmanage", "mys.invalidclose"),
        NOT_VALID_POPUP("myp.invalidmanage", "myp.invalidclose");

        final String ok;
        final String close;

        AlertClickCode(String ok, String close) {
            this.ok = ok;
            this.close = close;
        }
    }

    /**
     * The endpoint comes from ConfigManager, with a built-in default. One response carries both
     * the black and the white list and is parsed into PanelFilterSettings.
     */
    private static final String BLACK_LIST_API_URL =
            ConfigManager.getInstance().getString("my_section_black_list_api",
                    "http://api.example/mobileapps/main/mySectionBlackNWhite.json");

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static MyPanelFilter instance;

    /**
     * These host patterns are the white list until one has been stored, and they also back
     * isInDefaultList. A leading dot means a suffix match on the host (see matchesHost).
     */
    private static final String[] DEFAULT_DOMAINS = {".portal.example", "short.example", ".sites.example", ".gallery-alt.example",
            ".gallery.example", ".video.example", ".photos.example", "groups.example", ".journal.example", "chat.example"};

    private static final Set<String> DEFAULT_DOMAIN_SET = new HashSet<String>(Arrays.asList(DEFAULT_DOMAINS));

    /**
     * After loadSettings, blackList is empty and whiteList is DEFAULT_DOMAIN_SET if preferences
     * held nothing. maxCount is always above zero after loadSettings or setMaxCount.
     */
    Set<String> blackList;
    Set<String> whiteList;
    int maxCount;

    /**
     * The lock guards only creation. The first call also reads the lists and the cap from
     * preferences, through the constructor.
     */
    public static MyPanelFilter getInstance() {
        synchronized (MyPanelFilter.class) {
            if (instance == null) {
                instance = new MyPanelFilter();
            }
        }
        return instance;
    }

    /**
     * A null set keeps both the current list and its stored value, so a response without this key
     * never wipes the list.
     */
    private void setBlackList(Set<String> blackListSet) {
        if (blackListSet == null) {
            return;
        }
        blackList = blackListSet;
        AppPreferences.putStringSet(R.string.pref_key_mysection_black_list, blackList);
    }

    private boolean matchesHost(String pattern, String url) {
        if (TextUtils.isEmpty(pattern)) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            return false;
        }

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        if (pattern.startsWith(".")) {
            return host.endsWith(pattern);
        } else {
            if (pattern.startsWith("http") || pattern.startsWith("https")) {
                return TextUtils.equals(pattern, url);
            }
            return TextUtils.equals(pattern, host);
        }
    }

    /**
     * Returns true at the first matching pattern; an empty collection gives false.
     */
    private boolean containsMatch(Collection<String> patternSet, String url) {
        for (String pattern : patternSet) {
            if (matchesHost(pattern, url)) {
                return true;
            }
        }
        return false;
    }

    private void setWhiteList(Set<String> whiteListSet) {
        if (whiteListSet == null) {
            return;
        }
        whiteList = whiteListSet;
        AppPreferences.putStringSet(R.string.pref_key_mysection_white_list, whiteList);
    }

    private MyPanelFilter() {
        loadSettings();
    }

    /**
     * Delegates to UriActionRunner's test of whether the web view can load the URL.
     */
    public boolean isLoadableUri(String url) {
        return UriActionRunner.isLoadableUriByWebView(url);
    }

    /**
     * A prefix test for the two app schemes; null gives false.
     */
    public boolean isAppScheme(String url) {
        if (url != null) {
            return url.startsWith("naverapp:") || url.startsWith("naversearchapp:");
        }
        return false;
    }

    public boolean isInDefaultList(String url) {
        return containsMatch(DEFAULT_DOMAIN_SET, url);
    }

    /**
     * LAB_SETTING, MORE_MENU and NAVER_SCHEME work in white-list mode: a URL is blocked unless
     * some white-list pattern matches, so an empty white list blocks every URL from them. Both
     * search-scheme launchers are never blocked. The default branch blocks only black-list
     * matches.
     */
    public boolean isBlocked(String url, MySectionAddPopup.LaunchedBy launchedBy) {
        switch (launchedBy) {
            case LAB_SETTING:
            case MORE_MENU:
            case NAVER_SCHEME:
                return !isInWhiteList(url);
            case NAVER_SEARCH_SCHEME:
                return false;
            case NAVER_SEARCH_SCHEME_IN_NAVERAPP:
                return false;
            default:
                return isInBlackListSet(url);
        }
    }

    private boolean isInWhiteList(String url) {
        return whiteList == null || whiteList.isEmpty() ? false : containsMatch(whiteList, url);
    }

    private boolean isInBlackListSet(String url) {
        return blackList == null || blackList.isEmpty() ? false : containsMatch(blackList, url);
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * Null or non-numeric text is logged and leaves the previous value, and a result of zero or
     * less falls back to 30. For example, "50" gives 50, "0" or "-5" gives 30, and "abc" keeps the
     * current cap. The result is stored in preferences in every case.
     */
    public void setMaxCount(String countText) {
        try {
            maxCount = Integer.parseInt(countText);
        } catch (Throwable t) {
            Logger.e("MyPanelFilter", t.getMessage(), t);
        }
        if (maxCount <= 0) {
            maxCount = 30;
        }
        AppPreferences.putInt(R.string.pref_key_mysection_max_count, maxCount);
    }

    /**
     * Either argument may be null to keep that list as it is.
     */
    public void updateLists(Set<String> blackListSet, Set<String> whiteListSet) {
        setBlackList(blackListSet);
        setWhiteList(whiteListSet);
    }

    /**
     * @return true if block alert is not shown.
     */
    public boolean showBlockAlertIfNeeded(final Activity activity, final String url, final MySectionAddPopup.LaunchedBy launchedBy) {

        // The first check that hits shows its dialog and returns false. So a full panel set is
        // reported before a duplicate, even when the URL is also blocked. Only the cap and
        // duplicate alerts offer the button that opens the panel manager.
        if (MyPanelFilter.getInstance().isMaxReached()) {

            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            int max = MyPanelFilter.getInstance().getMaxCount();
            b.setMessage(AppHelper.getFormattedString(R.string.mysection_max_count_message, max));

            // LAB_SETTING chooses the settings-screen codes; every other launcher logs the popup
            // codes.
            final MyPanelFilter.AlertClickCode code =
                    launchedBy == MySectionAddPopup.LaunchedBy.LAB_SETTING ? MyPanelFilter.AlertClickCode.MAX_SIZE_SETTING
                            : MyPanelFilter.AlertClickCode.MAX_SIZE_POPUP;
            b.setPositiveButton("판 관리로 이동", createOkListener(activity, code.ok));
            b.setNegativeButton("닫기", createCloseListener(code.close));

            b.show();
            return false;
        } else if (MyPanelFilter.getInstance().hasDuplicate(url)) {

            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setMessage(R.string.mysection_duplicate_message);
            final MyPanelFilter.AlertClickCode code =
                    launchedBy == MySectionAddPopup.LaunchedBy.LAB_SETTING ? MyPanelFilter.AlertClickCode.DUPLICATE_SETTING
                            : MyPanelFilter.AlertClickCode.DUPLICATE_POPUP;
            b.setPositiveButton("판 관리로 이동", createOkListener(activity, code.ok));
            b.setNegativeButton("닫기", createCloseListener(code.close));

            b.show();
            return false;
        } else if (MyPanelFilter.getInstance().isBlocked(url, launchedBy)) {

            // The list, non-web and trusted-host alerts share the NOT_VALID codes and offer only a
            // close button.
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setMessage(R.string.mysection_not_allowed_message);
            final MyPanelFilter.AlertClickCode code =
                    launchedBy == MySectionAddPopup.LaunchedBy.LAB_SETTING ? MyPanelFilter.AlertClickCode.NOT_VALID_SETTING
                            : MyPanelFilter.AlertClickCode.NOT_VALID_POPUP;
            b.setPositiveButton("닫기", createCloseListener(code.close));

            b.show();
            return false;
        } else if (!UrlHelper.isWebStrict(url)) {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setMessage(R.string.mysection_not_web_message);
            final MyPanelFilter.AlertClickCode code =
                    launchedBy == MySectionAddPopup.LaunchedBy.LAB_SETTING ? MyPanelFilter.AlertClickCode.NOT_VALID_SETTING
                            : MyPanelFilter.AlertClickCode.NOT_VALID_POPUP;
            b.setPositiveButton(R.string.mysection_close_button, createCloseListener(code.close));

            b.show();
            return false;
        } else if (ServiceUrls.isTrustedHost(url)) {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setMessage(R.string.mysection_trusted_host_message);
            final MyPanelFilter.AlertClickCode code =
                    launchedBy == MySectionAddPopup.LaunchedBy.LAB_SETTING ? MyPanelFilter.AlertClickCode.NOT_VALID_SETTING
                            : MyPanelFilter.AlertClickCode.NOT_VALID_POPUP;
            b.setPositiveButton(R.string.mysection_close_button, createCloseListener(code.close));

            b.show();
            return false;
        }
        // No check hit, so the caller may go on and show its own dialog.
        return true;
    }

    /**
     * Dismisses the dialog, logs statCode, then opens the panel manager from the given activity.
     */
    private static DialogInterface.OnClickListener createOkListener(final Activity activity,
                                            final String statCode) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LabLogManager.getInstance().send(statCode);
                AppHelper.launchMySectionManager(activity);
            }
        };
    }

    /**
     * Dismisses the dialog and logs statCode; nothing else.
     */
    private static DialogInterface.OnClickListener createCloseListener(final String statCode) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LabLogManager.getInstance().send(statCode);
            }
        };
    }

    /**
     * Fetches both lists in one request and passes them to updateLists when the result is a
     * PanelFilterSettings; any other result leaves the lists unchanged. A key missing from the
     * response arrives as null, which keeps that list.
     */
    public void fetchRemotePanelList() {
        DefaultDataBinder dataBinder = new DefaultDataBinder(1);
        dataBinder.getDataProfile().setRequestHandler(new DefaultRequestHandler(true, false));
        dataBinder.open(BLACK_LIST_API_URL, new MyPanelFilter.PanelFilterSettings(),
                new DefaultDataBinder.DataListener() {

                    @Override
                    public void onLoadCompleted(int status, DataDoc data) {
                        if (data instanceof MyPanelFilter.PanelFilterSettings) {
                            MyPanelFilter.PanelFilterSettings settings = (MyPanelFilter.PanelFilterSettings) data;

                            Set<String> black = settings.blackListUrl == null ? null : settings.blackListUrl;
                            Set<String> white = settings.whiteListUrl == null ? null : settings.whiteListUrl;
                            MyPanelFilter.this.updateLists(black, white);
                        }
                    }
                });
    }

    /**
     * DefaultDataBinder fills these sets from the response paths named in the annotations, reading
     * each element as a String.
     */
    public static class PanelFilterSettings extends DataDoc {

        @DataSetElement(path = "/blackListUrl", cls = String.class)
        HashSet<String> blackListUrl;

        @DataSetElement(path = "/whiteListUrl", cls = String.class)
        HashSet<String> whiteListUrl;
    }

    /**
     * Compares the URL with each visible panel's url by exact string equality, so a trailing slash
     * or a different scheme counts as a different panel. resetVisiblePanels is called before the
     * array is read, as in isMaxReached.
     */
    public boolean hasDuplicate(String url) {
        MenuPanelManager.getInstance().resetVisiblePanels();
        PanelData[] visiblePanels = MenuPanelManager.getInstance().getVisiblePanels();
        for (PanelData panelData : visiblePanels) {
            if (isSameString(panelData.url, url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only visible panels whose isMySection is true and compares the count with maxCount
     * using >=. With the default cap of 30, the 30th my-section panel already makes this true and
     * blocks any further add.
     */
    public boolean isMaxReached() {
        int mySectionCount = 0;
        MenuPanelManager.getInstance().resetVisiblePanels();
        PanelData[] visiblePanels = MenuPanelManager.getInstance().getVisiblePanels();
        for (PanelData panelData : visiblePanels) {
            if (panelData.isMySection()) {
                mySectionCount++;
            }
        }
        return mySectionCount >= maxCount;
    }

    /**
     * Public form of the black-list check alone, without the launcher rules of isBlocked.
     */
    public boolean isInBlackList(String url) {
        return isInBlackListSet(url);
    }

    private boolean isSameString(String s1, String s2) {
        return TextUtils.equals(s1, s2);
    }

    /**
     * Called once, from the constructor. A missing black list means nothing is black-listed, a
     * missing white list falls back to DEFAULT_DOMAIN_SET, and a missing or non-positive cap
     * becomes 30.
     */
    private void loadSettings() {
        blackList = AppPreferences.getStringSet(R.string.pref_key_mysection_black_list);
        if (blackList == null) {
            blackList = new HashSet<String>();
        }
        whiteList = AppPreferences.getStringSet(R.string.pref_key_mysection_white_list);
        if (whiteList == null) {
            whiteList = DEFAULT_DOMAIN_SET;
        }
        maxCount = AppPreferences.getInt(R.string.pref_key_mysection_max_count);
        if (maxCount <= 0) {
            maxCount = 30;
        }
    }
}
