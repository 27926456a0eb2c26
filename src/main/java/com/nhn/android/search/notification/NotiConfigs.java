package com.nhn.android.search.notification;

import com.nhn.android.apptoolkit.DbRow;

/**
 * The user's notification config as the push server returns it under "userNotiConfig".
 */
public class NotiConfigs {
    public String userId;
    public String useFlag;

    public static NotiConfigs fromRow(DbRow row) {
        if (row == null || row.getLength() <= 0) {
            return null;
        }

        NotiConfigs configs = new NotiConfigs();
        configs.userId = row.getValue("userId");
        configs.useFlag = row.getValue("useFlag");
        return configs;
    }
}
