/*
 * Singleton that serves location requests on its own HandlerThread and shows the prompts tied to
 * location settings. requestLocation queues a listener and, when no check is running, switches
 * status to Checking and posts a check message. On the handler thread, getLastNGeoPoint picks a
 * client (Google Play unless config says "false", with the Android client as fallback) and either
 * sends its cached location or asks it for an update. Client events post a result message, and the
 * handler stores the location and calls each queued listener once. A separate path prompts the
 * user to enable location services or, on refusal, turns off location agreement and weather
 * notifications. release posts a destroy message that drops the client and listeners and quits the
 * thread.
 */
package com.nhn.android.search.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;

import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.inappwebview.ui.DialogManager;
import com.nhn.android.log.Logger;
import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserManager;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.browser.slidewebview.SlideWindowActivity;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.setup.SetupActivity;
import com.nhn.android.search.ui.control.searchwindow.suggest.SearchWindowSuggestListActivity;
import com.nhn.android.search.weather.WeatherNotiManager;
import com.nhn.android.system.AppActiveCallback;
import com.nhn.android.system.AppActiveChecker;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NLocationManager {
    /** States given to LocationNGeoPointListener and LocationStateListener.onLocationStateChange. */
    public static final int EVENT_LOCATION_INVALIDATED = 1;
    /**
     * LocationStateListener.onLocationStateChange maps EVENT_LOCATION_INVALIDATED to
     * onLocationAvailable and this or any other value to onLocationUnavailable.
     */
    public static final int EVENT_LOCATION_UNAVAILABLE = 2;

    /**
     * Message codes for LocationHandler: a check runs getLastNGeoPoint, a result carries a
     * Location (or null) to the listeners, and destroy tears the manager down.
     */
    private static final int MSG_CHECK_LOCATION = 0;
    private static final int MSG_LOCATION_RESULT = 2;
    private static final int MSG_DESTROY_MANAGER = 3;

    /**
     * Updated by ActivityListener on every start and stop of a CommonBaseFragmentActivity;
     * getCurrentActivity falls back to it when the current activity is missing or finishing.
     */
    private static CommonBaseFragmentActivity lastActivity = null;
    /**
     * Set when the settings dialog could not be shown because the current activity is not a major
     * one, so retryPendingDialog can try again later.
     */
    private static boolean pendingGeoCheck = false;

    /**
     * Keeps activeCallback from being registered twice; release clears it so the next getInstance
     * registers again.
     */
    private static boolean registListener = false;

    private Context context = null;
    private LocationClient locationClient = null;
    /**
     * Written on the handler thread for every result, including null after a failed check, and
     * read from any thread by getLastLocation.
     */
    private Location lastLocation = null;

    private HandlerThread locationThread = null;
    private Handler handler = null;

    private boolean locating = false;
    /**
     * Refreshed from config on every check; keeps its previous value when the config entry is
     * missing.
     */
    private boolean useGooglePlay = true;
    private boolean clientAvailable = true;

    /**
     * Idle means no check is in flight. requestLocation moves it to Checking, and only
     * callOnLocationResult returns it to Idle; both change it under synchronized(this).
     */
    private Status status = Status.Idle;
    /**
     * When true, the next request made while Idle disables and drops the current client, so
     * getLastNGeoPoint builds a fresh one.
     */
    private boolean shouldMakeNewClient = false;

    private static NLocationManager instance = null;

    /**
     * Default listener that turns a result into calls on the LocationStateListener set with
     * setCallback.
     */
    private LocationResultListener resultListener = new ResultListener();
    private ClientEventListener clientEventListener = new ClientEventHandler();
    /**
     * A concurrent queue because callers add listeners on their own threads while the handler
     * thread iterates over it and removes them.
     */
    private ConcurrentLinkedQueue<LocationResultListener> resultListeners = new ConcurrentLinkedQueue();
    private CommonBaseFragmentActivity dialogActivity = null;
    private LocationStateListener callback;
    private static AppActiveCallback.ActivityLifeCycleListener activeCallback = new ActivityListener();

    /**
     * The handler is bound to the new thread's looper, so every message, and therefore
     * getLastNGeoPoint, callOnLocationResult and destroy, runs on that thread.
     */
    private NLocationManager(Context context) {
        this.context = context;

        locationThread = new HandlerThread("LocationCheckThread");
        locationThread.start();
        handler = new LocationHandler(locationThread.getLooper());
    }

    /**
     * Not synchronized. Only the first caller's context is kept; contexts passed on later calls
     * are ignored until release.
     */
    public static NLocationManager getInstance(Context context) {
        if (!registListener) {
            AppActiveChecker.addActivityListener(activeCallback);
            registListener = true;
        }
        if (instance == null) {
            instance = new NLocationManager(context);
        }
        return instance;
    }

    /**
     * The destroy message is queued before the field is cleared, so the old thread finishes its
     * teardown while the next getInstance creates a new manager and thread.
     */
    public static void release() {
        if (instance != null) {
            instance.destroyLocationManager();
            instance = null;
        }

        AppActiveChecker.removeActivityListener(activeCallback);
        registListener = false;
    }

    public void setCallback(LocationStateListener callback) {
        this.callback = callback;
    }

    /**
     * The listener is queued even when a check is already running, so it shares that check's
     * result. Example: A then B called while Idle; A's call sets Checking and posts one check, B
     * is only queued, and both get the same GeoPoint. A null listener is not queued but can still
     * start a check.
     */
    public void requestLocation(LocationResultListener listener) {
        synchronized (this) {
            Logger.i("LocationTest", "NLocationManager | getLastNGeoPoint()===== ");
            addResultListener(listener);

            if (status == Status.Idle) {
                Logger.i("LocationTest", "NLocationManager | status is Idle. set to Checking. and send MSG_CHECK_LOCATION. ");
                status = Status.Checking;

                if (shouldMakeNewClient) {
                    Logger.w("LocationTest", "NLocationManager | mShouldMakeNewClient is true. set it false and disable current client and set null.");
                    shouldMakeNewClient = false;

                    if (locationClient != null) {// disable current client and set null to make new client.
                        Logger.i("LocationTest", "NLocationManager | mClient.disable() is called because mShouldMakeNewClient was true.");
                        locationClient.disable();

                        Logger.i("LocationTest", "NLocationManager | mClient is set to null.");
                        locationClient = null;
                    }
                }

                handler.sendEmptyMessage(MSG_CHECK_LOCATION);
            } else {
                Logger.w("LocationTest", "NLocationManager | status is NOT Idle. Checking already. just add listener and wait.");
            }
        }

    }

    /**
     * Requests a location for the state callback set with setCallback.
     */
    public void requestLocation() {
        // The default listener is one object, so repeated calls while a check is pending queue it
        // only once.
        requestLocation(resultListener);
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Requests a location if location services are enabled; otherwise schedules the location
     * setting dialog.
     */
    public void checkGeoPointOnAppActivated() {

        Logger.i("LocationTest", "\n\n\n\n\nNLocationManager | checkGeoPointOnAppActivated()=====");

        Logger.i("LocationTest", "NLocationManager | checkGeoPointOnAppActivated | call getLastNGeoPoint. Thread ID=" + Thread.currentThread().getId());
        // Cleared first; a non-major current activity makes showLocationSettingDialog set it again
        // before throwing.
        pendingGeoCheck = false;
        if (LocationUtils.isLocationServiceEnabled(context)) {
            requestLocation(resultListener);
        } else {
            // Cancels any earlier retry so that only one TimeoutTask chain is posted.
            if (handler != null && timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
            try {
                // false means no usable activity yet, so the dialog is retried every 1000 ms on
                // the handler thread; the InvalidClassException case instead leaves
                // pendingGeoCheck set for retryPendingDialog.
                if (!showLocationSettingDialog() && handler != null) {
                    timeoutTask = new TimeoutTask();
                    handler.postDelayed(timeoutTask, 1000);
                }
            } catch (InvalidClassException e) {
            }
        }

        Logger.i("LocationTest",
                "NLocationManager | checkGeoPointOnAppActivated | getLastNGeoPoint() called__ Thread ID="
                        + Thread.currentThread().getId());

    }

    public void onPermissionDenied() {
        disableLocationServices(DisableReason.Perm);
    }

    public void onDeviceLocationDisabled() {
        disableLocationServices(DisableReason.DevLoc);
    }

    /**
     * Prefers sCurrentActivity, falls back to lastActivity, and returns null when neither exists
     * or both are finishing.
     */
    protected CommonBaseFragmentActivity getCurrentActivity() {
        CommonBaseFragmentActivity currentActivity = CommonBaseFragmentActivity.sCurrentActivity;
        if (currentActivity == null || currentActivity.isFinishing()) {
            currentActivity = lastActivity;
        }
        if (currentActivity == null || currentActivity.isFinishing()) {
            currentActivity = null;
        }
        return currentActivity;
    }

    /**
     * Returns false when there is no activity, throws after setting pendingGeoCheck when the
     * activity is not one of the major ones, and returns true once the dialog is shown. Both
     * buttons go to dialogClickListener and a cancel goes to CancelListener.
     */
    protected boolean showLocationSettingDialog() throws InvalidClassException {

        CommonBaseFragmentActivity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return false;
        }

        if (!isMajorActivity(currentActivity)) {
            pendingGeoCheck = true;
            throw new InvalidClassException("CurrentActivity is not MajorActivity");
        }

        AlertDialog.Builder locationDlg = DialogManager.createLocationSettingDialog(
                currentActivity, dialogClickListener, dialogClickListener);
        locationDlg.setOnCancelListener(new CancelListener());
        locationDlg.setOnKeyListener(DialogManager.SearchKeyIgnoreListener.getInstnace());
        locationDlg.show();
        return true;
    }

    /**
     * Drops the pending check if services were enabled in the meantime; otherwise it stays pending
     * until a dialog is actually shown.
     */
    public void retryPendingDialog() {
        synchronized (this) {
            if (pendingGeoCheck) {
                if (LocationUtils.isLocationServiceEnabled(context)) {
                    pendingGeoCheck = false;
                } else {
                    try {
                        if (showLocationSettingDialog())
                            pendingGeoCheck = false;
                    } catch (InvalidClassException e) {
                    }
                }
            }
        }
    }

    private static enum DisableReason {
        Perm, DevLoc,
    }

    private static enum Status {
        Idle, Checking,
    }

    /**
     * Callers include client callbacks on other threads; posting to the handler serializes
     * delivery on the location thread. A null location marks a failed check.
     */
    private void sendLocationResultMessage(Location location) {
        Logger.i("LocationTest", "NLocationManager | sendLocationResultMessage()=====");
        Logger.i("LocationTest",
                "NLocationManager | nLocation = "
                        + (location == null ? "NULL" : ("("
                        + location.getLongitude() + ","
                        + location.getLatitude() + ")")));
        Message message = new Message();
        message.what = MSG_LOCATION_RESULT;
        message.obj = location;

        handler.sendMessage(message);
    }

    /**
     * Nothing is changed when there is no live activity, so the agreement and weather settings
     * stay on in that case.
     */
    private void disableLocationServices(DisableReason reason) {
        Logger.i("LocationTest", "NLocationManager | disableLocationServices()===== ");

        CommonBaseFragmentActivity activity = getCurrentActivity();

        if (activity == null || activity.isFinishing()) {
            return;
        }
        int charId = -1;
        boolean isWeatherNoti = WeatherNotiManager.isUseWeatherNoti();

        // The message depends on the reason and on whether weather notifications are on. Example:
        // Perm with weather notifications on picks GPSNoti5; DevLoc with them off picks GPSNoti2.
        switch (reason) {
            case Perm:
                if (isWeatherNoti) {
                    charId = R.string.GPSNoti5;
                } else {
                    charId = R.string.GPSNoti4;
                }
                break;

            case DevLoc:
                if (isWeatherNoti) {
                    charId = R.string.GPSNoti3;
                } else {
                    charId = R.string.GPSNoti2;
                }
                break;
        }
        // Stays -1 only for a reason without a case above, and then nothing is shown or changed.
        if (charId != -1) {
            // Dialogs must be built on the UI thread, and this method may run on another one.
            activity.runOnUiThread(new DialogRunnable(activity, charId));

            // Passes false for location agreement to BrowserManager; weather notifications are
            // then switched off and cleared, because they were on.
            BrowserManager.getInstance().updateLocationAgree(context, false, null, null);
            if (isWeatherNoti) {
                WeatherNotiManager.setUseWeatherNoti(false);
                WeatherNotiManager.removeAll(context);
            }

            if (activity instanceof SetupActivity)
                ((SetupActivity) activity).refreshPanels();
        }
    }

    /**
     * Removes each listener before calling it, so a request made from its callback is queued
     * again. Status returns to Idle only when no listener waits; otherwise another check is sent.
     */
    private void callOnLocationResult(GeoPoint nGeoPoint) {

        Logger.i("LocationTest", "NLocationManager | callOnLocationResult()===== ");
        if (resultListeners != null) {
            // Works on a snapshot, so listeners added from inside a callback are not handed this
            // result; they stay queued, and the check below then sends another MSG_CHECK_LOCATION
            // for them.
            List<LocationResultListener> handledListeners = new ArrayList<LocationResultListener>();
            for (LocationResultListener listener : resultListeners) {
                handledListeners.add(listener);
            }
            for (LocationResultListener listener : handledListeners) {
                removeResultListener(listener);
                listener.onLocationResult(nGeoPoint);
            }
        } else
            Logger.w("LocationTest", "NLocationManager | listener list is null!!");

        Logger.i("LocationTest", "NLocationManager | callOnLocationResult End. set Status to Idle.");
        synchronized (this) {
            // Under the same lock as requestLocation, so a listener added concurrently either sees
            // Checking and relies on this new check, or sees Idle and starts its own.
            if (hasResultListeners()) {
                handler.sendEmptyMessage(MSG_CHECK_LOCATION);
            } else {
                status = Status.Idle;
            }
        }
    }

    /**
     * Only these five activity types may host the location setting dialog.
     */
    private boolean isMajorActivity(Activity activity) {
        if (activity instanceof MainActivity || activity instanceof InAppBrowserActivity
                || activity instanceof SlideWindowActivity || activity instanceof SearchWindowSuggestListActivity
                || activity instanceof SetupActivity) {
            return true;
        } else
            return false;
    }
    /**
     * Shared with checkGeoPointOnAppActivated, which cancels it before posting a new one. The task
     * reposts itself every 1000 ms while no activity is available, and stops once the dialog shows
     * or the activity check throws.
     */
    TimeoutTask timeoutTask;
    private class TimeoutTask implements Runnable {
        public void run() {
            synchronized (this) {
                try {
                    if (showLocationSettingDialog() == false) {
                        if (handler != null) {
                            handler.removeCallbacks(timeoutTask);
                            handler.postDelayed(timeoutTask, 1000);
                        }
                    }
                } catch (InvalidClassException e) {
                }
            }
        }
    }

    private void addResultListener(LocationResultListener listener) {
        if (listener == null)
            return;
        // The contains check keeps one entry per listener, so a listener requested twice is called
        // once per result.
        if (resultListeners.contains(listener) == false) {
            resultListeners.add(listener);
        }
    }

    private void removeResultListener(LocationResultListener listener) {
        if (listener == null)
            return;
        if (resultListeners.contains(listener) == true) {
            resultListeners.remove(listener);
        }
    }

    /**
     * When the Google Play client reports unavailable, clientAvailable is cleared and false is
     * returned, so makeLocationClient falls back to the Android client.
     */
    private boolean makeGooglePlayClient() {
        locationClient = new GooglePlayLocationClient(context);
        boolean ret = locationClient != null && locationClient.isAvailable();
        if (ret) {
            clientAvailable = true;
            locationClient.setEventListener(clientEventListener);
        } else {
            clientAvailable = false;
        }
        return ret;
    }

    /**
     * An unavailable Android client is still kept. getLastNGeoPoint then sends a null result
     * unless it has a cached location.
     */
    private boolean makeAndroidClient() {
        locationClient = new AndroidLocationClient(context);
        boolean ret = locationClient != null && locationClient.isAvailable();
        if (ret) {
            locationClient.setEventListener(clientEventListener);
        }
        return ret;
    }

    /**
     * Reads the "use" extra of the "useGooglePlayService" config. "false" in any letter case
     * disables Google Play; any other value or a missing extra enables it; a missing entry keeps
     * the last choice.
     */
    private void checkLocationClient() {
        Logger.i("LocationTest", "NLocationManager | checkLocationClient()===== ");

        ConfigManager.ServiceConfig config = ConfigManager.getInstance().getItem("useGooglePlayService");
        if (config != null) {
            String use = config.getExtra("use");
            if (use != null && use.equalsIgnoreCase("false")) {
                useGooglePlay = false;
                Logger.i("LocationTest", "NLocationManager | Search-Config. UseGooglePlayLocation is FALSE!");
            } else {
                useGooglePlay = true;
            }
        }

        // Drops a Google Play client once it is disallowed, so the null check in getLastNGeoPoint
        // makes an Android client instead.
        if (locationClient != null && useGooglePlay == false
                && locationClient instanceof GooglePlayLocationClient) {
            Logger.i("LocationTest", "NLocationManager | DO NOT USE GOOGLE PLAY LOCATION. disable current client. ");
            locationClient.disable();
            locationClient = null;
        }
    }

    /**
     * Google Play is tried first when allowed; locationClient is left holding whichever client was
     * built last, which may be an unavailable Android client.
     */
    private void makeLocationClient() {
        Logger.i("LocationTest", "NLocationManager | makeLocationClient()===== ");
        boolean ret = false;
        if (useGooglePlay) {
            ret = makeGooglePlayClient();
        } else {
            Logger.i("LocationTest", "NLocationManager | DO NOT USE GOOGLE PLAY LOCATION. USE Android ONLY.");
        }
        if (!ret) {
            ret = makeAndroidClient();
        }
    }

    /**
     * Runs on the handler thread. A cached location is sent at once; otherwise an available client
     * is asked for an update, whose result arrives later through clientEventListener. A refused
     * request, or no usable client, sends a null result instead.
     */
    private void getLastNGeoPoint() {
        Logger.i("LocationTest", "NLocationManager | getLastNGeoPoint()===== ");
        checkLocationClient();
        if (locationClient == null) {
            Logger.w("LocationTest",
                    "NLocationManager | getLastNGeoPoint(). makeNewClient. mClient is null.");
            makeLocationClient();
        }

        if (locationClient != null) {
            Location location = locationClient.getLastLocation();
            if (location != null) {
                Logger.i("LocationTest",
                        "NLocationManager | SUCCESS to get LastLocation from current LocationClient.");
                Logger.i("LocationTest",
                        "NLocationManager | call sendLocationResultMessage() on getLastNGeoPoint(). location is not NULL.");
                sendLocationResultMessage(location);
                return;
            } else {
                if (locationClient.isAvailable()) {
                    Logger.i("LocationTest",
                            "NLocationManager | try to get location information from client. ");
                    if (!locationClient.requestLocationUpdate()) {
                        // Turns the refused request into a null result so waiting listeners are
                        // not left without an answer.
                        clientEventListener.handleNullLocation();
                    }
                    return;
                }
            }
        }

        Logger.e("LocationTest", "NLocationManager | CANT NOT USE Location Client!! ");
        Logger.i("LocationTest",
                "NLocationManager | call sendLocationResultMessage() on getLastNGeoPoint(). CAN NOT USE LOCATION CLIENT.");
        sendLocationResultMessage(null);
    }

    /**
     * Clears every pending message and posted runnable, including TimeoutTask and queued checks,
     * so destroy is the next thing the thread handles.
     */
    private void destroyLocationManager() {
        Logger.i("LocationTest", "NLocationManager | destroyLocationManager()====");
        Logger.i("LocationTest", "NLocationManager | removeCallbacksAndMessages all!");
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MSG_DESTROY_MANAGER);
    }

    /**
     * Runs on the handler thread. Listeners still waiting are dropped without being called, and
     * quitting the looper ends the thread.
     */
    private void destroy() {
        Logger.i("LocationTest", "NLocationManager | destroy()====");

        locating = false;

        if (locationClient != null) {
            locationClient.disable();
            locationClient = null;
        }

        if (resultListeners != null) {
            Logger.i("LocationTest",
                    "NLocationManager | mResultListenerList's size = " + resultListeners.size()
                            + " clear() will be called!");
            resultListeners.clear();

        }
        if (locationThread != null) {
            Logger.i("LocationTest", "NLocationManager | mHandlerThread quit() will be called.");
            locationThread.quit();
        }
    }

    /**
     * resultListeners is never reassigned, so in practice this is just a size check.
     */
    private boolean hasResultListeners() {
        return resultListeners != null && resultListeners.size() > 0;
    }

    private class LocationHandler extends Handler {
        public LocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_LOCATION:
                    getLastNGeoPoint();
                    break;

                case MSG_LOCATION_RESULT:
                    // A null result also overwrites lastLocation, so getLastLocation returns null
                    // after a failed check.
                    Location nLocation = (Location) msg.obj;
                    lastLocation = nLocation;
                    callOnLocationResult(nLocation == null ? null
                            : new GeoPoint(nLocation.getLongitude(), nLocation.getLatitude()));
                    break;

                case MSG_DESTROY_MANAGER:
                    Logger.i("LocationTest", "NLocationManager | handle MSG_DESTROY_MANAGER");
                    destroy();
                    break;
            }
        }

    }

    /**
     * Positive opens the location source settings from whichever activity is current at click
     * time; negative does nothing.
     */
    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    dialogActivity = getCurrentActivity();
                    if (dialogActivity != null) {
                        dialogActivity.startActivity(intent);
                    }
                    break;

                case DialogInterface.BUTTON_NEGATIVE:

                    break;
            }
        }
    };

    private void handleLocationDisabledOnActivated() {
        // Checked before onDeviceLocationDisabled, which turns weather notifications off and would
        // make this test false.
        if (WeatherNotiManager.isUseWeatherNoti()) {
            CrashReporter.getInstance(context).reportWeatherNotiDisabled(
                    "DEVICE");
        }
        onDeviceLocationDisabled();
        // Logging failures are swallowed so they cannot interrupt the disable flow above.
        try {
            CrashReporter.getInstance(context).log(
                    "Location disabled on AppActivated because user cancel on popup");
        } catch (Throwable e) {
        }
    }

    private class CancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            // Acts only if services are still off when the dialog is cancelled, so a user who
            // enabled location in the meantime keeps their settings.
            if (LocationUtils.isLocationServiceEnabled(context) == false) {
                handleLocationDisabledOnActivated();
            }
        }
    }

    /**
     * Built on the calling thread and run through runOnUiThread; run checks isFinishing again
     * because the activity may finish before the runnable executes.
     */
    private class DialogRunnable implements Runnable {
        Activity activity;
        int resId;

        public DialogRunnable(Activity activity, int resId) {
            this.activity = activity;
            this.resId = resId;
        }

        @Override
        public void run() {
            if (this.activity == null || this.activity.isFinishing())
                return;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The message resource is rendered as HTML.
            builder.setMessage(Html.fromHtml(activity.getString(this.resId)));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // A failure to open settings is only logged, so the dialog closes
                            // normally.
                            try {
                                activity.startActivity(intent);
                            } catch (Throwable e) {
                                Logger.w("LocationService",
                                        "Cannot open Location setting window.");
                            }
                        }
                    });
            builder.show();
        }
    }

    /**
     * A non-null GeoPoint maps to onLocationAvailable and null to onLocationUnavailable; with no
     * callback set the result is ignored.
     */
    private class ResultListener implements LocationResultListener {

        @Override
        public void onLocationResult(GeoPoint nLocation) {
            if (callback == null) {
                return;
            }
            if (nLocation != null) {
                callback.onLocationAvailable();
            } else {
                callback.onLocationUnavailable();
            }
        }

    }

    private class ClientEventHandler implements ClientEventListener {

        @Override
        public void onLocationChanged() {
            Logger.i("LocationTest", "NLocationManager | onLocationChanged()=====");
            Location location = locationClient != null ? locationClient.getLastLocation() : null;
            sendLocationResultMessage(location);
        }

        @Override
        public void handleNullLocation() {
            Logger.i("LocationTest", "NLocationManager | handleNullLocation()=====");
            sendLocationResultMessage(null);
        }

    }

    /**
     * Both start and stop events overwrite lastActivity, so it holds the most recently started or
     * stopped activity. Destroyed activities are not cleared here; getCurrentActivity's
     * isFinishing check filters out ones that are finishing.
     */
    static class ActivityListener implements AppActiveCallback.ActivityLifeCycleListener {

        @Override
        public void onCreated(Activity activity) {
        }

        @Override
        public void onDestroyed(Activity activity) {
        }

        @Override
        public void onStarted(Activity activity) {
            if (activity instanceof CommonBaseFragmentActivity) {
                lastActivity = (CommonBaseFragmentActivity) activity;
            }
        }

        @Override
        public void onStopped(Activity activity) {
            if (activity instanceof CommonBaseFragmentActivity) {
                lastActivity = (CommonBaseFragmentActivity) activity;
            }
        }
    }
}
