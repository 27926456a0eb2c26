/*
 * Enumerates backup data states, each tied to a fixed integer code; getBackupDataStatus maps a
 * stored code back to its constant by linear search and falls back to UNKNOWN when no code
 * matches.
 */
package com.nhn.android.search.backup;

public enum BackupDataStatus {

    UNKNOWN(0),
    DEFAULT(1),
    HAS_RECOVER_INFO(2),
    INVALID_DATA(3),
    ERROR(4);

    private int mCode;

    BackupDataStatus(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public static BackupDataStatus getBackupDataStatus(int code) {

        BackupDataStatus[] dataArray = values();
        for (BackupDataStatus status : dataArray) {

            if (status.getCode() == code) {
                return status;
            }
        }

        return BackupDataStatus.UNKNOWN;
    }
}
