/*
 * Holds the single overlay that tints the whole screen and decides when it is shown.
 * BlueLightFilterPrefs says whether the filter is enabled and which auto-use mode applies.
 * checkAutoUse turns that mode into the shared filterOn flag and schedules handler callbacks for
 * the next change: a light check every 10 s in Dark mode, or the start or end moment in Time mode.
 * showFilter, forceShowFilter and removeFilter then add or remove a BlueLightFilterView in the
 * WindowManager, guarded by viewAdded and synchronized on this instance. Lifecycle calls
 * (onResume, stop, release) and the light callbacks onDark and onBright drive the cycle.
 */
package com.nhn.android.search.lab.feature.night;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.widget.quickmenu.QuickMenuUtils;
import com.nhn.android.system.RuntimePermissions;

import java.util.Calendar;

/***
 * 블루라이트필터에 대한 전역 관리자
 */
public class BlueLightFilterManager {

    private static BlueLightFilterManager instance = null;

    /**
     * Handler() binds to the looper of the thread that first calls getInstance, so every scheduled
     * check runs on that thread.
     */
    private BlueLightFilterManager() {
        handler = new Handler();

        // Replaces the global RuntimePermissions listener: the dialogs do nothing, requests return
        // false, and only the overlay permission is actually checked.
        RuntimePermissions.sListener = new RuntimePermissions.RuntimePermissionListener() {

            @Override
            public void showGuideDialog(Context context, boolean finishCallingActivity,
                    String permission, String prefsName, boolean isFeatureLab) {
            }

            @Override
            public void showModuleInstallDialog(Context context, boolean finishCallingActivity,
                    String moduleName) {
            }

            @Override
            public boolean requestPermission(Context context, String permission) {
                return false;
            }

            @Override
            public boolean checkPermission(Context context, String permission) {
                if (context == null) {
                    context = SearchApplication.getAppContext();
                }

                if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                    // Settings.canDrawOverlays exists only from M onward, so earlier versions
                    // pass.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return true;
                    }

                    boolean result = Settings.canDrawOverlays(context);
                    Logger.e("BluelightFilter", "checkPermission::PERMISSION_SYSTEM_ALERT_WINDOW: " + result);
                    if (result) {
                        // A granted permission switches the NIGHT lab feature back on, undoing the
                        // switch-off that applyFilter performs when the permission is missing.
                        FeatureLabManager.getInstance().setFeatureEnabled(context, "NIGHT", true);
                    }
                    return result;
                }
                return true;
            }
        };

        prefs = new BlueLightFilterPrefs();
        // Enabling forces the overlay on even if the lab switch is not yet on, because force skips
        // prefs.isActive(). Disabling removes the overlay only when filterOn says it is up.
        prefs.setListener(new BlueLightFilterListener() {
            @Override
            public void onEnabledChanged(boolean enable) {
                if (enable) {
                    forceShowFilter();
                } else if (filterOn) {
                    filterOn = false;
                    removeFilter();
                }
            }
        });

        // Starts from the schedule's answer; in Dark mode that answer is false until a light
        // reading arrives.
        filterOn = shouldBeOn();
    }

    /**
     * Created lazily on the first call.
     */
    public static BlueLightFilterManager getInstance() {
        if (instance == null)
            instance = new BlueLightFilterManager();
        return instance;
    }

    BlueLightFilterPrefs prefs = null;
    Handler handler = null;
    boolean filterOn = false; // 다크모드에서 Dark가 들어오면 true로 토글
    /**
     * True while a Dark-mode check loop is posted; stopChecking clears it.
     */
    boolean darkChecking = false;
    /**
     * removeFilter nulls this, so applyFilter builds a new view on the next show.
     */
    BlueLightFilterView filterView = null;
    WindowManager windowManager = null;
    /**
     * Whether filterView is attached to windowManager; it keeps addView and removeViewImmediate
     * from running twice.
     */
    boolean viewAdded = false;
    private boolean suspended = false;
    private boolean initialized = false;

    /**
     * Runs 10 s after a Dark-mode check starts. It takes the helper's latest reading, counting no
     * reading as bright, and then calls checkTopPackage. That call leads to checkAutoUse, which in
     * Dark mode posts this runnable again.
     */
    private Runnable darkRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.e("BL_DarkCheck", "change filterOn cuz 10 seconds elapsed.");
            filterOn = BlueLightFilterHelper.isDark != null && BlueLightFilterHelper.isDark;
            checkTopPackage();
        }
    };

    /**
     * Fires at the scheduled start time. checkAutoUse(true) recomputes filterOn and schedules the
     * end. If the window is now open, the start-time toast may show and the overlay is forced on.
     */
    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            checkAutoUse(true);
            if (filterOn) {
                notifyTimeChanged();
                forceShowFilter();
            }
        }
    };

    /**
     * Fires at the scheduled end time. The recheck schedules the next start, and the overlay comes
     * off if the window has closed.
     */
    private Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            checkAutoUse(true);
            if (!filterOn) {
                removeFilter();
            }
        }
    };

    /**
     * Skipped while suspended, or when not forced and the filter is not active. On M and later, a
     * missing overlay permission turns the NIGHT feature off, shows a toast and adds nothing. The
     * color is refreshed on every call, so a changed filter takes effect on a view already on
     * screen. addView runs once per attach, and the filter log is sent only on that attach and
     * only when sendLog is true.
     */
    private void applyFilter(boolean force, boolean sendLog) {
        synchronized (this) {
            if (suspended || (prefs != null && !force && !prefs.isActive()))
                return;

            Context context = SearchApplication.getAppContext();

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    Logger.e("BluelightFilter", "No Overlay perm!");
                    FeatureLabManager.getInstance().setFeatureEnabled(context, "NIGHT", false);
                    Toast.makeText(context, R.string.lab_night_mode_permission, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            if (windowManager == null)
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (filterView == null)
                filterView = new BlueLightFilterView(context);
            filterView.refreshColor();

            if (!viewAdded) {
                Logger.e("BluelightFilter", "Filter added!");
                windowManager.addView(filterView, createLayoutParams());
                viewAdded = true;
                Logger.d("LabLog", "send log! on Apply filter.");
                if (sendLog) {
                    BlueLightFilterHelper.sendFilterLog();
                }
            }
        }
    }

    /**
     * Builds start and end on the same calendar day as now. When end is earlier than start, the
     * window wraps past midnight and now is inside if it is after start or before end: for
     * 22:00–06:00, 23:30 and 03:00 are inside and 12:00 is not. Otherwise now must lie strictly
     * between the two, so an equal start and end is never inside.
     */
    private boolean isInsideTimeRange(Calendar now, BlueLightFilterAutoUse autoUse) {
        boolean inside;

        {
            Calendar startTime = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);
            int month = now.get(Calendar.MONTH);
            int date = now.get(Calendar.DATE);
            int hour = autoUse.getStartHour();
            int minute = autoUse.getStartMin();

            startTime.set(Calendar.YEAR, year);
            startTime.set(Calendar.MONTH, month);
            startTime.set(Calendar.DATE, date);
            startTime.set(Calendar.HOUR_OF_DAY, hour);
            startTime.set(Calendar.MINUTE, minute);
            startTime.set(Calendar.SECOND, 0);
            startTime.set(Calendar.MILLISECOND, 0);

            Calendar endTime = Calendar.getInstance();
            hour = autoUse.getEndHour();
            minute = autoUse.getEndMin();

            endTime.set(Calendar.YEAR, year);
            endTime.set(Calendar.MONTH, month);
            endTime.set(Calendar.DATE, date);
            endTime.set(Calendar.HOUR_OF_DAY, hour);
            endTime.set(Calendar.MINUTE, minute);
            endTime.set(Calendar.SECOND, 0);
            endTime.set(Calendar.MILLISECOND, 0);

            Logger.d("TimeCheck", "now=" + now.get(Calendar.YEAR) + "/" + now.get(Calendar.MONTH) + "/" + now.get(Calendar.DATE) + " " + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE) + ":" + now.get(Calendar.MILLISECOND));
            Logger.d("TimeCheck", "startTime=" + startTime.get(Calendar.YEAR) + "/" + startTime.get(Calendar.MONTH) + "/" + startTime.get(Calendar.DATE) + " " + startTime.get(Calendar.HOUR_OF_DAY) + ":" + startTime.get(Calendar.MINUTE) + ":" + startTime.get(Calendar.MILLISECOND));
            Logger.d("TimeCheck", "endTime=" + endTime.get(Calendar.YEAR) + "/" + endTime.get(Calendar.MONTH) + "/" + endTime.get(Calendar.DATE) + " " + endTime.get(Calendar.HOUR_OF_DAY) + ":" + endTime.get(Calendar.MINUTE) + ":" + endTime.get(Calendar.MILLISECOND));

            if (endTime.before(startTime)) {
                Logger.d("TimeCheck", "StartTime is after endTime");

                if (now.after(startTime) || now.before(endTime)) {
                    Logger.d("TimeCheck", "BETWEEN");
                    inside = true;
                } else {
                    Logger.d("TimeCheck", "NOT INSIDE");
                    inside = false;
                }
            } else {
                Logger.d("TimeCheck", "StartTime is before endTime");

                if (now.after(startTime) && now.before(endTime)) {
                    Logger.d("TimeCheck", "BETWEEN");
                    inside = true;
                } else {
                    Logger.d("TimeCheck", "NOT INSIDE");
                    inside = false;
                }
            }
        }


        return inside;
    }

    private Calendar currentCalendar() {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());
        return currentTime;
    }

    /**
     * Each call begins with stopChecking, which clears filterOn and cancels all three scheduled
     * runnables, so state and schedule are rebuilt from scratch. It goes on when the filter is
     * active, or, with shouldCheckTimeChanged, when it is merely enabled. For Always and Manual it
     * only sets filterOn, and the callers show or remove the view afterwards.
     */
    public void checkAutoUse(boolean shouldCheckTimeChanged) {
        Logger.d("BL_DarkCheck", "start check autoUse. call stop first.");
        stopChecking();

        if (prefs.isActive()
                || (shouldCheckTimeChanged && prefs.enabledCache)) {
            BlueLightFilterAutoUse autoUse = prefs.getAutoUse();

            if (autoUse == BlueLightFilterAutoUse.Dark) {
                if (!darkChecking) {
                    darkChecking = true;

                    // Applies the last known reading at once; no reading yet counts as bright.
                    if (BlueLightFilterHelper.isDark != null && BlueLightFilterHelper.isDark) {
                        filterOn = true;
                        showFilter();
                    } else {
                        filterOn = false;
                        removeFilter();
                    }

                    // Asks the helper for a fresh reading, then checks back after 10 s.
                    BlueLightFilterHelper.checkDark();

                    Logger.d("BL_DarkCheck", "start check dark! post delayed 1m.");
                    handler.postDelayed(darkRunnable, 10 * 1000);
                }
            } else if (autoUse == BlueLightFilterAutoUse.Time) {
                Calendar now = currentCalendar();

                boolean insideTime = isInsideTimeRange(now, autoUse);

                // filterOn has just been cleared by stopChecking, so an inside result shows the
                // overlay here.
                if (insideTime != filterOn) {
                    if (insideTime) {
                        Logger.e("KSeekBarMEvent", "checkAutoUse. TIME");
                        showFilter();
                    } else {
                        removeFilter();
                    }
                }

                if (insideTime) {
                    boolean oldValue = filterOn;
                    filterOn = true;

                    Calendar endTime = Calendar.getInstance();
                    // Uses today's end time, or tomorrow's if today's has passed. For 22:00–06:00
                    // at 23:30, today's 06:00 is past, so the end moves to tomorrow and the delay
                    // is 6 h 30 min, 23,400,000 ms.
                    endTime.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), autoUse.getEndHour(), autoUse.getEndMin(), 0);
                    endTime.set(Calendar.MILLISECOND, 0);
                    if (now.after(endTime)) {
                        endTime.add(Calendar.DATE, 1);
                    }

                    handler.postDelayed(endRunnable, endTime.getTimeInMillis() - now.getTimeInMillis());
                    {
                        // Splits the delay into hours, minutes and seconds only for the log;
                        // 23,400,000 ms gives 6 h, 30 min, 0 s.
                        long diffMillis = endTime.getTimeInMillis() - now.getTimeInMillis();
                        int hour = (int) (diffMillis / (60 * 60 * 1000));
                        diffMillis -= hour * (60 * 60 * 1000);
                        int minute = (int) (diffMillis / (60 * 1000));
                        diffMillis -= minute * (60 * 1000);
                        int second = (int) (diffMillis / 1000);
                        diffMillis -= second * 1000;

                        Logger.d("BL_TimeCheck", "BETWEEN. Should check end time. ");
                        Logger.d("BL_TimeCheck", "NOW: " + now.get(Calendar.DATE) + "th " + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE) + ":" + now.get(Calendar.SECOND) + ":" + now.get(Calendar.MILLISECOND));
                        Logger.d("BL_TimeCheck", "END: " + endTime.get(Calendar.DATE) + "th " + endTime.get(Calendar.HOUR_OF_DAY) + ":" + endTime.get(Calendar.MINUTE) + ":" + endTime.get(Calendar.SECOND) + ":" + endTime.get(Calendar.MILLISECOND));
                        Logger.d("BL_TimeCheck", "For End. Hour:" + hour + " Min:" + minute + " Sec:" + second + " Remain:" + diffMillis);
                    }

                    // oldValue is false after stopChecking, so each inside check calls
                    // notifyTimeChanged, which shows the toast only while the time-changed flag is
                    // set.
                    if (oldValue != filterOn) {
                        notifyTimeChanged();
                    }
                } else {
                    filterOn = false;

                    Calendar startTime = Calendar.getInstance();
                    // Uses today's start if it is still ahead, otherwise tomorrow's; at 12:00 with
                    // a 22:00 start, the delay is 10 h.
                    startTime.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), autoUse.getStartHour(), autoUse.getStartMin(), 0);
                    startTime.set(Calendar.MILLISECOND, 0);
                    if (now.after(startTime)) {
                        startTime.add(Calendar.DATE, 1);
                    }

                    handler.postDelayed(startRunnable, startTime.getTimeInMillis() - now.getTimeInMillis());

                    {
                        long diffMillis = startTime.getTimeInMillis() - now.getTimeInMillis();
                        int hour = (int) (diffMillis / (60 * 60 * 1000));
                        diffMillis -= hour * (60 * 60 * 1000);
                        int minute = (int) (diffMillis / (60 * 1000));
                        diffMillis -= minute * (60 * 1000);
                        int second = (int) (diffMillis / 1000);
                        diffMillis -= second * 1000;

                        Logger.d("BL_TimeCheck", "NOT BETWEEN. Should check START time. ");
                        Logger.d("BL_TimeCheck", "NOW: " + now.get(Calendar.DATE) + "th " + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE) + ":" + now.get(Calendar.SECOND) + ":" + now.get(Calendar.MILLISECOND));
                        Logger.d("BL_TimeCheck", "START: " + startTime.get(Calendar.DATE) + "th " + startTime.get(Calendar.HOUR_OF_DAY) + ":" + startTime.get(Calendar.MINUTE) + ":" + startTime.get(Calendar.SECOND) + ":" + startTime.get(Calendar.MILLISECOND));
                        Logger.d("BL_TimeCheck", "For Start. Hour:" + hour + " Min:" + minute + " Sec:" + second + " Remain:" + diffMillis);
                    }

                }
            } else if (autoUse == BlueLightFilterAutoUse.Always) {
                filterOn = true;
            } else if (autoUse == BlueLightFilterAutoUse.Manual) {
                // Manual mode keeps its own on or off state.
                filterOn = autoUse.isManuallyOn();
            }
        }
    }


    /***
     * 필터가 켜져야 할 지
     */
    public boolean shouldBeOn() {
        if (prefs.isActive()) {
            BlueLightFilterAutoUse autoUse = prefs.getAutoUse();

            if (autoUse == BlueLightFilterAutoUse.Always) {
                return true;
            } else if (autoUse == BlueLightFilterAutoUse.Dark) {
                // Dark mode never reports on here. With no reading yet, it starts a check so that
                // a later onDark can turn the filter on.
                if (BlueLightFilterHelper.isDark == null) {
                    BlueLightFilterHelper.checkDark();
                    return false;
                }
                return false;
            } else if (autoUse == BlueLightFilterAutoUse.Time) {
                Calendar now = currentCalendar();

                return isInsideTimeRange(now, autoUse);
            } else if (autoUse == BlueLightFilterAutoUse.Manual) {
                return autoUse.isManuallyOn();
            }
        }

        return false;
    }

    /**
     * Clears filterOn and darkChecking and cancels pending checks, but leaves the view untouched.
     */
    public void stopChecking() {
        Logger.e("BL_Check", "stop checking!!");
        darkChecking = false;
        filterOn = false;
        handler.removeCallbacks(darkRunnable);
        handler.removeCallbacks(startRunnable);
        handler.removeCallbacks(endRunnable);
    }

    /**
     * Called when the app goes to the background or ends.
     */
    public void stop() {
        // The overlay stays attached until removeFilter or release.
        stopChecking();
    }

    /**
     * Takes the overlay off the screen and drops a pending light reading.
     */
    public void release() {
        removeFilter();
        BlueLightFilterHelper.release();
    }

    /**
     * Re-evaluates the schedule, then shows or removes the overlay.
     */
    public void updateFilterState() {
        checkAutoUse(false);
        refresh();
    }

    /**
     * Applies filterOn as it stands, without recomputing it.
     */
    public void refresh() {
        if (filterOn) {
            showFilter();
        } else {
            removeFilter();
        }
    }

    /**
     * Ignored while no EffectActivity is running, so readings that arrive in the background change
     * nothing. Only Dark mode reacts, and only when the overlay is not already attached.
     */
    public void onDark() {
        synchronized (this) {
            Logger.d("BL_DarkCheck", "notifyDark()");
            if (!isResumed()) {
                Logger.e("BL_DarkCheck", "notifyDark() but is not resumed. return.");
                return;
            }

            if (prefs.isActive() && prefs.getAutoUse() == BlueLightFilterAutoUse.Dark) {
                if (!viewAdded) {
                    filterOn = true;
                    showFilter();
                }
            }
        }
    }

    /**
     * Unlike onDark, there is no running-activity check; the overlay comes off whenever Dark mode
     * is active and the view is attached.
     */
    public void onBright() {
        synchronized (this) {
            Logger.d("BL_DarkCheck", "notifyBright()");
            if (prefs.isActive() && prefs.getAutoUse() == BlueLightFilterAutoUse.Dark) {
                if (filterView != null && viewAdded) {
                    filterOn = false;
                    removeFilter();
                }
            }
        }
    }

    public BlueLightFilterPrefs getPrefs() {
        return prefs;
    }

    /**
     * Recomputes with shouldCheckTimeChanged set, then forces the overlay on, so an enabled filter
     * shows even while isActive is still false.
     */
    public void onResume() {
        checkAutoUse(true);
        if (filterOn) {
            forceShowFilter();
        } else {
            removeFilter();
        }
    }

    /**
     * A full-screen system overlay with a translucent format, so the view's alpha lets the screen
     * beneath show through.
     */
    private LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;

        return params;
    }

    /**
     * True while EffectActivity's shared running counter is above zero.
     */
    private boolean isResumed() {
        return EffectActivity.mRunningActivityCount > 0;
    }

    /**
     * Retry posted by checkTopPackage while the app is in the background; it recomputes and
     * applies without repeating the package check.
     */
    private Runnable topPackageRunnable = new Runnable() {
        @Override
        public void run() {
            checkAutoUse(false);

            if (filterOn) {
                showFilter();
            } else {
                removeFilter();
            }
        }
    };

    /**
     * Cancels any pending retry and does nothing when the filter is inactive. When another package
     * is in front and no EffectActivity is running, the decision is put off 500 ms and the overlay
     * is left as it is. Otherwise filterOn is recomputed and applied.
     */
    public void checkTopPackage() {
        if (handler != null) {
            handler.removeCallbacks(topPackageRunnable);
        }

        if (prefs != null && !prefs.isActive())
            return;

        String topPackageName = QuickMenuUtils.getForegroundPackage(SearchApplication.getAppContext());

        // Check current Package
        if (topPackageName == null || !topPackageName.equals(SearchApplication.getAppContext().getPackageName())) {
            Logger.e("BluelightFilter", "Background. topPkg=" + topPackageName + " currentPkg=" + SearchApplication.getAppContext().getPackageName());
            if (!isResumed()) {
                Logger.e("BluelightFilter", "mIsResumed = false! postDelayed TopPkgCheckRunnable 500ms. topPkg=" + topPackageName);
                handler.postDelayed(topPackageRunnable, 500);
                return;
            }
        }
        Logger.d("BluelightFilter", "Top Process. topPkg=" + topPackageName + " mIsResumed = " + isResumed());

        checkAutoUse(false);

        if (filterOn) {
            showFilter();
        } else {
            removeFilter();
        }
    }

    /**
     * Respects isActive and sends the log on the first attach.
     */
    public void showFilter() {
        synchronized (this) {
            applyFilter(false, true);
        }
    }

    /**
     * Skips the isActive check, but is still blocked by suspension or a missing permission.
     */
    public void forceShowFilter() {
        synchronized (this) {
            applyFilter(true, true);
        }
    }

    /**
     * Same as showFilter, but sends no log.
     */
    public void applyFilterSilently() {
        synchronized (this) {
            applyFilter(false, false);
        }
    }

    /**
     * Detaches at once and drops the view, so the next apply builds a new one whose fade-in plays
     * again. filterOn is left unchanged.
     */
    public void removeFilter() {
        synchronized (this) {
            if (windowManager != null && filterView != null && viewAdded) {
                windowManager.removeViewImmediate(filterView);
                viewAdded = false;
                filterView = null;
            }
        }
    }

    public BlueLightFilterView getFilterView() {
        return filterView;
    }

    /**
     * The flag reads true when it was never stored, so the first run shows the toast. Clearing it
     * here keeps the toast from repeating until the flag is set again.
     */
    public void notifyTimeChanged() {
        if (prefs.isTimeChanged()) {
            prefs.setTimeChanged(false);
            showStartTimeToast();
        }
    }

    /**
     * Fills the [[START]] placeholder with the mode's start time and shows it in a custom
     * tooltip-style toast. Although the toast is LENGTH_LONG, the runnable posted on its TextView
     * cancels it about a second after it appears.
     */
    public void showStartTimeToast() {
        Context context = SearchApplication.getAppContext();

        if (context != null) {
            String message = context.getString(R.string.lab_night_mode_message);
            String startTimeString = prefs.getAutoUse().getStartTimeString();
            // Get Real String
            message = message.replace("[[START]]", startTimeString);

            Toast toast = new Toast(context);
            TextView tv = new TextView(context);

            tv.setText(message);
            tv.setBackgroundResource(R.drawable.common_tooltip_bg);
            tv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, 1000);
            tv.setWidth(ScreenInfo.dp2px(300));
            tv.setMinHeight(ScreenInfo.dp2px(37));
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);

            toast.setView(tv);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ScreenInfo.dp2px(35));
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public boolean isFilterOn() {
        return filterOn;
    }

    /**
     * Same value as isFilterOn.
     */
    public boolean isFilterActive() {
        return isFilterOn();
    }

    /**
     * Manual mode counts only while the filter is active.
     */
    public boolean isManualMode() {
        return prefs != null && prefs.isActive() && prefs.getAutoUse() == BlueLightFilterAutoUse.Manual;
    }
}
