/*
 * Lets page script read and change which menu panels are visible in the main screen's drawer,
 * through the shared MenuPanelManager. Menu lists travel as panel codes joined by semicolons.
 * getOnMenuList builds the current visible list, and cleanMenus hides the requested panels that
 * are on it while leaving at least one visible. Drawer actions are handed off the bridge thread to
 * the main activity, so the constructor must be given a MainActivity for those calls to work.
 */
package com.nhn.android.search.browser.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.nhn.android.search.AppHelper;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.stats.StatsReporter;

import java.util.LinkedList;
import java.util.List;

public class MenuBridge {

    Activity activity;
    /**
     * Leaves activity null; remainPanel then does nothing, and the drawer actions and sendMainData
     * need the constructor that takes an activity.
     */
    public MenuBridge(){

    }
    public MenuBridge(Activity activity){
        this.activity = activity;
    }

    /**
     * Returns the entries of onList that also appear in outList, in onList order; when onList has
     * one entry or fewer the result is empty, so a lone visible panel is never chosen for hiding.
     */
    private List<String> intersectMenus(String onList, String outList) {

        List<String> intersectedList = new LinkedList<String>();

        String[] oldOnSeq = onList.split(";");
        String[] newOnSeq = outList.split(";");

        if (oldOnSeq.length > 1) {
            for (String part : oldOnSeq) {
                for (String aPartNew : newOnSeq) {

                    if (aPartNew.equals(part)) {
                        intersectedList.add(aPartNew);
                        break;
                    }
                }
            }

            int margin = intersectedList.size();
            int onSectionCount = oldOnSeq.length;
            int remain = onSectionCount - margin;
            // If every on entry matched, entries are removed from the front until one stays
            // unmatched: on "A;B;C" and out "A;B;C" give remain 0, one removal and the result B,
            // C, so A stays visible.
            if (remain < 1) {
                // 모두 삭제 방지
                if (intersectedList.size() > 0) {
                    for (int i = 0; i < 1 - remain; i++) {
                        intersectedList.remove(0);
                    }
                }
            }

        }

        return intersectedList;
    }

    private void applyMenuVisibility(String onMenus) {

        if (!TextUtils.isEmpty(onMenus)) {

            String[] panelCodes = onMenus.split(";");
            if (panelCodes != null) {

                PanelData[] panelDatas = MenuPanelManager.getInstanceUnchecked().getAllPanels();

                for (PanelData panelData : panelDatas) {

                    if (!TextUtils.equals(panelData.code, "REST") && panelData.isVisible()) {

                        boolean matched = false;
                        for (String code : panelCodes) {
                            if (TextUtils.equals(panelData.code, code)) {
                                matched = true;
                                break;
                            }
                        }
                        panelData.setVisible(matched);
                    }
                }

                MenuPanelManager.getInstanceUnchecked().saveMenuState();
                MainActivity mainActivity = (MainActivity) this.activity;
                mainActivity.showTodayPanel();
            }

        }
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String cleanMenus(String onMenus, boolean temporalClean) {

        String cleanedList = "";

        // Returns an empty string while the lab preference keyLabCleanSectionOn is off, and
        // returns null or empty input unchanged.
        if (!AppPreferences.getInstance().getBoolean("keyLabCleanSectionOn", false)) {
            return "";
        }

        if ((onMenus == null) || (onMenus.length() == 0)) {
            return onMenus;
        }

        MenuPanelManager manager = MenuPanelManager.getInstanceUnchecked();
        // The request is intersected with the current visible list, so codes that are already
        // hidden or unknown are ignored.
        String oldOnMenus = getOnMenuList();

        List<String> intersectedList = intersectMenus(oldOnMenus, onMenus);

        for (int i = 0; i < intersectedList.size(); i++) {
            String aPart = intersectedList.get(i);
            PanelData panelData = manager.findPanel(aPart);
            if (panelData != null) {
                // Each matched panel that the manager can find is hidden and appended to the
                // result, with semicolons between entries.
                manager.setPanelVisible(panelData.id(), false, false);
                if (i < intersectedList.size() - 1) {
                    cleanedList = cleanedList + aPart + ";";
                } else {
                    cleanedList = cleanedList + aPart;
                }
            }
        }

        // Changes are committed only when something was hidden. A temporary clean keeps the
        // pending update and stores the hidden list in keyLabCleanSectionList, while a permanent
        // clean consumes the pending update instead.
        if (!TextUtils.isEmpty(cleanedList)) {
            manager.markPendingUpdate();
            manager.commitChanges();

            if (!temporalClean) {
                MenuPanelManager.getInstanceUnchecked().consumePendingUpdate();
            } else {
                // set saved state
                AppPreferences.getInstance().putString("keyLabCleanSectionList", cleanedList);
            }
        }
        return cleanedList;

    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getMenuList() {
        return StatsReporter.getMenuQuery();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getOnMenuList() {

        String menuQuery = "";

        MenuPanelManager manager = MenuPanelManager.getInstanceUnchecked();
        PanelData[] panelsList = manager.getVisiblePanels();

        // Skips panels where isMySection is true and the panel whose id is REST; visible panels
        // with codes A and B give "A;B".
        for (PanelData panel : panelsList) {

            if (panel.isMySection() || TextUtils.equals(panel.id(), "REST"))
                continue;

            if (TextUtils.isEmpty(menuQuery)) {
                menuQuery += panel.code;
            } else {
                menuQuery = menuQuery + ";" + panel.code;
            }
        }

        return menuQuery;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void remainPanel(final String id) {

        PanelData panelData = MenuPanelManager.getInstanceUnchecked().findPanel("TODAY");
        if (panelData == null || !panelData.isVisible()) {
            return;
        }

        if (activity != null && !activity.isFinishing() && activity instanceof MainActivity) {

            final MainActivity mainActivity = (MainActivity) activity;
            // Bridge calls do not arrive on the UI thread, so the drawer change is moved there.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainActivity.getDrawerListener().setPendingClose(id);
                }
            });
        }
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String isMenuOn(String id) {

        String ret;
        // Returns NOT_FOUND for an unknown code, YES when the panel is visible, and NO when it
        // exists but is hidden.
        ret = "NOT_FOUND";

        MenuPanelManager mm = MenuPanelManager.getInstanceUnchecked();
        if (mm.containsCode(id)) {
            PanelData mpd = mm.findVisiblePanel(id);
            if (mpd != null) {
                ret = "YES";
            } else {
                ret = "NO";
            }
        }

        return ret;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void showMenu(final String id) {
        // Handed to AppHelper.post instead of running on the bridge call's thread, as hideMenu,
        // openSlideMenu and sendMainData also do; the cast assumes activity is a MainActivity.
        AppHelper.post(new Runnable() {
            @Override
            public void run() {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.getDrawerListener().showPanel(id, true);
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void hideMenu(final String id) {
        AppHelper.post(new Runnable() {
            @Override
            public void run() {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.getDrawerListener().showPanel(id, false);
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void openSlideMenu() {
        AppHelper.post(new Runnable() {
            @Override
            public void run() {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.getDrawerListener().openLeftMenu();
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void sendMainData(final String args) {

        // Empty or null arguments are dropped before anything is posted.
        if (TextUtils.isEmpty(args)) {
            return;
        }

        AppHelper.post(new Runnable() {
            @Override
            public void run() {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.onSetNewIntent(args);
            }
        });
    }
}
