/*
 * Schedules and cancels two repeating system alarms that drive widget refreshes. One is a
 * one-minute alarm that starts SearchRealtimeRankingUpdateService; the other is a thirty-minute
 * inexact alarm that broadcasts the REAL_DATA_UPDATE action. Each setter first probes with
 * FLAG_NO_CREATE and schedules only when no matching PendingIntent exists, so repeated calls do
 * not restart the timer. The removers cancel both the alarm and its PendingIntent, either when
 * forced or once SearchWidgetPreference reports no enabled widget.
 */
package com.nhn.android.search.ui.widget.tool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nhn.android.log.Logger;
import com.nhn.android.search.ui.widget.service.SearchRealtimeRankingUpdateService;

import java.util.Calendar;

public class WidgetAlarmManager {

    private final static String TAG = "WidgetAlarmManager";

    public WidgetAlarmManager() {
    }

    /**
     * The first run comes one period after now: rtkTime = 1000*60*1 = 60000 ms, so an alarm set at
     * time T fires at T+60000 ms and then every 60000 ms. RTC alarms do not wake a sleeping
     * device.
     */
    public static void setRealTimeUIAlarm(Context context) {
        AlarmManager realTimeUIAlarm = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SearchRealtimeRankingUpdateService.class);
        // Request code 0 and an intent for the same service class must match between the setter
        // and the remover, or the probe and the cancel would address different PendingIntents.
        PendingIntent pi = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (pi == null) {
            pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            long firstTime = Calendar.getInstance().getTimeInMillis();
            long rtkTime = 1000 * 60 * 1;
            firstTime += rtkTime;
            realTimeUIAlarm.setRepeating(AlarmManager.RTC, firstTime, rtkTime, pi);
            Logger.d(TAG, "setRealTimeUIAlarmManager success");
        }
    }

    public static void removeRealTimeUIAlarm(Context context, boolean forceRemove) {
        AlarmManager realTimeUIAlarm = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SearchRealtimeRankingUpdateService.class);
        PendingIntent pi = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            // With forceRemove false, the alarm stays while any widget checked by
            // isAnyWidgetEnabled is still enabled.
            if (forceRemove || !SearchWidgetPreference.isAnyWidgetEnabled(context)) {
                pi = PendingIntent.getService(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                realTimeUIAlarm.cancel(pi);
                // Cancelling the PendingIntent as well as the alarm makes the next FLAG_NO_CREATE
                // probe return null, so setRealTimeUIAlarm can schedule again.
                pi.cancel();
                Logger.d(TAG, "removeRealTimeUIAlarmManager success");
            }
        }
    }

    public static void setRealTimeDataAlarm(Context context) {
        AlarmManager realTimeDataAlarm = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(
                "com.nhn.android.search.widget.action.REAL_DATA_UPDATE"), PendingIntent.FLAG_NO_CREATE);
        if (pi == null) {
            pi = PendingIntent.getBroadcast(context, 0, new Intent(
                    "com.nhn.android.search.widget.action.REAL_DATA_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT);
            long firstTime = Calendar.getInstance().getTimeInMillis();
            // 1000*60*30 = 1,800,000 ms, thirty minutes. setInexactRepeating lets the system batch
            // deliveries, so a broadcast may arrive later than its nominal time.
            long rtkTime = 1000 * 60 * 30;
            firstTime += rtkTime;
            realTimeDataAlarm.setInexactRepeating(AlarmManager.RTC, firstTime, rtkTime, pi);
            Logger.d(TAG, "setRealTimeDataAlarmManager success");
        }
    }

    public static void removeRealTimeDataAlarm(Context context, boolean forceRemove) {
        AlarmManager realTimeDataAlarm = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        // Unlike the UI remover, this lookup uses FLAG_UPDATE_CURRENT, which returns the existing
        // PendingIntent or creates one instead of only probing.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(
                "com.nhn.android.search.widget.action.REAL_DATA_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT);
        if (pi != null) {
            if (forceRemove || !SearchWidgetPreference.isAnyWidgetEnabled(context)) {
                realTimeDataAlarm.cancel(pi);
                pi.cancel();
                Logger.d(TAG, "removeRealTimeDataAlarmManager success");
            }
        }
    }
}
