/*
 * Exposes requestCBModule to page JavaScript and relays each CashBeeManager result back into the
 * same WebView. A request is refused with a toast while the static
 * CashBeeManager.requestInProgress flag is set. Otherwise this bridge registers itself as the
 * manager's callback, and the flag takes the manager's return value. Results are posted to the UI
 * thread as a javascript: call to jsNativeApi.requestCBResult, with the JSON string passed as a
 * quoted literal.
 */
package com.nhn.android.search.cachbee;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.nhn.android.log.Logger;
import com.nhn.webkit.WebView;

import org.json.JSONObject;

public class CashBeeModuleBridge implements CashBeeCallback {

    private CashBeeManager manager = null;
    private WebView webView;
    private static final String logTag = CashBeeModuleBridge.class.getSimpleName();

    public CashBeeModuleBridge(CashBeeManager manager, WebView webView) {
        this.manager = manager;
        this.webView = webView;
    }

    /**
     * CashBee 모듈호출
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public boolean requestCBModule(int requestCode, String requestParam) {
        boolean result = false;
        CashBeeRequest request = new CashBeeRequest();
        request.setRequestCode(requestCode);
        request.setRequestParam(requestParam);
        result = dispatchRequest(request);
        return result;
    }

    public boolean dispatchRequest(CashBeeRequest request) {
        boolean status;
        int reqCode = request.getRequestCode();
        Logger.w(logTag, "request : " + reqCode);

        // The flag is static, so a pending request from either bridge blocks this one too.
        if (CashBeeManager.requestInProgress) {
            if (webView != null) {
                // JavaScript interface calls arrive off the UI thread, so the toast is posted;
                // request code 997 gets its own message text.
                webView.post(new Runnable() {

                    @Override
                    public void run() {
                        String msg = null;
                        if (reqCode == 997) {
                            msg = "Ʈ Ȱȭ ...";
                        } else {
                            msg = "Ʈ  ...";
                        }
                        Toast.makeText(webView.getContext(), msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
            status = false;
        } else {
            manager.setCallback(this);
            status = manager.requestCashBee(request);
            CashBeeManager.requestInProgress = status;
        }

        return status;
    }

    @Override
    public void onMessage(final String msg) {
        webView.post(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onResult(final String responseData, final CashBeeRequest request) {
        webView.post(new Runnable() {

            @Override
            public void run() {
                String trigger = "javascript:jsNativeApi.requestCBResult(" + toJsStringLiteral(responseData) + ");";
                webView.loadUrl(trigger);
            }
        });

        // Clearing right away means the manager delivers one result per request; later replies
        // find no callback.
        manager.clearCallback();
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }
}
