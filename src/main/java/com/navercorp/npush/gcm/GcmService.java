package com.navercorp.npush.gcm;

import android.content.Intent;
import android.os.Bundle;

import com.navercorp.npush.GcmBaseIntentService;
import com.navercorp.npush.GcmSettings;

public class GcmService extends com.google.android.gms.gcm.GcmListenerService {

    /**
     * Dispatches the given bundle to the configured intent service
     * for handling.
     *
     * @param bundle bundle
     */
    private void dispatchBundle(final Bundle bundle) {

        // build the intent
        final Intent intent = new Intent();
        // The GCM payload is wrapped in an intent with the C2DM receive action under "gcm_bundle",
        // so the intent service gets it the way it would get a C2DM intent.
        intent.setAction("com.google.android.c2dm.intent.RECEIVE");
        intent.putExtra("gcm_bundle", bundle);

        // dispatch
        GcmBaseIntentService.startServiceWithWakeLock(GcmService.this, intent, GcmSettings.getIntentServiceClassName(GcmService.this));
    }


    /**
     * Notices about deleted messages are ignored.
     */
    @Override
    public void onDeletedMessages() {
    }


    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        // The sender id in from is not passed on.
        dispatchBundle(bundle);

    }

}
