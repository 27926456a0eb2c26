/*
 * Tracks whether the app has left the foreground, had its screen turned off, or was finished, and
 * turns those changes into local broadcasts. Activities call start, resume, pause and destroy from
 * their own lifecycle. pause stores a flag and sends a deactivated broadcast, and the next resume
 * reads that flag, sends an activated broadcast and clears it. The three flags live in an
 * IActivePreference, by default backed by the context's default SharedPreferences, so
 * setPreference must run first or the lifecycle methods return false and do nothing. init can also
 * register an AppActiveCallback on the Application, which isBGChecked and isBackground consult.
 */
package com.nhn.android.system;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

/**
 * <pre>
 * 앱의 활성화 여부를 판단하기 위한 클래스
 * 이 클래스는 activity의 onPause, onResume에서 호출하도록 함.
 * 2가지 인터페이스를 제공함
 * FIrst. Activity 상태 콜백
 * Second. Application 상태 브로드캐스트
 *
 * AppActiveChecker.start(this, 1, true);
 * AppActiveChecker.resume(this);
 * AppActiveChecker.pause(this);
 * AppActiveChecker.destroy(this, (isFinishing()) ? 0 : 1);
 * </pre>
 */
public class AppActiveChecker {
    /**
     * Holds the three flags; null until setPreference is called, and each lifecycle method checks
     * it before doing anything.
     */
    static IActivePreference mActivePreference = null;

    // Activity 상태 콜백
    static AppActiveCallback mActiveCallback = null;

    /**
     * Actions of the local broadcasts built by sendAction; registerReceiver subscribes a receiver
     * to all four.
     */
    final public static String ACTION_APP_STARTED = "com.nhn.android.common.APP_STARTED";
    final public static String ACTION_APP_ACTIVATED = "com.nhn.android.common.APP_ACTIVATED";
    final public static String ACTION_APP_DEACTIVATED = "com.nhn.android.common.APP_DEACTIVATED";
    final public static String ACTION_APP_TERMINATED = "com.nhn.android.common.APP_TERMINATED";
    
    public final static String EXTRA_SRC_TAG = "SRC_TAG";
    /**
     * Boolean extras written on every broadcast; SCREEN_ON is true only when the change came from
     * the screen turning off or back on.
     */
    public final static String EXTRA_SCREEN_ON = "SCREEN_ON";
    public final static String EXTRA_USER_BROADCAST = "USER_BROADCAST";
    
    /**
     * Keys under which ActivePreference stores its flags; commit persists them, so a flag set in
     * pause is still there when a later resume or start reads it.
     */
    final public static String PREF_KEY_ACTIVEAPPCHECK = "keyActiveAppCheck";
    final public static String PREF_KEY_SCREEENON_CHECK = "keyScreenOffCheck";
    final public static String PREF_KEY_APPTERMINATED_CHECK = "keyAppTerminatedCheck";

    /**
     * Casts ctx to Application, so it must be given the Application itself, or the cast throws.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void init(Context ctx) {
        // 상태 콜백 등록
        mActiveCallback = new AppActiveCallback(ctx);
        ((Application)ctx).registerActivityLifecycleCallbacks(mActiveCallback);
    }

    /**
     * A null argument creates the default store only if none exists, so a later null call keeps
     * any store already set. A non-null store replaces the current one without its init being
     * called, so the caller must initialise it first.
     */
    public static void setPreference(Context ctx, IActivePreference preference) {
        if (preference == null)  {
            if (mActivePreference == null) {
                mActivePreference = new ActivePreference();
                mActivePreference.init(ctx, null);
            }
        }
        else
            mActivePreference = preference;
    }

    /**
     * On KitKat and later, clears the screen and app flags, but only when isBGChecked reports one
     * of them set; below KitKat the flags are left as they are.
     */
    public static void destroy(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ||
            isBGChecked() == false) {
            return;
        }
        mActivePreference.setScreenCheck(ctx, false);
        mActivePreference.setAppCheck(ctx, false);
    }

    /**
     * Does nothing without a preference; type 0 (the class doc passes 0 when isFinishing() is
     * true) also sets the terminate flag that start looks for on the next launch.
     */
    public static void destroy(Context ctx, int type) {
        if(mActivePreference != null) {
            destroy(ctx);
            if(type == 0)
                mActivePreference.setTerminateCheck(ctx, true);
        }
    }

    /**
     * Only type 1 with the terminate flag set has any effect. Example: destroy(ctx, 0) left
     * terminate true and app check false, so start(ctx, 1, true) sends APP_STARTED, clears
     * terminate and returns true; with app check still true, no broadcast is sent but terminate is
     * still cleared.
     */
    public static boolean start(Context ctx, int type, boolean session) {
        if(mActivePreference != null && type == 1) {
            if(mActivePreference.getTerminateCheck() == true) {
                if(mActivePreference.getAppCheck() == false)
                    sendAction(ctx, ACTION_APP_STARTED, false, false);
                mActivePreference.setTerminateCheck(ctx, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false, leaving every flag untouched, when no preference is set or the foreground
     * package can't be found.
     */
    @SuppressLint("NewApi")
    public static boolean pause(Context ctx) {
        if(mActivePreference != null) {
            String foregroundActivity = getTopActivityPackageName(ctx);
            if(foregroundActivity == null)
                return false;
            // Another package is on top, so the app was left; the app flag tells the next resume
            // to send ACTIVATED.
            if(foregroundActivity.compareTo(ctx.getPackageName()) != 0) {
                mActivePreference.setAppCheck(ctx, true);
                sendAction(ctx, ACTION_APP_DEACTIVATED, false, false);
            }
            else {
                // This package is still on top, so the pause came from switching between its own
                // screens or from the screen going off.
                mActivePreference.setAppCheck(ctx, false);
                // It might be screen off mode.
                // In this circumstance, pause can be called.
                PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
                // Screen off: the screen flag is set and DEACTIVATED goes out with SCREEN_ON true,
                // which isScreenOff recognises.
                if (!pm.isScreenOn()) {
                    mActivePreference.setScreenCheck(ctx, true);
                    sendAction(ctx, ACTION_APP_DEACTIVATED, true, false);
                }
                else {
                    // Screen on means an in-app switch; clearing the screen flag keeps the next
                    // resume silent.
                    mActivePreference.setScreenCheck(ctx, false);
                }
            }
        }
        else
            return false;
        return true;
    }

    /**
     * The app flag is checked before the screen flag, so a resume sends at most one ACTIVATED,
     * with SCREEN_ON true only when returning from screen off; each flag is cleared after its
     * broadcast so the following resume stays silent.
     */
    public static boolean resume(Context ctx) {
        if(mActivePreference != null)  {
            if(mActivePreference.getAppCheck() == true) {
                sendAction(ctx, ACTION_APP_ACTIVATED, false, false);
                mActivePreference.setAppCheck(ctx, false);
            }
            else if(mActivePreference.getScreenCheck() == true) {
                sendAction(ctx, ACTION_APP_ACTIVATED, true, false);
                mActivePreference.setScreenCheck(ctx, false);
            }
            return true;
        }
        return false;
    }

    // Sends an activated broadcast marked as a user broadcast.
    public static void sendBroadcast(Context ctx) {
        // USER_BROADCAST true is what isUserBroadcast uses to tell this apart from activations
        // sent by resume.
        sendAction(ctx, ACTION_APP_ACTIVATED, false, true);
    }
    /**
     * LocalBroadcastManager delivers only inside this process, to receivers added through it, as
     * registerReceiver does.
     */
    public static void sendAction(Context ctx, String appState, boolean screenOn, boolean userBroadcast) {
        Intent intent = new Intent();
        intent.setAction(appState);
        intent.putExtra(EXTRA_SCREEN_ON, screenOn);
        intent.putExtra(EXTRA_USER_BROADCAST, userBroadcast);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * Looks at the action alone, so a screen-driven activation counts as well.
     */
    public static boolean isActive(Intent intent) {
        return (intent.getAction().compareTo(ACTION_APP_ACTIVATED) == 0) ? true : false;
    }

    
    /**
     * A missing USER_BROADCAST extra reads as false, so only sendBroadcast produces a true result.
     */
    public static boolean isUserBroadcast(Intent intent) {
        return (intent.getAction().compareTo(ACTION_APP_ACTIVATED) == 0 && 
                intent.getBooleanExtra(EXTRA_USER_BROADCAST, false)) ? true : false;
    }

    
    
    public static boolean isDeactive(Intent intent) {
        return (intent.getAction().compareTo(ACTION_APP_DEACTIVATED) == 0) ? true : false;
    }

    
    
    public static boolean isTerminated(Intent intent) {
        return (intent.getAction().compareTo(ACTION_APP_TERMINATED) == 0) ? true : false;
    }

    public static boolean isAppStart(Intent intent) {
        return (intent.getAction().compareTo(ACTION_APP_STARTED) == 0) ? true : false;
    }

    
    /**
     * True for the ACTIVATED that resume sends after a screen-off pause.
     */
    public static boolean isScreenOn(Intent intent) {
        if(intent.getAction().compareTo(ACTION_APP_ACTIVATED) == 0 && 
                intent.getBooleanExtra(EXTRA_SCREEN_ON, false) == true)  {
            return true;
        }
        return false;
    }

    /**
     * True for the DEACTIVATED that pause sends when the screen is off.
     */
    public static boolean isScreenOff(Intent intent) {
        if(intent.getAction().compareTo(ACTION_APP_DEACTIVATED) == 0 && 
                intent.getBooleanExtra(EXTRA_SCREEN_ON, false) == true)  {
            return true;
        }
        return false;
    }

    /**
     * When init has run, the callback's mIsBG and mScreenOnFlag decide and the stored flags are
     * not read.
     */
    public static boolean isBGChecked() {
        if(mActiveCallback != null) {
            return (mActiveCallback.mIsBG || mActiveCallback.mScreenOnFlag) ? true : false;
        }
        else if(mActivePreference != null) {
            return (mActivePreference.getAppCheck() || mActivePreference.getScreenCheck()) ? true : false;
        }
        return false;
    }

    /**
     * Example: with a preference set, this package on top gives false, another package gives true,
     * and an unknown top package gives false.
     */
    public static boolean isBackground(Context ctx) {
        boolean result = false;
        
        // Without a preference, rely on the activity lifecycle callback.
        if(mActivePreference == null) {
            result = (mActiveCallback != null && mActiveCallback.mIsBG) ? true : false;
        }
        // Otherwise compare the top activity package with this app.
        else {
            String foregroundActivity = getTopActivityPackageName(ctx);
            result =  foregroundActivity == null || foregroundActivity.equals(ctx.getPackageName()) ? false : true;
        }
        return result;
    }

    /**
     * Only an exact process-name match counts.
     */
    public static boolean checkAppRunning(Context ctx, String packageName) {
        ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        if (procInfos != null) {
            for (RunningAppProcessInfo appProcess : procInfos) {
                if (appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Adds the receiver once per action; unregisterReceiver then removes it from all four.
     */
    public static void registerReceiver(Context ctx, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, new IntentFilter(AppActiveChecker.ACTION_APP_ACTIVATED));
        LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, new IntentFilter(AppActiveChecker.ACTION_APP_DEACTIVATED));
        LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, new IntentFilter(AppActiveChecker.ACTION_APP_TERMINATED));
        LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver, new IntentFilter(AppActiveChecker.ACTION_APP_STARTED));
    }

    public static void unregisterReceiver(Context ctx, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(ctx).unregisterReceiver(receiver);
    }
    
    /**
     * Returns null when the ActivityManager or the foreground app can't be found; callers treat
     * null as failure or as not in the background.
     */
    public static String getTopActivityPackageName(Context ctx) {
        ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if(am == null)
            return null;

        String topActivityPackageName = null;
        if(SystemInfo.canUseRunningTasks()) {
            // Asks for at most one task, the most recent, whose top activity gives the package.
            List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(1);
            // android.permission.GET_TASKS
            if(taskInfos == null || taskInfos.size() == 0) {
                return null;
            }
            topActivityPackageName = taskInfos.get(0).topActivity.getPackageName();
        }
        else {
            // Takes the process name of the first process with foreground importance, so if
            // several qualify only the first in list order is returned.
            List<RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            if (procInfos != null) {
                for (RunningAppProcessInfo appProcess : procInfos) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        topActivityPackageName = appProcess.processName;
                        break;
                    }
                }
            }
        }
        return topActivityPackageName;
    }
    
    /**
     * Does nothing when init hasn't created the callback.
     */
    public static void addActivityListener(AppActiveCallback.ActivityLifeCycleListener listener) {
        if (mActiveCallback != null)
            mActiveCallback.addActivityListener(listener);
    }

    public static void removeActivityListener(AppActiveCallback.ActivityLifeCycleListener listener) {
        if (mActiveCallback != null)
            mActiveCallback.removeActivityListener(listener);
    }

    /**
     * Storage for the app, screen and terminate flags; init supplies the backing
     * SharedPreferences.
     */
    interface IActivePreference {
        public boolean getAppCheck();
        public void setAppCheck(Context ctx, boolean val);
        public boolean getScreenCheck();
        public void setScreenCheck(Context ctx, boolean val);
        public boolean getTerminateCheck();
        public void setTerminateCheck(Context ctx, boolean val);
        public void init(Context ctx, SharedPreferences pref);
    }

    /**
     * Until init runs, every getter returns false and every setter does nothing.
     */
    static class ActivePreference implements IActivePreference {
        private SharedPreferences mPreference = null;

        public boolean getAppCheck() {
            if (mPreference != null)
                return mPreference.getBoolean(PREF_KEY_ACTIVEAPPCHECK, false);
            else
                return false;
        }

        public void setAppCheck(Context ctx, boolean check) {
            // commit writes synchronously, so the value is stored before a later lifecycle call
            // reads it.
            if (mPreference != null)
                mPreference.edit().putBoolean(PREF_KEY_ACTIVEAPPCHECK, check).commit();
        }

        public boolean getScreenCheck() {
            if (mPreference != null)
                return mPreference.getBoolean(PREF_KEY_SCREEENON_CHECK, false);
            else
                return false;
        }

        public void setScreenCheck(Context ctx, boolean check) {
            if (mPreference != null)
                mPreference.edit().putBoolean(PREF_KEY_SCREEENON_CHECK, check).commit();
        }
        
        public boolean getTerminateCheck() {
            if (mPreference != null)
                return mPreference.getBoolean(PREF_KEY_APPTERMINATED_CHECK, false);
            else
                return false;
        }

        public void setTerminateCheck(Context ctx, boolean check) {
            if (mPreference != null)
                mPreference.edit().putBoolean(PREF_KEY_APPTERMINATED_CHECK, check).commit();
        }

        /**
         * A null pref selects the context's default SharedPreferences.
         */
        public void init(Context ctx, SharedPreferences pref) {
            if (pref == null)
                mPreference = PreferenceManager.getDefaultSharedPreferences(ctx);
            else
                mPreference = pref;
        }
    }
}
