/*
 * Lets page script run fingerprint FIDO flows. regFP, deregFP and authFP start the FIDO manager's
 * activities through the host fragment with request codes 7000, 7001 and 7002, and each records
 * which JavaScript function should get the outcome. The host must later pass the activity result
 * to onFidoResult, which turns it into an encrypted JSON message and calls that function in the
 * page. callbackName is the only state the two halves share, so the operation started last decides
 * the callback.
 */
package com.nhn.android.search.browser.bridge;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;

import com.naver.android.fido.NaverFidoManager;
import com.naver.android.fido.NaverFidoOperationResult;
import com.nhn.webkit.WebView;

public class FingerprintBridge {

    Context context = null;
    Fragment fragment = null;
    /**
     * Set just before an activity is launched and read when the result returns; onFidoResult does
     * not compare requestCode with it.
     */
    String callbackName = "";

    public FingerprintBridge(Fragment fragment) {
        this.fragment = fragment;
        // getActivity returns null while the fragment is not attached, and the query methods below
        // pass this context on unchanged.
        this.context = fragment.getActivity();
    }

    private boolean isFingerprintEnabled() {
        return true;
    }

    public void onFidoResult(WebView webview, int requestCode, Intent data) {
        try {
            NaverFidoOperationResult mFido = new NaverFidoOperationResult(requestCode, data);

            // The message goes into the script without quotes, so it must already be a JavaScript
            // expression; with callbackName onRegResult the page runs
            // javascript:onRegResult(<message>).
            String mStrMsg = mFido.getRSAEncodedJsonMsg(
                    "010001",
                    "b4041422feb5e8ea071a33ce21d7864ba383cb125b8a2f4bac560850d042212bdb669921fcb4e40b49bff42a664f505014fa9594e4bac5eb0f6b4bc09496317bb281c2507edc2ca0299a5a9c4e8cfe3b208e753179a9c26804b2470c8e46ab373bf8f70fc79a89d3dd5bad38c7eb2e75af619e5653897cb4d588d054d28b657a"
            );

            // 결과 넘겨줌
            webview.loadUrl(String.format("javascript:%s(%s)", callbackName, mStrMsg));

        } catch (java.lang.Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void authFP(String json) {
        if (!isFingerprintEnabled()) {
            return;
        }
        callbackName = "onAuthResult";
        NaverFidoManager.startFidoAuthenticateActivityForResult(fragment, json, 7002);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void deregFP() {
        if (!isFingerprintEnabled()) {
            return;
        }
        callbackName = "onDeregResult";
        NaverFidoManager.startFidoDeregisterActivityForResult(fragment, 7001);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getDeviceId() {
        if (!isFingerprintEnabled()) {
            return "";
        }
        return NaverFidoManager.getDeviceId(context);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public boolean hasEnrolledFingerprintsFP() {
        // Unlike the other methods, this one has no isFingerprintEnabled guard.
        return NaverFidoManager.hasEnrolledFingerprints(context);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public boolean isAvailableFP() {
        if (!isFingerprintEnabled()) {
            return false;
        }
        return NaverFidoManager.isFidoOperationAvailable(context);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void regFP() {
        if (!isFingerprintEnabled()) {
            return;
        }
        callbackName = "onRegResult";
        NaverFidoManager.startFidoRegisterActivityForResult(fragment, 7000);
    }

}
