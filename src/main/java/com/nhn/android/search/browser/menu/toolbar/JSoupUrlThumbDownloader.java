/*
 * Downloads one image on a worker thread and passes the result to the subclass on the UI thread.
 * doInBackground returns null for a missing url, a non-200 status or any exception, and its
 * finally block closes the stream and disconnects on every path.
 */
package com.nhn.android.search.browser.menu.toolbar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image, e.g. a page's touch icon. execute(url, userAgent); the decoded bitmap, or
 * null when the download or decoding fails, goes to onThumbLoaded on the UI thread.
 */
public abstract class JSoupUrlThumbDownloader extends AsyncTask<String, Void, Bitmap> {

    /**
     * Used for both connecting and reading, so a stalled server ends the task after about ten
     * seconds per phase instead of holding the worker.
     */
    private static final int TIMEOUT_MS = 10000;

    @Override
    protected Bitmap doInBackground(String... params) {
        if (params == null || params.length == 0 || TextUtils.isEmpty(params[0])) {
            return null;
        }
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            // The user agent is optional; when it is absent or empty, the connection's default
            // header is sent.
            if (params.length > 1 && !TextUtils.isEmpty(params[1])) {
                connection.setRequestProperty("User-Agent", params[1]);
            }
            // Any status other than 200, including a redirect that was not followed, gives null
            // instead of decoding an error page.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            input = connection.getInputStream();
            // decodeStream also returns null when the bytes are not an image, so onThumbLoaded
            // must accept null.
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        onThumbLoaded(bitmap);
    }

    protected abstract void onThumbLoaded(Bitmap bitmap);
}
