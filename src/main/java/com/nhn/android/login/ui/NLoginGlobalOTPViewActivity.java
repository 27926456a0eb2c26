/*
 * Shows a time-based one-time password and keeps it current on screen. A Handler on the main
 * thread drives the cycle: a load message starts a LoadOtpTask, and that task works in the
 * background. On first use, when no OTP file exists, it registers a key; otherwise it checks the
 * stored device identifier; then it creates a new OTP unless the current one still has time left.
 * On success the views are filled and a once-per-second countdown runs until the remaining time
 * reaches zero, which posts the next load message. Each failure branch that shows a dialog also
 * calls cancelPendingTasks, which is likewise called on pause; the OTP and both flags are kept in
 * saved instance state.
 */
package com.nhn.android.login.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysavex.naverotp.constants.OTPConstants;
import com.sysavex.naverotp.exception.KeyExchangeException;
import com.sysavex.naverotp.exception.OTPException;
import com.sysavex.naverotp.util.DecoderException;
import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.R;
import com.nhn.android.login.data.OTP;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.LoginCheckResult;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.OtpHelpPreference;
import com.nhn.android.login.proguard.OtpManager;
import com.nhn.android.login.util.DeviceAppInfo;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

public class NLoginGlobalOTPViewActivity extends NLoginGlobalDefaultActivity implements View.OnClickListener {

    private static final String TAG = "NLoginGlobalOTPViewActivity";

    private TextView contentText1;
    private TextView contentText2;
    private TextView expiredTimeText;

    private TextView deviceIdText;
    private ImageButton helpButton;

    private ProgressBar progressBar;

    /**
     * Most recent load task; with isLoadingOtp it lets the handler drop a load request while one
     * is running, and gives cancelPendingTasks something to cancel.
     */
    private LoadOtpTask loadOtpTask = null;
    private OtpManager otpManager;

    private OTP otp = null;

    /**
     * Set in onPreExecute and cleared in onPostExecute only; after a cancel it can stay true, but
     * cancelPendingTasks nulls loadOtpTask, so the handler's check still lets the next load
     * through.
     */
    private boolean isLoadingOtp = false;
    /**
     * Makes startOtpLoadOnce run the permission hook once per activity; it is saved and restored,
     * so recreation does not repeat it.
     */
    private boolean isLoginActivityStarted = false;

    /**
     * Message codes: the handler treats 0 as "start a load task" and MSG_COUNT_EXPIRED_TIME as
     * "start the countdown".
     */
    protected static int MSG_UPDATE_OTP = 0x0;
    protected static final int MSG_COUNT_EXPIRED_TIME = 0x1;
    
    /**
     * When true, each onResume posts a load message; subclasses clear it until loading is allowed.
     */
    protected boolean mLoadingOtpStart = true;

    /**
     * Created with the looper of the thread that builds the activity, so loads and countdown ticks
     * run one at a time on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // MSG_UPDATE_OTP
                    if (loadOtpTask != null && isLoadingOtp) {
                        Logger.error(TAG, "Already loading OTP Number");
                        break;
                    }

                    loadOtpTask = new LoadOtpTask();
                    loadOtpTask.execute();
                    break;

                case MSG_COUNT_EXPIRED_TIME:
                    // The first countdown tick runs 50 ms after the views are filled; later ticks
                    // come from the runnable itself.
                    handler.postDelayed(updateRunnable, 50);
                    break;
            }
        }
    };

    Runnable updateRunnable = new Runnable() {
        int remainingTime;

        @Override
        public void run() {
            // A missing OTP counts as zero seconds left, which sends it straight to a reload.
            remainingTime = otp == null ? 0 : otp.getRemainingTime(mContext);

            updateExpiredTime(remainingTime);

            if (LoginConfig.debugMode) {
                Logger.debug(TAG, "ex:" + remainingTime);
            }

            // For example, with 30 seconds left the runnable reposts itself about 30 times at 1 s
            // intervals, then asks for a new OTP.
            if (remainingTime > 0) {
                handler.postDelayed(updateRunnable, 1000);
            } else { // reload otp
                sendMsgLoadOtp();
            }
        }
    };

    /**
     * Goes through the handler rather than posting updateRunnable directly, so the countdown
     * starts from the same message queue as loads.
     */
    private void scheduleOtpUpdate() {
        Message msg = handler.obtainMessage(MSG_COUNT_EXPIRED_TIME, null);
        handler.sendMessage(msg);
    }

    /**
     * Negative remaining time is shown as 0 on both the bar and the text.
     */
    private void updateExpiredTime(int remainingTime) {
        if (remainingTime < 0)
            remainingTime = 0;

        progressBar.setProgress(remainingTime);
        expiredTimeText.setText(String.valueOf(remainingTime));
    }

    /**
     * Fills the screen from otp; getter exceptions propagate to onPostExecute, which turns them
     * into an error dialog.
     */
    private void updateOtpViews() throws IOException, DecoderException, OTPException {
        if (otp != null) {
            String otpNumber = otp.getOtpNumber();
            String deviceId = otp.getDeviceId();

            if (LoginConfig.debugMode) {
                Logger.debug(TAG, "deviceid:" + deviceId);
            }

            // Only numbers of at least 8 characters are shown, as two halves, e.g. "12345678"
            // becomes "1234" and "5678"; the bar's maximum becomes the OTP's valid time so it
            // drains with the countdown.
            if (otpNumber != null && otpNumber.length() >= 8) {
                progressBar.setMax(otp.getValidTime());
                contentText1.setText(otpNumber.subSequence(0, 4));
                contentText2.setText(otpNumber.subSequence(4, 8));
            }
            if (deviceId != null) {
                // A 12-character identifier is grouped in fours, e.g. "ABCDEFGHIJKL" becomes
                // "ABCD-EFGH-IJKL"; any other length is shown as is.
                if (12 == deviceId.length()) {
                    deviceIdText.setText(deviceId.subSequence(0, 4) + "-" + deviceId.subSequence(4, 8) + "-"
                            + deviceId.subSequence(8, 12));
                } else {
                    deviceIdText.setText(deviceId);
                }
            }
        }
    }

    /**
     * Stops the countdown and interrupts a running task; nulling the field lets the next load
     * message create a fresh task.
     */
    private void cancelPendingTasks() {
        synchronized (this) {
            handler.removeCallbacks(updateRunnable);

            if (loadOtpTask != null && !loadOtpTask.isCancelled()) {
                loadOtpTask.cancel(true);
                loadOtpTask = null;
            }
        }
    }

    /**
     * Asks for the permission and starts loading the OTP only once.
     */
    private void startOtpLoadOnce() {
        if (!isLoginActivityStarted) {
            isLoginActivityStarted = true;

            getPermissionAndLoadOtp();
        }
    }

    /**
     * Empty here, so this class loads without any extra step; subclasses override it to gate
     * loading on a permission.
     */
    protected void getPermissionAndLoadOtp() {

    }

    class LoadOtpTask extends AsyncTask<Void, Void, LoginCheckResult> {

        /**
         * Set in onCancelled; onPostExecute checks it so a cancelled task touches no views or
         * dialogs.
         */
        private boolean cancelled = false;
        /**
         * Records that this task opened the progress dialog, so only it hides the dialog again.
         */
        private boolean progressShown = false;

        private LoadOtpTask() {
        }

        /**
         * Returns null on success (new OTP created, or the current one still valid) and a
         * LoginCheckResult describing the failure otherwise.
         */
        protected LoginCheckResult doInBackground(Void... params) {
            // With an existing OTP file, a changed device identifier yields the result that leads
            // to the delete-file dialog; without a file, a key is registered and the identifier
            // stored.
            if (otpManager.isOtpFileExists()) {
                if (otpManager.isImeiChanged(mContext)) {
                    return new LoginCheckResult(true, mContext.getResources().getString(R.string.nloginresource_otp_fail_dailog_errormsg_remove_otp_file));
                }
            } else {
                try {
                    otpManager.registerKey();
                    otpManager.updateImei(mContext);
                } catch (SocketException e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        // The exception type is appended to the message, e.g. "timeout" becomes
                        // "timeout[SocketException]"; an empty message becomes "unknown error".
                        return new LoginCheckResult(false, true, e.getMessage() + "[" + "SocketException]");
                    } else {
                        return new LoginCheckResult(false, "unknown error");
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        return new LoginCheckResult(false, true, e.getMessage() + "[" + "UnknownHostException]");
                    } else {
                        return new LoginCheckResult(false, "unknown error");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        return new LoginCheckResult(false, e.getMessage() + "[" + "IOException]");
                    } else {
                        return new LoginCheckResult(false, "unknown error");
                    }
                } catch (DecoderException e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        return new LoginCheckResult(false, e.getMessage() + "[" + "DecoderException]");
                    } else {
                        return new LoginCheckResult(false, "unknown error");
                    }
                } catch (KeyExchangeException e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        return new LoginCheckResult(false, e.getMessage() + "[" + "KeyExchangeException]");
                    } else {
                        return new LoginCheckResult(false, "unknown error");
                    }
                } catch (OTPException e) {
                    e.printStackTrace();
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        return new LoginCheckResult(false, e.getMessage() + "[" + "OTPException]");
                    } else {
                        return new LoginCheckResult(false, "unknown error");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (!TextUtils.isEmpty(ex.getMessage())) {
                        return new LoginCheckResult(false, ex.getMessage() + "[" + "Exception]");
                    } else {
                        return new LoginCheckResult(false, "unknown error");
                    }
                }
            }

            LoginCheckResult res = null;
            try {
                // An OTP with time left, such as one restored after rotation with 40 seconds
                // remaining, is reused without calling createOtp.
                if (otp != null && otp.getRemainingTime(mContext) > 0) // still valid value
                    return res;

                otp = otpManager.createOtp(mContext);
            } catch (OTPException e) {
                // A broken OTP file is reported the same way as a changed device identifier, so
                // the user is offered deletion.
                if (OTPConstants.OTPErrCode.BROKEN_FILE.getCode() == (e.getCode())) {
                    return new LoginCheckResult(true, mContext.getResources().getString(R.string.nloginresource_otp_fail_dailog_errormsg_remove_otp_file));
                } else {
                    res = new LoginCheckResult(false, e.getMessage());
                }
            } catch (Exception ex) {
                // Clearing otp keeps a later load from reusing a stale value at the validity check
                // above.
                otp = null;

                ex.printStackTrace();
                if (!TextUtils.isEmpty(ex.getMessage())) {
                    res = new LoginCheckResult(false, ex.getMessage());
                } else {
                    res = new LoginCheckResult(false, "unknown error");
                }
            }

            return res;
        }

        protected void onCancelled() {
            super.onCancelled();

            if (progressShown) {
                progressShown = false;
                hideProgressDlg();
            }

            cancelled = true;
        }

        /**
         * The progress dialog appears only when no OTP file exists, i.e. during first
         * registration; cancelling it cancels the task and the countdown.
         */
        protected void onPreExecute() {
            isLoadingOtp = true;
            if (!otpManager.isOtpFileExists()) {
                progressShown = true;
                showProgressDlg(mContext, R.string.nloginglobal_otp_progress_dialog_msg, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelPendingTasks();
                    }
                });
            }
        }

        protected void onPostExecute(LoginCheckResult result) {
            DialogInterface.OnClickListener delete_otp_file = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deleting the file makes the next task take the registration branch and
                    // create a new key.
                    otpManager.deleteOtpFile();
                    sendMsgLoadOtp();
                }
            };

            final DialogInterface.OnClickListener retry = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    sendMsgLoadOtp();
                }
            };

            final DialogInterface.OnClickListener quit = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            };

            // The loading flag and progress dialog are reset before the cancelled check, so a
            // cancelled task does not leave them set.
            isLoadingOtp = false;
            if (progressShown) {
                progressShown = false;
                hideProgressDlg();
            }

            if (cancelled)
                return;

            String msg = null;

            // Success path: fill the views, then start the countdown; getter exceptions fall
            // through to the error dialog below.
            if (result == null) {
                try {
                    updateOtpViews();
                    scheduleOtpUpdate();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    msg = "[" + "IOException]" + e.getMessage();
                } catch (DecoderException e) {
                    e.printStackTrace();
                    msg = "[" + "DecoderException]" + e.getMessage();
                } catch (OTPException e) {
                    e.printStackTrace();
                    msg = e.getMessage();
                }
            } else {
                // An invalid file gets a single-button dialog whose button deletes the file and
                // reloads; the countdown is stopped while the dialog is shown.
                if (result.isOtpFileInvalid()) {
                    showConfirmDlgNoTitleOneBtn(mContext, result.getMessage(), delete_otp_file);
                    cancelPendingTasks();
                    return;
                } else if (result.isNetworkError()) {
                    showConfirmDlgNoTitle2Btn(mContext, R.string.nloginglobal_otp_fail_dialog_msg, retry, quit);
                    cancelPendingTasks();
                    return;
                }
                msg = result.getMessage();
            }

            // Any other error shows a retry or quit dialog with the message in parentheses; an
            // empty message shows no dialog and starts no countdown.
            if (!TextUtils.isEmpty(msg)) {
                String confirmMsg = mContext.getString(R.string.nloginglobal_otn_fail_dialog_msg_error) + "\n(" + msg + ")";
                showConfirmDlg(mContext, null,
                        confirmMsg, R.string.nloginglobal_otn_fail_dialog_confirm_str, retry, R.string.nloginglobal_otn_fail_dialog_cancel_str, quit);
                cancelPendingTasks();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (helpButton == v) {
            String strHelpURL = mContext.getString(R.string.nloginresource_otp_help_url);
            // The help URL resource is a format string filled with the device locale string.
            String strFormattedURL = String.format(strHelpURL, DeviceAppInfo.getLocaleString(mContext));
            NLoginGlobalUIManager.startWebviewActivity(mContext, strFormattedURL, false);
        }
    }

    public void onClickRegisterOtp(View v) {
        OtpHelpPreference.registerOtp(mContext);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.nloginresource_activity_otp_view);

        helpButton = (ImageButton) findViewById(R.id.nloginglobal_otp_view_btn_help);
        helpButton.setOnClickListener(this);

        contentText1 = (TextView) findViewById(R.id.nloginglobal_otp_view_tv_content_1);
        contentText2 = (TextView) findViewById(R.id.nloginglobal_otp_view_tv_content_2);
        expiredTimeText = (TextView) findViewById(R.id.nloginglobal_otp_view_tv_expired_time);
        deviceIdText = (TextView) findViewById(R.id.nloginglobal_otp_view_tv_device_id);

        progressBar = (ProgressBar) findViewById(R.id.nloginglobal_otp_progress);
        // Placeholder maximum until updateOtpViews sets the OTP's actual valid time.
        progressBar.setMax(120);
        // mContext is set here, before OtpManager is created with it and before any task can use
        // it.
        mContext = this;

        otpManager = new OtpManager(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen stops the countdown and any load; onResume starts them again.
        cancelPendingTasks();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Restoring the OTP lets the next load reuse it while it still has time left.
            otp = savedInstanceState.getParcelable("LoginOTP");
            isLoginActivityStarted = savedInstanceState.getBoolean("IsLoginActivityStarted");
            mLoadingOtpStart = savedInstanceState.getBoolean("doOtpLoad");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // startOtpLoadOnce runs before the flag check, so a subclass hook can set mLoadingOtpStart
        // and have the load posted in this same onResume.
        hideConfirmDlg();

        startOtpLoadOnce();
        
        if ( mLoadingOtpStart )
        	sendMsgLoadOtp();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putParcelable("LoginOTP", otp);
        savedInstanceState.putBoolean("IsLoginActivityStarted", isLoginActivityStarted);
        savedInstanceState.putBoolean("doOtpLoad", mLoadingOtpStart);
    }

    /**
     * Called from onResume, the countdown and dialog buttons; duplicates while a task runs are
     * dropped by the handler.
     */
    protected void sendMsgLoadOtp() {
        synchronized (this) {
            Message msg = handler.obtainMessage(0, null);
            handler.sendMessage(msg);
        }
    }
}
