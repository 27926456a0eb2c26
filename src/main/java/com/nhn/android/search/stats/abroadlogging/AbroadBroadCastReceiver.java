/*
 * Handles the daily alarm broadcast: it appends the current minute to a ';'-separated history in
 * preferences, runs AbroadInfoProcessor.process, and records fire time and count only while
 * "debugRebootTime" is stored.
 */
package com.nhn.android.search.stats.abroadlogging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.preference.AppPreferences;

import java.text.SimpleDateFormat;

public class AbroadBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every Throwable is swallowed, so a failure in process ends this broadcast without
        // rethrowing.
        try {
            // Any other action is ignored.
            if (TextUtils.equals(action, AbroadAlarmManager.actionInfoProcess)) {
                String curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis());
                String receiveCnt = AppPreferences.getInstance().getString("debugBroadCastReceiveCount","");
                // Each fire adds ';' and a yyyy-MM-dd HH:mm stamp, so the stored string starts
                // with ';'; AbroadAlarmManager.register deletes it.
                receiveCnt += ";" + curTime;
                AppPreferences.getInstance().putString("debugBroadCastReceiveCount", receiveCnt);

                Logger.d("AbroadBroadCastReceiver", "start AbroadBroadCastReceiver = " + curTime);
                // from Alarm
                AbroadInfoProcessor.process();

                Logger.d("AbroadBroadCastReceiver", "end AbroadBroadCastReceiver = " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis()));

                // debug
                if( AppPreferences.getInstance().contains("debugRebootTime")) {
                    AppPreferences.getInstance().putLong("debugAlarmFireTime", System.currentTimeMillis());
                    // A missing count starts at 0, so the first fire stores 1.
                    int count = AppPreferences.getInstance().getInt("debugAlarmFireCount", 0);
                    count += 1;
                    AppPreferences.getInstance().putInt("debugAlarmFireCount", count);
                }
            }
        } catch (Throwable e) {
        }
    }
}
