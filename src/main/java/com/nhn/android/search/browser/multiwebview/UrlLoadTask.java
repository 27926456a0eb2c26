package com.nhn.android.search.browser.multiwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Worker-thread task of ScreenShotLoader: takes the bitmap stored under the url from the cache, or
 * decodes the file at that path scaled down to the requested size and caches it, then shows it in
 * the target view on the main thread if the view still waits for this task.
 */
class UrlLoadTask implements Runnable {

    final ScreenShotLoader loader;
    final Context context;
    final ImageView targetView;
    String url = null;
    int width = 0;
    int height = 0;

    UrlLoadTask(ScreenShotLoader loader, Context context, ImageView targetView) {
        this.loader = loader;
        this.context = context;
        this.targetView = targetView;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        if (loader.bitmapCache == null) {
            return;
        }
        Bitmap bitmap = loader.bitmapCache.get(url);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = decodeFile(url, width, height);
            if (bitmap != null) {
                loader.bitmapCache.put(url, bitmap);
            }
        }
        deliver(bitmap);
    }

    /**
     * Shows the bitmap on the main thread, unless the view was given another task meanwhile.
     */
    void deliver(final Bitmap bitmap) {
        final UrlLoadTask task = this;
        loader.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loader.pendingTasks == null || loader.pendingTasks.get(targetView) != task) {
                    return;
                }
                loader.pendingTasks.remove(targetView);
                if (bitmap != null && !bitmap.isRecycled()) {
                    targetView.setImageBitmap(bitmap);
                }
            }
        });
    }

    static Bitmap decodeFile(String path, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    static int sampleSize(int srcWidth, int srcHeight, int width, int height) {
        int sample = 1;
        if (width <= 0 || height <= 0) {
            return sample;
        }
        while (srcWidth / (sample * 2) >= width && srcHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }
}
