/*
 * Builds AlertDialog builders for preset situations (network, server, address, authentication and
 * generic errors, location consent and location settings, telephony) and manages one progress
 * indicator at a time. The presets are DialogResource records filled once in a static block, with
 * -1 marking a title, icon, message or button that is left out. The static create methods return
 * unshown builders; the caller shows them. The shared instance from getInstance holds either a
 * message-bearing ProgressDialog or a spinner-only Dialog together with the Activity that owns it,
 * and each show or hide call dismisses and clears the other kind first.
 */
package com.nhn.android.inappwebview.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.nhn.android.search.R;

/**
 * Dialog를 구성하는 Factory Class
 *
 */
public class DialogManager {

    static DialogManager mInstance = null;
    /**
     * Progress dialog with a message, created by showIndicater; reused while this reference is
     * held.
     */
    private ProgressDialog mDialog;
    /**
     * Spinner-only dialog created by showSimpleIndicater; the show methods clear one of these two
     * fields before filling the other, so at most one is held at a time.
     */
    private Dialog mSimpleDialog;
    /**
     * Activity of whichever indicator is currently held; checked for isFinishing before any
     * dismiss.
     */
    private Activity mActivity;

    static DialogResource mNetworkErrorDlgRes = null;
    static DialogResource mNetworkErrorSimpleNotifyDlgRes = null;
    static DialogResource mServerErrorDlgRes = null;
    static DialogResource mNoUrlErrorDlgRes = null;
    static DialogResource mAuthErrorDlgRes = null;
    static DialogResource mGenericErrorDlgRes = null;
    static DialogResource mLocAgreementDlgRes = null;
    static DialogResource mLocSettingDlgRes = null;
    static DialogResource mTelephoneyErrorDlgRes = null;

    //
    // 주요 Error 유형별 Dialog 레이아웃 표현.
    //
    static {
        // 에러별 Dialog Resource 설정,
        // mIcon resource 값을 -1 입력하면 icon 설정을 하지 않는다.

        // network 에러 Dialog
        mNetworkErrorDlgRes = new DialogResource();
        mNetworkErrorDlgRes.mTitleResId = R.string.appcore_dialog_title_network;
        mNetworkErrorDlgRes.mIcon = -1;
        mNetworkErrorDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_network;
        mNetworkErrorDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_retry;
        mNetworkErrorDlgRes.mNegativeBtnNameResId = R.string.appcore_dialog_btn_cancel;

        // 서버 접속 error Dialog
        mServerErrorDlgRes = new DialogResource();
        mServerErrorDlgRes.mTitleResId = R.string.appcore_dialog_title_server_error;
        mServerErrorDlgRes.mIcon = -1;
        mServerErrorDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_server_error;
        mServerErrorDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_ok;
        mServerErrorDlgRes.mNegativeBtnNameResId = R.string.appcore_dialog_btn_cancel;

        // 잘못된 주소 error Dialog
        mNoUrlErrorDlgRes = new DialogResource();
        mNoUrlErrorDlgRes.mTitleResId = R.string.appcore_dialog_title_address_error;
        mNoUrlErrorDlgRes.mIcon = -1;
        mNoUrlErrorDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_address_error;
        mNoUrlErrorDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_ok;
        mNoUrlErrorDlgRes.mNegativeBtnNameResId = R.string.appcore_dialog_btn_cancel;

        // 인증 error Dialog
        mAuthErrorDlgRes = new DialogResource();
        mAuthErrorDlgRes.mTitleResId = R.string.appcore_dialog_title_auth_error;
        mAuthErrorDlgRes.mIcon = -1;
        mAuthErrorDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_auth_error;
        mAuthErrorDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_ok;
        mAuthErrorDlgRes.mNegativeBtnNameResId = R.string.appcore_dialog_btn_cancel;

        // 기본 Dialog
        mGenericErrorDlgRes = new DialogResource();
        mGenericErrorDlgRes.mTitleResId = R.string.appcore_dialog_title_normal_error;
        mGenericErrorDlgRes.mIcon = -1;
        mGenericErrorDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_normal_error;
        mGenericErrorDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_ok;
        mGenericErrorDlgRes.mNegativeBtnNameResId = R.string.appcore_dialog_btn_cancel;

        // 단순 알림용 network error Dialog
        mNetworkErrorSimpleNotifyDlgRes = new DialogResource();
        // Only the message and positive button are set here because
        // createNetworkErrorSimpleNotifyDialog reads no other fields of this preset.
        mNetworkErrorSimpleNotifyDlgRes.mIcon = -1;
        mNetworkErrorSimpleNotifyDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_temp_network_error;
        mNetworkErrorSimpleNotifyDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_ok;

        // 위치정보제공 Dialog
        mLocAgreementDlgRes = new DialogResource();
        mLocAgreementDlgRes.mTitleResId = R.string.appcore_dialog_title_location_info_agree;
        // createAlertDialog swaps this system icon for the theme's alertDialogIcon attribute
        // instead of setting the raw drawable.
        mLocAgreementDlgRes.mIcon = android.R.drawable.ic_dialog_alert;
        mLocAgreementDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_location_info_agree;
        mLocAgreementDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_agree;
        mLocAgreementDlgRes.mNegativeBtnNameResId = R.string.appcore_dialog_btn_cancel;

        // 위치정보 사용 Dialog
        mLocSettingDlgRes = new DialogResource();
        mLocSettingDlgRes.mTitleResId = R.string.appcore_dialog_title_location_setting;
        mLocSettingDlgRes.mIcon = -1;
        mLocSettingDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_location_setting;
        mLocSettingDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_setting;
        mLocSettingDlgRes.mNegativeBtnNameResId = R.string.appcore_dialog_btn_cancel;

        // Telephony 관련 에러 Dialog
        mTelephoneyErrorDlgRes = new DialogResource();
        mTelephoneyErrorDlgRes.mTitleResId = R.string.appcore_dialog_title_3g_notsupport;
        mTelephoneyErrorDlgRes.mIcon = android.R.drawable.ic_dialog_info;
        mTelephoneyErrorDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_3g_notsupport;
        mTelephoneyErrorDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_ok;
        // With the negative button set to -1 the telephony dialog offers only the OK button.
        mTelephoneyErrorDlgRes.mNegativeBtnNameResId = -1;
    }

    /**
     * AlertDialog를 생성한다.
     *   dialogRes에 포함된 이름 명. 아이콘 및 메시지를 설정한다.
     *
     * @param context
     * @param dialogRes
     * @param positiveListener
     * @param negativeListener
     * @return
     */
    static Builder createAlertDialog(Context context, DialogResource dialogRes, OnClickListener positiveListener, OnClickListener negativeListener) {
        // Each field that is -1 is skipped, so a preset with no title yields a dialog with no
        // title bar text.
        Builder dialog = new AlertDialog.Builder(context);
        if (dialogRes.mTitleResId != -1) {
            dialog.setTitle(dialogRes.mTitleResId);
        }
        if (dialogRes.mIcon != -1) {
            if (dialogRes.mIcon == android.R.drawable.ic_dialog_alert) {
                dialog.setIconAttribute(android.R.attr.alertDialogIcon);
            } else {
                dialog.setIcon(dialogRes.mIcon);
            }
        }
        if (dialogRes.mMessageTxtResId != -1) {
            dialog.setMessage(dialogRes.mMessageTxtResId);
        }
        if (dialogRes.mPositiveBtnNameResId != -1) {
            dialog.setPositiveButton(dialogRes.mPositiveBtnNameResId, positiveListener);
        }
        if (dialogRes.mNegativeBtnNameResId != -1) {
            dialog.setNegativeButton(dialogRes.mNegativeBtnNameResId, negativeListener);
        }
        // Every builder made here swallows the search key through the shared listener.
        dialog.setOnKeyListener(SearchKeyIgnoreListener.getInstnace());
        return dialog;
    }

    /**
     * 위치정보 설정 동의 Dialog를 생성한다.
     *
     * @param context
     * @param svcName
     * @return
     */
    public static Builder createLocationAgreeDialog(final Context context, final String svcName) {
        return createLocationAgreeDialog(context, svcName, null, null);
    }

    /**
     * 위치정보 설정 동의 Dialog를 생성한다.
     *
     * @param context
     * @param svcName
     * @param positiveListener
     * @param negativeListener
     * @return
     */
    public static Builder createLocationAgreeDialog(final Context context, final String svcName,
                                                    OnClickListener positiveListener, OnClickListener negativeListener) {
        if (context == null) {
            return null;
        }
        Builder builder = createAlertDialog(context, mLocAgreementDlgRes, positiveListener, negativeListener);
        // The preset message is replaced: the same string resource is formatted with svcName and
        // set again, overriding the one createAlertDialog applied.
        String title = context.getResources().getString(R.string.appcore_dialog_msg_location_info_agree);
        title = String.format(title, svcName);
        builder.setMessage(title);
        return builder;
    }

    /**
     * 사용자 설정 location dialog 생성
     *
     * @param context
     * @return
     */
    public static Builder createLocationSettingDialog(Context context, OnClickListener positiveListener, OnClickListener negativeListener) {
        if (context == null) {
            return null;
        }
        // Returns null for a null context; otherwise the settings preset with the caller's two
        // listeners.
        return createAlertDialog(context, mLocSettingDlgRes, positiveListener, negativeListener);
    }

    /**
     * 네트워크 에러에 대한 경고창을 보여준다.
     *
     * @param activity
     * @param listener
     * @param errorCode
     * @param description
     * @param failingUrl
     *
     * @return
     */
    public static Builder createNetworkErrorDialog(Activity activity, OnClickListener listener, int errorCode, String description, String failingUrl) {

        Builder builder = null;
        DialogResource dialogRes = null;

        try {
            // Any exception in this block, including a NullPointerException from a null activity,
            // is caught below and yields a null builder, as does a finishing activity.
            if (activity.isFinishing()) {
                return null;
            }

            // Generic preset is the fallback for any code not listed below; for example
            // ERROR_TIMEOUT picks the network preset with a retry button wired to listener and a
            // cancel button.
            dialogRes = mGenericErrorDlgRes;
            builder = new AlertDialog.Builder(activity);

            switch (errorCode) {

            // Malformed or unsupported URLs and schemes map to the address error preset.
            case WebViewClient.ERROR_BAD_URL:
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:

                dialogRes = mNoUrlErrorDlgRes;
                break;

            case WebViewClient.ERROR_AUTHENTICATION:
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:

                dialogRes = mAuthErrorDlgRes;
                break;

            // File and I/O failures are reported with the server error preset.
            case WebViewClient.ERROR_FILE_NOT_FOUND:
            case WebViewClient.ERROR_FILE:
            case WebViewClient.ERROR_IO:

                dialogRes = mServerErrorDlgRes;
                break;

            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_TIMEOUT:
            case WebViewClient.ERROR_HOST_LOOKUP:

                dialogRes = mNetworkErrorDlgRes;
                break;


            default:
                break;
            }

            // Builds the dialog inline instead of calling createAlertDialog, so no search-key
            // listener is attached here.
            if (dialogRes.mTitleResId != -1) {
                builder.setTitle(dialogRes.mTitleResId);
            }

            // The alert icon is always set, whatever mIcon the chosen preset holds.
            builder.setIconAttribute(android.R.attr.alertDialogIcon);

            if (dialogRes.mMessageTxtResId != -1) {
                builder.setMessage(dialogRes.mMessageTxtResId);
            }

            if (dialogRes.mPositiveBtnNameResId != -1) {
                builder.setPositiveButton(dialogRes.mPositiveBtnNameResId, listener);
            }
            if (dialogRes.mNegativeBtnNameResId != -1) {
                // The negative button has no listener, so tapping it just dismisses the dialog.
                builder.setNegativeButton(dialogRes.mNegativeBtnNameResId, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            builder = null;
        }

        return builder;
    }

    /**
     * 네트워크 에러에 대한 경고창을 보여준다. ( 사용자에게 재접 여부를 묻지 않고, 일방적 정보 제공용으로 사용)
     *
     * @param activity
     *
     * @return
     */
    public static Builder createNetworkErrorSimpleNotifyDialog(Activity activity) {
        Builder builder = null;
        try {
            // Same null handling as createNetworkErrorDialog: a finishing activity or any
            // exception gives null.
            if (activity.isFinishing()) {
                return null;
            }
            DialogResource dialogRes = mNetworkErrorSimpleNotifyDlgRes;
            builder = new AlertDialog.Builder(activity);
            // Information-only dialog: a message and an OK button with no listener and no title.
            builder.setMessage(dialogRes.mMessageTxtResId);
            builder.setPositiveButton(dialogRes.mPositiveBtnNameResId, null);
        } catch (Exception e) {
            e.printStackTrace();
            builder = null;
        }
        return builder;
    }

    /**
     * Telephony 관련 에러 경고창을 생성한다.
     *
     * @param context
     * @return
     */
    public static Builder createTelephonyError(Context context) {
        // No null check on context here, unlike the location builders.
        return createAlertDialog(context, mTelephoneyErrorDlgRes, null, null);
    }

    public static DialogManager getInstance() {
        // Created lazily on first call and reused afterwards; all instance indicator state lives
        // in this one object.
        if (mInstance == null) {
            mInstance = new DialogManager();
        }
        return mInstance;
    }

    /**
     * 아무 동작도 하지 않는다.
     */
    public static void showDownloadCompleteToast(Context context) {
    }

    /**
     * 아무 동작도 하지 않는다.
     */
    public static void showDownloadFailureToast(Context context) {
    }

    /**
     * Progress bar를 보여주는 Dialog를 생성한다.
     *
     * @param context
     */
    public static Dialog showProgressDialog(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable, OnCancelListener cancelListener) {

        // The dialog content is just a bare ProgressBar spinner on a translucent theme without a
        // title bar.
        ProgressBar progressBar = new ProgressBar(context);
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.setContentView(progressBar);

        // Unlike the builder methods, this shows the dialog immediately; the caller must dismiss
        // the returned Dialog.
        dialog.show();

        return dialog;
    }

    /**
     * ProgressDialog 를 감춘다.
     */
    public void hideIndecator() {
        // Dismiss is skipped while the owning activity is finishing, but the references are
        // cleared either way so the next show starts fresh.
        if (mSimpleDialog != null) {
            if (mActivity != null && !mActivity.isFinishing()) {
                mSimpleDialog.dismiss();
            }
            mActivity = null;
            mSimpleDialog = null;
        }

        if (mDialog != null) {
            if (mActivity != null && !mActivity.isFinishing() && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mActivity = null;
            mDialog = null;
        }
    }

    /**
     * ProgressBar를 감춘다.
     */
    public void hideSimpleIndicator() {

        // Clears both indicators like hideIndecator, only with the progress dialog handled first.
        if (mDialog != null) {
            if (mActivity != null && !mActivity.isFinishing() && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mActivity = null;
            mDialog = null;
        }

        if (mSimpleDialog != null) {
            if (mActivity != null && !mActivity.isFinishing()) {
                mSimpleDialog.dismiss();
            }
            mActivity = null;
            mSimpleDialog = null;
        }
    }

    /**
     * ProgressDialog 의 출력 여부를 알려준다.
     *
     * @return
     */
    public boolean isIndecatorLoading() {
        boolean isOpened = false;

        if (mDialog != null) {
            // Reports isShowing, so a dialog the user cancelled with the back key reads false even
            // though the reference is still held.
            isOpened = (mDialog.isShowing() == true) ? true : false;
        }
        return isOpened;
    }

    /**
     * ProgressDialog 를 보여준다.
     *
     * @param activity
     * @param msgId
     * @param title
     */
    public void showIndicater(Activity activity, int msgId, String title) {

        // Any spinner-only indicator is removed first so the two kinds never show together.
        if (mSimpleDialog != null) {
            if (mActivity != null && !mActivity.isFinishing()) {
                mSimpleDialog.dismiss();
            }
            mActivity = null;
            mSimpleDialog = null;
        }

        if (activity != null && !activity.isFinishing()) {
            // An existing progress dialog is reused as is: the new activity and title are ignored
            // and mActivity keeps the first activity.
            if (mDialog == null) {
                mActivity = activity;
                mDialog = new ProgressDialog(mActivity);

                // The title argument becomes the dialog's message; msgId is not read.
                mDialog.setMessage(title);

                mDialog.setIndeterminate(true);
                // Cancelling hides the dialog but leaves mDialog set, so a later call shows the
                // same instance again.
                mDialog.setCancelable(true);
                mDialog.setOnKeyListener(SearchKeyIgnoreListener.getInstnace());
            }
            // show is called on every call, including for an already showing reused dialog.
            mDialog.show();
        }
    }

    /**
     * ProgressBar만 포함된 간단한 progress Dialog 를 보여준다.
     */
    public Dialog showSimpleIndicater(Activity activity) {

        // Removes any message progress dialog first, keeping at most one indicator held.
        if (mDialog != null) {
            if (mActivity != null && !mActivity.isFinishing() && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mActivity = null;
            mDialog = null;
        }

        // activity must be non-null; a null value throws NullPointerException here, which is not
        // caught.
        if (activity.isFinishing() == false && mSimpleDialog == null) {
            mActivity = activity;
            mSimpleDialog = showProgressDialog(mActivity, null, null, true, true, null);
        }

        // Returns the held spinner dialog, which may be one created earlier, or null when the
        // activity was finishing and none was held.
        return mSimpleDialog;
    }

    /**
     * 검색 키 입력을 무시하는 Dialog key listener.
     *
     */
    public static class SearchKeyIgnoreListener implements OnKeyListener {

        /**
         * One shared listener instance serves every dialog it is attached to; the protected
         * constructor leaves room for subclasses.
         */
        protected static SearchKeyIgnoreListener mInstance = null;

        protected SearchKeyIgnoreListener() {}

        public static SearchKeyIgnoreListener getInstnace() {
            if (mInstance == null)
                mInstance = new SearchKeyIgnoreListener();
            return mInstance;
        }

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the search key so the dialog does nothing with it; every
            // other key returns false and gets the dialog's default handling, such as back.
            if (keyCode == KeyEvent.KEYCODE_SEARCH)
                return true;
            else
                return false;
        }
    }
}
