package com.nhn.android.search.stats;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Keeps the last mobile signal strength (dBm) that the telephony service reported, for the
 * network info sent with the stats. 0 until init has run and a strength has arrived.
 */
public class StatsManager {

    private static StatsManager instance;

    private int signalStrength = 0;
    private PhoneStateListener listener;

    public static synchronized StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    /**
     * Starts listening once; call on a thread with a looper (the main thread).
     */
    public void init(Context context) {
        if (listener != null) {
            return;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return;
        }
        listener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength strength) {
                if (strength.isGsm()) {
                    // asu 0..31 maps to -113..-51 dBm; 99 means unknown
                    int asu = strength.getGsmSignalStrength();
                    signalStrength = (asu == 99) ? 0 : -113 + 2 * asu;
                } else {
                    signalStrength = strength.getCdmaDbm();
                }
            }
        };
        try {
            telephony.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSignalStrength() {
        return signalStrength;
    }
}
