/*
 * Captures the codes of the visible local panels as a backup menu list, checks whether that list
 * matches the current panels, validates it against an attached MyPan before a restore, and applies
 * it to the local panel store inside one database transaction. hasData() has to run before
 * isRecoverable(), isAllMyStatus() or isPartialMyStatus(), because it is the only method that sets
 * menuStatus. applyLocally() first appends the MyPan panels, then hides every non-REST panel,
 * shows the backed-up panels in backup order, and moves the remaining hidden panels after them.
 * The constructor, getTimestamp() and setTimestamp() all read and write one AppPreferences key.
 */
package com.nhn.android.search.backup;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nhn.android.log.Logger;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.cookie.SearchCookieManager;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.dao.mainv2.MenuDao;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.feature.mysection.MySectionPanelFactory;
import com.nhn.android.search.preference.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class Menu extends BackupSyncState {

    /**
     * Panel codes in backup order. Null means there is no data, and both hasData() and
     * applyLocally() bail out on null.
     */
    List<String> menuIds;
    private MyPan myPan;
    private boolean notifyChange;
    /**
     * Starts at 0. hasData() sets it to 1 when every entry is "MY" and to 2 when "MY" entries are
     * mixed with other ids.
     */
    private int menuStatus;

    /**
     * The timestamp is read from preferences here. The other constructor takes it explicitly
     * instead. enabled stores isMenuEditing(), which isEnabled() inverts.
     */
    Menu() {
        menuStatus = 0;
        loadMenuList();
        enabled = MenuPanelManager.getInstanceUnchecked().isMenuEditing();
        timestamp = AppPreferences.getLong(2131166393);
    }

    Menu(long timestamp) {
        menuStatus = 0;
        loadMenuList();
        enabled = MenuPanelManager.getInstanceUnchecked().isMenuEditing();
        this.timestamp = timestamp;
    }

    public void loadMenuList() {

        PanelData[] localPanels = MenuPanelManager.getInstanceUnchecked().getBufferedPanels();
        if (localPanels == null) {
            menuIds = null;
            return;
        }

        List<String> menuList = new ArrayList<String>();
        for (PanelData one : localPanels) {
            // 방어코드 ^_^
            if (one == null) {
                continue;
            }
            // Only visible panels are kept, and REST is always excluded. Null entries are skipped.
            // A null buffer leaves menuIds null, which hasData() and applyLocally() treat as no data.
            if (one.isVisible() && !TextUtils.equals("REST", one.code)) {
                menuList.add(one.code);
            }
        }

        menuIds = menuList;
    }

    public void setMyPan(MyPan myPan) {
        this.myPan = myPan;
    }

    public void setNotifyChange(boolean notifyChange) {
        this.notifyChange = notifyChange;
    }

    /**
     * Writes the in-memory timestamp back to the preference key through setTimestamp().
     */
    @Override
    void updateTimestamp() {
        setTimestamp(timestamp);
    }

    @Override
    void applyRemote() {
    }

    /**
     * True when menu editing was not in progress at the moment this object was constructed.
     */
    @Override
    public boolean isEnabled() {
        return !enabled;
    }

    /**
     * Compares the codes of all buffered panels with menuIds, position by position. Any mismatch,
     * any MySection panel, or two empty lists (the loop never runs, so isEqual stays false)
     * returns false. For example, buffer [A,B] against menuIds [A,B] with no MySection panel
     * returns true.
     */
    @Override
    public boolean isUpToDate() {

        List<String> backupMenuIds = this.menuIds;

        PanelData[] localPanels = MenuPanelManager.getInstanceUnchecked().getBufferedPanels();
        if (localPanels == null || backupMenuIds == null) {
            return false;
        }
        if (localPanels.length != backupMenuIds.size()) {
            return false;
        }

        // 이름만 비교
        boolean isEqual = false;
        for (int i = 0; i < localPanels.length; i++) {
            if (!TextUtils.equals(localPanels[i].code, backupMenuIds.get(i))) {
                Logger.d("UserDataBackupManager", "메뉴, isEqual," + "다름,"
                        + "local=" + localPanels[i].code + ", server="
                        + backupMenuIds.get(i));
                isEqual = false;
                break;
            }
            if (localPanels[i].isMySection()) {
                isEqual = false;
                Logger.d("UserDataBackupManager", "메뉴, isEqual," + "마이판있음,");
                break;
            }
            isEqual = true;
        }
        // localOrder and localOrderAll are built only for the debug log below and do not affect
        // the result.
        List<String> localOrder = new ArrayList<String>();
        for (PanelData _localPanel : localPanels) {
            localOrder.add(_localPanel.id());

        }

        List<String> localOrderAll = new ArrayList<String>();
        PanelData[] panelsAll = MenuPanelManager.getInstanceUnchecked().getAllPanels();
        for (PanelData panel : panelsAll) {
            localOrderAll.add(panel.id());
        }

        Logger.d("UserDataBackupManager", "local all=" + localOrderAll + ", localVisible=" + localOrder + ",backup get=" + backupMenuIds);
        return isEqual;
    }

    /**
     * Besides answering whether there is data, this sets menuStatus and validates MyPan integrity.
     * Any MyPanNotValidException is reported and turns the result into false.
     */
    @Override
    public boolean hasData() {
        if (menuIds == null) {
            return false;
        }

        if (menuIds.size() == 0) {
            return false;
        }

        // Counts bare "MY" entries, which loadBackedUpPanels and buildPanelDataList skip rather
        // than restore.
        int myCount = 0;
        for (String menuId : menuIds) {
            if (TextUtils.equals(menuId, "MY")) {
                myCount++;
            }

        }

        // An all-"MY" list such as ["MY","MY"] leaves nothing to restore, so it reports no data
        // but records status 1.
        if (menuIds.size() == myCount) {
            menuStatus = 1;
            return false;
        }

        // A mixed list such as ["MY","NEWS"] records status 2 and then continues to the integrity
        // checks.
        if (myCount >= 1 && menuIds.size() != myCount) {
            menuStatus = 2;
        }

        // 마이판 무결성 체크
        try {
            int backupMy = 0;
            List<String> backupMyOrder = collectMyPanIds();
            if (backupMyOrder != null) {
                backupMy = backupMyOrder.size();
            }

            if (backupMy > 0) {
                assertNoDuplicateMyIds(backupMyOrder);
            }

            // 백업된 메뉴에 있는 것중 마이판만
            List<String> menuExistMyOrder = filterValidMyPanIds();

            int menuExistMy = menuExistMyOrder.size();

            if (menuExistMy > 0) {
                assertNoDuplicateMenuIds(menuExistMyOrder);
            }

            if (backupMy != menuExistMy) {
                throw new MyPanNotValidException(this,
                        "LENGTH_FAIL body=" + UserDataBackupManager.getUserId());
            }

            if (backupMy == menuExistMy && myPan != null && myPan.panels != null) {
                // Each MyPan id must be found among the MY-number ids of menuIds. The first one
                // that is missing raises DETAIL_FAIL.
                for (MyPan.PanData pan : myPan.panels) {
                    boolean isFind = false;
                    for (String backupMyId : menuExistMyOrder) {
                        if (TextUtils.equals(pan.id, backupMyId)) {
                            isFind = true;
                            break;
                        }
                    }

                    if (!isFind) {
                        throw new MyPanNotValidException(this,
                                "DETAIL_FAIL body=" + UserDataBackupManager.getUserId());
                    }
                }
            }


        } catch (MyPanNotValidException e) {

            String errorMsg = e.getMessage();

            logAndReport(errorMsg);

            // 복구불가
            return false;
        }


        if (myPan != null && myPan.panels != null) {
            Logger.d("UserDataBackupManager", "menuList = "
                    + menuIds + " my=" + Arrays.asList(myPan.panels));
        }
        // By this point menuIds is already non-null and holds at least one entry.
        final boolean valid = (menuIds != null && menuIds.size() >= 1);
        Logger.d("UserDataBackupManager", "menu vaild="
                + valid);
        return valid;
    }

    /**
     * This only means something after hasData() has run. It is true when the backed-up list
     * contained bare "MY" entries.
     */
    public boolean isRecoverable() {
        return isAllMyStatus() || isPartialMyStatus();
    }

    public boolean isAllMyStatus() {
        return menuStatus == 1;
    }

    public boolean isPartialMyStatus() {
        return menuStatus == 2;
    }

    @Override
    public void applyLocally() {

        if (menuIds == null) {
            return;
        }

        // These before and after snapshots are combined into the report sent at the end of the
        // method.
        List<String> menuBackupLogBefore = snapshotPanelOrder();

        boolean success = false;
        SQLiteDatabase db = AppHelper.getDb();

        if (AppHelper.isDebggable()) {
            Logger.d("UserDataBackupManager", "***before");
            List<PanelData> allMenuDatas = MenuDao.getAllMenus();
            for (PanelData one : allMenuDatas) {
                Logger.d("UserDataBackupManager", one.toString());
            }
            Logger.d("UserDataBackupManager", "before***");
        }
        // This applies the backed-up menu to the local panels inside one DB
        // transaction. Leaving the try without setTransactionSuccessful() makes endTransaction()
        // roll back.
        try {
            db.beginTransaction();

            // MyPan panels are written first so that loadBackedUpPanels() can find them when it
            // looks up the MY-number ids.
            MenuPanelManager.getInstance().resetVisiblePanels();
            appendMyPanels();

            List<PanelData> backupPanels = loadBackedUpPanels();

            // force minimum menu exist
            if (backupPanels.size() < 1) {
                throw new RecoverMinMenuCountException(this, "복구 주제판이 최소갯수 미만이면 복구하지않는다.");
            }

            // Every non-REST panel is hidden first, so that after applyPanelOrder only the
            // backed-up panels are visible. For example, a backup of [NEWS, SPORTS] gets orders 0
            // and 1, and the panels left hidden get orders from 2 onward.
            hideAllPanels();

            reorderPanels(applyPanelOrder(backupPanels));

            MenuPanelManager.getInstance().persistMenuState(false);
            MenuPanelManager.getInstance().resetVisiblePanels();
            db.setTransactionSuccessful();
            success = true;

        } catch (RecoverMinMenuCountException e) {
            String errorMsg = e.getMessage();
            errorMsg += " menuList=" + menuIds;
            logAndReport(errorMsg);

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.endTransaction();

            // On success this marks the manager dirty, stores the MyPan max id, commits,
            // optionally sets the forced cookie, and turns on the MYSECTION feature when MyPan has
            // panels.
            if (success) {
                MenuPanelManager.getInstance().setDirty(true);
                if (myPan != null) {
                    AppPreferences.putLong(2131166397, myPan.getMaxId());
                }
                MenuPanelManager.getInstance().commitChanges();
                if (notifyChange) {
                    SearchCookieManager.getInstance().setMmPlForcedCookie();
                }

                if (myPan != null && !myPan.isEmpty()) {
                    boolean onFlag = FeatureLabManager.getInstance().isTurnedOn("MYSECTION");
                    if (!onFlag) {
                        FeatureLabManager.getInstance().setFeatureEnabled(AppHelper.getContext(), "MYSECTION", true);
                    }
                }

                if (AppHelper.isDebggable()) {
                    Logger.d("UserDataBackupManager", "***success");
                    List<PanelData> allMenuDatas = MenuDao.getAllMenus();
                    for (PanelData one : allMenuDatas) {
                        Logger.d("UserDataBackupManager", one.toString());
                    }
                    Logger.d("UserDataBackupManager", "success***");
                }

            } else {

                // On failure, the in-memory panel state is asked to restore after the rollback and
                // is marked dirty.
                MenuPanelManager.getInstance().restoreState(false);
                MenuPanelManager.getInstance().setDirty(true);
            }
        }

        // The timestamp is written whether or not the restore succeeded.
        long beforeUpdateTimestamp = getTimestamp();
        Logger.d("UserDataBackupManager", "menu recover timestamp, before=" + beforeUpdateTimestamp + ",cur=" + timestamp);
        setTimestamp(timestamp);

        List<String> menuBackupLogAfter = snapshotPanelOrder();

        JsonObject json = new JsonObject();
        json.addProperty("before", new Gson().toJson(menuBackupLogBefore));
        json.addProperty("after", new Gson().toJson(menuBackupLogAfter));
        Logger.d("UserDataBackupManager", json.toString());
        // The before and after panel orders are sent as one JSON report with the BACKUPRECOVER_
        // prefix.
        CrashReporter.getInstance(SearchApplication.getAppContext()).report("BACKUPRECOVER_" + json.toString());

    }

    /**
     * Each non-REST panel becomes "code:orderInCategory:orderInVisiblesInCategory", for example
     * "NEWS:0:0".
     */
    private List<String> snapshotPanelOrder() {
        List<String> menuBackupLogBefore = new ArrayList<String>();
        List<PanelData> menuBeforeBackup = MenuPanelManager.getInstance().getPanelsExceptRest();
        for (PanelData menuData : menuBeforeBackup) {
            menuBackupLogBefore.add(menuData.code
                    + ":" + menuData.getOrderInCategory() + ":" + menuData.getOrderInVisiblesInCategory());
        }
        return menuBackupLogBefore;
    }

    private void assertNoDuplicateMenuIds(List<String> myOrder) {
        if (hasDuplicates(myOrder)) {
            throw new MyPanNotValidException(this,
                    "DUPL_ID_MENU body=" + UserDataBackupManager.getUserId());
        }
    }

    private void assertNoDuplicateMyIds(List<String> myOrder) {
        if (hasDuplicates(myOrder)) {
            throw new MyPanNotValidException(this,
                    "DUPL_ID_MY body=" + UserDataBackupManager.getUserId());
        }
    }

    private void logAndReport(String errorMsg) {
        Logger.d("UserDataBackupManager", errorMsg);
        CrashReporter crashReporter = CrashReporter.getInstance(AppHelper.getContext());
        crashReporter.report(errorMsg);
    }

    /**
     * startOrder is the number of panels that applyPanelOrder placed. Panels still hidden are
     * numbered from there in list order, for example 2, 3, 4 after two restored panels.
     */
    private void reorderPanels(int startOrder) {
        // EndOrder 위에서 계산한 순서에 제일 뒤에다가 붙이면 되니까
        // 남은 order는 무시한다.
        List<PanelData> panelsExceptRest = MenuPanelManager.getInstance().getPanelsExceptRest();
        int endOrder = startOrder;

        // 본 remaining panel은 hidden 전제
        for (PanelData menuData : panelsExceptRest) {
            if (!menuData.visible) {
                menuData.setOrderInCategory(endOrder);
                endOrder++;
            }
        }
    }

    private void hideAllPanels() {
        List<PanelData> panelsExceptRest = MenuPanelManager.getInstance().getPanelsExceptRest();
        for (PanelData menuData : panelsExceptRest) {
            menuData.setVisible(false);
        }
    }

    /**
     * Returns backupPanels.size(). A null entry would still use up its index, although
     * loadBackedUpPanels never adds null.
     */
    private int applyPanelOrder(List<PanelData> backupPanels) {
        // 다시 재정렬한다.
        int i;
        for (i = 0; i < backupPanels.size(); i++) {
            PanelData menuData = backupPanels.get(i);
            if (menuData != null) {
                menuData.setOrderInCategory(i);
                menuData.setVisible(true);
            }
        }
        return i;
    }

    /**
     * Bare "MY" entries, ids with no local panel and panels rejected by isPanelCurrent are dropped
     * and only logged. Because of this the result can be smaller than menuIds.
     */
    private List<PanelData> loadBackedUpPanels() {
        List<PanelData> backupPanels = new ArrayList<PanelData>();
        for (int i = 0; i < menuIds.size(); i++) {
            // 백업에서 가져온 마이판은 복구하지 않도록 함
            final String menuId = menuIds.get(i);

            if ("MY".equals(menuId)) {
                continue;
            }

            PanelData menuData = MenuPanelManager.getInstance().findPanel(menuId);
            if (menuData != null) {
                if (MenuPanelManager.getInstance().isPanelCurrent(menuData)) {
                    backupPanels.add(menuData);
                } else {
                    Logger.d("UserDataBackupManager", "service off panel id=" + menuId);
                }
            } else {
                Logger.d("UserDataBackupManager", "local not exist panel id=" + menuId);
            }
        }

        return backupPanels;
    }

    /**
     * Deletes the existing MySection panels and then inserts each MyPan panel after the last menu
     * row. restoreState afterwards makes the manager reflect the inserted rows.
     */
    private void appendMyPanels() {
        if (myPan == null || myPan.isEmpty()) {
            return;
        }

        MenuPanelManager.getInstance().deleteMySections();
        List<PanelData> before = MenuDao.getAllMenus();
        // The new orders continue from the last row's order. For example, if the last row has
        // order 9, the MyPan panels get 10, 11, and so on. An empty table throws here.
        int order = before.get(before.size() - 1).getOrderInCategory() + 1;

        for (MyPan.PanData one : myPan.panels) {
            String id = one.id;
            String url = one.url;
            String hint = null;
            String name = one.title;
            boolean deletePadding = one.isPadding();
            PanelData myPanel = MySectionPanelFactory.createPanel(id, url, hint, name, order++, deletePadding);
            MenuPanelManager.getInstance().updatePanel(myPanel);
        }

        MenuPanelManager.getInstance().restoreState(false);
    }

    /**
     * Builds a standalone list without touching stored panels. MY-number ids become new panels
     * from the matching MyPan entry with order -1. Other ids become deep copies of current panels,
     * and unknown or out-of-service ids are dropped. It returns null when a MY-number id has no
     * MyPan entry, or when any exception is thrown, which includes null menuIds, null myPan with a
     * MY-number id, or a malformed MY id.
     */
    public List<PanelData> buildPanelDataList() {

        List<PanelData> panelList = new ArrayList<PanelData>();

        try {

            for (String menuId : menuIds) {

                if ("MY".equals(menuId)) {
                    continue;
                }

                if (isMyPanId(menuId)) {
                    boolean findMyPan = false;
                    for (MyPan.PanData one : myPan.panels) {
                        if (TextUtils.equals(menuId, one.id)) {
                            String id = one.id;
                            String url = one.url;
                            String hint = null;
                            String name = one.title;
                            boolean deletePadding = one.isPadding();
                            int order = -1;
                            PanelData myPanel = MySectionPanelFactory.createPanel(id, url, hint, name, order, deletePadding);
                            Logger.d("UserDataBackupManager", "in TutorialBackupList, myPan new!");
                            panelList.add(myPanel);
                            findMyPan = true;
                            break;
                        }
                    }
                    if (!findMyPan) {
                        Logger.d("UserDataBackupManager", "in TutorialBackupList, menu valid fail");
                        return null;
                    }
                } else {
                    PanelData menuData = MenuPanelManager.getInstance().findPanel(menuId);
                    if (menuData != null) {
                        if (MenuPanelManager.getInstance().isPanelCurrent(menuData)) {
                            PanelData value = menuData.deepCopy();
                            Logger.d("UserDataBackupManager", "in TutorialBackupList, Panel new!");
                            panelList.add(value);
                        }
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }

        return panelList;
    }

    @Override
    void setTimestamp(long timestamp) {
        saveTimestamp(timestamp);
    }

    /**
     * This is static so that callers can store the menu timestamp without an instance. It uses the
     * same key as the constructor and getTimestamp().
     */
    public static void saveTimestamp(long timestamp) {
        AppPreferences.putLong(2131166393, timestamp);
    }

    @Override
    long getTimestamp() {
        return AppPreferences.getLong(2131166393);
    }

    /**
     * Accepts "MY" followed by text that Integer.parseInt accepts. "MY12" returns true. "MY" and
     * "NEWS" return false. "MYX" throws MyPanNotValidException instead of returning false.
     */
    private boolean isMyPanId(String menuId) {
        if (TextUtils.isEmpty(menuId) || menuId.length() < 3) {
            return false;
        }

        String prefix = menuId.substring(0, 2);
        if (!"MY".equals(prefix)) {
            return false;
        }

        try {
            Integer.parseInt(menuId.substring(2));
            Logger.d("UserDataBackupManager", "OK MyPan id=" + menuId);
        } catch (NumberFormatException e) {
            throw new MyPanNotValidException(this, "Not MyPan id=" + menuId);
        }

        return true;
    }

    /**
     * Duplicates shrink the set. For example, [MY1, MY1] gives a set size of 1 against a list size
     * of 2.
     */
    private boolean hasDuplicates(List<String> myOrder) {
        return new HashSet<String>(myOrder).size() != myOrder.size();
    }

    /**
     * Keeps the MY-number ids in menuIds order. A malformed MY id is rethrown with the offending
     * id in the message.
     */
    private List<String> filterValidMyPanIds() {
        // 백업된 메뉴에 있는 것중 마이판만
        List<String> myOrder = new ArrayList<String>();
        for (String candidate : menuIds) {
            try {
                if (isMyPanId(candidate)) {
                    myOrder.add(candidate);
                }
            } catch (MyPanNotValidException e) {
                throw new MyPanNotValidException(this,
                        "MY_SEQ_NF_FAIL menu=" + candidate + " body=" + UserDataBackupManager.getUserId());
            }
        }
        return myOrder;
    }

    /**
     * Returns null when there is no MyPan. Otherwise it returns the ids in MyPan order, and throws
     * EMPTY_FAIL as soon as a panel lacks a url or a title.
     */
    private List<String> collectMyPanIds() {
        if (myPan == null || myPan.panels == null) {
            return null;
        }
        List<String> myOrder = new ArrayList<String>();
        for (MyPan.PanData one : myPan.panels) {
            if (TextUtils.isEmpty(one.url) || TextUtils.isEmpty(one.title)) {
                throw new MyPanNotValidException(this,
                        "EMPTY_FAIL body=" + UserDataBackupManager.getUserId());
            }
            myOrder.add(one.id);
        }
        return myOrder;
    }
}
