/*
 * Base for the bookmark API connectors: requests go to ServerConfig.bookmarkApiUrl, and subclasses
 * append an endpoint path in their constructors. Both open paths force POST and attach a cookie,
 * using the static cachedCookie first and otherwise asking LoginManager. The result goes either
 * straight to the caller's listener or, when useMsgWindow is set, through AppCoreService's
 * message-window registration, which close undoes.
 */
package com.nhn.android.search.dao.bookmark;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.data.ServerConfig;
import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.HttpJsonDataConnector;
import com.nhn.android.apptoolkit.JSONDataConnectorListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.network.HttpRequestParam;
import com.nhn.android.search.dao.bookmark.filter.ResponseBase;

public class BookmarkConnector extends HttpJsonDataConnector {

    protected ResponseBase nodeFilter;

    public boolean useMsgWindow = false;

    public BookmarkConnector () {
        super();
        mRequestURL = ServerConfig.bookmarkApiUrl;
    }

    public ResponseBase getNodeFilter() {
        return nodeFilter;
    }

    /**
     * Same flow as open(handler) but with request parameters. Subclasses set nodeFilter before
     * calling it, so getNodeFilter reflects the filter for that endpoint.
     */
    public boolean openWithParams(HttpRequestParam params, final JSONDataConnectorListener handler) {
        mCookie = BookmarkConnector.cachedCookie;
        mMethod = METHOD_POST;

        if (mCookie == null)
            mCookie = LoginManager.getInstance().getCookie();

        boolean retValue = false;
        // In message-window mode the listener is registered with AppCoreService, and the base
        // connector gets null, so mHandler holds no listener of its own.
        if (useMsgWindow) {
            AppCoreService.getInstance().registerToMsgWnd(this, handler);
            mHandler = null;
            retValue = super.open((JSONDataConnectorListener) null, params);
        } else {
            mHandler = handler;
            retValue = super.open(handler, params);
        }

        return retValue;

    }

    private boolean closed = false;

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // The flag is set before closing, so isClosed reports true even if super.close throws.
        closed = true;
        super.close();
        if (useMsgWindow) {
            AppCoreService.getInstance().unregisterToMsgWnd(this);
        }
    }

    @Override
    public boolean open(final JSONDataConnectorListener handler) {
        mCookie = BookmarkConnector.cachedCookie;
        mMethod = METHOD_POST;
        if (mCookie == null)
            mCookie = LoginManager.getInstance().getCookie();
        boolean retValue = false;
        if (useMsgWindow) {
            AppCoreService.getInstance().registerToMsgWnd(this, handler);
            mHandler = null;
            retValue = super.open(null);
        } else {
            mHandler = handler;
            retValue = super.open(handler);
        }

        return retValue;
    }


    static String cachedCookie = null;


    public static Runnable createContextTask(final Context context, final int code) {
        return new Runnable() {
            public void run() {
            }
        };
    }

    public static Runnable createActivityTask(final Activity activity, final boolean show) {
        return new Runnable() {
            public void run() {
                // The returned task finishes the activity only when show is false; with show true
                // it does nothing.
                if (!show) {
                    activity.finish();
                }
            }

        };
    }
}
