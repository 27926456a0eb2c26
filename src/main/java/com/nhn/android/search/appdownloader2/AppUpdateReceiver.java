/*
 * Schedules a weekly alarm that starts AppUpdateService on a Friday between 08:00 and 12:00 local
 * time. A registration broadcast or boot completion reaches onReceive. Registration computes a new
 * time only when no future time is stored, while boot reschedules the stored time, replacing it
 * first if it has passed. The chosen time is kept under "noti_app_trigger_time", and the Friday
 * rule reads "noti_app_update_time", which AppUpdateService writes. Both paths do nothing unless
 * the update notification preference is enabled.
 */
package com.nhn.android.search.appdownloader2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nhn.android.log.Logger;
import com.nhn.android.search.preference.AppPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class AppUpdateReceiver extends BroadcastReceiver {

    /**
     * Returns a value in 0..n-1, so four hours in milliseconds gives an offset strictly under four
     * hours; for n below 1, n itself is returned, so 0 stays 0.
     */
    private int nextRandom(int n) {
        if (n >= 1) {
            return new Random().nextInt(n);
        }

        return n;
    }

    /**
     * With the key removed, getTriggerTime returns 0, which lies in the past, so the next
     * registration computes a fresh time.
     */
    public static void clearTriggerTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("null", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = preferences.edit();
        e.remove("noti_app_trigger_time");
        e.commit();
    }

    private void scheduleAlarm(Context context, long atTime) {
        Intent i = new Intent(context, AppUpdateService.class);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
        // service, so a new schedule supersedes the previous one.
        PendingIntent pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC fires at wall-clock time but does not wake a sleeping device; the alarm is delivered
        // once the device next wakes.
        am.set(AlarmManager.RTC, atTime, pi);
    }

    private void setTimeOfDay(Calendar cal, int hour) {
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    private boolean isInFuture(long millisec) {
        long diff = millisec - System.currentTimeMillis();
        return diff > 0;
    }

    /**
     * AlarmManager alarms do not survive a reboot, so on boot the stored time is scheduled again;
     * a stored 0 or a time already past is replaced by a newly computed and saved one.
     */
    private void restoreAlarm(Context context) {
        if (!AppPreferences.getInstance().isNotiAppUpdateEnabled()) {
            return;
        }

        long triggerAtTime = getTriggerTime(context);

        if (!isInFuture(triggerAtTime)) {
            triggerAtTime = computeTriggerTime(context);
            saveTriggerTime(context, triggerAtTime);
        }

        scheduleAlarm(context, triggerAtTime);
    }

    private void saveTriggerTime(Context context, long triggerTime) {
        SharedPreferences preferences = context.getSharedPreferences("null", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = preferences.edit();
        e.putLong("noti_app_trigger_time", triggerTime);
        e.commit();
    }

    private void registerAlarm(Context context) {
        if (!AppPreferences.getInstance().isNotiAppUpdateEnabled()) {
            return;
        }

        // A stored future time means an alarm is already pending, so repeated registration
        // broadcasts leave it unchanged.
        if (hasPendingTrigger(context)) {
            Logger.d("AppUpdateReceiver", "isDuplicateRegistration");
            return;
        }

        long triggerAtTime = computeTriggerTime(context);
        Logger.d("AppUpdateReceiver", "triggerTime=" + new Date(triggerAtTime));

        saveTriggerTime(context, triggerAtTime);

        scheduleAlarm(context, triggerAtTime);
    }

    // Next Friday at 8 o'clock plus a random offset of up to 4 hours
    private long computeTriggerTime(Context context) {
        final int FOUR_HOURS = 240 * 60 * 1000; // 4시간

        int randomOffset = FOUR_HOURS;
        randomOffset = nextRandom(randomOffset);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int today = cal.get(Calendar.DAY_OF_WEEK);
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);

        int targetHour = 8;
        setTimeOfDay(cal, targetHour);

        // On a Friday, today's 08:00 plus offset is kept only if it is before noon, the last check
        // is over four hours old, and that time is still ahead; otherwise it moves seven days on.
        if (today == Calendar.FRIDAY) {
            if (hourOfDay >= 12 || !isUpdateCheckDue(context) || cal.getTimeInMillis() + randomOffset < System.currentTimeMillis()) {
                cal.add(Calendar.DAY_OF_MONTH, 7);
            }

        } else {
            // Because % binds before -, Saturday (7) gives 6 - 0 = 6 days, Sunday (1) gives 5 and
            // Thursday (5) gives 1, each landing on Friday at 08:00.
            cal.add(Calendar.DATE, Calendar.FRIDAY - today % 7);
        }

        long triggerAtTime = cal.getTimeInMillis() + randomOffset;
        return triggerAtTime;
    }

    private boolean isUpdateCheckDue(Context context) {
        final int FOUR_HOURS = 4 * 60 * 60 * 1000;
        // With no stored update time the default 0 makes the check due.
        return System.currentTimeMillis() - getLastUpdateTime(context) > FOUR_HOURS;
    }

    private long getLastUpdateTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("null", Context.MODE_PRIVATE);
        return preferences.getLong("noti_app_update_time", 0);
    }

    private boolean hasPendingTrigger(Context context) {
        long triggerAtTime = getTriggerTime(context);
        return isInFuture(triggerAtTime);
    }

    private long getTriggerTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("null", Context.MODE_PRIVATE);
        return preferences.getLong("noti_app_trigger_time", 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        Logger.d("AppUpdateReceiver", "onReceive action=" + action);

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            restoreAlarm(context);

        } else if (action.equals("com.nhn.android.action.NOTI_APP_REGISTER")) {
            registerAlarm(context);
        }
    }
}
