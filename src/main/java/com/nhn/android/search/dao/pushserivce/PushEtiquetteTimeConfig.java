/*
 * Keeps a start/end time window and a use flag, together with the user and app identity they
 * belong to. Values come either from populate, which can take the identity from the login session
 * and PushDataManager, or from a database row via loadFromRow. isValid decides whether the loaded
 * result is usable.
 */
package com.nhn.android.search.dao.pushserivce;

import android.content.Context;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.notification.PushDataManager;

public class PushEtiquetteTimeConfig {

    public String userId;
    public String appKey;
    public String appId;
    public long startTime;
    public long endTime;
    public String useYn;

    public PushEtiquetteTimeConfig() {
        reset();
    }

    public void reset() {
        userId = null;
        appKey = null;
        appId = "APG00012";
        startTime = 0L;
        endTime = 0L;
        useYn = null;
    }

    /**
     * With useMac false, the existing identity fields are kept and only the times and use flag
     * change, so identity must already have been set, for example by loadFromRow.
     */
    public void populate(Context context, boolean useMac, long startTime, long endTime, String useYN) {
        if (useMac) {
            userId = LoginManager.getInstance().getUserId();
            appKey = PushDataManager.getUuid(context);
            appId = "APG00012";
        }

        this.startTime = startTime;
        this.endTime = endTime;
        useYn = useYN;
    }

    public boolean loadFromRow(DbRow row) {
        if (row == null || row.getLength() <= 0) {
            return false;
        }

        // These three fields are assigned before the times are parsed. A failed parse therefore
        // returns false with the identity already overwritten from the row.
        userId = row.getValue("userId");
        appKey = row.getValue("appKey");
        appId = row.getValue("appId");

        // Long.parseLong throws NumberFormatException for a missing or non-numeric value; the
        // row is then reported as not loaded.
        try {
            startTime = Long.parseLong(row.getValue("startTime"));
            endTime = Long.parseLong(row.getValue("endTime"));
        } catch (NumberFormatException e) {
            return false;
        }

        useYn = row.getValue("useYn");

        return isValid();
    }

    public boolean isValid() {

        // A zero start or end time counts as unset, so a window with either bound at 0 is
        // rejected.
        return (appKey != null && userId != null && startTime != 0 && endTime != 0);
    }
}
