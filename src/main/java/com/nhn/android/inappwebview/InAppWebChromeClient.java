/*
 * Bridges Android WebView chrome events to optional listeners held in public fields, and falls
 * back to WebChromeClient's default behaviour when a listener is absent or declines. JavaScript
 * alert, confirm, prompt and beforeunload go first to the script-window listener. If that listener
 * is null, or declines an alert or confirm by returning false, the view's custom-alert flag
 * chooses between the platform dialogs and AlertDialogs built here, whose PositiveListener and
 * CancelListener finish the JsResult. Geolocation prompts store their origin and callback so
 * invokeGeoCallBack can answer them later. File chooser requests go to mFileChooseListener, which
 * initChooseListener wires to an InAppFileUploader that also receives activityResult. Geolocation
 * and permission handling cast mContext to Activity, so it must be one there.
 */
package com.nhn.android.inappwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions.Callback;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage.QuotaUpdater;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.inappwebview.listeners.OnGeoLocationAgreementListener;
import com.nhn.android.inappwebview.listeners.OnPopUpWindowListener;
import com.nhn.android.inappwebview.listeners.OnProgessChangedListener;
import com.nhn.android.inappwebview.listeners.OnReceivedPageInfoListener;
import com.nhn.android.inappwebview.listeners.OnScriptWindowListener;
import com.nhn.android.inappwebview.listeners.OnVideoCustomViewListener;
import com.nhn.android.inappwebview.plugins.InAppFileUploader;
import com.nhn.android.inappwebview.plugins.InAppFileUploader.FileChooserListener;
import com.nhn.android.inappwebview.ui.DefaultWebVideoView;
import com.nhn.android.inappwebview.ui.DevicePermissionDialog;
import com.nhn.android.inappwebview.ui.DialogManager;
import com.nhn.android.log.Logger;
import com.nhn.android.system.RuntimePermissions;
import com.nhn.android.system.SystemInfo;
import com.nhn.webkit.FileChooserParams;
import com.nhn.webkit.WebChromeClient.CustomViewCallback;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Listener fields are read at each callback, so they can be set or swapped at any time after
 * construction; a null field sends most callbacks to the superclass instead.
 */
@SuppressLint("NewApi")
public class InAppWebChromeClient extends WebChromeClient implements com.nhn.webkit.WebChromeClient {
    static final String TAG = "InAppWebChromeClient";
    public OnProgessChangedListener mProgessChangedListener = null;
    public OnGeoLocationAgreementListener mGeoLocationAgreementListener = null;
    public OnReceivedPageInfoListener mReceivedPageInfoListener = null;
    public OnVideoCustomViewListener mVideoCustomViewListener = null;
    public OnScriptWindowListener mScriptWindowListener = null;
    public OnPopUpWindowListener mPopUpWindowListener = null;
    /**
     * Cast to Activity by the geolocation and permission paths; finish sets it to null and
     * setContext replaces it.
     */
    public Context mContext = null;
    public DialogManager mDialogManager = null;
    private View mCustomView = null;
    /**
     * Holds the DefaultWebVideoView created when no video listener is set, so onHideCustomView can
     * reach the same instance later.
     */
    public OnVideoCustomViewListener mDefaultVideoViewListener = null;
    /**
     * Origin and callback of the latest geolocation prompt; each new prompt overwrites both, so
     * invokeGeoCallBack always answers the most recent one.
     */
    public String mOrigin;
    public Callback mCallback;
    /**
     * Created only by initChooseListener; while it is null, activityResult drops every result it
     * receives.
     */
    InAppFileUploader mFileUploader = null;
    FileChooserListener mFileChooseListener = null;
    /**
     * Replaced by a new dialog on each onPermissionRequest.
     */
    DevicePermissionDialog mPermDialog = null;
    com.nhn.webkit.WebChromeClient.CustomViewCallback mCustomVallCallback;

    public InAppWebChromeClient(Context context){
        mContext = context;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The listener runs first and super runs afterwards, so both see every update; the cast
        // requires the view to be the wrapper WebView type.
        if(mProgessChangedListener != null)
            mProgessChangedListener.onProgressChanged((com.nhn.webkit.WebView) view, newProgress);

        super.onProgressChanged(view, newProgress);
    }

    public void onConsoleMessage(String message, int lineNumber, String sourceID) {

        Logger.e("InappWebView", "Log : " + message +
                "line :" + lineNumber +
                "SourceID : " + sourceID);
    }

    @Override
    public boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {

        // Every console message is logged at error level whatever its own level, and the
        // superclass result is returned unchanged.
        Logger.e("InappWebView", "Log : " + consoleMessage.message() +
                "line :" + consoleMessage.lineNumber() +
                "SourceID : " + consoleMessage.sourceId());

        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin,
                                                   final Callback callback) {
        // Stored before the asynchronous runtime request, so invokeGeoCallBack can still answer
        // this prompt afterwards.
        mOrigin = origin ;
        mCallback = callback;

        if (mGeoLocationAgreementListener != null) {
            // Casts mContext to Activity; the WebView callback is answered later inside onResult,
            // not during this call.
            RuntimePermissions.requestLocation((Activity) mContext, new RuntimePermissions.OnPermissionResult() {
                @Override
                public void onResult(int requestCode, boolean isGranted, String[] permissions) {
                    if (isGranted) {
                        // false: consent was given before, so the page is answered at once.
                        if (!mGeoLocationAgreementListener.onRequestLocationAgreement(origin)) {
                            // Grants without retaining the decision (third argument false). When
                            // the listener returns true, nothing is answered here;
                            // invokeGeoCallBack can answer through the stored callback.
                            callback.invoke(origin, true, false);
                        }
                    } else {
                        // A denied runtime permission denies the page, again without retaining the
                        // decision.
                        callback.invoke(origin, false, false);
                    }
                }
            });
            // Returning here skips the superclass default while the runtime request is pending.
            return  ;
        }

        Logger.e("TAG", "Location Agreement not setting.. 2");

        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The page-info forwards for title, icon and touch icon share one pattern: the optional
        // listener first, then super.
        if(mReceivedPageInfoListener != null)
            mReceivedPageInfoListener.onReceivedTitle((com.nhn.webkit.WebView) view, title);

        super.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if(mReceivedPageInfoListener != null)
            mReceivedPageInfoListener.onReceivedIcon((com.nhn.webkit.WebView) view, icon);

        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        if(mReceivedPageInfoListener != null)
            mReceivedPageInfoListener.onReceivedTouchIconUrl((com.nhn.webkit.WebView) view, url, precomposed);

        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onShowCustomView(final View view, final android.webkit.WebChromeClient.CustomViewCallback callback) {
        // Sets keep-screen-on on the fullscreen view only when SystemInfo.isScreenOnWhilePlaying()
        // returns false.
        if (!SystemInfo.isScreenOnWhilePlaying()) {
            view.setKeepScreenOn(true);
        }
        if (mVideoCustomViewListener != null) {
            // The platform callback is wrapped in CustomViewCallbackEx for the listener; a true
            // result means the listener shows and manages the view.
            boolean isProcessed = mVideoCustomViewListener.onShowCustomView(view, new InAppWebViewCompat.CustomViewCallbackEx(callback));

            if (!isProcessed) {
                // 기본 플레이어 활용
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the listener declines, onCustomViewHidden is posted to the view's
                        // message queue, but this overload calls it only below Lollipop.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            callback.onCustomViewHidden();
                        }
                    }
                });
            }

        } else {
            // 기본 플레이어 활용
            if (view instanceof ViewGroup) {
                // Only ViewGroup views get the default player; any other view is not shown and its
                // callback is not called here.
                mDefaultVideoViewListener = new DefaultWebVideoView((ViewGroup) view);
                mDefaultVideoViewListener.onShowCustomView(view, new InAppWebViewCompat.CustomViewCallbackEx(callback));
            }
        }
    }

    /**
     * Variant with a requested orientation, which is passed only to the listener. Its declined
     * branch calls onCustomViewHidden only on Lollipop and later, the reverse of the two-argument
     * variant; the default-player branch ignores the orientation.
     */
    public void onShowCustomView(final View view, final int requestedOrientation, final android.webkit.WebChromeClient.CustomViewCallback callback) {
        if (!SystemInfo.isScreenOnWhilePlaying()) {
            view.setKeepScreenOn(true);
        }
        if (mVideoCustomViewListener != null) {
            boolean isProcessed = mVideoCustomViewListener.onShowCustomView(view, new InAppWebViewCompat.CustomViewCallbackEx(callback), requestedOrientation);

            if (!isProcessed) {
                // 기본 플레이어 활용
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            callback.onCustomViewHidden();
                        }
                    }
                });
            }

        } else {
            // 기본 플레이어 활용
            if (view instanceof ViewGroup) {
                mDefaultVideoViewListener = new DefaultWebVideoView((ViewGroup) view);
                mDefaultVideoViewListener.onShowCustomView(view, new InAppWebViewCompat.CustomViewCallbackEx(callback));
            }
        }
    }

    @Override
    public void onHideCustomView() {
        // A set video listener handles the hide, and its return value changes nothing here;
        // without a listener, the stored default view is hidden if one exists.
        if (mVideoCustomViewListener != null) {
            boolean isProcessed = mVideoCustomViewListener.onHideCustomView();

            if (!isProcessed) {
            }
        } else {
            // The default view stays referenced after hiding; only the next show without a
            // listener replaces it.
            if (mDefaultVideoViewListener != null) {
                mDefaultVideoViewListener.onHideCustomView();
            }
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        boolean isProcessed = false;

        if (mScriptWindowListener != null) {
            // A true result means the listener owns the JsResult; false falls through to the
            // built-in handling below.
            isProcessed = mScriptWindowListener.onJsAlert((com.nhn.webkit.WebView) view, url, message, new com.nhn.webkit.JsResult(result));

            if (isProcessed) {
                return true;
            }
        }

        // Preset to true because the custom-dialog branch consumes the alert, even when it only
        // cancels the result.
        isProcessed = true;
        // isCustomJSAlert on the wrapper view chooses the platform dialog (super) or an
        // AlertDialog built here.
        if (((com.nhn.webkit.WebView) view).isCustomJSAlert() == false) {
            isProcessed = super.onJsAlert(view, url, message, result);
        } else {
            Context context = view.getContext();

            // A missing, non-Activity or finishing context cannot host a dialog, so the result is
            // cancelled and the page's script stops waiting.
            if(context == null || (context instanceof Activity) == false
                    || ((Activity) context).isFinishing()) {
                result.cancel();
            } else {

                String title = getJsDialogTitle(context, url);
                int positiveButton = R.string.js_dialog_ok;
                int negativeButton = R.string.js_dialog_cancel;

                // The alert has only a positive button; a back-press cancel goes to
                // CancelListener, so the JsResult is finished either way.
                Builder dialog = new Builder(context);
                dialog.setTitle(title);
                dialog.setOnCancelListener(new CancelListener(result, null));
                dialog.setMessage(message);
                dialog.setPositiveButton(positiveButton, new PositiveListener(result,null));

                dialog.show();
            }
        }

        return isProcessed;
    }

    /**
     * Finishes a JsResult on the OK button. For a prompt result it confirms with the EditText's
     * text at click time; a prompt result without an EditText is cancelled instead.
     */
    private class PositiveListener implements android.content.DialogInterface.OnClickListener {

        private JsResult mResult;
        private EditText mText;

        private PositiveListener(JsResult result, EditText text) {
            mText = text;
            mResult = result;
        }

        public void onClick(DialogInterface dialog, int which) {

            if(mResult instanceof JsPromptResult) {
                if(mText != null) {
                    ((JsPromptResult) mResult).confirm(mText.getText().toString());
                } else {
                    mResult.cancel();
                }

            } else {
                mResult.confirm();
            }
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        boolean isProcessed = false;

        if (mScriptWindowListener != null) {
            // Unlike alert and confirm, the listener's result is returned as it is, so a false
            // result skips both the platform and the custom dialog.
            isProcessed = mScriptWindowListener.onJsPrompt((com.nhn.webkit.WebView) view, url, message, defaultValue, new InAppWebViewCompat.JsPromptResultEx(result));
            return isProcessed;
        }

        if (((com.nhn.webkit.WebView) view).isCustomJSAlert() == false) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        } else {

        Context context = view.getContext();

        if(context == null || (context instanceof Activity) == false
                || ((Activity) context).isFinishing()) {
            result.cancel();
            return true;
        }

        String title = getJsDialogTitle(context, url);
        int positiveButton = R.string.js_dialog_ok;
        int negativeButton = R.string.js_dialog_cancel;

        Builder dialog = new Builder(context);
        dialog.setTitle(title);
        dialog.setOnCancelListener(new CancelListener(result, null));
        //Create the text entry form for the user
        LayoutInflater factory = LayoutInflater.from(context);


        // Inflated without a parent because the dialog attaches it through setView.
        final View promptView = factory.inflate(R.layout.js_dialog_prompt, null);
        EditText value = (EditText) promptView.findViewById(R.id.value);
        // Prefilled with the page's default value; PositiveListener reads the field when clicked,
        // so the page receives whatever the user typed.
        value.setText(defaultValue);
        dialog.setPositiveButton(positiveButton, new PositiveListener(result, value));

        final TextView tv = (TextView) promptView.findViewById(R.id.message);
        tv.setText(message);
        dialog.setView(promptView);

        // The negative button and a back-press cancel both reach CancelListener, so the page's
        // prompt() returns null.
        dialog.setNegativeButton(negativeButton, new CancelListener(result, null));
        //Display the newly created AlertDialog to the user
        dialog.show();
        isProcessed = true;
        }

        return isProcessed;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        boolean isProcessed = false;

        if (mScriptWindowListener != null) {
            // Same rule as the alert: only a true result stops the built-in handling below.
            isProcessed = mScriptWindowListener.onJsConfirm((com.nhn.webkit.WebView) view, url, message, new com.nhn.webkit.JsResult(result));
            if (isProcessed) {
                return true;
            }
        }

        if (((com.nhn.webkit.WebView) view).isCustomJSAlert() == false) {
            return super.onJsConfirm(view, url, message, result);
        } else {

            Context context = view.getContext();

            if(context == null || (context instanceof Activity) == false
                    || ((Activity) context).isFinishing()) {
                result.cancel();
                return true;
            }

            String title = getJsDialogTitle(context, url);
            int positiveButton = R.string.js_dialog_ok;
            int negativeButton = R.string.js_dialog_cancel;

            Builder dialog = new Builder(context);
            dialog.setTitle(title);
            dialog.setOnCancelListener(new CancelListener(result, null));
            dialog.setMessage(message);
            // OK confirms, so confirm() returns true in the page; Cancel or a back-press cancels,
            // so it returns false.
            dialog.setPositiveButton(positiveButton,
                    new PositiveListener(result, null));
            dialog.setNegativeButton(negativeButton,
                    new CancelListener(result, null));

            dialog.show();

            isProcessed = true;
        }

        return isProcessed;
    }

    //onJsTimeout
    @Override
    public boolean onJsTimeout() {
        // A set listener's answer replaces the superclass result.
        if (mScriptWindowListener != null) {
            return  mScriptWindowListener.onJsTimeout();
        }
        return super.onJsTimeout();
    }
    //onJsBeforeUnload

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        boolean isProcessed = false;

        if (mScriptWindowListener != null) {
            // As with prompt, the listener's result is returned as is, whatever its value.
            isProcessed = mScriptWindowListener.onJsBeforeUnload((com.nhn.webkit.WebView) view, url, message, new com.nhn.webkit.JsResult(result));
            return isProcessed;
        }

        if (((com.nhn.webkit.WebView) view).isCustomJSAlert() == false) {
            return super.onJsBeforeUnload(view, url, message, result);
        } else {
            Context context = view.getContext();

            if (context == null || (context instanceof Activity) == false
                    || ((Activity) context).isFinishing()) {
                result.cancel();
                return true;
            }

            // The page message is formatted into a localized resource string; the positive button
            // confirms leaving the page and the negative one cancels the navigation.
            String title = context.getString(R.string.js_dialog_before_unload_title);
            message = context.getString(R.string.js_dialog_before_unload, message);
            int positiveButton = R.string.js_dialog_before_unload_positive_button;
            int negativeButton = R.string.js_dialog_before_unload_negative_button;

            Builder dialog = new Builder(context);
            dialog.setTitle(title);
            dialog.setOnCancelListener(new CancelListener(result, null));
            dialog.setMessage(message);
            dialog.setPositiveButton(positiveButton,
                    new PositiveListener(result, null));
            dialog.setNegativeButton(negativeButton,
                    new CancelListener(result, null));

            dialog.show();

            isProcessed = true;
        }

        return isProcessed;
    }

    private String getJsDialogTitle(Context context, String origUrl) {
        String title = origUrl;
        if (URLUtil.isDataUrl(origUrl)) {
            //For data urls, we just use a generic title
            title = context.getString(R.string.js_dialog_title_default);
        } else {
            //strip url to protocol and host
            try {
                URL url = new URL(origUrl);
                title = context.getString(R.string.js_dialog_title, url.getProtocol() + "://" + url.getHost());
            } catch (MalformedURLException ex) {}
        }
        return title;
    }

    /**
     * Serves both as the dialog's cancel listener and as a negative-button click listener, and
     * either path cancels the JsResult; the EditText argument is not kept.
     */
    private class CancelListener implements android.content.DialogInterface.OnCancelListener,
            android.content.DialogInterface.OnClickListener {
        private JsResult mResult;

        private CancelListener(JsResult result, EditText text) {
            mResult = result;
        }

        public void onCancel(DialogInterface dialog) {
            mResult.cancel();
        }

        public void onClick(DialogInterface dialog, int which) {
            mResult.cancel();
        }
    }

    @Override
    public void onCloseWindow(WebView window) {
        // A set popup listener replaces the superclass close handling; the two are never both
        // called.
        if(mPopUpWindowListener != null)
            mPopUpWindowListener.onCloseWindow((com.nhn.webkit.WebView)window);
        else
            super.onCloseWindow(window);

    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if(mPopUpWindowListener != null) {
            // The platform arguments, including resultMsg for the new window, are wrapped in
            // InAppWindowRequest; the listener's return tells WebView whether a window will be
            // created.
            return mPopUpWindowListener.onCreateWindow((com.nhn.webkit.WebView) view, new InAppWindowRequest(isDialog, isUserGesture, resultMsg));
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // The video listener supplies the poster and the loading view when set; otherwise the
        // superclass values are used.
        if (mVideoCustomViewListener != null) {
            return mVideoCustomViewListener.getDefaultVideoPoster();
        } else {
            return super.getDefaultVideoPoster();
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (mVideoCustomViewListener != null) {
            return mVideoCustomViewListener.getVideoLoadingProgressView();
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    /**
     * Runs on the UI thread through the Activity cast of mContext; the request goes to
     * DevicePermissionDialog, which decides whether to grant or deny it.
     */
    public void onPermissionRequest(final PermissionRequest request) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPermDialog = new DevicePermissionDialog(mContext, request);
                mPermDialog.show();
            }
        });
    }

    /**
     * The legacy openFileChooser overloads forward to mFileChooseListener, with null for any
     * missing acceptType or capture; with no listener, uploadMsg is never answered.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        if(mFileChooseListener != null)
            mFileChooseListener.uploadFile(uploadMsg, acceptType, null);
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the uploader, which checks the request code itself.
        if (mFileUploader != null) {
            mFileUploader.onResult(requestCode, resultCode, data);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        if(mFileChooseListener != null) {
            mFileChooseListener.uploadFile(uploadMsg, null, null);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if(mFileChooseListener != null) {
            mFileChooseListener.uploadFile(uploadMsg, acceptType, capture);
        }
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
        if(mFileChooseListener != null) {
            // The WebView argument reaches the listener as null; only the callback and the wrapped
            // params are passed on.
            mFileChooseListener.onShowFileChooser(null, filePathCallback, new com.nhn.webkit.FileChooserParams(fileChooserParams));
        }

        // True only when a listener took the request and will answer filePathCallback; otherwise
        // WebView keeps its default handling.
        return mFileChooseListener != null;
    }

    //Geolocation
    @Override
    public void invokeGeoCallBack(boolean allow) {
        // Answers the stored prompt without retaining the decision; it does nothing before the
        // first geolocation prompt.
        if(mCallback != null) {
            mCallback.invoke(mOrigin, allow, false);
        }
    }

    public void finish() {
    	// Only the context is cleared; the listeners, the stored geolocation callback and the
    	// uploader stay in place.
    	mContext = null;
    }

    @Override
    @Deprecated
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
            QuotaUpdater quotaUpdater) {
        super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
    }

    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
            long quota, long estimatedDatabaseSize, long totalQuota,
            QuotaUpdater quotaUpdater) { 
        // Grants twice the estimated size and ignores the quota arguments; for example, an
        // estimate of 5 MB sets the quota to 10 MB.
        quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
    }

    public void setContext(Context mContext) {
        // initChooseListener reads mContext when it is called, so the context must be set before
        // it.
        this.mContext = mContext;
    }

    public void setFileChooseListener(FileChooserListener fl) {
        // This and initChooseListener both assign mFileChooseListener, so whichever is called last
        // wins.
        mFileChooseListener = fl;
    }

    @Override
    public void initChooseListener(Fragment fragment) {
        // A new uploader replaces any earlier one, so activityResult then reaches only this one;
        // it is built with the mContext current at this call.
        mFileUploader = new InAppFileUploader(mContext, fragment);
        // route file chooser requests to the uploader created above
        mFileChooseListener = new FileChooserListener() {
            @Override
            public void uploadFile(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mFileUploader.uploadFile(uploadMsg, acceptType, capture);
            }

            @Override
            public void onShowFileChooser(com.nhn.webkit.WebView webView, ValueCallback<Uri[]> filePathCallback, com.nhn.webkit.FileChooserParams fileChooserParams) {
                mFileUploader.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        };

    }
}
