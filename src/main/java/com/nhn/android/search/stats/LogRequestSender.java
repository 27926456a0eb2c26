/*
 * A HandlerThread is started in the constructor, and each send posts one runnable to it, so
 * requests run one at a time in the order they were sent. Results reach the listener on that
 * thread.
 */
package com.nhn.android.search.stats;

import android.os.Handler;
import android.os.HandlerThread;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends log requests (HTTP GET) one after another on its own named thread, with the user agent and
 * cookie last set, and hands each status code (or -1 on failure) to its listener with the type
 * given at construction.
 */
class LogRequestSender {

    private final int type;
    private final ResponseListener listener;
    private final Handler handler;
    /**
     * Volatile, so a value set on one thread is seen by send called on another.
     */
    private volatile String userAgent;
    private volatile String cookie;

    LogRequestSender(int type, ResponseListener listener, String threadName) {
        this.type = type;
        this.listener = listener;
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    void setCookie(String cookie) {
        this.cookie = cookie;
    }

    void send(final String url) {
        // Read at send time: a later change affects only later sends.
        final String agent = userAgent;
        final String cookieValue = cookie;
        handler.post(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Allows 10 seconds each to connect and to read.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (agent != null) {
                        conn.setRequestProperty("User-Agent", agent);
                    }
                    if (cookieValue != null) {
                        conn.setRequestProperty("Cookie", cookieValue);
                    }
                    // getResponseCode performs the request; no method is set, so it is a GET.
                    status = conn.getResponseCode();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Called on the sender's thread, with -1 when the request threw.
                if (listener != null) {
                    listener.onResponse(type, url, status);
                }
            }
        });
    }
}
