/*
 * Keeps one inexact repeating wakeup alarm that broadcasts actionInfoProcess to
 * AbroadBroadCastReceiver about once a day. register, unregister and isRegistered each rebuild the
 * same PendingIntent, with the same receiver, action and request code 1000, so the system treats
 * them as one. isRegistered looks that PendingIntent up without creating it, register schedules
 * the alarm only when the lookup fails, and unregister cancels it. The first registration time
 * stays in "prefKeyAlarmRegisterTime" until unregister removes it.
 */
package com.nhn.android.search.stats.abroadlogging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.nhn.android.log.Logger;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.preference.AppPreferences;

public class AbroadAlarmManager {

    private static AbroadAlarmManager instance = null;
    /**
     * 24 × 60 × 60 × 1000 ms, one day; AbroadInfoProcessor also uses it as the least gap between
     * two analyze sends.
     */
    public static final long defaultInterval = 86400000; // 1일

    public static AbroadAlarmManager getInstance() {
        // Locking on the class makes concurrent first calls share one instance.
        synchronized (AbroadAlarmManager.class) {
            if (instance == null)
                instance = new AbroadAlarmManager();
        }
        return instance;
    }

    static final String actionInfoProcess = "com.nhn.android.search.stats.abroadlogging.actionInfoProcess";

    public void register() {
        // Skipping when the PendingIntent exists keeps the running schedule; rescheduling would
        // push the next fire a full interval out again.
        if( isRegistered()) {
            Logger.d("AbroadAlarmManager", "AbroadAlarmManager already");
        }
        else {
            Logger.d("AbroadAlarmManager", "AbroadAlarmManager register do, interval=" + defaultInterval);

            try {

                String broadReceiveCnt = AppPreferences.getInstance().getString("debugBroadCastReceiveCount","");
                Logger.d("AbroadAlarmManager", "before broadReceiveCnt=" + broadReceiveCnt);
                // The receive history written by AbroadBroadCastReceiver is logged and then
                // cleared, so it restarts with each new registration.
                AppPreferences.getInstance().remove("debugBroadCastReceiveCount");

                Context context = SearchApplication.getAppContext();
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(context, AbroadBroadCastReceiver.class);
                i.setAction(actionInfoProcess);
                PendingIntent pi = PendingIntent.getBroadcast(context, 1000, i, PendingIntent.FLAG_UPDATE_CURRENT);

                if(am != null){

                    // Written only when absent, so a later register keeps the first start time
                    // that getRegisterDate reports, until unregister removes the key.
                    if(!AppPreferences.getInstance().contains("prefKeyAlarmRegisterTime") ){
                        AppPreferences.getInstance().putLong("prefKeyAlarmRegisterTime", System.currentTimeMillis());
                    }

                    // 가장 처음 등록될 때는 interval 만큼 지난 시점으로 설정
                    AppPreferences.getInstance().putLong("debugAlarmRegisterTime", System.currentTimeMillis());
                    // Elapsed time counts deep sleep and ignores wall clock and time zone changes;
                    // the first fire comes one interval after now, later ones every interval, and
                    // the system may shift them.
                    am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + defaultInterval, defaultInterval, pi);
                }
            } catch (Throwable e) {
            }

        }

    }


    public void unregister() {

        try {
            Context context = SearchApplication.getAppContext();
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, AbroadBroadCastReceiver.class);
            i.setAction(actionInfoProcess);
            // FLAG_NO_CREATE yields null when nothing is registered, so the pref and the alarm are
            // left alone.
            PendingIntent pi = PendingIntent.getBroadcast(context, 1000, i, PendingIntent.FLAG_NO_CREATE);

            if(pi != null){
                AppPreferences.getInstance().remove("prefKeyAlarmRegisterTime");
                Logger.d("AbroadAlarmManager", "AbroadAlarmManager UNregister do");

                am.cancel(pi);
                // Cancelling the PendingIntent too is what makes the lookup in isRegistered return
                // null afterwards.
                pi.cancel();
            }
        } catch (Throwable e) {
            Logger.w("AbroadAlarmManager", e.getMessage(), e);
        }
    }

    public boolean isRegistered(){
        Context context = SearchApplication.getAppContext();
        Intent i = new Intent(context, AbroadBroadCastReceiver.class);
        i.setAction(actionInfoProcess);
        // Reports only whether the PendingIntent exists; AlarmManager itself is not asked.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1000, i, PendingIntent.FLAG_NO_CREATE);

        return pi != null ? true : false;
    }

}
