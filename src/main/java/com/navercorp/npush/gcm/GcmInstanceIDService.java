/*
 * When the instance ID token refreshes, logs it and registers again using the sender id saved in
 * preferences.
 */
package com.navercorp.npush.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.navercorp.npush.NpushLog;

public class GcmInstanceIDService extends InstanceIDListenerService  {
	
	@Override
	public void onTokenRefresh() {
		
		NpushLog.d("GCM TokenRefresh");
		GcmUtil.register(this, GcmUtil.getString(this, "senderId"));
	}
}
