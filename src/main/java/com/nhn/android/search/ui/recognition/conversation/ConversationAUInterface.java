/*
 * Connects a conversation web page with the native screen in both directions. The page reaches
 * this class through its JavaScript-interface methods, or by sending deep-link strings to
 * postMessage. postMessage queues each string on the web view, and handleDeepLink then parses its
 * query parameters and passes them to the single Listener set by setListener. Native code calls
 * the public script methods, which build a JavaScript call string and run it in the page through
 * runScript. Every listener call is skipped while no listener is set. notify_last_msg is the
 * exception: it writes a cookie and does not call the listener.
 */
package com.nhn.android.search.ui.recognition.conversation;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.search.cookie.SearchCookieManager;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class ConversationAUInterface {
    /**
     * Null until setListener is called, and every dispatch checks it first, so page requests that
     * arrive before then are dropped.
     */
    private Listener listener;

    private void dispatchReady(boolean show) {
        if (listener != null) {
            listener.onReady(show);
        }
    }

    private void dispatchRefreshGeo() {
        if (listener != null) {
            listener.onRefreshGeo();
        }
    }

    /**
     * Exceptions thrown by the listener are caught and printed, so they do not reach the caller.
     */
    private void dispatchEmptyHistory() {
        if (listener != null) {
            try {
                listener.onEmptyHistory();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * qtype becomes an Integer only when it is non-empty and all digits. For example, "3" gives 3,
     * while "-1" or a missing value gives null.
     */
    private void handleRequery(Uri uri) {
        if (listener != null) {
            String text = uri.getQueryParameter("msg");
            String meta = uri.getQueryParameter("meta");
            String qtype = uri.getQueryParameter("qtype");
            Integer intQytpe = null;
            if (!TextUtils.isEmpty(qtype) && TextUtils.isDigitsOnly(qtype)) {
                intQytpe = Integer.parseInt(qtype);
            }
            listener.onRequery(text, meta, intQytpe);
        }
    }

    /**
     * An empty meta, or the text "undefined" in any case, is passed on as null rather than as that
     * word.
     */
    private void handlePresetMeta(Uri uri) {
        if (listener != null) {
            String meta = uri.getQueryParameter("meta");
            if (!TextUtils.isEmpty(meta) && !"undefined".equalsIgnoreCase(meta)) {
                listener.onPresetMeta(meta);
            } else {
                listener.onPresetMeta(null);
            }
        }
    }

    private void handleCopy(Uri uri) {
        if (listener != null) {
            String text = uri.getQueryParameter("msg");
            listener.onCopy(text);
        }
    }

    /**
     * A missing or non-numeric duration makes parseLong throw. The exception is caught and
     * printed, and the listener is not called.
     */
    private void handleBlockAppQuery(Uri uri) {
        if (listener != null) {
            try {
                String durationString = uri.getQueryParameter("duration");
                long duration = Long.parseLong(durationString);
                listener.onBlockAppQuery(duration);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Boolean.valueOf is true only for "true" in any case, so a missing or other value reports
     * false through the same onReady used by notifyHello.
     */
    private void handleNotifyWhiteButton(Uri uri) {
        if (listener != null) {
            try {
                boolean show = Boolean.valueOf(uri.getQueryParameter("show"));
                listener.onReady(show);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Splits the raw encoded query by hand, so msg and expire keep their percent-encoding as sent.
     * A key with no value or an empty value maps to null. For "a=b=c", split gives three parts and
     * only "b" is kept. With no query at all, getEncodedQuery returns null, and the resulting
     * exception is caught.
     */
    private void handleNotifyLastMsg(Uri uri) {
        try {
            String query = uri.getEncodedQuery();
            String[] params = query.split("&");
            Map<String, String> paramMap = new HashMap<String, String>();
            for (String param : params) {
                String value = null;
                if (!TextUtils.isEmpty(param)) {
                    String[] kv = param.split("=");
                    String key;
                    if (kv.length == 1 || TextUtils.isEmpty(kv[1])) {
                        key = kv[0];
                    } else {
                        key = kv[0];
                        value = kv[1];
                    }
                    paramMap.put(key, value);
                }
            }
            String lastText = paramMap.get("msg");
            String sExpire = paramMap.get("expire");
            // For example, "msg=hi&expire=3600" stores "hi" with 3600, and "msg=hi&expire=0"
            // clears the cookie. A non-numeric expire throws in parseLong and leaves the cookie
            // unchanged.
            if (TextUtils.isEmpty(lastText) || TextUtils.isEmpty(sExpire) || "0".equals(sExpire)) {
                SearchCookieManager.getInstance().clearLaonLastTalkCookie();
            } else {
                long expire = Long.parseLong(sExpire);
                SearchCookieManager.getInstance().setLaonLastMsgCookie(lastText, expire);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Does nothing unless type is "show" or "hide" in any case and target names a ShowTarget. For
     * example, "input" maps to INPUT.
     */
    public void handleShowHide(Uri uri) {
        if (listener != null) {
            String showStr = uri.getQueryParameter("type");
            String targetStr = uri.getQueryParameter("target");
            boolean show;
            if ("show".equalsIgnoreCase(showStr)) {
                show = true;
            } else if ("hide".equalsIgnoreCase(showStr)) {
                show = false;
            } else {
                return;
            }
            if (targetStr != null) {
                ShowTarget target;
                try {
                    // Locale.US keeps the upper-casing independent of the device language. Without
                    // it, "input" could fail to match under a locale with different i-casing.
                    target = ShowTarget.valueOf(targetStr.toUpperCase(Locale.US));
                } catch (Throwable t) {
                    return;
                }
                listener.onShowHide(target, show);
            }
        }
    }

    public void handleFeedback(Uri uri) {
        if (listener != null) {
            String meta = uri.getQueryParameter("meta");
            listener.onFeedback(meta);
        }
    }

    public void handleLaunchApp(Uri uri) {
        if (listener != null) {
            String scheme = uri.getQueryParameter("scheme");
            String appId = uri.getQueryParameter("appId");
            String externalPage = uri.getQueryParameter("page");
            listener.onLaunchApp(scheme, appId, externalPage);
        }
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void notifyHello(boolean show) {
        dispatchReady(show);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void notifyRichUI(boolean show) {
        dispatchReady(show);
    }

    /**
     * Called from the web engine's JavaScript thread. Posting to the web view moves the handling
     * and all listener callbacks onto the view's thread.
     */
    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void postMessage(String message) {
        if (webView != null) {
            PostMessageRunnable runnable = new PostMessageRunnable(message);
            webView.post(runnable);
        }
    }

    /**
     * Any exception from parsing or from the listener is caught and printed, so it does not escape
     * into the view's message loop.
     */
    private class PostMessageRunnable implements Runnable {
        private final String messageText;

        PostMessageRunnable(String messageText) {
            this.messageText = messageText;
        }

        @Override
        public void run() {
            try {
                handleDeepLink(messageText);
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }

    /**
     * runScript casts this to InAppBaseWebView on KitKat and later when the Naver engine is not in
     * use, so in that case it must be of that type.
     */
    private final WebView webView;

    public ConversationAUInterface(WebView webView) {
        this.webView = webView;
    }

    /**
     * Uses evaluateJavascript with no result callback where available. Otherwise it falls back to
     * loading a javascript: URL.
     */
    private void runScript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !WebEngine.isNaverWebView() ) {
            ((InAppBaseWebView) webView).evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    public void completeRefreshGeo() {
        runScript("completeRefreshGeo();");
    }

    public void requestNormalMode() {
        runScript("requestNormalMode();");
    }

    public void changePaddingBottom(int height) {
        runScript("changePaddingBottom(" + height + ");");
    }

    /**
     * The index is sent as a quoted string, for example failInput('7').
     */
    public void failInput(long index) {
        runScript("failInput('" + index + "');");
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void startInput(long index, ConversationAUInterface.InputType inputType, String query) {
        // The query argument is added only when non-empty. For example, (3, TEXT, "hi") gives
        // startInput('3', 'text', 'hi'), and an empty query gives startInput('3', 'text').
        // inputType must not be null.
        runScript("startInput('" + index + "', '" + inputType.type + "'" + (!TextUtils.isEmpty(query) ? ", '" + escapeJsString(query) + "'" : "") + ");");
    }

    public void completeInput(long index, String query) {
        // A null or empty query is sent as ''.
        if (TextUtils.isEmpty(query)) {
            query = "";
        } else {
            query = escapeJsString(query);
        }
        runScript("completeInput('" + index + "', '" + query + "');");
    }

    public void startAnalysis(long index, String query, String url, boolean playTts) {
        String base64 = "";

        if (TextUtils.isEmpty(query)) {
            query = "";
        } else {
            query = escapeJsString(query);
        }


        // With no url and playTts false, the page gets the two-argument form. With an empty url
        // but playTts true, base64 stays "" and the page decodes that to an empty string.
        if (TextUtils.isEmpty(url) && !playTts) {
            runScript("startAnalysis('" + index + "', '" + query + "');");
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            try {
                // Encoding in UTF-8 and then turning '+' into %20 lets decodeURIComponent restore
                // spaces. For example, "a b" becomes "a%20b". Base64 with NO_WRAP keeps the result
                // to letters with no line breaks, so it fits the double-quoted atob argument.
                String encodedUrl = URLEncoder.encode(url, "UTF-8").replaceAll("\\+", "%20");
                base64 = Base64.encodeToString(encodedUrl.getBytes(), Base64.NO_WRAP);
            } catch (Throwable t) {
                t.printStackTrace();
                base64 = null;
            }
        }
        runScript("startAnalysis('" + index + "', '" + query + "', decodeURIComponent(window.atob(\"" + base64 + "\")), " + playTts + ");");
    }

    /**
     * Reverses to the original text in the page. URLEncoder turns spaces into '+' and a literal
     * '+' into %2B, so swapping '+' back to a space is safe. For example, "a b" becomes "a+b",
     * then "a b", then "YSBi". The ", true" argument is added only when playTts is set.
     */
    public void completeAnalysis(long index, String query, boolean playTts) {
        try {
            query = URLEncoder.encode(query, "UTF-8");
            query = query.replaceAll("\\+", " ");
            query = Base64.encodeToString(query.getBytes(), Base64.NO_WRAP);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        runScript("completeAnalysis('" + index + "', decodeURIComponent(window.atob(\"" + query + "\"))" + (playTts ? ", true" : "") + ");");
    }

    public void failAnalysis(long index) {
        runScript("failAnalysis('" + index + "');");
    }

    public void handleDeepLink(String deepLink) {
        if (TextUtils.isEmpty(deepLink)) {
            return;
        }

        if (deepLink.startsWith("naverapp://finishload")) {
            Uri uri = Uri.parse(deepLink);
            String sInput = uri.getQueryParameter("jsAnimInputTerm");
            Long inputTerm;
            try {
                // Long.valueOf throws for a missing or non-numeric value, so either timing value
                // reaches onFinishLoad as null in that case.
                inputTerm = Long.valueOf(sInput);
            } catch (Throwable t) {
                t.printStackTrace();
                inputTerm = null;
            }
            String sSearchTerm = uri.getQueryParameter("jsAnimSearchTerm");
            Long searchTerm ;
            try {
                searchTerm = Long.valueOf(sSearchTerm);
            } catch (Throwable t) {
                t.printStackTrace();
                searchTerm = null;
            }
            if (listener != null) {
                listener.onFinishLoad(inputTerm, searchTerm);
            }
        } else {
            Uri uri = Uri.parse(deepLink);
            String type = uri.getQueryParameter("type");
            String mode = uri.getQueryParameter("mode");
            // Without a type, even a mode parameter is not reported.
            if (type == null) {
                return;
            }
            // Unknown types match no case but still reach the mode check below.
            switch (type.toLowerCase(Locale.US)) {
                case "requery":
                    handleRequery(uri);
                    break;
                case "preset_meta":
                    handlePresetMeta(uri);
                    break;
                case "copy":
                    handleCopy(uri);
                    break;
                case "show":
                case "hide":
                    handleShowHide(uri);
                    break;
                case "notify_white_button":
                    handleNotifyWhiteButton(uri);
                    break;
                case "notify_empty_history":
                    dispatchEmptyHistory();
                    break;
                case "refresh_geo":
                    dispatchRefreshGeo();
                    break;
                case "notify_last_msg":
                    handleNotifyLastMsg(uri);
                    break;
                case "block_app_query":
                    handleBlockAppQuery(uri);
                    break;
                // Nothing is done here. A notify_mode message has its effect only through the
                // onMode call below.
                case "notify_mode":
                    break;
                case "feedback":
                    handleFeedback(uri);
                    break;
                case "launch_app":
                    handleLaunchApp(uri);
                    break;
            }
            // Runs after any type, known or unknown, whenever mode is non-empty. The mode is
            // therefore reported after the type's own handler.
            if (listener != null && !TextUtils.isEmpty(mode)) {
                listener.onMode(mode);
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isConversationUrl(String url) {
        return url != null && url.indexOf("naverapp://conversation") == 0;
    }

    /** How an input was made; type is the name the page knows it by. */
    public enum InputType {
        /**
         * The type string is what startInput sends as its second argument.
         */
        VOICE_RECOG("voice"), TEXT("text"), ETC("etc");

        public final String type;

        InputType(String type) {
            this.type = type;
        }
    }

    /** Parts of the native screen that the page may show or hide. */
    public enum ShowTarget {
        INPUT, BOTTOM
    }

    /** Requests of the page to the native screen. */
    public interface Listener {
        /**
         * Reached from notifyHello, notifyRichUI and notify_white_button messages.
         */
        void onReady(boolean show);

        void onRefreshGeo();

        void onEmptyHistory();

        /**
         * qtype is null when it is missing or not all digits.
         */
        void onRequery(String text, String meta, Integer qtype);

        void onPresetMeta(String meta);

        void onCopy(String text);

        void onBlockAppQuery(long duration);

        void onShowHide(ShowTarget target, boolean show);

        void onFeedback(String meta);

        void onLaunchApp(String scheme, String appId, String externalPage);

        /**
         * Each value is null when its parameter is missing or not a number.
         */
        void onFinishLoad(Long inputTerm, Long searchTerm);

        void onMode(String mode);
    }
}
