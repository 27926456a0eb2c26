/*
 * Holds one device's push registration identity. Values come either from reset defaults or from a
 * database row via loadFromRow, which copies six named columns and reports success only when
 * isValid finds appKey and userId non-null.
 */
package com.nhn.android.search.dao.pushserivce;

import com.nhn.android.apptoolkit.DbRow;

public class PushDeviceConfig {
    public String userId;
    public String appKey;
    public String appId;
    public String deviceType;
    public String deviceId;

    public String useYn;

    public PushDeviceConfig() {
        reset();
    }

    public void reset() {

        userId = null;
        appKey = null;
        appId = "APG00012";
        deviceType = null;
        deviceId = null;
    }

    /**
     * A null or empty row returns false and leaves every field untouched.
     */
    public boolean loadFromRow(DbRow row) {
        if (row == null || row.getLength() <= 0) {
            return false;
        }

        useYn = row.getValue("useYn");
        userId = row.getValue("userId");
        appKey = row.getValue("appKey");
        appId = row.getValue("appId");
        deviceType = row.getValue("deviceType");
        deviceId = row.getValue("deviceId");

        return isValid();
    }

    public boolean isValid() {

        return (appKey != null && userId != null);
    }
}
