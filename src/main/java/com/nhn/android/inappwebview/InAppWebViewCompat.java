/*
 * Each adapter keeps one platform object in a final field and forwards calls to it unchanged. This
 * lets listeners written against com.nhn.webkit types work with android.webkit callbacks.
 * InAppBaseWebViewClient builds a new request, SSL or auth adapter for each callback.
 * DownloadListenerEx and CustomViewCallbackEx ignore calls when their target is null, and
 * WebBackForwardListEx treats a null list as empty. The other adapters call through without a null
 * check, so they need a non-null target.
 */
package com.nhn.android.inappwebview;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Map;

import com.nhn.webkit.DownloadListener;
import com.nhn.webkit.HttpAuthHandler;
import com.nhn.webkit.JsPromptResult;
import com.nhn.webkit.SslErrorHandler;
import com.nhn.webkit.WebBackForwardList;
import com.nhn.webkit.WebChromeClient;
import com.nhn.webkit.WebHistoryItem;
import com.nhn.webkit.WebResourceRequest;

/**
 * Adapters between the platform android.webkit types and the com.nhn.webkit types that the
 * listeners of this package take.
 */
public class InAppWebViewCompat {

    /**
     * Hands the platform's download callback on to a com.nhn.webkit listener.
     */
    public static class DownloadListenerEx implements android.webkit.DownloadListener {
        /**
         * May be null; downloads are then dropped with no effect.
         */
        final DownloadListener mListener;

        public DownloadListenerEx(DownloadListener listener) {
            mListener = listener;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (mListener != null) {
                mListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        }
    }

    /**
     * A platform history list seen as com.nhn.webkit.WebBackForwardList. A null list (saveState
     * and restoreState give null on failure) reads as empty.
     */
    public static class WebBackForwardListEx implements WebBackForwardList {
        final android.webkit.WebBackForwardList mList;

        public WebBackForwardListEx(android.webkit.WebBackForwardList list) {
            mList = list;
        }

        @Override
        public WebHistoryItem getCurrentItem() {
            // Goes through wrap, so a missing current item stays null instead of becoming an
            // adapter around null.
            return mList == null ? null : WebHistoryItemEx.wrap(mList.getCurrentItem());
        }

        @Override
        public int getCurrentIndex() {
            // The -1 here and the 0 from getSize make a null list look like one with no entries
            // and no current item.
            return mList == null ? -1 : mList.getCurrentIndex();
        }

        @Override
        public WebHistoryItem getItemAtIndex(int index) {
            // The index goes straight to the platform list, so its range rules apply unchanged.
            return mList == null ? null : WebHistoryItemEx.wrap(mList.getItemAtIndex(index));
        }

        @Override
        public int getSize() {
            return mList == null ? 0 : mList.getSize();
        }
    }

    /**
     * One platform history entry seen as com.nhn.webkit.WebHistoryItem.
     */
    public static class WebHistoryItemEx implements WebHistoryItem {
        /**
         * Inside this file, objects are built only through wrap, which never passes null. The
         * getters below can therefore call mItem directly.
         */
        final android.webkit.WebHistoryItem mItem;

        WebHistoryItemEx(android.webkit.WebHistoryItem item) {
            mItem = item;
        }

        /**
         * Maps null to null so that callers of getCurrentItem and getItemAtIndex can test for a
         * missing entry.
         */
        static WebHistoryItem wrap(android.webkit.WebHistoryItem item) {
            return item == null ? null : new WebHistoryItemEx(item);
        }

        @Override
        public String getUrl() {
            return mItem.getUrl();
        }

        @Override
        public String getOriginalUrl() {
            return mItem.getOriginalUrl();
        }

        @Override
        public String getTitle() {
            return mItem.getTitle();
        }

        @Override
        public Bitmap getFavicon() {
            return mItem.getFavicon();
        }
    }

    /**
     * Ends the platform's custom view when the com.nhn.webkit callback is told it was hidden.
     */
    public static class CustomViewCallbackEx implements WebChromeClient.CustomViewCallback {
        final android.webkit.WebChromeClient.CustomViewCallback mCallback;

        public CustomViewCallbackEx(android.webkit.WebChromeClient.CustomViewCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onCustomViewHidden() {
            // With a null platform callback, hiding does nothing.
            if (mCallback != null) {
                mCallback.onCustomViewHidden();
            }
        }
    }

    /**
     * The platform's prompt result seen as com.nhn.webkit.JsPromptResult.
     */
    public static class JsPromptResultEx extends JsPromptResult {
        /**
         * The conversion itself is done by the JsPromptResult base constructor, which receives the
         * platform result.
         */
        public JsPromptResultEx(android.webkit.JsPromptResult result) {
            super(result);
        }
    }

    /**
     * The platform's SSL error handler seen as com.nhn.webkit.SslErrorHandler.
     */
    public static class SslErrorHandlerEx implements SslErrorHandler {
        final android.webkit.SslErrorHandler mHandler;

        public SslErrorHandlerEx(android.webkit.SslErrorHandler handler) {
            mHandler = handler;
        }

        @Override
        public void proceed() {
            // Lets the load continue despite the SSL error. Either this or cancel answers the
            // pending request.
            mHandler.proceed();
        }

        @Override
        public void cancel() {
            mHandler.cancel();
        }
    }

    /**
     * The platform's HTTP auth handler seen as com.nhn.webkit.HttpAuthHandler.
     */
    public static class HttpAuthHandlerEx implements HttpAuthHandler {
        final android.webkit.HttpAuthHandler mHandler;

        public HttpAuthHandlerEx(android.webkit.HttpAuthHandler handler) {
            mHandler = handler;
        }

        @Override
        public void proceed(String username, String password) {
            // Sends the credentials to the platform handler, which retries the request with them.
            mHandler.proceed(username, password);
        }

        @Override
        public void cancel() {
            mHandler.cancel();
        }

        @Override
        public boolean useHttpAuthUsernamePassword() {
            // Passes on the platform's answer on whether the saved username and password may be
            // used without asking.
            return mHandler.useHttpAuthUsernamePassword();
        }
    }

    /**
     * The platform's resource request seen as com.nhn.webkit.WebResourceRequest.
     */
    public static class WebResourceRequestEx implements WebResourceRequest {
        final android.webkit.WebResourceRequest mRequest;

        public WebResourceRequestEx(android.webkit.WebResourceRequest request) {
            mRequest = request;
        }

        @Override
        public Uri getUrl() {
            // Every getter reads the platform request live; nothing is copied when the adapter is
            // built.
            return mRequest.getUrl();
        }

        @Override
        public boolean isForMainFrame() {
            return mRequest.isForMainFrame();
        }

        @Override
        public boolean hasGesture() {
            return mRequest.hasGesture();
        }

        @Override
        public String getMethod() {
            return mRequest.getMethod();
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            // Returned as the platform gives it, with no copy made here.
            return mRequest.getRequestHeaders();
        }
    }
}
