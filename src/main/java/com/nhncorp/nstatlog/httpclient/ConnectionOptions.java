/*
 * Holds connect and read timeouts set through chainable with-methods. Unset values stay 0, which
 * HttpURLConnection treats as no timeout.
 */
package com.nhncorp.nstatlog.httpclient;

/**
 * Timeouts of a connector, in milliseconds.
 */
public class ConnectionOptions {

    private int connectTimeout;
    private int readTimeout;

    public ConnectionOptions withConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public ConnectionOptions withReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
