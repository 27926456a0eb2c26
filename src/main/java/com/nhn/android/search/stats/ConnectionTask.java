package com.nhn.android.search.stats;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

/**
 * Performs prepared log requests off the main thread; the answer is only read for its status.
 */
class ConnectionTask extends AsyncTask<HttpURLConnection, Void, Integer> {

    @Override
    protected Integer doInBackground(HttpURLConnection... conns) {
        int status = -1;
        for (HttpURLConnection conn : conns) {
            try {
                status = conn.getResponseCode();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                conn.disconnect();
            }
        }
        return status;
    }
}
