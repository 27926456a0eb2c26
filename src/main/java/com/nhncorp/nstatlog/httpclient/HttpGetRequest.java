/*
 * A Runnable that sends one GET through the given connector, so it can be handed to any thread or
 * executor.
 */
package com.nhncorp.nstatlog.httpclient;

import android.util.Log;

import java.util.Map;

/**
 * One GET request, sent when run; failures are logged under the tag and dropped.
 */
public class HttpGetRequest implements Runnable {

    private final String url;
    private final Map<String, Object> headers;
    private final HttpConnector connector;
    private final String tag;

    public HttpGetRequest(String url, Map<String, Object> headers, HttpConnector connector, String tag) {
        this.url = url;
        this.headers = headers;
        this.connector = connector;
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            int status = connector.get(url, headers);
            // The status line is written only when the tag is loggable at DEBUG.
            if (Log.isLoggable(tag, Log.DEBUG)) {
                Log.d(tag, "Sent (" + status + ") " + url);
            }
        } catch (Exception e) {
            // Any exception, runtime ones included, is caught here, so the thread running this
            // request goes on.
            Log.w(tag, "fail to send " + url, e);
        }
    }
}
