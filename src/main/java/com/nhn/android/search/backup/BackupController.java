/*
 * Restores the backup states of several categories (side-menu history, font, menu, settings,
 * timestamp) from one JSON string and runs each operation across whichever of them are present.
 * restore deserializes an instance through JsonHelper and then calls loadPan, which builds a MyPan
 * from the raw gson array and attaches it to the menu state. The remaining methods check each
 * state field for null before acting: they sync, persist timestamps, or combine per-category
 * flags. A missing category counts as true in the consistency checks but as no data in
 * hasBackupData.
 */
package com.nhn.android.search.backup;

import android.widget.Toast;

import com.nhn.android.log.Logger;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.crashreport.CrashReporter;

public class BackupController {

    /**
     * Raw JSON array that loadPan turns into the pan; it stays null unless the deserialized input
     * carried it.
     */
    com.google.gson.JsonArray gson;

    SlideMenuBackupState historyBackup;
    FontBackupState fontBackup;
    Menu menuBackup;
    BackupPreferences settingsBackup;
    BackupTimestamp dataBackup;
    MyPan pan;


    /**
     * loadPan must run after deserialization, because the pan only exists once it has been built
     * from the gson array and attached to the menu state.
     */
    public static BackupController restore(String str){
        BackupController controller = JsonHelper.fromJson(str,BackupController.class);
        controller.loadPan();
        return controller;
    }

    /**
     * Persists and returns the timestamp of the one state matching type, and only when that state
     * exists and its timestamp is above 0. For example, a menu timestamp of 1500 is written and
     * 1500 is returned, while a timestamp of 0 writes nothing and returns 0. Any type without a
     * case here also returns 0. The inner breaks in FONT and MENU only leave the switch early and
     * give the same result.
     */
    public long flushAndGetTime(UserDataBackupManager.BackupApiType type){
        long result = 0;

        switch (type){
            case FAVORITE_SERVICE:{
                if(this.historyBackup != null &&
                        this.historyBackup.timestamp > result){
                    this.historyBackup.updateTimestamp();
                    result = this.historyBackup.timestamp;
                }
            }break;
            case FONT:{
                if(this.fontBackup != null &&
                        this.fontBackup.timestamp > result){
                    this.fontBackup.updateTimestamp();
                    result = this.fontBackup.timestamp;
                    break;
                }
            }break;
            case MENU:{
                if(this.menuBackup != null &&
                        this.menuBackup.timestamp > result){
                    this.menuBackup.updateTimestamp();
                    result = this.menuBackup.timestamp;
                    break;
                }
            }break;
            case PREFERENCE:{
                if(this.settingsBackup != null &&
                        this.settingsBackup.timestamp > result){
                    this.settingsBackup.updateTimestamp();
                    result = this.settingsBackup.timestamp;
                }
            }break;
            default:break;
        }
        return result;
    }

    /**
     * Does nothing without gson, and sets the pan on the menu state only when both the pan and the
     * menu state exist.
     */
    public void loadPan(){
        if(gson == null) return;
        pan = MyPan.fromJson(gson);
        if(pan != null && menuBackup != null) {
            menuBackup.setMyPan(pan);
        }
    }

    /**
     * Syncs settings, font and then menu; the history state is not synced here. notifyChange is
     * set on the menu state before its sync so that the sync sees the flag.
     */
    public void backupAll(boolean notifyChange){
        if(settingsBackup != null)
            settingsBackup.sync();

        if(fontBackup != null)
            fontBackup.sync();

        if(menuBackup != null) {
            menuBackup.setNotifyChange(notifyChange);
            menuBackup.sync();
        }
    }

    /**
     * True only when every present state among font, menu and history reports isEnabled; the
     * settings state takes no part in this check.
     */
    public boolean isServerConsistent(){
        boolean font = true;
        boolean menu = true;
        boolean history = true;
        if(this.fontBackup != null)
            font = this.fontBackup.isEnabled();
        if(this.menuBackup != null)
            menu = this.menuBackup.isEnabled();
        if(this.historyBackup != null)
            history = this.historyBackup.isEnabled();
        boolean result = font && menu && history;


        if(result){
            AppHelper.showToastIfDebug("서버정보 디폴트.팝업띄우지 않는다.",Toast.LENGTH_SHORT);
        }
        Logger.d("UserDataBackupManager","서버 디폴트,font=" + font + ",menu=" + menu);
        return result;
    }

    /**
     * Same combination as isServerConsistent, but built from isUpToDate.
     */
    public boolean isLocalConsistent(){
        // isUpToDate
        boolean font = true;
        boolean menu = true;
        boolean history = true;
        if(this.fontBackup != null)
            font = this.fontBackup.isUpToDate();
        if(this.menuBackup != null)
            menu = this.menuBackup.isUpToDate();
        if(this.historyBackup != null)
            history = this.historyBackup.isUpToDate();
        boolean result = font && menu && history;


        if(result){
            AppHelper.showToastIfDebug("서버 로컬 정보 같음, 팝업띄우지 않는다.",Toast.LENGTH_SHORT);
        }
        Logger.d("UserDataBackupManager","서버 로컬정보 비교, font=" + font + ", menu=" + menu);
        return result;
    }

    /**
     * False when all three states are absent; otherwise true if any present state has data. The
     * non-short-circuit | has no effect, because every flag is already computed.
     */
    public boolean hasBackupData() {
        if(menuBackup == null && fontBackup == null && historyBackup == null) return false;
    	boolean menu = false;
    	boolean font = false;
    	boolean history = false;
        if(menuBackup != null)
            menu = menuBackup.hasData();
        if(fontBackup != null)
            font = fontBackup.hasData();
        if(this.historyBackup != null)
            history = this.historyBackup.hasData();
        return font | menu | history;
    }

    /**
     * Like backupAll without the menu step, so the menu state is neither synced nor given a notify
     * flag.
     */
    public void flushSome() {
        if(settingsBackup != null)
            settingsBackup.sync();

        if(fontBackup != null)
            fontBackup.sync();
    }

    public Menu getMenu() {
        return this.menuBackup;
    }

    /**
     * Acts only when the menu state reports it can be recovered: it builds a fresh MyPan from the
     * local sections, hands it to backupMy and logs the menu ids to the crash reporter.
     */
    public void recoverMyPan() {
        if(this.menuBackup != null && this.menuBackup.isRecoverable()){
            MyPan pan = new MyPan();
            pan.loadMySections();
            UserDataBackupManager.backupMy(pan);
            CrashReporter.getInstance(AppHelper.getContext()).addLog("MY_EXIST_IN_MENULIST RECOVER_OK " + menuBackup.menuIds);
        }
    }

    /**
     * Persists the in-memory timestamp of each present state whose timestamp is positive. Unlike
     * flushAndGetTime, it covers all four categories and returns nothing.
     */
    public void flushPending(){
        if(this.settingsBackup != null
                && this.settingsBackup.timestamp > 0){
            this.settingsBackup.updateTimestamp();
        }

        if(this.menuBackup != null
                && this.menuBackup.timestamp > 0){
            this.menuBackup.updateTimestamp();
        }
        if(this.fontBackup != null
                && this.fontBackup.timestamp > 0){
            this.fontBackup.updateTimestamp();
        }
        if(this.historyBackup != null
                && this.historyBackup.timestamp > 0){
            this.historyBackup.updateTimestamp();
        }
    }
}
