/*
 * Base activity for the login screens, holding their shared dialog, error and request logic.
 * onCreate builds one login callback that shows a spinner when a request starts, hides it when the
 * result arrives and passes the result to onLoginEventDefaultHandlerForSignInActivity, which opens
 * a webview, reopens normal sign-in or shows an error. Only one progress dialog and one confirm
 * dialog are tracked at a time, each under its own lock object, and each show call dismisses the
 * previous one first. The try* methods check connectivity, call themselves again when the retry
 * listener reports success, and then hand the callback to LoginProcessor. mContext is set in
 * onCreate, so any helper that uses it must run after that.
 */
package com.nhn.android.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.R;
import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.login.data.LoginErrorCode;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AccountUtil;
import com.nhn.android.login.proguard.AppGlobals;
import com.nhn.android.login.proguard.CommonConnectionCallBack;
import com.nhn.android.login.proguard.LineLoginResultHelper;
import com.nhn.android.login.proguard.LoginCallbackAdapter;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.LoginProcessor;
import com.nhn.android.login.proguard.AccountIdUtil;
import com.nhn.android.login.proguard.NidApiRequester;
import com.nhn.android.login.proguard.SocialProvider;
import com.nhn.android.login.ui.dialog.NLoginTabletDialog;
import com.nhn.android.login.ui.view.NLoginGlobalSignInErrorView;
import com.nhn.android.login.util.CookieUtil;

public class NLoginGlobalDefaultActivity extends NLoginGlobalAppActiveCheckActivity {
    private static final String TAG = "NLoginGlobalDefaultActivity";
    /**
     * Progress dialog에 대한 처리를 동기화 한다.
     */
    public Object mProgressDialogSync = new Object();

    /**
     * Alert Dialog에 대한 처리를 동기화 한다.
     */
    public Object mAlertDialogSync = new Object();

    /**
     * NLoginGlobal에서 사용하는 progress view 이다.
     */
    private ProgressDialog mNLoginGlobalDefaultProgressDialog = null;

    /**
     * NloginGlobal에서 사용하는 확인 요청 메시지에 대한 다이얼로그 이다.
     */
    private android.app.AlertDialog mNLoginGlobalDefaultConfirmDialog = null;

    /**
     * 현재 Activity에 대한 컨텍스트
     */
    public Context mContext = null;

    /**
     * true 이면 onActivityResult 에서 로그인 결과 코드(COMMON_RESULT_LOGIN)를 setResult 로 호출한 Activity 에 넘겨주고 Activity 를 종료한다.
     */
    public boolean mPassActivityResultCode = true;

    /**
     * Never assigned in this class. While it is null, showErrorMsg falls back to a toast and drops
     * the title.
     */
    protected NLoginGlobalSignInErrorView mErrorTextView = null;
    /**
     * Created in onCreate and null before it. Subclasses pass it to the try* methods so that every
     * login request goes through the shared spinner and result handling.
     */
    public LoginCallbackAdapter mNaverLoginConnectionCallBack;
    /**
     * Target of showErrorNoIdMsg. removeErrorMsg clears this view and mErrorTextView before any
     * new error is shown, so only one error is visible at a time.
     */
    protected NLoginGlobalSignInErrorView mNoIdErrorTextView = null;

    /**
     * Activity가 시작될때 로그인 쿠키가 있는지 Check 하여 있으면 요청을 보내고, 결과에 In-App View URL 이 있으면 Webview를 띄워준다.
     */
    protected void checkExistLoginCookieOnActivityStarted(final Activity activity) {
        // Without a login cookie nothing is requested and no spinner appears.
        if (CookieUtil.isExistLoginCookie()) {
            NidApiRequester.refreshCookie(activity, null, false, "start_actvity", new CommonConnectionCallBack() {
                @Override
                public void onRequestStart() {
                    super.onRequestStart();
                    // Uses the static tablet dialog, not this activity's own progress field, so
                    // this class's hideProgressDlg does not close it.
                    NLoginTabletDialog.showProgressDlg(activity, null, null, false);
                }

                @Override
                public void onResult(ResponseData responseData) {
                    super.onResult(responseData);
                    // The spinner is closed before the response is inspected, so it also closes
                    // when no URL follows.
                    NLoginTabletDialog.hideProgressDlg();
                    // Wraps the raw response in a LoginResult so the in-app view URL can be read
                    // from mLoginResultInfo.
                    LoginResult loginResult = new LoginResult();
                    loginResult.setResponseData(responseData);

                    //여기서 결과값이 웹핑 페이지에 대한 URL 읽어보고
                    if (loginResult.mLoginResultInfo != null) {

                        String inAppViewUrl = loginResult.mLoginResultInfo.mInAppViewUrl;
                        //URL이 있으면 띄워 준다.
                        if (!TextUtils.isEmpty(inAppViewUrl))
                        {
                            NLoginGlobalUIManager.startWebviewActivity(activity,
                                    inAppViewUrl, false);
                        }
                    }
                }
            }, LoginConfig.refreshCookieFlag);
        }
    }

    /**
     * Dismisses the dialog but keeps the reference, which the next showConfirmDlg call dismisses
     * again. Any exception from dismiss is logged and swallowed.
     */
    protected void hideConfirmDlg() {
        synchronized (mAlertDialogSync) {
            try {
                if (mNLoginGlobalDefaultConfirmDialog != null) {
                    mNLoginGlobalDefaultConfirmDialog.dismiss();
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Returns true only when a dialog was held and closing it threw nothing. It returns false when
     * nothing was showing, including after the dismiss listener has already cleared the field. It
     * locks the activity first and then the progress lock.
     */
    public boolean hideProgressDlg() {
        boolean isHideSuccess = false;
        synchronized (this) {
            synchronized (mProgressDialogSync) {
                if (mNLoginGlobalDefaultProgressDialog != null) {
                    try {
                        mNLoginGlobalDefaultProgressDialog.hide();
                        mNLoginGlobalDefaultProgressDialog.dismiss();
                        // Clearing the field makes a second call a no-op that returns false.
                        mNLoginGlobalDefaultProgressDialog = null;

                        isHideSuccess = true;
                    } catch (Exception e) {
                        Logger.logException(e);
                        isHideSuccess = false;
                    }
                }
            }
        }

        return isHideSuccess;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a COMMON_RESULT_LOGIN result is forwarded, and only while forwarding is enabled.
        // Every other result is handled in the else branch, which acts only on webview requests.
        if (mPassActivityResultCode && NLoginGlobalUIManager.LoginResponseCodeType.COMMON_RESULT_LOGIN == resultCode) {
            try {
                // getCallingActivity returns null when this activity was not started for a result.
                // The resulting exception, like a null data intent below, lands in the catch,
                // which passes resultCode on unchanged.
                String callingClassName = ((Activity) mContext).getCallingActivity().getClassName();
                // Keeps the simple class name, e.g. "a.b.OAuthLoginSelectSimpleIdActivity" becomes
                // "OAuthLoginSelectSimpleIdActivity", so the comparison below ignores the package.
                callingClassName = callingClassName.substring(callingClassName.lastIndexOf('.') + 1);
                if ("OAuthLoginAddSimpleIdActivity".equalsIgnoreCase(callingClassName)
                        || "OAuthLoginSelectSimpleIdActivity".equalsIgnoreCase(callingClassName)) {
                    // For these two callers the custom login code is replaced by RESULT_OK
                    // carrying the chosen id.
                    String selectedId = data.getStringExtra("selected_id");
                    if (!TextUtils.isEmpty(selectedId)) {
                        setResult(Activity.RESULT_OK, new Intent().putExtra("selected_id", selectedId));
                    } else {
                        // The caller sees a cancel when no id was selected.
                        setResult(Activity.RESULT_CANCELED);
                    }
                } else {
                    setResult(resultCode);
                }

            } catch (Exception e) {
                setResult(resultCode);
            }

            // Either the global success handler runs when it is set and ready, in which case this
            // activity is not finished here, or the activity finishes so the caller receives the
            // result set above.
            if (null != AppGlobals.loginSuccessHandler && AppGlobals.loginSuccessHandler.getReadyStatus()) {
                AppGlobals.loginSuccessHandler.run(mContext);
            } else {
                finish();
            }

        } else
        {
            if (LoginConfig.debugMode) {
                Logger.debug(TAG, "requestCode:" + requestCode + ",resultCode:"
                        + resultCode);
            }

            // Only webview results are acted on. resultOther closes this screen,
            // WEBAUTH_RESULT_FAIL shows the title and text from the extras, and any other code is
            // ignored.
            if (NLoginGlobalUIManager.LoginRequestCodeType.WEBVIEW_ACTIVITY == requestCode) {

                if (LineLoginResultHelper.LineResultCodes.resultOther == resultCode) {
                    finish();
                } else if (NLoginGlobalUIManager.LoginResponseCodeType.WEBAUTH_RESULT_FAIL == resultCode) {
                    // The result code extra is read only for the debug log.
                    String loginResCode = data.getStringExtra("RESULT_CODE");
                    String title = data.getStringExtra("RESULT_TITLE");
                    String resultText = data.getStringExtra("RESULT_TEXT");

                    if (LoginConfig.debugMode) {
                        Logger.debug(TAG, "loginResCode:"
                                + loginResCode + ", resultText:" + resultText);
                    }
                    showErrorMsg(title, resultText);
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate. Every dialog, toast and request helper below reads this field.
        mContext = this;

        // One callback per activity instance. Its hooks drive the spinner and route every result
        // into the default handler.
        mNaverLoginConnectionCallBack = new LoginCallbackAdapter(this) {

            @Override
            public void onRequestStart(LoginType loginType, String tag) {
                super.onRequestStart(loginType, tag);
                // Adding a token without a cookie shows its own spinner message; every other login
                // type shows the signing-in message.
                if (LoginType.GET_TOKEN_NOCOOKIE.equals(loginType)) {
                    showProgressDlg(mContext, R.string.nloginglobal_adding_token, null);
                } else {
                    showProgressDlg(mContext, R.string.nloginglobal_signin_signing_in, null);
                }
            }

            @Override
            public void onResult(LoginType loginType, String tag, LoginResult loginResult) {
                super.onResult(loginType, tag, loginResult);
                // The spinner is hidden before the result is dispatched, so any dialog or screen
                // opened by the handler is not covered by it.
                hideProgressDlg();

                // The toast appears only for a successful GET_TOKEN_NOCOOKIE. The default handler
                // still runs for every result.
                if (LoginType.GET_TOKEN_NOCOOKIE.equals(loginType) && loginResult.isLoginSuccess()) {
                    Toast.makeText(mContext, R.string.nloginglobal_token_added, Toast.LENGTH_SHORT).show();
                }

                // Always passes true, so results from this callback are always handled.
                onLoginEventDefaultHandlerForSignInActivity(true, loginType, tag, loginResult);
            }

            @Override
            public void onExceptionOccured(Exception e) {
                super.onExceptionOccured(e);
                // An exception only closes the spinner and shows no error message.
                hideProgressDlg();
            }

        };
    }

    /**
     * 로그인시 자동으로 로직을 분기 처리한다.
     */
    protected void onLoginEventDefaultHandlerForSignInActivity(boolean isSigningIn, LoginType type,
                                                            String tag, LoginResult loginResult) {

        // Branches are checked in order: a required webview, then a failed TOKEN login, then a
        // failure on the sign-in info screen, then an explicit failure, then a result that is
        // neither success nor failure. A success without a webview does nothing beyond setResult.
        Logger.debug(TAG, "onLoginEventDefaultHandlerForSignInActivity");

        // With isSigningIn false the method does nothing.
        if (isSigningIn) {
            if (loginResult.isLoginSuccess()) {
                // Success is recorded as the activity result before branching, so it stands even
                // when the webview branch opens another screen.
                setResult(NLoginGlobalUIManager.LoginResponseCodeType.COMMON_RESULT_LOGIN);
            }

            // Configured classes replace the defaults. The two classes are used only in isInstance
            // checks that tell which screen is currently handling the result.
            Class<?> normalSignInClass = LoginConfig.normalSignInActivity == null
                    ? NLoginGlobalNormalSignInActivity.class : LoginConfig.normalSignInActivity;
            Class<?> signInInfoClass = LoginConfig.signInInfoActivity == null
                    ? NLoginGlobalSignInInfoActivity.class : LoginConfig.signInInfoActivity;

            //서버에서 내려준 Web URL 을 보여줘야 하는 경우 Webview 를 띄운다.
            if (loginResult.mLoginResultInfo.mInAppViewUrl != null && loginResult.mLoginResultInfo.isNeedShowWebView()) {
                NLoginGlobalUIManager.startWebviewActivity(mContext, loginResult.mLoginResultInfo.mInAppViewUrl, true,
                        true, tag, type);
            } else if (!loginResult.isLoginSuccess() && LoginType.TOKEN.equals(type)) {
                //토큰으로 간편 인증을 시도하였는데 실패한경우
                boolean saveResult = !type.isSaveResult();
                String title = loginResult.mLoginResultInfo.mResultTitle;
                String text = loginResult.mLoginResultInfo.mResultText;
                // When the server sent no text, the localized text of the error code is used
                // instead.
                if (TextUtils.isEmpty(text)) {
                    text = loginResult.mLoginResultInfo.mErrorMsgCode.getValue(mContext);
                }

                // Outside the normal sign-in screen, a user cancel only shows the message and any
                // other failure opens normal sign-in with the title and text. On the normal
                // sign-in screen, only a cancel shows anything.
                if (!normalSignInClass.isInstance(mContext)) {
                    if (LoginErrorCode.COMMON_SIGNIN_USER_CANCEL_ERROR.equals(loginResult.mLoginResultInfo.mErrorMsgCode)) {
                        showErrorMsg(title, text);
                    } else {
                        NLoginGlobalUIManager.startNormalSignInActivity(mContext, true, tag, title, text, true, saveResult);
                    }
                } else {
                    if (LoginErrorCode.COMMON_SIGNIN_USER_CANCEL_ERROR.equals(loginResult.mLoginResultInfo.mErrorMsgCode)) {
                        showErrorMsg(title, text);
                    }
                }

            } else if (!loginResult.isLoginSuccess() && signInInfoClass.isInstance(mContext)) {
                // On the sign-in info screen, a failed simple login reopens normal sign-in with
                // the server title and text. Any other login type gets the fixed upgrade-failed
                // message.
                if (type.isSimpleLogin()) {
                    boolean saveResult = !type.isSaveResult();
                    NLoginGlobalUIManager.startNormalSignInActivity(mContext, true, tag, loginResult.mLoginResultInfo.mResultTitle, loginResult.mLoginResultInfo.mResultText, true, saveResult);
                } else {
                    if (LoginConfig.debugMode) {
                        Logger.debug(TAG, "result:" + loginResult);
                        Logger.debug(TAG, "err:" + loginResult.mLoginResultInfo.mErrorMsgCode);
                    }
                    showErrorMsg(R.string.nloginglobal_signin_upgrade_to_simple_id_failed);
                }
            } else if (loginResult.isLoginFail()) {
                showErrorMsg(loginResult.mLoginResultInfo.mResultTitle, loginResult.mLoginResultInfo.mResultText);
            } else if (!loginResult.isLoginSuccess() && !loginResult.isLoginFail()) {
                Logger.debug(TAG, "result:" + loginResult);
                Logger.debug(TAG, "err:" + loginResult.mLoginResultInfo.mErrorMsgCode);
                showErrorMsg(loginResult.mLoginResultInfo.mErrorMsgCode);
            }
        }
    }

    @Override
    public void onPause() {
        // Closes the spinner before pausing so it never stays up over a paused activity. A request
        // still running keeps going, and its later hide finds nothing to close.
        hideProgressDlg();
        super.onPause();
    }

    /**
     * Called by both error methods, so a new error always replaces the old one in whichever view
     * holds it.
     */
    protected void removeErrorMsg() {
        if (mNoIdErrorTextView != null) {
            mNoIdErrorTextView.removeErrorMsg();
        }

        if (mErrorTextView != null) {
            mErrorTextView.removeErrorMsg();
        }
    }

    public void showCannotAddSimpleIdPopup(boolean showSecurityWarning) {
        // Fills the limit 3 into the format string and shows the result in a single OK dialog.
        String msg = String.format(mContext.getString(R.string.nloginglobal_simple_add_id_limited_max_num), 3);
        showConfirmDlgNoTitleOneBtn(mContext, msg);
    }

    protected void showConfirmDlg(Context context, int message, String title, DialogInterface.OnClickListener onOKListener, DialogInterface.OnClickListener onCancelListener) {
        // Resolves the message resource and supplies the standard OK and Cancel labels.
        showConfirmDlg(context, title, context.getString(message), R.string.nloginglobal_common_ok, onOKListener, R.string.nloginglobal_common_cancel, onCancelListener);
    }

    protected void showConfirmDlg(Context context, String title, String message, int okLabel, DialogInterface.OnClickListener onOKListener, int cancelLabel, DialogInterface.OnClickListener onCancelListener) {
        // A neutral label of -1 means no neutral button.
        showConfirmDlg(context, title, message, okLabel, onOKListener, cancelLabel, onCancelListener, -1, null);
    }

    /**
     * Core builder. The positive button is always added, a label of -1 leaves out the negative or
     * neutral button, and an empty or null title is skipped. The previous dialog is dismissed
     * before the new one is stored, so only the latest is tracked. Any exception is logged and no
     * dialog is shown.
     */
    protected void showConfirmDlg(Context context, String title, String message,
                                  int okLabel, DialogInterface.OnClickListener onOKListener,
                                  int cancelLabel, DialogInterface.OnClickListener onCancelListener,
                                  int neutralLabel, DialogInterface.OnClickListener onNeutralListener) {
        synchronized (this) {
            synchronized (mAlertDialogSync) {
                try {
                    if (mNLoginGlobalDefaultConfirmDialog != null) {
                        mNLoginGlobalDefaultConfirmDialog.dismiss();
                    }

                    AlertDialog.Builder ab = new AlertDialog.Builder(context);

                    if (title != null && title.length() > 0) {
                        ab.setTitle(title);
                    }

                    ab.setMessage(message);
                    ab.setPositiveButton(okLabel, onOKListener);

                    if (cancelLabel != -1) {
                        ab.setNegativeButton(cancelLabel, onCancelListener);
                    }

                    if (neutralLabel != -1) {
                        ab.setNeutralButton(neutralLabel, onNeutralListener);
                    }

                    // Kept so that hideConfirmDlg and the next show call can dismiss it.
                    mNLoginGlobalDefaultConfirmDialog = ab.create();
                    mNLoginGlobalDefaultConfirmDialog.show();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }

    }

    protected void showConfirmDlgNoTitle2Btn(Context context,
                                             int message, int okLabel, DialogInterface.OnClickListener onOKListener) {
        showConfirmDlg(context, null, context.getString(message),
                okLabel, onOKListener, R.string.nloginglobal_common_cancel, null);
    }

    protected void showConfirmDlgNoTitle2Btn(Context context, int message, DialogInterface.OnClickListener onOKListener, DialogInterface.OnClickListener onCancelListener) {
        showConfirmDlg(context, null, context.getString(message), R.string.nloginglobal_common_ok, onOKListener, R.string.nloginglobal_common_cancel, onCancelListener);
    }

    //메시지 Type Two Btn Confirm View
    protected void showConfirmDlgNoTitle2Btn(Context context, String message, DialogInterface.OnClickListener onOKListener, DialogInterface.OnClickListener onCancelListener) {
        showConfirmDlg(context, null, message, R.string.nloginglobal_common_ok, onOKListener, R.string.nloginglobal_common_cancel, onCancelListener);
    }

    protected void showConfirmDlgNoTitleOneBtn(Context context, int message) {
        // A cancel label of -1 with a null listener gives one OK button that only closes the
        // dialog.
        showConfirmDlg(context, null, context.getString(message), R.string.nloginglobal_common_ok, null, -1, null);
    }

    protected void showConfirmDlgNoTitleOneBtn(Context context, int message, int okLabel, DialogInterface.OnClickListener onOKListener) {
        showConfirmDlg(context, null, context.getString(message), okLabel, onOKListener, -1, null);
    }

    //메시지 Type One Btn Confirm View
    public void showConfirmDlgNoTitleOneBtn(Context context, String message) {
        showConfirmDlg(context, null, message, R.string.nloginglobal_common_ok, null, -1, null);
    }

    protected void showConfirmDlgNoTitleOneBtn(Context context, String message, int okLabel, DialogInterface.OnClickListener onOKListener) {
        showConfirmDlg(context, null, message, okLabel, onOKListener, -1, null);
    }

    protected void showConfirmDlgNoTitleOneBtn(Context context, String message, DialogInterface.OnClickListener onOKListener) {
        showConfirmDlg(context, null, message, R.string.nloginglobal_common_ok, onOKListener, -1, null);
    }

    protected void showConfirmDlgOneBtn(Context context, int title, int message) {
        showConfirmDlg(context, context.getString(title), context.getString(message), R.string.nloginglobal_common_ok, null, -1, null);
    }

    protected void showConfirmDlgTitleOneBtn(Context context, int title, String message) {
        showConfirmDlg(context, context.getString(title), message, R.string.nloginglobal_common_ok, null, -1, null);
    }

    //메시지 Type One Btn Confirm View
    protected void showConfirmDlgTitleOneBtn(Context context, String title, String message) {
        showConfirmDlg(context, title, message, R.string.nloginglobal_common_ok, null, -1, null);
    }

    //에러 메시지 표시
    protected void showErrorMsg(int resId) {
        // Shows resource text with no title through the string overload.
        showErrorMsg(null, mContext.getResources().getString(resId));
    }

    protected void showErrorMsg(LoginErrorCode loginErrorCode) {
        showErrorMsg(null, loginErrorCode.getValue(mContext));
    }

    /**
     * A null info object becomes the generic exceptional error. Server text is preferred, and the
     * error code's text is used only when the server text is null.
     */
    protected void showErrorMsg(LoginResult.LoginResultInfo loginResultInfo) {
        if (loginResultInfo == null) {
            showErrorMsg(LoginErrorCode.COMMON_SIGNIN_EXCEPTIONAL_ERROR);
        } else {
            if (loginResultInfo.mResultText != null) {
                showErrorMsg(loginResultInfo.mResultTitle, loginResultInfo.mResultText);
            } else {
                showErrorMsg(loginResultInfo.mErrorMsgCode);
            }
        }
    }

    /**
     * With an error view, both title and text go into it. Otherwise a short toast shows the text
     * only, and only when it is non-empty.
     */
    public void showErrorMsg(String resultTitle, String resultText) {
        removeErrorMsg();
        if (mErrorTextView != null) {
            mErrorTextView.setErrorCode(resultTitle, resultText);
        } else if (resultText != null && resultText.length() > 0) {
            Toast.makeText(mContext, resultText, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showErrorNoIdMsg(LoginErrorCode loginErrorCode) {
        // Routed to the no-id view rather than the general error view. Without that view, a short
        // toast is used when the text is non-empty.
        String errorMessage = loginErrorCode.getValue(mContext);
        removeErrorMsg();
        if (mNoIdErrorTextView != null) {
            mNoIdErrorTextView.setErrorCode(null, errorMessage);
        } else if (loginErrorCode != null && errorMessage.length() > 0) {
            Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean showProgressDlg(Context context, int resId, DialogInterface.OnCancelListener onCancelListener) {
        // Resolves the resource to text and delegates.
        return showProgressDlg(context, context.getString(resId), onCancelListener);
    }

    /**
     * Replaces any current spinner with a new indeterminate one. Without a caller listener,
     * cancelling it runs LoginProcessor.cancelAll on a new thread, off the UI thread. Touching
     * outside does not cancel it.
     */
    protected boolean showProgressDlg(Context context, String title, DialogInterface.OnCancelListener onCancelListener) {
        boolean isShowDialog = false;
        synchronized (mProgressDialogSync) {
            try {
                if (mNLoginGlobalDefaultProgressDialog != null) {
                    mNLoginGlobalDefaultProgressDialog.hide();
                    mNLoginGlobalDefaultProgressDialog.dismiss();
                }

                mNLoginGlobalDefaultProgressDialog = new ProgressDialog(context);
                mNLoginGlobalDefaultProgressDialog.setIndeterminate(true);
                mNLoginGlobalDefaultProgressDialog.setMessage(title);
                mNLoginGlobalDefaultProgressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);

                if (onCancelListener != null) {
                    mNLoginGlobalDefaultProgressDialog.setOnCancelListener(onCancelListener);
                } else {
                    mNLoginGlobalDefaultProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    LoginProcessor.cancelAll();
                                }
                            }).start();
                        }
                    });
                }

                mNLoginGlobalDefaultProgressDialog.setCanceledOnTouchOutside(false);
                // The old dialog's dismiss callback may arrive after the field already holds the
                // new one. The identity check keeps it from clearing the newer dialog.
                mNLoginGlobalDefaultProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the field when this dialog is dismissed lets a later
                        // hideProgressDlg return false after the dialog is already gone.
                        if (mNLoginGlobalDefaultProgressDialog == dialog) {
                            mNLoginGlobalDefaultProgressDialog = null;
                        }
                    }
                });

                // The context is cast to Activity. Any other context throws, which is logged and
                // returns false. isDestroyed is only checked on API 17 and later.
                boolean activityIsFinishOrDestroy = ((Activity) context).isFinishing();
                if (!activityIsFinishOrDestroy && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    activityIsFinishOrDestroy = ((Activity) context).isDestroyed();
                }

                if (!activityIsFinishOrDestroy) {
                    mNLoginGlobalDefaultProgressDialog.show();
                }
                // Returns true once the dialog is built, even when it was not shown because the
                // activity is finishing or destroyed.
                isShowDialog = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        return isShowDialog;
    }

    protected void tryAddSharedAccount(final String accountId, final boolean supportAlterUI, final LoginCallbackAdapter callback) {
        // Without connectivity nothing is sent now, and the listener repeats the whole call with
        // the same arguments when it reports success.
        if (NetworkState.checkConnectivity(mContext, true, new NetworkState.RetryListener() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    tryAddSharedAccount(accountId, supportAlterUI, callback);
                }
            }
        })) {
            try {
                // Sends a token login using the token and secret that AccountUtil stores for this
                // account id.
                LoginProcessor.requestTokenLogin(mContext,
                        accountId, AccountUtil.getToken(accountId), AccountUtil.getTokenSecret(accountId), false, callback, null);
            } catch (SecurityException se) {
                Logger.logException(se);
                // A SecurityException shows a long toast naming the authenticator, posted to the
                // UI thread. It is shown only when mContext is an Activity.
                if (mContext instanceof Activity) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, String.format(mContext.getString(R.string.nloginglobal_signin_simple_security_exceptioin), AccountUtil.getAuthenticatorLabel(mContext)), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    public void tryDoNormalLogin(final String id, final String password, final String inetk, final String clientId, final boolean isSaveId, final boolean saveLog, final boolean supportGroupId, final LoginCallbackAdapter callback) {
        // Routing example: a domain-format id with supportGroupId false and useGroupId true goes
        // to the web login page. The same id with supportGroupId true shows the simple-id
        // unavailable message, because useGroupId selects which message is used.
        if (NetworkState.checkConnectivity(mContext, true, new NetworkState.RetryListener() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    tryDoNormalLogin(id, password, inetk, clientId, isSaveId, saveLog, supportGroupId, callback);
                }
            }
        })) {
            if (AccountIdUtil.isDomainIdFormat(id)) {
                if (!supportGroupId && LoginConfig.useGroupId) {
                    LoginProcessor.loginWithNidPage(mContext, null, id, password, inetk, clientId, isSaveId, false, callback);
                } else {
                    int errorResId = !LoginConfig.useGroupId ? R.string.nloginglobal_signin_group_id_not_available_msg : R.string.nloginglobal_simple_signin_group_id_not_available_msg;
                    showConfirmDlgNoTitleOneBtn(mContext, errorResId);
                }
            } else if (!saveLog && !supportGroupId) {
                Logger.error(TAG, "normal login not supported.");
            } else {
                // Allowed accounts request a token directly, and all other ids fall back to the
                // web login page.
                if (AccountUtil.isAccountAllowed(mContext, id)) {
                    LoginProcessor.requestToken(mContext, id, password, inetk, clientId, supportGroupId, isSaveId, false, callback, null);
                } else {
                    LoginProcessor.loginWithNidPage(mContext, null, id, password, inetk, clientId, isSaveId, false, callback);
                }
            }
        }
    }

    protected void trySnsLogin(final SocialProvider provider, final String userId, final String oauthToken,
                               final boolean supportAlterUI, final LoginCallbackAdapter callback) {

        if (NetworkState.checkConnectivity(mContext, true, new NetworkState.RetryListener() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    trySnsLogin(provider, userId, oauthToken, supportAlterUI, callback);
                }
            }
        })) {
            // A null or empty token shows a toast and sends no request, so the callback is not
            // called.
            if (TextUtils.isEmpty(oauthToken)) {
                Toast.makeText(mContext, R.string.nloginresource_string_snslogin_token_empty, Toast.LENGTH_SHORT).show();
            } else {
                LoginProcessor.loginWithSns(mContext, provider, userId, oauthToken, supportAlterUI, false, callback);
            }
        }
    }
}
