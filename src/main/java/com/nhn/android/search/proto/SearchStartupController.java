/*
 * Runs the app's startup sequence as a FIFO queue of Runnables that startFirstRunFlow builds. Each
 * step hands control to the next by calling runNextTask, either when its dialog is dismissed or
 * when its work returns. The location step goes through an agreement dialog and may continue into
 * the system location settings; the result comes back with request code 27 through a temporary
 * LocationSettingResultState that is registered with the activity's state controller. Dialogs and
 * the notice request use the public activity field, which the constructor does not set, so it must
 * be assigned before the flow starts. The class also reports web renderer crash dumps and manages
 * a DoubleBackToast for back presses.
 */
package com.nhn.android.search.proto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.baseapi.ControlState;
import com.nhn.android.baseapi.StateControllable;
import com.nhn.android.data.ServerConfig;
import com.nhn.android.inappwebview.fragment.RendererCrashManager;
import com.nhn.android.inappwebview.ui.DialogManager;
import com.nhn.android.log.Logger;
import com.nhn.android.navernotice.NaverNoticeData;
import com.nhn.android.navernotice.NaverNoticeManager;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.browser.BrowserManager;
import com.nhn.android.search.crashreport.AbstractReportSender;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.crashreport.NativeError;
import com.nhn.android.search.location.LocationStateListener;
import com.nhn.android.search.location.LocationUtils;
import com.nhn.android.search.location.NLocationManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.home.ShortcutHelper;
import com.nhn.android.widget.DoubleBackToast;
import com.nhn.webkit.WebEngine;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SearchStartupController {

    static String logTag = SearchStartupController.class.getSimpleName();

    /**
     * Must be assigned by the owner before any dialog or notice step runs, because every dialog
     * and intent here is built from it.
     */
    public Activity activity;

    /**
     * Created only in the constructor. Once it has been released it stays null, and
     * showWidgetIfNeeded never shows a toast again for this controller.
     */
    DoubleBackToast widget = null;

    /**
     * Attached to the agreement dialog's cancel event, so backing out of the dialog is handled
     * like a refusal.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the dialog ends the location step and advances the queue before the
            // location agreement is declined.
            cancelLocationStep();
            BrowserManager.getInstance().requestAgreement(activity, false, null, null);
        }
    };

    /**
     * Shared by both buttons of the location-settings prompt. If the activity is not a
     * CommonBaseFragmentActivity, the positive button does nothing.
     */
    DialogInterface.OnClickListener locationSettingClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The result state is added before the settings screen is launched, so the
                    // state controller can route request code 27 back to it.
                    if (activity != null && activity instanceof CommonBaseFragmentActivity) {
                        ((CommonBaseFragmentActivity) activity).addToStateController(new LocationSettingResultState());
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivityForResult(intent, 27);
                    }
                    break;
                // Declining the settings prompt ends the step and reports to NLocationManager that
                // device location is off.
                case DialogInterface.BUTTON_NEGATIVE:
                    cancelLocationStep();
                    NLocationManager.getInstance(activity).onDeviceLocationDisabled();
                    break;
            }
        }
    };

    /**
     * Registered for the first-run location step. Either outcome detaches the listeners and moves
     * the queue forward.
     */
    LocationStateListener locationCallback = new LocationStateListener() {

        @Override
        public void onLocationUnavailable() {
            cancelLocationStep();
        }

        @Override
        public void onLocationAvailable() {
            cancelLocationStep();
        }
    };



    /**
     * Holds the first-run location step while it is queued or showing. It stays null when no step
     * is needed and is cleared when its dialog is dismissed.
     */
    Runnable locationDialogTask = null;

    /**
     * Queued only on a first run. The body it posts to the UI thread is empty, so its presence in
     * the queue is what hasNoticeTask detects.
     */
    Runnable noticeTask = new Runnable() {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                }
            });
        }
    };


    /**
     * Remains null until startFirstRunFlow runs. Until then, runNextTask and hasPendingTask do
     * nothing.
     */
    private Queue<Runnable> pendingTasks;

    /**
     * When setLoc is true (the first-run path), agreeing while location services are off opens a
     * second dialog that points the user to the system settings. When setLoc is false
     * (showLocationDialog), that prompt is skipped. The dialog is returned already shown, so
     * callers attach their own dismiss listener.
     */
    private Dialog createLocationDialog(final boolean setLoc) {
        DialogInterface.OnClickListener lclick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // resultListener is whatever showLocationDialog last stored, and it stays
                        // null if that method was never called.
                        if(resultListener != null){
                            resultListener.onLocationAgreed(true);
                        }
                        if (setLoc && !LocationUtils.isLocationServiceEnabled(activity)) {
                            AlertDialog.Builder builder = DialogManager.createLocationSettingDialog(activity,locationSettingClickListener,locationSettingClickListener);

                            builder.setOnCancelListener( new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            } );
                            builder.setOnKeyListener(DialogManager.SearchKeyIgnoreListener.getInstnace());
                            builder.show();
                        } else {
                            // Location is already available, or no settings prompt was requested,
                            // so the agreement goes straight to BrowserManager.
                            BrowserManager.getInstance().onAgreed();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        if(resultListener != null){
                            resultListener.onLocationAgreed(false);
                        }
                        // Declining records the refusal and then advances the queue.
                        BrowserManager.getInstance().requestAgreement(activity, false, null, null);
                        cancelLocationStep();
                        break;
                }
            }
        };

        // Both buttons share lclick, which branches on which.
        AlertDialog.Builder builder = DialogManager.createLocationAgreeDialog(
                activity, "네이버앱", lclick, lclick );

        builder.setOnCancelListener(cancelListener);
        builder.setOnKeyListener(EffectActivity.SearchKeyBlocker.getInstance());
        Dialog dialog = builder.show();
        return dialog;
    }

    /**
     * Produces text such as "pkg/1.2 (android 11; model)". The version stays "x.x" if the package
     * lookup fails.
     */
    private String buildUserAgent(Context context) {
        String version = "x.x";
        String os = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return String.format("%s/%s (android %s; %s)",
                context.getPackageName(), version, os, model);
    }

    /**
     * Registered only for the round trip to the system location settings. Every callback except
     * onActivityResult is a no-op.
     */
    private class LocationSettingResultState implements StateControllable {

        ControlState controlState = new ControlState(0);

        @Override
        public void finish() {

        }

        @Override
        public boolean init() {
            return false;
        }

        @Override
        public ControlState getState() {
            return controlState;
        }

        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public boolean onBackKeyPressed() {
            return false;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode,
                                        Intent data) {
            // Removes itself before it looks at the request code, so it handles at most one
            // result.
            if (activity != null && activity instanceof CommonBaseFragmentActivity) {
                ((CommonBaseFragmentActivity) activity).removeFromStateController(this);
            }

            switch (requestCode) {
                // Matches the request code passed to startActivityForResult in
                // locationSettingClickListener. A re-enabled service counts as agreement;
                // otherwise the step ends as if the user had declined.
                case 27:
                    if (LocationUtils.isLocationServiceEnabled(activity)) {
                        BrowserManager.getInstance().onAgreed();
                    } else {
                        cancelLocationStep();
                        NLocationManager.getInstance(activity).onDeviceLocationDisabled();
                    }
                    break;
            }
            return false;
        }

    }

    /**
     * Walks the queue until a match is found (true) or the iterator runs out (false), and returns
     * false when there is no queue. For noticeTask, whose anonymous class does not override
     * equals, a match means the same instance.
     */
    public boolean hasPendingTask(Runnable task) {
        if (this.pendingTasks != null) {
            Iterator<Runnable> itr = this.pendingTasks.iterator();
            do {
                if (!itr.hasNext()) {
                    Logger.d(logTag, "hasRunnable is false");
                    return false;
                }
            } while (!task.equals(itr.next()));

            Logger.d(logTag, "hasRunnable is true");
            return true;
        }
        Logger.d(logTag, "hasRunnable is false");
        return false;
    }

    /**
     * Returns null unless this is the first run and the location flag has not yet been set. The
     * dismiss handler clears locationDialogTask and then advances the queue.
     */
    private Runnable createFirstRunTask( final boolean isFirstRun ){

        boolean isSetup = AppPreferences.getFlag(R.bool.pref_key_location_flag);
        Runnable runnable = null;
        if (isFirstRun && !isSetup) {

            runnable = new Runnable() {
                public void run() {
                    createLocationDialog(true).setOnDismissListener(
                            new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    locationDialogTask = null;
                                    runNextTask();
                                }
                            }
                    );
                }
            };
        }

        return runnable;
    }

    /**
     * Does nothing unless WebEngine reports its own web view. Each callback sends one ERROR-level
     * NativeError report.
     */
    public static void sendRendererCrashDump() {
        if( WebEngine.isNaverWebView() ) {
            RendererCrashManager.sendDumpFile( AppHelper.getContext(), new RendererCrashManager.OnSendDumpListener() {

                @Override
                public void onCrashDump(RendererCrashManager.EncodedDump dump, boolean isAllTrashed) {
                    try {
                        String cwUrl = CrashReporter.lastSavedUrl;
                        String slideUrl = CrashReporter.lastSlideUrl;
                        String secondSlideUrl = CrashReporter.lastSecondSlideUrl;
                        // only the last available URL is reported
                        String urlMsg = null;
                        // A URL equal to "none" is treated the same as an empty one.
                        if( !TextUtils.isEmpty( cwUrl ) && !"none".equals(cwUrl) ) {
                            urlMsg = "CW_url : " + cwUrl;
                        }
                        if( !TextUtils.isEmpty( slideUrl ) && !"none".equals(slideUrl) ) {
                            urlMsg = "CW_slideUrl : " + slideUrl;
                        }
                        if( !TextUtils.isEmpty( secondSlideUrl ) && !"none".equals(secondSlideUrl) ) {
                            urlMsg = "CW_secondSlideUrl : " + secondSlideUrl;
                        }

                        String urlStr = (urlMsg != null ? urlMsg + "\r\n" : "");

                        // When there is no dump, or all dumps were trashed, the report carries
                        // only the header and the URL line.
                        if( isAllTrashed || dump == null ) {
                            String logMessage = "NAVERWEBVIEW_NO_DUMP (TRASHED DMP) \r\n" + urlStr;
                            NativeError error = new NativeError(logMessage);
                            CrashReporter.getInstance(SearchApplication.getAppContext()).sendByLevel(AbstractReportSender.SendLevel.ERROR, null, error);
                        }
                        else {
                            // The layout is a header with the dump id, then the optional URL line,
                            // then the encoded dump between dashed lines.
                            String errorMsg = "NAVERWEBVIEW_DUMP (" + dump.mDumpId + ") --------\r\n"
                                    + urlStr
                                    + dump.mEncodedDump + "--------\r\n";

                            NativeError error = new NativeError(errorMsg);
                            CrashReporter.getInstance(SearchApplication.getAppContext()).sendByLevel(AbstractReportSender.SendLevel.ERROR, null, error);
                        }
                    }
                    catch (Throwable t) {
                    }
                    finally {
                        // Runs even if building or sending the report threw, so a later report
                        // never reuses these URLs.
                        CrashReporter.lastSavedUrl = null;
                        CrashReporter.lastSlideUrl = null;
                        CrashReporter.lastSecondSlideUrl = null;
                    }
                }
            } );
        }
    }

    /**
     * Configures NaverNoticeManager and starts the request. Exceptions are only printed, so
     * registerTask still advances the queue afterwards.
     */
    private void requestNaverNotice() {
        try {
            final NaverNoticeManager manager = NaverNoticeManager.getInstance();

            String userAgent = buildUserAgent(activity);

            final String serverUrl = ServerConfig.noticeUrl;
            // Maps the configured notice URL to a server type: "test" gives 1, "alpha" gives 2,
            // and anything else gives 0.
            int serverType = TextUtils.equals(serverUrl, "test") ? 1 : (TextUtils.equals(serverUrl, "alpha") ? 2 : 0);
            manager.init(serverType, "naver4", userAgent, "client://NaverSearch");
            manager.setCompletedNaverNoticeHandler(new NaverNoticeManager.CompletedNaverNotice() {
                @Override
                public void onCompletedNaverNotice() {

                    SearchStartupController.this.onNoticeCompleted();

                    // Saves the update's version name and code in preferences when update info is
                    // available.
                    NaverNoticeData data = manager.getSavedUpdateInfo();
                    if(data != null){
                        AppPreferences.getInstance().putString("KeyNaverSearchLastVersionName", data.getUpdateVersionName());
                        AppPreferences.getInstance().putString("KeyNaverSearchLastVersionCode", data.getUpdateVersion());
                    }
                }
            });

            manager.setOnShowNoticeListener(new NaverNoticeManager.OnShowNoticeListener() {
                @Override
                public boolean check(int viewType) {
                    // Only view type 3 is accepted.
                    return viewType == 3;
                }

                @Override
                public void onShowNotice(List<NaverNoticeData> naverNoticeDatas) {
                    // The first type-3 notice is stored. If there is none, the stored notice data
                    // is set to null.
                    for (NaverNoticeData data : naverNoticeDatas) {
                        if (data.getType() == 3) {
                            AppPreferences.getInstance().setNoticeData(data);
                            return;
                        }
                    }
                    AppPreferences.getInstance().setNoticeData(null);
                }
            });
            manager.requestNaverNotice(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the step's listener from both managers and then runs the next queued task.
     */
    private void cancelLocationStep() {
        registerLocationListener(null);
        runNextTask();
    }

    /**
     * Runs at most one task, synchronously. The sequence continues only because tasks or their
     * dialog dismiss handlers call back in here. An empty or missing queue does nothing.
     */
    private void runNextTask() {
        if (this.pendingTasks != null) {
            Runnable nextTask = this.pendingTasks.poll();
            if (nextTask != null) {
                nextTask.run();
            }
        }
    }

    private void releaseWidget() {
        if (widget != null) {
            widget.dismiss();
            widget = null;

        }
    }

    /**
     * Only the toast is created here, and activity is still unset.
     */
    public SearchStartupController(Context context) {
        widget = new DoubleBackToast(context);
    }

    /**
     * Turns on debug logging when the configuration enables logging.
     */
    public void applyDebugMode() {

        ConfigManager.getInstance().isEnabled(null);

        if (ConfigManager.getInstance().isLoggingEnabled()) {
            Logger.setDebugMode();
        }
    }

    /**
     * Gives the same listener, or null, to both NLocationManager and BrowserManager.
     */
    public void registerLocationListener(LocationStateListener locationCallback) {
        NLocationManager.getInstance(
                SearchApplication.getAppContext()).setCallback(locationCallback);
        BrowserManager.getInstance().setLocationStateListener(locationCallback);
    }


    public interface LocationAgreementListener {
        void onLocationAgreed(boolean agree);
    }
    /**
     * Set by showLocationDialog and kept afterwards, so a later first-run dialog also reports to
     * it.
     */
    LocationAgreementListener resultListener = null;
    /**
     * Not queued: the dialog is shown at once with setLoc false. The caller's dismiss listener
     * replaces the queue-advancing one, and callback is registered before the dialog appears.
     */
    public void showLocationDialog(final LocationStateListener callback, final DialogInterface.OnDismissListener listener, final LocationAgreementListener resultListener) {
        this.resultListener = resultListener;
        Runnable runnable = new Runnable() {
            public void run() {
                createLocationDialog(false).setOnDismissListener(listener);
            }
        };

        registerLocationListener( callback );
        runnable.run();
    }

    /**
     * Detaches the show-notice listener once the notice request has completed.
     */
    public void onNoticeCompleted() {
        Logger.d(logTag, "completed");
        NaverNoticeManager.getInstance().setOnShowNoticeListener(null);
    }

    /**
     * If ShortcutHelper shows no dialog, the queue advances immediately; otherwise it advances
     * when the dialog is dismissed.
     */
    void showQueryDialog() throws PackageManager.NameNotFoundException {
        Logger.d(logTag, "showQueryDialog()");

        Dialog dialog = ShortcutHelper.showShortcutDialog(activity, "stc.qiaadd", "stc.qiacnl");

        if(dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    runNextTask();
                }
            });
        } else {
            runNextTask();
        }
    }

    /**
     * Queue order is shortcut dialog (unless keyShoutcutInstalled2 is set), then the location
     * dialog (first run with the location flag unset), then the notice request, then noticeTask
     * (first run only). For example, a first launch with nothing set queues [shortcut, location,
     * register, notice].
     */
    public void startFirstRunFlow() {


        boolean isFirstRun = AppPreferences.getInstance().getBoolean("keyFirstRun", true);

        // A fresh queue replaces any tasks left from an earlier call.
        pendingTasks = new LinkedList<Runnable>();

        try {
            boolean isShowShoutcutDialog = AppPreferences.getInstance().getBoolean("keyShoutcutInstalled2", false);
            if(!isShowShoutcutDialog){
                Runnable shortcutDialogTask = new Runnable() {
                    @Override
                    public void run() {

                        try {
                            showQueryDialog();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                };
                pendingTasks.add(shortcutDialogTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        locationDialogTask = createFirstRunTask(isFirstRun);
        if (locationDialogTask != null) {
            // The callback is registered before the step is queued, so location events can end the
            // step at any point.
            registerLocationListener( locationCallback );
            pendingTasks.add(locationDialogTask);
        }

        Runnable registerTask = new Runnable() {
            @Override
            public void run() {
                requestNaverNotice();
                // The notice request is only started, not awaited, before the next task runs.
                runNextTask();
            }
        };
        pendingTasks.add(registerTask);

        if( isFirstRun ) {
            pendingTasks.add(noticeTask);
        }

        // The first task usually just shows a dialog and returns, so keyFirstRun is cleared right
        // after the flow starts, not when it finishes.
        runNextTask();
        AppPreferences.getInstance().putBoolean("keyFirstRun", false);
    }


    /**
     * Returns true from a first-run flow until noticeTask has been polled, and false on any later
     * launch.
     */
    public boolean hasNoticeTask() {
        return hasPendingTask(noticeTask);
    }

    /**
     * isReserved is always false, so an existing toast that is not showing is shown and true is
     * returned. If the toast is already showing, or has been released, it is dismissed, nulled and
     * false is returned. For example, the first back press shows the toast (true), and a second
     * press while it is visible releases it (false).
     */
    public boolean showWidgetIfNeeded() {
        boolean isShown = false;
        boolean isReserved = false;

        if (widget != null && !widget.isShowing()) {
            isShown = isReserved;
            if (isShown == false) {
                widget.show(SearchApplication.getAppContext());
                isShown = true;
            }
        } else {
            releaseWidget();
            isShown = false;
        }

        return isShown;
    }

    /**
     * Same effect as releaseWidget. After this, showWidgetIfNeeded can no longer show anything.
     */
    public void hideWidget() {
        if (widget != null) {
            widget.dismiss();
            widget = null;
        }
    }

}
