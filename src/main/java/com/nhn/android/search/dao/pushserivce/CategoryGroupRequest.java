/*
 * Posts one category group's allow flag to the category group config path, together with the push
 * uuid, the device id and a fixed code string. The group id and the flag are kept in fields, so
 * the listener is told which change succeeded or failed.
 */
package com.nhn.android.search.dao.pushserivce;

import android.content.Context;

import com.nhn.android.log.Logger;
import com.nhn.android.search.notification.PushDataManager;
import com.nhn.android.system.DeviceID;

import org.json.JSONObject;

/**
 * Saves whether one push category group is allowed; the result carries the group and value sent.
 */
public class CategoryGroupRequest extends PushServiceRequest {

    public interface ResultListener {
        void onResult(boolean result, int groupId, String allowYn);
    }

    private ResultListener listener;

    private int groupId;
    private String allowYn;

    public boolean request(ResultListener listener, Context context, int groupId, String allowYn) {
        this.listener = listener;
        // A later request on the same instance replaces the listener and these values before an
        // earlier answer arrives, so that answer is reported with the later ones.
        this.groupId = groupId;
        this.allowYn = allowYn;
        try {
            return send(context, "/push/saveCategoryGroupConfig.json", PushConfigRequestBuilder.createCategoryGroupParam(PushDataManager.getUuid(context),
                    "APG00012", groupId, allowYn, DeviceID.getUniqueDeviceId(context)));
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return false;
        }
    }

    @Override
    protected void onResponse(JSONObject response) {
        if (listener != null) {
            listener.onResult(response != null, groupId, allowYn);
        }
    }
}
