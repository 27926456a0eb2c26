package com.nhn.android.search.dao.pushserivce;

import android.content.Context;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.notification.PushDataManager;

public class PushPreferencesConfig {

    public String userId;
    public String appKey;
    public String appId;
    public String useYn;
    public String apiVersion;

    public PushPreferencesConfig() {
        reset();

    }

    public void reset() {

        this.userId = null;
        this.appKey = null;
        this.appId = "APG00012";
        useYn = null;
        apiVersion = null;
    }

    /**
     * When yn is false, the identity fields and apiVersion are left unchanged; only useYn is
     * replaced.
     */
    public void populate(Context context, boolean yn, String previewYn) {

        if (yn) {
            userId = LoginManager.getInstance().getUserId();
            appKey = PushDataManager.getUuid(context);
            appId = "APG00012";
            apiVersion = "1";
        }
        this.useYn = previewYn;
    }

    public boolean loadFromRow(DbRow row) {
        if (row == null || row.getLength() <= 0) {
            return false;
        }

        userId = row.getValue("userId");
        appKey = row.getValue("appKey");
        appId = row.getValue("appId");

        useYn = row.getValue("previewYn");
        apiVersion = row.getValue("apiVersion");

        return isValid();
    }

    /**
     * useYn and apiVersion play no part in validity; only appKey and userId must be non-null.
     */
    public boolean isValid() {

        return (appKey != null && userId != null);
    }
}
