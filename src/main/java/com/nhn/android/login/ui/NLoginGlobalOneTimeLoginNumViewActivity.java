/*
 * Shows a one-time login number for the signed-in account, split into two four-character halves,
 * with a countdown of its remaining seconds and a progress bar. Each resume posts handler message
 * 0, which runs LoadOneTimeNumberTask. That task fetches a new number only when none is held or
 * the held one has expired, then acts on the response status. On success, message 1 starts
 * timerRunnable, which ticks each second and posts message 0 again at zero, so an expired number
 * is replaced. Pausing stops ticks and cancels any load, and the held number survives recreation
 * through the saved state.
 */
package com.nhn.android.login.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.R;
import com.nhn.android.login.data.LoginErrorCode;
import com.nhn.android.login.data.OneTimeLoginNumber;
import com.nhn.android.login.data.OneTimeLoginNumberManager;
import com.nhn.android.login.data.OneTimeLoginNumberManager.OneTimeNumberResponseStat;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.AccountIdUtil;
import com.nhn.android.login.util.CookieUtil;
import com.nhn.android.login.util.DeviceAppInfo;

public class NLoginGlobalOneTimeLoginNumViewActivity extends NLoginGlobalDefaultActivity implements OnClickListener {

    /**
     * Handler message that starts the countdown; a load request uses the literal 0 in
     * handleMessage instead.
     */
    protected final static int MSG_COUNT_EXPIRED_TIME    = 1;
    protected static int MSG_UPDATE_ONETIMELOGINNUMBER   = 0;

    // View..
    private ImageButton helpButton;
    /**
     * The login number is split across two views: characters 0 to 3 here and 4 to 7 in
     * secondNumberText.
     */
    private TextView firstNumberText;
    private TextView secondNumberText;
    /**
     * Remaining seconds as text, clamped at zero by updateRemainingTime.
     */
    private TextView expiredTimeText;
    private TextView idText;
    private ProgressBar progressBar;

    /**
     * The running load, or null once stopTimer cancels it; together with isLoading it keeps a
     * second load from starting while one runs.
     */
    private LoadOneTimeNumberTask loadTask                           = null;
    private OneTimeLoginNumberManager loginNumberManager             = new OneTimeLoginNumberManager();
    /**
     * Last fetched number; saved in onSaveInstanceState so a restored number that still has time
     * left is reused instead of fetched again.
     */
    private OneTimeLoginNumber oneTimeLoginNumber                    = null;
    /**
     * Set in onPreExecute and cleared in showResult; a cancelled task never clears it, but
     * stopTimer nulls loadTask, so the next request is not blocked.
     */
    private boolean isLoading                                        = false;
    /**
     * Makes removeSavedLoginNumber act once per activity instance, including after recreation,
     * since the flag is saved and restored.
     */
    private boolean isLoginActivityStarted                           = false; // 로그인 액티비티가 실행됬는지 여부 

    /**
     * Countdown tick that reads getExpires fresh on each run, so the display follows the number's
     * own clock instead of a local counter. While time remains it reposts itself 1000 ms later; at
     * zero or below it sends message 0 to load a new number, giving 2, 1, 0 and then a reload.
     */
    Runnable timerRunnable = new Runnable() {
        
        // OneTimeNumber의 남은 시간을 출력하고 UI를 업데이트한다.
        long expires;
        Message message;
        
        @Override
        public void run() {
            
            expires = oneTimeLoginNumber.getExpires();
            updateRemainingTime((int) expires);
            
            if (expires > 0) {
                handler.postDelayed(timerRunnable, 1000);
            }
            else {
                message = handler.obtainMessage(0, null);
                handler.sendMessage(message);
            }
        }
    };
    
    /**
     * Created while the activity is constructed, so it dispatches on the main looper. Message 1
     * schedules the first tick, and message 0 starts a load unless one is already running.
     */
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
                
                case MSG_COUNT_EXPIRED_TIME:
                    // The first tick runs 50 ms later, after the SUCCESS branch of showResult has
                    // also run showLoginNumber and set the progress maximum.
                    handler.postDelayed(timerRunnable, 50);
                    break;
                
                case 0:
                    // A task that exists and is still loading blocks a duplicate. After a cancel,
                    // loadTask is null, so a new task starts even though isLoading may still be
                    // true.
                    if (loadTask != null && isLoading) {
                        Logger.debug("NLoginGlobalOneTimeLoginNumViewActivity", "Already loading One-time Number");
                    } else {
                        loadTask = new LoadOneTimeNumberTask();
                        // An AsyncTask instance can execute only once, so each request builds a
                        // fresh task.
                        loadTask.execute(new String[] {});

                    }
                    break;
                
                default:
                    break;
            }
        }
    };
    
    private void startTimer() {
        
        Message message = handler.obtainMessage(MSG_COUNT_EXPIRED_TIME, null);
        handler.sendMessage(message);
    }
    
    private void updateRemainingTime(int remainSec) {
        
        // A negative expiry is shown as 0, never as a negative count.
        if (remainSec < 0) {
            remainSec = 0;
        }
        
        progressBar.setProgress(remainSec);
        expiredTimeText.setText(String.valueOf(remainSec));
    }

    private void showLoginNumber(OneTimeLoginNumber oneTimeLoginNumberData) {
        
        if (oneTimeLoginNumberData == null) {
            return;
        }
        
        String loginNumber = oneTimeLoginNumberData.getLoginNumber();
        String id = AccountIdUtil.getEffectiveId(oneTimeLoginNumberData.getId());

        // Only a number of at least eight characters is shown. For example, "12345678" becomes
        // "1234" and "5678", and characters past the eighth are dropped. The progress maximum
        // switches from the 120 set in onCreate to the number's own maximum.
        if (loginNumber != null && loginNumber.length() >= 8) {
            progressBar.setMax(oneTimeLoginNumberData.getMaxExpires());
            firstNumberText.setText(loginNumber.subSequence(0, 4));
            secondNumberText.setText(loginNumber.subSequence(4, 8));
        }
        
        // The ID is set independently of the number, so it can appear even when the number is too
        // short to display.
        if (id != null) {
            idText.setText(id);
        }
    }

    /**
     * Posts rather than starting the task directly, so every load start passes through
     * handleMessage and its duplicate check.
     */
    private void requestLoginNumber() {

        synchronized (this) {
            Message message = handler.obtainMessage(0, null);
            handler.sendMessage(message);
        }
    }
    
    /**
     * Called on pause, on progress-dialog cancel and on NEEDLOGIN. Removing timerRunnable ends the
     * ticks, and cancelling the task keeps its onPostExecute, and so showResult, from running.
     */
    private void stopTimer() {
        
        synchronized (this) {
            handler.removeCallbacks(timerRunnable);

            if (loadTask != null && !loadTask.isCancelled()) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }
    }
    
    private void removeSavedLoginNumber() {
        // The flag is set before the removal, so later resumes skip it, including resumes after
        // recreation, where the flag comes back from the saved state.
        if (!isLoginActivityStarted) {
            isLoginActivityStarted = true;
            loginNumberManager.removeOneTimeLoginNumber(mContext);
        }
    }

    /**
     * 로그인 번호를 서버에서 읽어 오는 AsyncTask
     *
     */
    class LoadOneTimeNumberTask extends AsyncTask<String, Integer, String> {
        /**
         * Set by onCancelled; showResult returns before any dialog or timer step when it is set.
         */
        private boolean cancelled = false;
        
        private LoadOneTimeNumberTask() {
        }
        
        /**
         * Runs on the background thread and fetches with the cookies from
         * CookieUtil.getAllNidCookie and both account IDs, but only when nothing is held or the
         * held number has expired. Any exception leaves oneTimeLoginNumber null, which showResult
         * treats as a failure. The return value is always null and goes unused.
         */
        protected String loadLoginNumber(String... params) {
            
            try {
                if (oneTimeLoginNumber == null || oneTimeLoginNumber.getExpires() <= 0) {
                    oneTimeLoginNumber = loginNumberManager.loadOneTimeLoginNumber(mContext,
                            CookieUtil.getAllNidCookie(), NLoginManager.getNaverFullId(),
                            NLoginManager.getEffectiveId());
                }
            } catch (Exception e) {
                oneTimeLoginNumber = null;
                return null;
            }
            return null;
        }
        
        /**
         * Runs on the main thread after the load, and the status picks the path. Null or FAIL
         * offers retry or close. ERROR and TIMESTAMP_EXPIRE show the server's description with the
         * same choices. SUCCESS starts the countdown, WRONG_AUTH shows an error, and NEEDLOGIN
         * stops the timer and offers login or close.
         */
        protected void showResult(String result) {

            // Retry posts a new load request through the handler.
            DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestLoginNumber();
                }
            };
            
            DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            };
            
            // Cleared before the cancel check, so a finished task never blocks a later request.
            isLoading = false;
            hideProgressDlg();
            
            if (cancelled) {
                return;
            }
            
            if (LoginConfig.debugMode) {
                Logger.debug("NLoginGlobalOneTimeLoginNumViewActivity", 
                         "loginNum?" + (oneTimeLoginNumber == null ? "null" : oneTimeLoginNumber.getStatus()));
            }
            
            // 그냥 에러
            if (oneTimeLoginNumber == null || oneTimeLoginNumber.getStatus() == OneTimeNumberResponseStat.FAIL) {

                showConfirmDlgNoTitle2Btn(mContext, R.string.nloginglobal_otn_fail_dialog_msg,
                        okClickListener, cancelClickListener);

            } else if (oneTimeLoginNumber.getStatus() == OneTimeNumberResponseStat.ERROR ||
                    oneTimeLoginNumber.getStatus() == OneTimeNumberResponseStat.TIMESTAMP_EXPIRE) {
                // 그냥 에러인데 사용자가 취소하고 종료하는 형태

                String msg = oneTimeLoginNumber.getErrorDesc();
                
                // A missing description becomes empty, leaving the localized prefix followed by a
                // space.
                if (msg == null) {
                    msg = "";
                }
                
                msg = mContext.getString(R.string.nloginglobal_otn_fail_dialog_msg_error) + " " + msg;

                showConfirmDlg(mContext, null, msg, R.string.nloginglobal_otn_fail_dialog_confirm_str, 
                        okClickListener, R.string.nloginglobal_otn_fail_dialog_cancel_str, cancelClickListener);
            }
            // 순수 성공 케이스
            else if (oneTimeLoginNumber != null
                    && oneTimeLoginNumber.getStatus() == OneTimeNumberResponseStat.SUCCESS) {
                // Only this branch starts the countdown; every other status leaves the timer idle.
                startTimer();
                showLoginNumber(oneTimeLoginNumber);
            }
            // 로그인을 성공하지 않았을 때
            else if (oneTimeLoginNumber.getStatus() == OneTimeNumberResponseStat.WRONG_AUTH) {
                showErrorMsg(LoginErrorCode.OTNVIEW_WRONG_AUTH);
            } 
            // 로그인이 해제된 경우
            else if (oneTimeLoginNumber != null
                    && oneTimeLoginNumber.getStatus() == OneTimeNumberResponseStat.NEEDLOGIN) {
                // Stops ticks and drops loadTask before asking the user to sign in again.
                stopTimer();
                
                DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mContext is this activity, assigned in onCreate, so the cast holds.
                        NLoginManager.startLoginActivity((Activity) mContext);
                    }
                };
                
                cancelClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };
                
                showConfirmDlgNoTitle2Btn(mContext, R.string.nloginglobal_signin_need_login, loginClickListener,
                        cancelClickListener);
            }
        }
        
        @Override
        protected String doInBackground(String... params) {
            
            return loadLoginNumber(params);
        }
        
        @Override
        protected void onCancelled() {
            
            super.onCancelled();

            // The dialog is hidden here because onPostExecute, which would hide it, does not run
            // after a cancel.
            hideProgressDlg();
            cancelled = true;
        }
        
        @Override
        protected void onPostExecute(String result) {
            
            showResult(result);
        }
        
        @Override
        protected void onPreExecute() {
            
            isLoading = true;
            // Cancelling the progress dialog cancels the task through stopTimer, which also
            // removes pending ticks.
            DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    stopTimer();
                }
            };
            
            showProgressDlg(mContext, R.string.nloginglobal_otn_progress_dialog_msg, mOnCancelListener);
        }
    }

    @Override
    public void onClick(View view) {

        if (helpButton == view) {

            // The help URL resource is a format string filled with the device locale string.
            String url = mContext.getString(R.string.nloginresource_otln_help_url);
            url = String.format(url, DeviceAppInfo.getLocaleString(mContext));
            NLoginGlobalUIManager.startWebviewActivity(mContext, url, false);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.nloginresource_activity_otnlogin_num_view);
        helpButton = (ImageButton) findViewById(R.id.nloginglobal_otn_view_btn_help);
        helpButton.setOnClickListener(this);
        firstNumberText = (TextView) findViewById(R.id.nloginglobal_otn_view_tv_content_1);
        secondNumberText = (TextView) findViewById(R.id.nloginglobal_otn_view_tv_content_2);
        expiredTimeText = (TextView) findViewById(R.id.nloginglobal_otn_view_tv_expired_time);
        idText = (TextView) findViewById(R.id.nloginglobal_otn_view_tv_id);
        progressBar = (ProgressBar) findViewById(R.id.nloginglobal_otn_progress);
        // Default maximum until showLoginNumber applies the number's own maximum.
        progressBar.setMax(120);

        mContext = this;
    }

    @Override
    public void onPause() {
        
        super.onPause();
        // Stops ticks and cancels any running load while hidden; onResume requests a load again.
        stopTimer();
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    
        super.onRestoreInstanceState(savedInstanceState);
        
        if (savedInstanceState != null) {

            // loadLoginNumber reuses a restored number that still has time left instead of
            // fetching a new one.
            oneTimeLoginNumber = savedInstanceState.getParcelable("LoginNumber");
            isLoginActivityStarted = savedInstanceState.getBoolean("IsLoginActivityStarted");
        }
    }
    
    @Override
    public void onResume() {

        super.onResume();
        
        // The stored number is removed before the first request of this instance; the request
        // itself runs on every resume because onPause cancels any load.
        removeSavedLoginNumber();
        requestLoginNumber();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        
        super.onSaveInstanceState(outState);

        outState.putParcelable("LoginNumber", oneTimeLoginNumber);
        outState.putBoolean("IsLoginActivityStarted", isLoginActivityStarted);
    }
}
