package com.nhn.webkit;

/**
 * The answer to a JavaScript dialog, passed on to the platform's result.
 */
public class JsResult {

    final android.webkit.JsResult mResult;

    public JsResult(android.webkit.JsResult result) {
        mResult = result;
    }

    public void confirm() {
        mResult.confirm();
    }

    public void cancel() {
        mResult.cancel();
    }
}
