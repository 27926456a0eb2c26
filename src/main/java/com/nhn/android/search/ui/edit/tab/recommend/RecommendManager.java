/*
 * Works out and applies a recommended order for the main menu panels, using semicolon-separated
 * code lists read from MenuPanelManager's main data. prepareRecommend fills a RecommendSaveData in
 * two steps: fillToRemovePanels picks the visible panels named in the unused list, and
 * fillAddedPanels orders the remaining visible panels by the used list, with My sections last. The
 * result is stored in lastResult only when it qualifies. applyPanelOrder is what changes panel
 * state: it numbers and shows the given panels, hides the other panels from getPanelsExceptRest,
 * then commits and saves through MenuPanelManager and reports the added and removed codes.
 * applyPanelsForReport feeds it the default list followed by the My sections.
 */
package com.nhn.android.search.ui.edit.tab.recommend;

import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.stats.AppReportSender;
import com.nhn.android.search.stats.StatsReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RecommendManager {
    /**
     * Written only by prepareRecommend. It is cleared to null at the start of each call and set
     * only when that call returns true, so a failed preparation never leaves an earlier result
     * behind.
     */
    public static RecommendSaveData lastResult;

    /**
     * Returns null when the field name or its stored value is empty. Otherwise the value is
     * trimmed, upper-cased and split on ';'; for example " ent;news " becomes [ENT, NEWS]. The
     * list comes from Arrays.asList, so it is fixed-size: callers may read it but not add or
     * remove.
     */
    private static List<String> parseMenuList(String fieldName) {
        if (TextUtils.isEmpty(fieldName)) {
            return null;
        }

        String mainDataRAW = MenuPanelManager.getInstance().getMainData(fieldName);
        if (TextUtils.isEmpty(mainDataRAW)) {
            return null;
        }

        Logger.d("RecommendRemoved", "getMenuList. fieldName=" + fieldName + " defaultRAW=" + mainDataRAW);
        List<String> rets = null;
        // String.split drops trailing empty pieces, so "ENT;NEWS;" gives two codes, while
        // "ENT;;NEWS" keeps an empty middle entry.
        String[] menus = mainDataRAW.trim().toUpperCase().split(";");
        if (menus != null && menus.length > 0) {
            rets = Arrays.asList(menus);
        }

        return rets;
    }

    /**
     * Builds a target order from the default menu codes that findPanel resolves, in list order,
     * then hands it to applyPanelOrder. Nothing is applied when the default list is missing or
     * nothing ends up in the order.
     */
    public static void applyPanelsForReport(AppReportSender.AppReportData reportData) {

        List<String> recommendList = getDefaultMenuList();
        if (recommendList != null) {
            List<PanelData> orderedList = null;

            MenuPanelManager panelManager = MenuPanelManager.getInstance();
            PanelData panelData;
            for (String menuCode : recommendList) {
                panelData = panelManager.findPanel(menuCode);
                if (panelData != null) {
                    if (orderedList == null) {
                        orderedList = new ArrayList<PanelData>();
                    }
                    orderedList.add(panelData);
                }
            }

            // My sections are appended after the default panels, in the order getPanelsExceptRest
            // gives them, so applyPanelOrder keeps them visible.
            List<PanelData> visiblePanels = panelManager.getPanelsExceptRest();
            if (visiblePanels != null) {
                for (PanelData vp : visiblePanels) {
                    if (vp != null && vp.isMySection()) {
                        if (orderedList == null) {
                            orderedList = new ArrayList<PanelData>();
                        }
                        orderedList.add(vp);
                    }
                }
            }

            if (orderedList != null) {
                applyPanelOrder(orderedList, reportData);
            }
        }
    }

    /**
     * Sets saveData.toRemoveList to the visible regular panels whose id is in the unused list, or
     * to null when there are none. It also counts the visible regular panels that would stay.
     */
    public static void fillToRemovePanels(RecommendSaveData saveData) {
        if (saveData == null) {
            return;
        }

        List<PanelData> toRemoveList = null;
        // getUnusedMenuList already keeps only codes whose panels are visible and pass
        // isPanelCurrent, so these codes are checked again here against the visible panels.
        List<String> unusedMenuList = getUnusedMenuList();
        if (unusedMenuList != null && unusedMenuList.size() >= 1) {
            MenuPanelManager panelManager = MenuPanelManager.getInstance();
            PanelData[] panels = panelManager.getVisiblePanels();
            if (panels != null) {
                int visibleCntExceptNew = 0;
                Iterator<String> iterator;
                boolean found;
                for (PanelData panelData : panels) {
                    // REST and My sections are never removal candidates, and they are not counted
                    // as remaining panels.
                    if (TextUtils.equals(panelData.code, "REST") || panelData.isMySection()) {
                        continue;
                    }

                    found = false;
                    iterator = unusedMenuList.iterator();
                    while (iterator.hasNext()) {
                        String code = iterator.next();
                        if (code != null && code.equals(panelData.id())) {
                            found = true;

                            if (toRemoveList == null) {
                                toRemoveList = new ArrayList<PanelData>();
                            }
                            toRemoveList.add(panelData);
                            break;
                        }
                    }

                    if (!found) {
                        // Counts visible regular panels that are not being removed; the guard
                        // below uses this count.
                        visibleCntExceptNew++;
                    }
                }

                // If removing every candidate would leave no regular panel visible, the first diff
                // candidates are kept. Since the count here can only be 0, diff is 1. Example:
                // three candidates gives subList(1, 3), which removes two and keeps the first.
                // With a single candidate, diff is not below size 1, so nothing is removed.
                if (toRemoveList != null && visibleCntExceptNew < 1) {
                    int minExceptNew = 1;
                    int diff = minExceptNew - visibleCntExceptNew;

                    if (diff < toRemoveList.size()) {
                        toRemoveList = toRemoveList.subList(diff, toRemoveList.size());
                    } else {
                        toRemoveList = null;
                    }
                }
            }
        }

        saveData.toRemoveList = toRemoveList;
    }

    // 실제 순서 처리는 이 메서드에서 처리함
    public static void applyPanelOrder(List<PanelData> recommendList, AppReportSender.AppReportData reportData) {
        // Gives recommendList panels the orders 0, 1, 2… and makes them visible, then continues
        // the numbering over every other panel from getPanelsExceptRest and hides those. Example:
        // recommend [A, B] with others [C, D] gives A0 and B1 visible, C2 and D3 hidden.
        if (recommendList == null) {
            return;
        }

        // Panels are removed from this list as they are placed, so after the first loop it holds
        // only the panels still to be hidden.
        List<PanelData> visibleExceptRest = MenuPanelManager.getInstance().getPanelsExceptRest();
        if (visibleExceptRest == null) {
            return;
        }

        boolean isDefaultUpdate = false;
        boolean isValidUpdate = false;
        boolean updated = false;
        int order = 0;
        PanelData firstPanelData = null;

        MenuPanelManager panelManager = MenuPanelManager.getInstance();

        List<String> addedList = null;
        List<String> removedList = null;

        boolean instanceChanged = false;
        PanelData realPanel;
        for (PanelData panelData : recommendList) {
            if (panelData == null) {
                continue;
            }

            String code = panelData.id();
            // Each entry is looked up again by id, so the changes land on the instance findPanel
            // returns. Entries that resolve to nothing are skipped and use no order number.
            realPanel = panelManager.findPanel(code);

            // A caller passing a different object than the one findPanel returns only leaves a
            // breadcrumb in the crash log; processing continues with the resolved panel.
            if (panelData != realPanel) {
                instanceChanged = true;
            }

            if (realPanel == null) {
                continue;
            }

            realPanel.setOrderInCategory(order);

            // Codes that were hidden and are now shown go into addedList for the stats report.
            if (!realPanel.isVisible()) {
                if (addedList == null) {
                    addedList = new ArrayList<String>();
                }
                addedList.add(code);
            }

            realPanel.setVisible(true);

            visibleExceptRest.remove(realPanel);

            // The first resolved panel becomes the current panel once there is a change to commit.
            if (order == 0) {
                firstPanelData = realPanel;
            }
            order++;

            updated = true;

            // isDefaultUpdate is set only here, for recommended panels that pass isPanelCurrent.
            // isValidUpdate is set by any touched panel that does not pass it.
            if (panelManager.isPanelCurrent(realPanel)) {
                isDefaultUpdate = true;
            } else {
                isValidUpdate = true;
            }
        }

        if (instanceChanged) {
            CrashReporter.getInstance(AppHelper.getContext()).log(
                    "[InstanceChanged] on RecommendManager > applyRecommend()");
        }

        // Everything not in the recommendation is hidden after the recommended panels. Only panels
        // that were visible before are listed as removed.
        for (PanelData panelData : visibleExceptRest) {
            if (panelData == null) {
                continue;
            }

            panelData.setOrderInCategory(order);

            if (panelData.isVisible()) {
                if (removedList == null) {
                    removedList = new ArrayList<String>();
                }
                removedList.add(panelData.id());
            }
            panelData.setVisible(false);

            order++;
            updated = true;

            if (!panelManager.isPanelCurrent(panelData)) {
                isValidUpdate = true;
            }
        }

        // setNeedsInitialSave is requested only when both kinds of panel, those passing
        // isPanelCurrent and those not, were touched in this run.
        if (isValidUpdate) {
            if (isDefaultUpdate) {
                MenuPanelManager.getInstance().setNeedsInitialSave(true);
            }
        }

        // updated is set by any panel touched in either loop. The current panel, commit, dirty
        // flag and save all happen only then, followed by the "clean" stats event.
        if (updated) {
            if (firstPanelData != null) {
                MenuPanelManager.getInstance().setCurrentPanelId(firstPanelData.id());
            }

            MenuPanelManager.getInstance().commitChanges();
            MenuPanelManager.getInstance().setDirty(true);
            MenuPanelManager.getInstance().saveMenuState();

            StatsReporter.sendMenuSettingLists(true, false, "clean", addedList, removedList);
        }

        // affectedPanels covers the list as passed in, including entries that did not resolve.
        // removedPanels is null when no visible panel was hidden.
        if (reportData != null) {
            reportData.affectedPanels = reportData.panelIds(recommendList);
            reportData.removedPanels = removedList;
        }
    }

    /**
     * Returns true, and stores the data in lastResult, only when something would be removed and
     * either the recommended list is not news-only, or it is and hasEnoughVisiblePanels holds. The
     * second case also sets autoApply.
     */
    public static boolean prepareRecommend() {

        lastResult = null;
        RecommendSaveData saveData = new RecommendSaveData();

        // This must run first: fillAddedPanels reads saveData.toRemoveList to leave those panels
        // out.
        fillToRemovePanels(saveData);

        if (saveData.toRemoveList == null || saveData.toRemoveList.size() < 1) {
            return false;
        }

        boolean result;
        fillAddedPanels(saveData);

        // isNewsOnlySection(null) is false, so an empty recommendation still gives true here.
        if (!isNewsOnlySection(saveData.recommendList)) {
            result = true;
        } else {
            if (hasEnoughVisiblePanels()) {
                result = true;
                saveData.autoApply = true;
            } else {
                result = false;
            }
        }

        if (result) {
            lastResult = saveData;
        }

        return result;
    }

    /**
     * Returns true only when the list holds exactly one non-null panel that is not a My section
     * and its id is "NEWS". It returns false as soon as a second such panel appears. Examples:
     * [NEWS, my] is true, [NEWS, ENT] is false, and null is false.
     */
    public static boolean isNewsOnlySection(List<PanelData> list) {
        boolean isNewsOnly = false;
        if (list == null) {
            isNewsOnly = false;
        } else {
            String newsMainId = null;
            boolean found = false;
            for (PanelData panelItem : list) {
                // My sections and null entries are ignored when deciding whether a list is
                // news-only.
                if (panelItem != null && !panelItem.isMySection()) {
                    if (found) {
                        return false;
                    } else {
                        found = true;
                        newsMainId = panelItem.id();
                    }
                }
            }

            if (newsMainId != null && "NEWS".equals(newsMainId)) {
                isNewsOnly = true;
            }
        }

        return isNewsOnly;
    }

    /**
     * Parses "unusedMenuList" the same way as parseMenuList, keeping list order. It keeps only
     * codes that findPanel resolves, that pass isPanelCurrent and whose panel is visible. Returns
     * null when none qualify; otherwise it returns a growable ArrayList.
     */
    public static List<String> getUnusedMenuList() {
        MenuPanelManager manager = MenuPanelManager.getInstance();
        String raw = manager.getMainData("unusedMenuList");
        if (TextUtils.isEmpty(raw) && "QA".equals("Market")) {
            raw = "ENT;SPORTS;BUSINESS;LIVINGHOME;LIVING;SHOPPING;CARGAME;WITH;PLACE;VIDEO";
        }

        if (TextUtils.isEmpty(raw)) {
            return null;
        }

        String mainDataRAW = raw.trim().toUpperCase();
        Logger.d("RecommendRemoved", "unusedMenuList RAW=" + mainDataRAW);

        List<String> rets = null;
        String[] menus = mainDataRAW.split(";");
        PanelData panelData;
        // Codes are upper-cased, so they match only panels whose findPanel lookup accepts the
        // upper-case form.
        for (int i = 0; i < menus.length; i++) {
            panelData = manager.findPanel(menus[i]);
            if (panelData != null) {
                if (manager.isPanelCurrent(panelData)) {
                    if (panelData.isVisible()) {
                        if (rets == null) {
                            rets = new ArrayList<String>();
                        }
                        rets.add(menus[i]);
                    }
                }
            }
        }
        return rets;
    }

    /**
     * Sets saveData.recommendList from the visible panels of getPanelsExceptRest, minus
     * toRemoveList. Panels named in the used list come first, in that list's order, then the other
     * regular panels, then My sections. An empty result is stored as null.
     */
    public static void fillAddedPanels(RecommendSaveData saveData) {

        if (saveData == null) {
            return;
        }
        List<PanelData> toRemoveList = saveData.toRemoveList;
        // A null used list only skips the first group; the remaining panels are still added.
        List<String> representPanelIds = getUsedMenuList();

        List<PanelData> panelsExceptRest = MenuPanelManager.getInstance().getPanelsExceptRest();
        List<PanelData> finalList = new ArrayList<PanelData>();

        if (panelsExceptRest != null) {

            if (toRemoveList != null) {
                for (PanelData panelData : toRemoveList) {
                    if (panelData != null) {
                        panelsExceptRest.remove(panelData);
                        Logger.d("SectionArrange", "removed title=" + panelData.title);
                    }
                }
            }

            // Keyed by id, so two visible panels sharing an id keep only the later one. Panels
            // with a null id are dropped.
            HashMap<String, PanelData> visiblePanelsMap = new HashMap<String, PanelData>();

            String panelId;
            for (PanelData panel : panelsExceptRest) {
                if (panel == null) {
                    continue;
                }

                panelId = panel.id();
                if (panelId == null) {

                    continue;
                }

                if (panel.isVisible()) {
                    visiblePanelsMap.put(panelId, panel);
                }
            }

            if (visiblePanelsMap.size() > 0 && representPanelIds != null) {
                PanelData panel;
                for (String representPanelId : representPanelIds) {
                    // Removing from the map while matching means a code repeated in the used list
                    // still adds its panel only once, and the panel is not added again below.
                    panel = visiblePanelsMap.remove(representPanelId);
                    if (panel != null) {
                        finalList.add(panel);
                    }
                }
            }

            List<PanelData> mySectionList = null;
            // HashMap iteration order is unspecified, so panels outside the used list come out in
            // no defined order, though regular panels still come before My sections.
            Collection<PanelData> remainPanels = visiblePanelsMap.values();

            for (PanelData panel : remainPanels) {
                if (panel == null) {
                    continue;
                }

                if (!panel.isMySection()) {
                    finalList.add(panel);
                } else {
                    if (mySectionList == null) {
                        mySectionList = new ArrayList<PanelData>();
                    }
                    mySectionList.add(panel);
                }
            }

            // My sections are appended last, after every regular panel.
            if (mySectionList != null) {
                for (PanelData panel : mySectionList) {
                    finalList.add(panel);
                }
            }
        }

        // An empty result, including when getPanelsExceptRest returned null, is stored as null
        // rather than an empty list.
        if (finalList.size() <= 0) {
            finalList = null;
        }
        saveData.recommendList = finalList;
    }

    /**
     * Counts visible regular panels (not My sections) and requires at least one more than the
     * number of default codes. Example: 3 default codes needs 4 visible panels. Returns false when
     * either list is missing.
     */
    public static boolean hasEnoughVisiblePanels() {
        List<PanelData> panels = MenuPanelManager.getInstance().getPanelsExceptRest();
        if (panels == null) {
            return false;
        }

        int visiblePanels = 0;
        for (PanelData pd : panels) {
            if (pd != null && pd.isVisible()) {
                if (!pd.isMySection()) {
                    visiblePanels++;
                }
            }
        }

        List<String> defaultList = getDefaultMenuList();
        if (defaultList == null) {
            return false;
        }

        int requiredCount = 1 + defaultList.size();

        return (visiblePanels >= requiredCount);
    }

    public static List<String> getDefaultMenuList() {
        return parseMenuList("defaultMenuList");
    }

    public static List<String> getUsedMenuList() {
        return parseMenuList("usedMenuList");
    }
}
