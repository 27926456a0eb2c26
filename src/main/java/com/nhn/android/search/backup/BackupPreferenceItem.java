package com.nhn.android.search.backup;

/**
 * One preference that the settings backup covers: its key, its string resource id (-1 when it has
 * none) and whether it holds a boolean.
 */
public class BackupPreferenceItem {
    String key;
    int resId;
    boolean isBoolean;

    BackupPreferenceItem(String key, int resId) {
        this(key, resId, true);
    }

    BackupPreferenceItem(String key, int resId, boolean isBoolean) {
        this.key = key;
        this.resId = resId;
        this.isBoolean = isBoolean;
    }
}
