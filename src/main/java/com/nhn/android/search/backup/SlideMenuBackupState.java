/*
 * Slide-menu backup state. It holds the item strings from SlideMenuItemStore plus an enabled flag
 * and a timestamp kept in AppPreferences. The no-argument constructor reads only the flag and the
 * stored timestamp, leaving the item list and syncFlag null. The (timestamp) constructor also
 * snapshots the current items through initialize(). applyRemote maps syncFlag onto the stored
 * flag, and applyLocally writes the held items back to the store.
 */
package com.nhn.android.search.backup;

import android.text.TextUtils;

import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.slidemenu.SlideMenuItemStore;

import java.util.List;

public class SlideMenuBackupState extends BackupSyncState {
    List<String> slideMenuItems;
    String syncFlag;

    SlideMenuBackupState() {
        super();
        enabled = AppPreferences.getBoolean(2131166367);
        timestamp = AppPreferences.getLong(2131166340);
    }

    SlideMenuBackupState(long newTimestamp) {
        super();
        enabled = AppPreferences.getBoolean(2131166367);
        timestamp = newTimestamp;
        initialize();
    }

    public static void setEnabled(boolean isEnabled) {
        AppPreferences.put(2131166367, Boolean.valueOf(isEnabled));
    }

    public static void setStoredTimestamp(long newTimestamp) {
        AppPreferences.put(2131166340, Long.valueOf(newTimestamp));
    }

    private void loadItems() {
        slideMenuItems = SlideMenuItemStore.getItems();
    }

    @Override
    void setTimestamp(long newTimestamp) {
        setStoredTimestamp(newTimestamp);
    }

    @Override
    boolean isUpToDate() {
        // A null or empty held list counts as up to date. Otherwise the current list must be
        // non-empty, the same size, and equal item by item in order. For example, held [a,b]
        // against current [b,a] is false.
        List<String> newItems = SlideMenuItemStore.getItems();
        boolean upToDate = false;
        if (slideMenuItems == null || slideMenuItems.isEmpty()) {
            upToDate = true;
        } else if (newItems != null && !newItems.isEmpty()) {
            if (newItems.size() == slideMenuItems.size()) {
                for (int i = 0; i < newItems.size(); i++) {
                    if (!TextUtils.equals(newItems.get(i), slideMenuItems.get(i))) {
                        return false;
                    }
                }
                upToDate = true;
            }
        }
        return upToDate;
    }

    @Override
    boolean isEnabled() {
        return !enabled;
    }

    @Override
    boolean hasData() {
        return slideMenuItems != null && !slideMenuItems.isEmpty();
    }

    @Override
    public void applyLocally() {
        // A null or empty list never overwrites the store, but the timestamp and flag are still
        // saved.
        if (slideMenuItems != null && slideMenuItems.size() > 0) {
            SlideMenuItemStore.saveItems(slideMenuItems);
        }
        setTimestamp(timestamp);
        setEnabled(enabled);
    }

    @Override
    long getTimestamp() {
        return AppPreferences.getLong(2131166340);
    }

    @Override
    void updateTimestamp() {
        setTimestamp(timestamp);
    }

    @Override
    void applyRemote() {
        // "Y" (no items found) stores false and "N" stores true. Any other value, including the
        // null left by the no-argument constructor, leaves the flag unchanged.
        if (TextUtils.equals(syncFlag, "Y")) {
            enabled = false;
            setEnabled(enabled);
        } else if (TextUtils.equals(syncFlag, "N")) {
            enabled = true;
            setEnabled(enabled);
        }
    }

    public void initialize() {
        // Re-reads the store each time, replacing any held items and resetting syncFlag.
        loadItems();
        if (slideMenuItems == null || slideMenuItems.isEmpty()) {
            // Empty is normalised to null so that hasData() and applyLocally() treat it the same.
            slideMenuItems = null;
            syncFlag = "Y";
        } else {
            syncFlag = "N";
        }
    }
}
