/*
 * Callbacks for script dialogs (alert, confirm, prompt, before-unload), each given a result object
 * to complete, plus a timeout callback that takes no arguments.
 */
package com.nhn.android.inappwebview.listeners;

import com.nhn.webkit.JsPromptResult;
import com.nhn.webkit.JsResult;
import com.nhn.webkit.WebView;

public interface OnScriptWindowListener {
    boolean onJsAlert(WebView view, String url, String message, JsResult result);

    boolean onJsConfirm(WebView view, String url, String message, JsResult result);

    boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);

    boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result);

    boolean onJsTimeout();
}
