/*
 * Singleton that tracks login state and notifies registered LoginEventListener objects of login
 * and logout. init stores the context, registers a local broadcast receiver for four login actions
 * and passes fixed service settings to NLoginConfigurator. The receiver maps each action to a
 * BroadcastType. broadcastEvent records the last login id and an id status in preferences, then
 * notifies listeners with an EVENT_ code and "success" or "fail". Most other methods pass straight
 * through to NLoginManager, and requestLogout shows a spinner through logoutCallback. Call
 * getInstance and then init before expecting events; release unregisters the receiver and drops
 * the instance.
 */
package com.nhn.android.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.login.callback.SSOLoginCallBack;
import com.nhn.android.search.preference.AesHexCipher;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.notification.PushCoreAgent;
import com.nhn.webkit.CookieManager;
import com.nhn.webkit.WebEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LoginManager {
    private static String NAVER_LOGIN_CKEY = "001";
    private static String NAVER_LOGIN_SVC = "naverapp";
    public static final int EVENT_LOGIN = 10;
    public static final int EVENT_LOGIN_START = 12;
    public static final int EVENT_LOGOUT = 11;
    public static final int LOGIN_CHANGE_ID = 2;
    public static final int LOGIN_FIRST = 3;
    public static final int LOGIN_SAME_ID = 1;
    private static final String TAG = "LoginManager";
    /**
     * Created lazily in getInstance and set back to null by release.
     */
    private static LoginManager mInstance;
    private LogoutEventCallBack logoutCallback;
    /**
     * Set by init; until then onLogoutStart shows no dialog.
     */
    private Context mContext;
    BroadcastReceiver mLoginBroadCastReceiver;
    /**
     * addLoginEventListener keeps out entries equal to ones already present; the send methods walk
     * a copy of it.
     */
    ArrayList<LoginEventListener> mLoginEventListenerList;
    private ProgressDialog mNLoginGlobalDefaultProgressDialog;
    /**
     * Monitor guarding the dialog field in showProgressDlg and hideProgressDlg.
     */
    public Object mProgressDialogSync;

    public enum BroadcastType {
        Login,
        LoginStart,
        Logout,
        LogoutStart,
        noBroadcast
    }

    public LoginManager() {
        this.mProgressDialogSync = new Object();
        this.mNLoginGlobalDefaultProgressDialog = null;
        this.mLoginEventListenerList = new ArrayList<>();
        // Handed to NLoginManager.nonBlockingLogout by requestLogout: the spinner appears when
        // logout starts and is hidden on the result, whether it succeeded or not.
        this.logoutCallback = new LogoutEventCallBack() {
            @Override
            public void onLogoutResult(boolean isSuccess) {
                LoginManager.this.hideProgressDlg();
            }

            @Override
            public void onLogoutStart() {
                if (LoginManager.this.mContext != null) {
                    LoginManager.this.showProgressDlg(LoginManager.this.mContext, R.string.nloginglobal_signin_logging_out, null);
                }
            }
        };
        this.mLoginBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = null;
                Bundle extras = null;
                Logger.d(LoginManager.TAG, "onReceive() : intent.getAction() :" + intent.getAction());
                if (intent != null) {
                    action = intent.getAction();
                    extras = intent.getExtras();
                }
                // Actions other than these four are ignored, and a null action matches none
                // because equals is called on the constant.
                if ("com.nhn.android.nid.logout.finished".equals(action)) {
                    LoginManager.this.broadcastEvent(BroadcastType.Logout, extras);
                } else if ("com.nhn.android.nid.login.finished".equals(action)) {
                    LoginManager.this.broadcastEvent(BroadcastType.Login, extras);
                } else if ("com.nhn.android.nid.logout.started".equals(action)) {
                    LoginManager.this.broadcastEvent(BroadcastType.LogoutStart, extras);
                } else if ("com.nhn.android.nid.login.started".equals(action)) {
                    LoginManager.this.broadcastEvent(BroadcastType.LoginStart, extras);
                }
            }
        };
    }

    private void broadcastEvent(BroadcastType type, Bundle bundle) {
        if (type == BroadcastType.Login) {
            Logger.d(TAG, "onLogin Event");
            // Only a confirmed login changes preferences and reports "success"; otherwise
            // listeners get "fail" and nothing is stored.
            if (isLoggedIn()) {
                int status;
                // Runs before setLastLoginId, so the push disconnect uses the id saved by the
                // previous login, not the account just signed in.
                checkDistroyTokenAfterLogout();
                // Read before setLastLoginId overwrites it. If getUserId is empty or encryption
                // fails, nothing is stored, the two values match and the status is LOGIN_SAME_ID,
                // or LOGIN_FIRST when none was stored before.
                String curLastLoginId = AppPreferences.getStringPref(R.string.key_last_login_id);
                setLastLoginId(getUserId());
                String lastLoginId = AppPreferences.getStringPref(R.string.key_last_login_id);
                // LOGIN_FIRST when there was no earlier id, else LOGIN_SAME_ID or LOGIN_CHANGE_ID. Both
                // values are in stored encrypted form.
                if (TextUtils.isEmpty(curLastLoginId)) {
                    AppPreferences.setIntPref(R.string.key_login_id_status, LOGIN_FIRST);
                } else if (TextUtils.equals(curLastLoginId, lastLoginId)) {
                    AppPreferences.setIntPref(R.string.key_login_id_status, LOGIN_SAME_ID);
                } else {
                    AppPreferences.setIntPref(R.string.key_login_id_status, LOGIN_CHANGE_ID);
                }
                status = AppPreferences.getIntPref(R.string.key_login_id_status);
                Logger.d(TAG, "login id status=" + status);
                // Each status stored above is 1 to 3, so this passes whenever the value reads back
                // as stored.
                if (status > 0) {
                    CrashReporter.getInstance(AppHelper.getContext()).addLog("LOGIN_ID_CHANGE status=" + status);
                }
                sendLoginEvent("success");
            } else {
                sendLoginEvent("fail");
            }
        } else if (type == BroadcastType.Logout) {
            Logger.d(TAG, "onLogout Event");
            sendLogoutEvent("success");
            // Runs after listeners are told, using the id stored by the last successful login
            // event.
            checkDistroyTokenAfterLogout();
        } else if (type == BroadcastType.LoginStart) {
            if (bundle != null) {
                bundle.getString("cookie");
                bundle.getString("id");
            }
            // Login start always reports "success"; LogoutStart below notifies no listener.
            sendLoginStartEvent("success");
        } else if (type == BroadcastType.LogoutStart && bundle != null) {
            bundle.getString("cookie");
            bundle.getString("id");
        }
    }

    /**
     * Builds an expiry 30 days ahead in the cookie Expires layout: weekday, two-digit day, month
     * abbreviation, year, 24-hour time and zone.
     */
    public static String getDateFromCookieExpire() {
        Date date = new Date();
        // expires 30 days from now
        date.setTime(date.getTime() + 2592000000L);
        // US locale keeps day and month names in English whatever the device locale is. HH counts
        // hours 0 to 23, so midnight renders as 00.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        // GMT zone makes the z field print GMT regardless of device time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date);
    }

    public static LoginManager getInstance() {
        LoginManager loginManager;
        // The class monitor makes concurrent first calls share a single instance.
        synchronized (LoginManager.class) {
            if (mInstance == null) {
                mInstance = new LoginManager();
            }
            loginManager = mInstance;
        }
        return loginManager;
    }

    /**
     * After release, getInstance builds a fresh manager that needs init again before it receives
     * events.
     */
    public static void release(Context context) {
        if (mInstance != null) {
            mInstance.clear(context);
            mInstance = null;
        }
    }

    private void initBroadcast(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nhn.android.nid.login.started");
        intentFilter.addAction("com.nhn.android.nid.login.finished");
        intentFilter.addAction("com.nhn.android.nid.logout.started");
        intentFilter.addAction("com.nhn.android.nid.logout.finished");
        // Local broadcasts reach only receivers in this process; clear unregisters this receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(this.mLoginBroadCastReceiver, intentFilter);
    }

    /**
     * Writes the encrypted id under two keys: the plain "KeyLastLoginId" read by
     * checkDistroyTokenAfterLogout and removeLastLoginId, and the resource key compared in
     * broadcastEvent. Empty ids leave both untouched, and an encryption failure is swallowed.
     */
    private void setLastLoginId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            try {
                String encryptedId = AesHexCipher.encrypt(userId);
                AppPreferences.getInstance().putString("KeyLastLoginId", encryptedId);
                AppPreferences.setStringPref(R.string.key_last_login_id, encryptedId);
            } catch (Exception e) {
            }
        }
    }

    public void addLoginEventListener(LoginEventListener listener) {
        Logger.d(TAG, "addLoginEventListener()");
        // indexOf compares with equals, so a listener equal to one already registered is not added
        // twice.
        if (this.mLoginEventListenerList.indexOf(listener) == -1) {
            this.mLoginEventListenerList.add(listener);
        }
    }

    public void cancelRequest() {
        try {
            NLoginManager.cancelRequest();
        } catch (Exception e) {
            Logger.write(e);
        }
    }

    /**
     * Decrypts the stored id and requests a push disconnect for it; a missing value, an empty
     * result or a decrypt failure does nothing.
     */
    public void checkDistroyTokenAfterLogout() {
        String encryptedId = AppPreferences.getInstance().getString("KeyLastLoginId", null);
        if (!TextUtils.isEmpty(encryptedId)) {
            try {
                String id = AesHexCipher.decrypt(encryptedId);
                if (!TextUtils.isEmpty(id)) {
                    PushCoreAgent.pushDisconnect(true, id);
                }
            } catch (Exception e) {
            }
        }
    }

    public void clear(Context context) {
        if (this.mLoginEventListenerList != null) {
            // Dropping listeners and unregistering go together, so after clear no broadcast
            // reaches anyone.
            this.mLoginEventListenerList.clear();
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this.mLoginBroadCastReceiver);
        }
    }

    public String getAGDigest() {
        return NLoginManager.getLoginAccountInfo().mPrivateSign;
    }

    public String getCookie() {
        return NLoginManager.getCookie();
    }

    public String getUserId() {
        return NLoginManager.getEffectiveId();
    }

    /**
     * Returns true only when a dialog existed and was dismissed; no dialog or a failure gives
     * false.
     */
    protected boolean hideProgressDlg() {
        synchronized (this) {
            synchronized (this.mProgressDialogSync) {
                if (this.mNLoginGlobalDefaultProgressDialog != null) {
                    try {
                        this.mNLoginGlobalDefaultProgressDialog.hide();
                        this.mNLoginGlobalDefaultProgressDialog.dismiss();
                        // Cleared here as well as in the dismiss listener, so a second call finds
                        // nothing and returns false.
                        this.mNLoginGlobalDefaultProgressDialog = null;
                        return true;
                    } catch (Exception e) {
                        Logger.write(e);
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Must run before login broadcasts are expected, since the receiver is registered only here.
     */
    public void init(Context context) {
        this.mContext = context;
        initBroadcast(context);
        NLoginConfigurator.setConfiguration(context, NAVER_LOGIN_SVC, NAVER_LOGIN_CKEY, Boolean.valueOf(false), Boolean.valueOf(false));
    }

    /**
     * An exception from NLoginManager is logged and treated as not busy.
     */
    public boolean isBusy() {
        boolean bRet = false;
        try {
            bRet = NLoginManager.isBusy();
        } catch (Exception e) {
            Logger.write(e);
        }
        return bRet;
    }

    public boolean isLoggedIn() {
        boolean loggedIn = false;
        try {
            // For this engine type login state is judged from its own cookie store via
            // isLoggedInEx.
            if (WebEngine.mEngineType == WebEngine.WEBVIEW_TYPE.NAVER_WEBVIEW) {
                loggedIn = isLoggedInEx();
            } else {
                loggedIn = NLoginManager.isLoggedIn();
            }
        } catch (Exception e) {
            Logger.write(e);
        }
        return loggedIn;
    }

    public boolean isLoggedInEx() {
        boolean bRet = false;
        if (WebEngine.mEngineType == WebEngine.WEBVIEW_TYPE.NAVER_WEBVIEW) {
            // Splits the header "A=1; B=2" on ";" and each part on "=". A part like "X=abc"
            // counts, while a value that itself holds "=" yields three pieces and is skipped.
            String[] cookies = CookieManager.getInstance().getCookie("http://nid.naver.com").split(";");
            int length = cookies.length;
            int i = 0;
            while (i < length) {
                String[] cookie = cookies[i].split("=");
                if (cookie.length == 2) {
                    // Upper-casing makes the prefix match case-insensitive; a value that is only
                    // spaces does not count.
                    String name = cookie[0].trim().toUpperCase();
                    if (!bRet && ((name.startsWith("NID_AUT") || name.startsWith("NID_SES")) && cookie[1].trim().length() > 0)) {
                        bRet = true;
                        break;
                    }
                }
                i++;
            }
        }
        return bRet;
    }

    public LoginRetCode loginWithDialog(Activity activity, int requestCode) {
        // Returns BUSY while a request is pending, otherwise opens the login screen and returns
        // SUCCESS; neither overload returns FAILURE.
        if (isBusy()) {
            return LoginRetCode.BUSY;
        }
        NLoginManager.startLoginActivityForResult(activity, requestCode);
        return LoginRetCode.SUCCESS;
    }

    public LoginRetCode loginWithDialog(Fragment fragment, int requestCode) {
        if (isBusy()) {
            return LoginRetCode.BUSY;
        }
        NLoginManager.startLoginActivityForResult(fragment, requestCode);
        return LoginRetCode.SUCCESS;
    }

    public void nonBlockingSsoLogin(Context context, SSOLoginCallBack callBack) {
        NLoginManager.nonBlockingSsoLogin(context, callBack);
    }

    public void removeLastLoginId() {
        Logger.d(TAG, "removeLastLoginId");
        // Removes only the plain key and only when logged out; the resource-keyed id used for the
        // status check stays.
        if (!isLoggedIn()) {
            AppPreferences.getInstance().remove("KeyLastLoginId");
        }
    }

    public void removeLoginEventListener(LoginEventListener listener) {
        this.mLoginEventListenerList.remove(listener);
    }

    public void requestLogout(Activity activity) {
        NLoginManager.nonBlockingLogout(activity, true, this.logoutCallback);
    }

    public void sendLoginEvent(String message) {
        Logger.d(TAG, "sendLoginEvent() message = " + message);
        if (this.mLoginEventListenerList != null) {
            // The list is copied first, so listeners added during dispatch are not notified in this
            // pass.
            ArrayList<LoginEventListener> listeners = new ArrayList<>(this.mLoginEventListenerList);
            int count = listeners.size();
            // Listeners are called in registration order and null entries are skipped.
            for (int i = 0; i < count; i++) {
                LoginEventListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onLoginEvent(EVENT_LOGIN, message);
                }
            }
        }
    }

    public void sendLoginStartEvent(String message) {
        Logger.d(TAG, "sendLoginStartEvent() message = " + message);
        if (this.mLoginEventListenerList != null) {
            ArrayList<LoginEventListener> listeners = new ArrayList<>(this.mLoginEventListenerList);
            int count = listeners.size();
            for (int i = 0; i < count; i++) {
                LoginEventListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onLoginEvent(EVENT_LOGIN_START, message);
                }
            }
        }
    }

    public void sendLogoutEvent(String message) {
        Logger.d(TAG, "sendLogoutEvent() message = " + message);
        // The stored cookie creation time is removed before any listener runs.
        AppPreferences.getInstance().remove("keyLoginCookieCreateTime");
        ArrayList<LoginEventListener> listeners = new ArrayList<>(this.mLoginEventListenerList);
        int count = listeners.size();
        for (int i = 0; i < count; i++) {
            LoginEventListener listener = listeners.get(i);
            if (listener != null) {
                listener.onLoginEvent(EVENT_LOGOUT, message);
            }
        }
    }

    protected boolean showProgressDlg(Context context, int resStringId, OnCancelListener onCancelListener) {
        // Resolves the string resource, then defers to the String overload.
        return showProgressDlg(context, context.getString(resStringId), onCancelListener);
    }

    /**
     * Replaces any dialog already showing. STYLE_SPINNER is the indeterminate spinner.
     */
    protected boolean showProgressDlg(Context context, String message, OnCancelListener onCancelListener) {
        synchronized (this.mProgressDialogSync) {
            try {
                if (this.mNLoginGlobalDefaultProgressDialog != null) {
                    // The old dialog is dismissed before a new one replaces the field.
                    this.mNLoginGlobalDefaultProgressDialog.hide();
                    this.mNLoginGlobalDefaultProgressDialog.dismiss();
                }
                this.mNLoginGlobalDefaultProgressDialog = new ProgressDialog(context);
                this.mNLoginGlobalDefaultProgressDialog.setIndeterminate(true);
                this.mNLoginGlobalDefaultProgressDialog.setMessage(message);
                this.mNLoginGlobalDefaultProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                if (onCancelListener != null) {
                    this.mNLoginGlobalDefaultProgressDialog.setOnCancelListener(onCancelListener);
                } else {
                    // Default cancel: a background thread hides the dialog and cancels the pending
                    // login request, logging any error from the cancel.
                    this.mNLoginGlobalDefaultProgressDialog.setOnCancelListener(new OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            new Thread(new Runnable() {
                                public void run() {
                                    LoginManager.this.hideProgressDlg();
                                    try {
                                        NLoginManager.cancelRequest();
                                    } catch (Exception e) {
                                        Logger.write(e);
                                    }
                                }
                            }).start();
                        }
                    });
                }
                // A touch outside does not cancel; the back key still does, which triggers the
                // cancel listener above.
                this.mNLoginGlobalDefaultProgressDialog.setCanceledOnTouchOutside(false);
                this.mNLoginGlobalDefaultProgressDialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismiss callbacks can arrive after showProgressDlg has stored a newer
                        // dialog, so only a match clears the field and the newer one is kept.
                        if (LoginManager.this.mNLoginGlobalDefaultProgressDialog == dialog) {
                            LoginManager.this.mNLoginGlobalDefaultProgressDialog = null;
                        }
                    }
                });
                this.mNLoginGlobalDefaultProgressDialog.show();
                return true;
            } catch (Exception e) {
                // A failure while building or showing the dialog is logged and reported as false.
                Logger.write(e);
                return false;
            }
        }
    }

    public void ssoLogin(Context context, SSOLoginCallBack callBack) {
        NLoginManager.ssoLogin(context, callBack);
    }

    public void startLoginInfoActivityForResult(Activity activity, int requestCode) {
        NLoginManager.startLoginInfoActivityForResult(activity, requestCode);
    }

    public void startOTPViewActivity(Activity activity) {
        NLoginManager.startOTPViewActivity(activity);
    }
}
