/*
 * Font-size backup state for BackupSyncState.sync(). It holds a font code and compares it with
 * MenuPanelManager's current font, keeping its enabled flag and timestamp in AppPreferences. The
 * no-argument constructor snapshots the current local font and stored timestamp. The (timestamp,
 * code) constructor carries a restored value that applyLocally() installs as the font before
 * persisting the timestamp and flag.
 */
package com.nhn.android.search.backup;

import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.WebFontInfo;
import com.nhn.android.search.preference.AppPreferences;

public class FontBackupState extends BackupSyncState {
    String fontCode;

    FontBackupState() {
        super();
        fontCode = MenuPanelManager.getInstanceUnchecked().getCurrentFontInfo().code;
        enabled = AppPreferences.getBoolean(2131166368);
        timestamp = AppPreferences.getLong(2131166344);
    }

    FontBackupState(long newTimestamp, String code) {
        super();
        this.fontCode = code;
        enabled = AppPreferences.getBoolean(2131166368);
        timestamp = newTimestamp;
    }

    public static void setEnabled(boolean isEnabled) {
        AppPreferences.put(2131166368, Boolean.valueOf(isEnabled));
    }

    public static void setStoredTimestamp(long newTimestamp) {
        AppPreferences.put(2131166344, Long.valueOf(newTimestamp));
    }

    @Override
    void setTimestamp(long newTimestamp) {
        setStoredTimestamp(newTimestamp);
    }


    @Override
    protected boolean isUpToDate() {
        // Matching codes mean there is nothing to apply; TextUtils.equals also treats two nulls as
        // equal.
        return TextUtils.equals(MenuPanelManager.getInstanceUnchecked().getCurrentFontInfo().code, fontCode);
    }

    @Override
    protected boolean isEnabled() {
        // Same inversion as the slide menu: a stored false skips applyLocally.
        return !enabled;
    }

    @Override
    public boolean hasData() {
        boolean valid = false;
        // The code counts as valid only if it matches one of the offered font sizes. An unknown
        // code makes sync() do nothing.
        for (WebFontInfo fontSize : MenuPanelManager.getInstanceUnchecked().getFontSizes()) {
            if (TextUtils.equals(fontSize.code, fontCode)) {
                valid = true;
            }
        }
        Logger.d("UserDataBackupManager", "font vaild=" + valid);
        return valid;
    }

    @Override
    public void applyLocally() {
        MenuPanelManager.getInstanceUnchecked().setFontSizeCodeFromEdit(fontCode);
        setTimestamp(timestamp);
        setEnabled(enabled);
    }

    @Override
    long getTimestamp() {
        return AppPreferences.getLong(2131166344);
    }

    @Override
    void updateTimestamp() {
        setTimestamp(timestamp);
    }

    @Override
    void applyRemote() {
        // Always stores true regardless of the held state, so later instances see isEnabled() as
        // false.
        enabled = true;
        setEnabled(enabled);
    }
}
