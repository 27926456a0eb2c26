/*
 * Exposes two JavaScript entry points that feed CashBeeManager, plus a closeWindow call that
 * forwards to a Handler. requestCashBee takes a code and parameter directly and stamps the current
 * time. requestCashBeeAES takes one string, decodes it with KS.decode(1000, …) into timestamp,
 * requestCode, requestParam and naverId, and dispatches only when the code and timestamp are
 * nonzero and naverId is present. Both go through dispatchRequest, which shares the static
 * requestInProgress gate with CashBeeModuleBridge. The fromAes flag set by the latest entry call
 * decides whether onResult sends the result as it is or wrapped and encoded by encodeResponse.
 */
package com.nhn.android.search.cachbee;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.naver.android.common.keystore.KS;
import com.nhn.android.log.Logger;
import com.nhn.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class CashBeeWebBridge implements CashBeeCallback {

    private CashBeeManager manager;
    private WebView webView;
    private Object lock = new Object();
    private boolean handled = false;
    private String lastParam = null;
    private Handler handler = null;

    private static final String logTag = CashBeeWebBridge.class.getSimpleName();

    /**
     * Read when a result arrives, not when the request was made, so it reflects whichever entry
     * point ran last.
     */
    private boolean fromAes = false;

    public CashBeeWebBridge(CashBeeManager manager, WebView webView, Handler handler) {
        this.manager = manager;
        this.webView = webView;
        this.handler = handler;
    }

    @Override
    public void onMessage(final String msg) {
        webView.post(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    public boolean dispatchRequest(CashBeeRequest request) {
        boolean status;
        int reqCode = request.getRequestCode();

        if (CashBeeManager.requestInProgress) {
            if (webView != null) {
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
            // Registers this bridge before the call so that results the manager sends
            // synchronously, such as local error codes, already reach onResult.
            manager.setCallback(this);
            status = manager.requestCashBee(request);
            CashBeeManager.requestInProgress = status;
        }

        return status;
    }

    /**
     * Never returns null. Empty input, a failed decode or bad JSON yields a request with only the
     * fields read before the failure set. For example, a valid timestamp followed by a non-integer
     * requestCode keeps the timestamp but no code.
     */
    private CashBeeRequest parseRequest(String input) {
        CashBeeRequest request = new CashBeeRequest();
        try {
            String requestCashBeeAES = null;

            if (!TextUtils.isEmpty(input)) {
                requestCashBeeAES = KS.decode(1000, input);
            }

            Logger.d(logTag, "decode requestCashBeeAES : " + requestCashBeeAES);
            if (!TextUtils.isEmpty(requestCashBeeAES)) {

                JSONObject requestData = new JSONObject(requestCashBeeAES);
                if (requestData.has("timestamp")) {
                    request.setTimestamp(requestData.getLong("timestamp"));
                }

                if (requestData.has("requestCode")) {
                    request.setRequestCode(requestData.getInt("requestCode"));
                }

                if (requestData.has("requestParam")) {
                    request.setRequestParam(requestData.getString("requestParam"));
                }

                if (requestData.has("naverId")) {
                    request.setNaverId(requestData.getString("naverId"));
                }
            }
        } catch (JSONException e) {
            Logger.e(logTag, "JSONException : ", e);
        } catch (Exception e) {
            Logger.e(logTag, "Exception : ", e);
        }

        return request;
    }

    /**
     * Builds timestamp|naverId|result, such as 1234|abc|{...}, or 0||{...} when there is no
     * request. It appends spaces when the length is not a multiple of 16 and encodes the text with
     * KS.encode(1000, …). Any Throwable yields an empty string.
     */
    private String encodeResponse(String responseCashBee, CashBeeRequest oriRequest) {
        String result = "";
        try {

            final long timsestamp = (oriRequest != null) ? oriRequest.getTimestamp() : 0;
            String naverId = "";
            if (oriRequest != null) {
                if (!TextUtils.isEmpty(oriRequest.getNaverId())) {
                    naverId = oriRequest.getNaverId();
                }
            }

            String requestResponse = new StringBuilder().append(timsestamp).append("|")
                    .append(naverId).append("|")
                    .append(responseCashBee).toString();
            Logger.d(logTag, "encode result : " + requestResponse);
            int remainLength = requestResponse.length() % 16;
            if (remainLength > 0) {
                String emptyString = "                ";
                requestResponse += emptyString.substring(0, (15 - remainLength));
            }

            result = KS.encode(1000, requestResponse);
            Logger.d(logTag, "encode result : " + result);
        } catch (Throwable throwable) {
            Logger.d(logTag, "Throwable : " + throwable.getMessage());
        }

        return result;
    }

    /**
     * CashBee 모듈호출 (AES 인코딩전)
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public boolean requestCashBee(int requestCode, String requestParam) {
        boolean result = false;
        fromAes = false;
        CashBeeRequest request = new CashBeeRequest();
        request.setRequestCode(requestCode);
        request.setRequestParam(requestParam);
        // Plain requests get the current time as their timestamp.
        request.setTimestamp(System.currentTimeMillis());
        result = dispatchRequest(request);
        return result;
    }

    /**
     * CashBee 모듈호출 (AES 인코딩)
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public boolean requestCashBeeAES(String input) {
        boolean result = false;
        fromAes = true;
        CashBeeRequest request = parseRequest(input);
        Logger.w(logTag, "getRequestCode : " + request.getRequestCode());
        Logger.d(logTag, "Param : " + request.getRequestParam());
        Logger.d(logTag, "getTimestamp : " + request.getTimestamp());
        // Requests lacking a code, a timestamp or naverId are not dispatched, and the call returns
        // false.
        if (request.getRequestCode() != 0 && request.getTimestamp() != 0 && request.getNaverId() != null) {
            result = dispatchRequest(request);
        } else {
            if (webView != null) {
                webView.post(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }
        }

        return result;
    }

    @Override
    public void onResult(final String result, final CashBeeRequest oriRequest) {
        // The encoding happens on the UI thread inside the posted task and reads fromAes at that
        // moment.
        webView.post(new Runnable() {

            @Override
            public void run() {
                String dispatchResult = "";
                if (fromAes) {
                    dispatchResult = encodeResponse(result, oriRequest);
                } else {
                    dispatchResult = result;
                }

                String trigger = "javascript:jsNativeApi.requestCBResult(" + toJsStringLiteral(dispatchResult) + ");";

                webView.loadUrl(trigger);

            }
        });

        // Clearing the manager's callback right after the first result means later replies for the
        // same request are dropped.
        manager.clearCallback();

    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }


    /**
     * 창 닫기 요청을 Handler 로 전달
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void closeWindow(final String param) {
        // Without a handler the call does nothing. Otherwise param, or an empty string when it is
        // null or empty, is sent as a message whose what is 100.
        if (handler != null) {
            Message msg = new Message();
            msg.what = 100;
            msg.obj = TextUtils.isEmpty(param) ? "" : param;
            handler.sendMessage(msg);
        }
    }

}
