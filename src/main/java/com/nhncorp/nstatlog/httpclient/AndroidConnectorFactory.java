/*
 * Builds an HttpConnector whose get opens a new HttpURLConnection on each call. It applies the
 * option timeouts and headers, drains and discards the body, and returns the status code.
 */
package com.nhncorp.nstatlog.httpclient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Makes HttpURLConnection based connectors.
 */
public class AndroidConnectorFactory {

    public static HttpConnector create(final ConnectionOptions options) {
        return new HttpConnector() {
            @Override
            public int get(String url, Map<String, Object> headers) throws IOException {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try {
                    conn.setConnectTimeout(options.getConnectTimeout());
                    conn.setReadTimeout(options.getReadTimeout());
                    conn.setRequestMethod("GET");
                    // Header values are turned into text with String.valueOf, so a null value is
                    // sent as "null".
                    if (headers != null) {
                        for (Map.Entry<String, Object> header : headers.entrySet()) {
                            conn.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
                        }
                    }
                    int status = conn.getResponseCode();
                    // A status of 400 or more has its body on the error stream, which can be null.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    if (in != null) {
                        byte[] buffer = new byte[1024];
                        // The body is read only to drain it, and the bytes are dropped.
                        while (in.read(buffer) != -1) {
                        }
                        in.close();
                    }
                    return status;
                } finally {
                    // Runs even when the status call or a read throws.
                    conn.disconnect();
                }
            }
        };
    }
}
