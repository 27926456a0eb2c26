/*
 * Runs on EventQueue's thread. It opens the URL, streams the body into a temporary file beside the
 * target path, renames that file into place, and only then decodes it for the optional ImageView.
 * Whatever the outcome, the URL is removed from EventQueue's history, so the same URL can be
 * posted again once this run is done with the network.
 */
package com.nhn.android.search.proto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nhn.android.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image into a cache file and, when a view is given, shows it there on the main
 * thread. A failed download leaves no file behind, so a later request tries again.
 */
public class ImageSaveWorker implements Runnable {

    private final String url;
    private final String path;
    private final ImageView imageView;

    public ImageSaveWorker(String url, String path, ImageView imageView) {
        this.url = url;
        this.path = path;
        this.imageView = imageView;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void run() {
        File file = new File(path);
        // Writing to a separate .tmp file keeps a half-written download from ever appearing under
        // the target path.
        File temp = new File(path + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 gives up before the temporary file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            // A failed rename leaves the target untouched and discards the download.
            if (!temp.renameTo(file)) {
                temp.delete();
                return;
            }
        } catch (Exception e) {
            Logger.d("ImageSaveWorker", "download failed " + url + " " + e);
            temp.delete();
            return;
        } finally {
            // This runs before the bitmap is decoded, so a new post of this URL is accepted while
            // the view update is still pending.
            EventQueue.getInstance().clearHistory(url);
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (imageView != null) {
            final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                // Decoding stays on the worker thread; only setImageBitmap is posted to the main
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }
}
