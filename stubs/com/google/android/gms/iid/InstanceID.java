// Stand-in for Google Play services' instance ID (not served here): no Play services run on this
// device, so every token request fails the way the real one does when its service is missing.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {
    public static final String ERROR_MISSING_INSTANCEID_SERVICE = "MISSING_INSTANCEID_SERVICE";

    private static InstanceID instance;

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    /** The registration token for the sender (authorizedEntity) and scope. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        throw new IOException(ERROR_MISSING_INSTANCEID_SERVICE);
    }
}
