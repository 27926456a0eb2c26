/*
 * Counts the app's created and started activities through lifecycle callbacks and reports the
 * transitions of those counts through AppActiveChecker.sendAction. The created count drives start
 * and termination, the started count drives deactivation and reactivation, and mRecreating bridges
 * the destroy and create of a configuration change.
 */
package com.nhn.android.system;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities: mIsBG is set while no activity is started, mScreenOnFlag when the
 * last activity stopped because the screen went off. It sends the app state broadcasts at those
 * points: APP_STARTED with the first activity, APP_DEACTIVATED when the last one stops, APP_ACTIVATED
 * when one starts again, APP_TERMINATED when the last one is destroyed (a configuration change
 * counts as none of these). Listeners hear of each activity's creation, start, stop and destruction.
 */
public class AppActiveCallback implements Application.ActivityLifecycleCallbacks {

    public interface ActivityLifeCycleListener {
        void onCreated(Activity activity);

        void onDestroyed(Activity activity);

        void onStarted(Activity activity);

        void onStopped(Activity activity);
    }

    Context mContext;
    int mStartedCount = 0;
    /**
     * Activities between onCreate and onDestroy; reaching 0 on a destroy means the app is gone
     * unless it is being recreated.
     */
    int mCreatedCount = 0;
    /**
     * Set by a destroy during a configuration change and read by the next create, so that pair
     * counts as neither end nor start.
     */
    boolean mRecreating = false;
    public boolean mIsBG = false;
    public boolean mScreenOnFlag = false;
    final List<ActivityLifeCycleListener> mListeners = new ArrayList<ActivityLifeCycleListener>();

    public AppActiveCallback(Context context) {
        mContext = context;
    }

    public void addActivityListener(ActivityLifeCycleListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeActivityListener(ActivityLifeCycleListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The post-increment compares the old count. When a single activity rotates, destroy drops
        // the count to 0 with mRecreating true, so no termination; the following create sees 0 but
        // skips the start broadcast, then clears the flag.
        if (mCreatedCount++ == 0 && !mRecreating) {
            AppActiveChecker.sendAction(mContext, AppActiveChecker.ACTION_APP_STARTED, false, false);
        }
        mRecreating = false;
        // Iterating a copy lets a listener add or remove listeners during the callback without a
        // ConcurrentModificationException.
        for (ActivityLifeCycleListener listener : new ArrayList<ActivityLifeCycleListener>(mListeners)) {
            listener.onCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Checked before the flags are cleared; the second argument tells whether the app is
        // returning from a screen-off stop.
        if (mIsBG || mScreenOnFlag) {
            AppActiveChecker.sendAction(mContext, AppActiveChecker.ACTION_APP_ACTIVATED, mScreenOnFlag, false);
        }
        mStartedCount++;
        mIsBG = false;
        mScreenOnFlag = false;
        for (ActivityLifeCycleListener listener : new ArrayList<ActivityLifeCycleListener>(mListeners)) {
            listener.onStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Keeps the count from going negative if a stop arrives without a matching start.
        if (mStartedCount > 0) {
            mStartedCount--;
        }
        if (mStartedCount == 0 && !activity.isChangingConfigurations()) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // A non-interactive screen means the stop came from the screen going off, recorded
            // apart from a plain move to the background.
            if (pm != null && !pm.isInteractive()) {
                mScreenOnFlag = true;
            } else {
                mIsBG = true;
            }
            AppActiveChecker.sendAction(mContext, AppActiveChecker.ACTION_APP_DEACTIVATED, mScreenOnFlag, false);
        }
        for (ActivityLifeCycleListener listener : new ArrayList<ActivityLifeCycleListener>(mListeners)) {
            listener.onStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mRecreating = activity.isChangingConfigurations();
        if (--mCreatedCount == 0 && !mRecreating) {
            AppActiveChecker.sendAction(mContext, AppActiveChecker.ACTION_APP_TERMINATED, false, false);
        }
        for (ActivityLifeCycleListener listener : new ArrayList<ActivityLifeCycleListener>(mListeners)) {
            listener.onDestroyed(activity);
        }
    }
}
