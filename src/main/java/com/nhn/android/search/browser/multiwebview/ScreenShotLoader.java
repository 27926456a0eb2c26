/*
 * Holds one process-wide loader that runs screenshot work on a single background HandlerThread and
 * keeps bitmaps in memory, keyed by URL or path. loadUrl and loadResource cancel a still-queued
 * task for the same ImageView before posting the new one, so a view gets only its latest request.
 * captureWebView crops a WebView's drawing cache on the calling thread and hands the result to the
 * worker through the screenShot and pendingPath fields, guarded by the object lock. release stops
 * the thread, recycles the cached bitmaps and clears the singleton, so the next getInstance builds
 * a fresh loader.
 */
package com.nhn.android.search.browser.multiwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;

import com.nhn.webkit.WebView;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScreenShotLoader {

    /**
     * Created lazily by getInstance; the context from the first call is kept for the loader's
     * whole life.
     */
    private static ScreenShotLoader instance = null;

    private Context context = null;

    private HandlerThread workThread = null;
    private Handler workHandler = null;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * first called getInstance.
     */
    Handler mainHandler = null;

    LinkedHashMap<String, Bitmap> bitmapCache = null;

    /**
     * Holds the last task posted for each view, so a newer request can cancel it before it runs.
     */
    Map<ImageView, UrlLoadTask> pendingTasks = null;

    /**
     * Handoff slots shared between captureWebView and screenShotRunnable, read and written only
     * under this object's monitor.
     */
    private String pendingPath = null;

    private Bitmap screenShot = null;

    private ScreenShotLoader(Context context) {
        this.context = context;
        bitmapCache = new LinkedHashMap<String, Bitmap>();
        pendingTasks = new HashMap<ImageView, UrlLoadTask>();
        mainHandler = new Handler();

        workThread = new HandlerThread("ScreenShotLoadHelper");
        workThread.start();
        // getLooper waits until the started thread has prepared its looper.
        workHandler = new Handler(workThread.getLooper());
    }

    public static ScreenShotLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenShotLoader(context);
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.releaseResources();
        }
        instance = null;
    }

    private void releaseResources() {
        try {
            // quit drops queued tasks and join waits for the worker to end, so no task touches a
            // bitmap after it is recycled below.
            workThread.quit();
            workThread.join();
            workThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Collection<Bitmap> bitmapList = bitmapCache.values();
        for (Bitmap bitmap : bitmapList) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        bitmapCache.clear();
        bitmapCache = null;

        pendingTasks.clear();
        pendingTasks = null;

        instance = null;
    }

    public void loadResource(ImageView targetView, int resId, int width, int height, int screenWidth) {
        // A resId of 0 means no resource, so there is nothing to load.
        if (targetView == null || resId == 0) {
            return;
        }
        UrlLoadTask previousTask = pendingTasks.get(targetView);
        if (previousTask != null) {
            // removeCallbacks removes the task only if it has not started yet; a running task
            // finishes.
            workHandler.removeCallbacks(previousTask);
        }
        ResourceLoadTask task = new ResourceLoadTask(this, context, targetView);
        task.setResourceId(resId);
        task.setImageSize(width, height);
        task.setScreenWidth(screenWidth);
        // The map holds UrlLoadTask values, so ResourceLoadTask must be one of its subtypes.
        pendingTasks.put(targetView, task);
        workHandler.post(task);
    }

    public void loadUrl(ImageView targetView, String imageUrl, int width, int height) {
        if (targetView == null || imageUrl == null) {
            return;
        }
        UrlLoadTask previousTask = pendingTasks.get(targetView);
        if (previousTask != null) {
            workHandler.removeCallbacks(previousTask);
        }
        UrlLoadTask task = new UrlLoadTask(this, context, targetView);
        task.setUrl(imageUrl);
        task.setSize(width, height);
        pendingTasks.put(targetView, task);
        workHandler.post(task);
    }

    /**
     * Posted to the worker, so the removal runs after loads already queued for the same key.
     */
    public void evictBitmap(final String imageUrl) {
        if (imageUrl == null) {
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmapCache.containsKey(imageUrl)) {
                    Bitmap bitmap = bitmapCache.get(imageUrl);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    bitmapCache.remove(imageUrl);
                }
            }
        });
    }

    /**
     * Rows of the title height are cut from the top. A 1920 px tall cache with a 150 px title
     * gives a 1770 px tall bitmap.
     */
    public synchronized void captureWebView(String path, WebView webView) {
        int height = webView.getTitleHeight();
        webView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        webView.setDrawingCacheEnabled(true);
        Bitmap originalBitmap = webView.getDrawingCache();
        // If no drawing cache is available, caching is turned off again and nothing is captured.
        if (originalBitmap == null) {
            webView.setDrawingCacheEnabled(false);
            return;
        }
        // A capture that has not yet moved to the cache is recycled and replaced, so only the
        // newest capture is kept.
        if (screenShot != null) {
            screenShot.recycle();
            screenShot = null;
        }
        try {
            // Any failure, including running out of memory, leaves screenShot null, and nothing is
            // posted.
            screenShot = Bitmap.createBitmap(originalBitmap, 0, height, originalBitmap.getWidth(), originalBitmap.getHeight() - height);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            if (originalBitmap != null) {
                originalBitmap.recycle();
            }
            webView.setDrawingCacheEnabled(false);
        }
        if (screenShot != null) {
            // If two captures come before the worker runs, the runnable is posted twice and the
            // second run finds nothing to move.
            pendingPath = path;
            workHandler.post(screenShotRunnable);
        }
    }

    // Moves the captured screenshot into the cache under its key.
    private Runnable screenShotRunnable = new Runnable() {

        @Override
        public void run() {
            synchronized (ScreenShotLoader.this) {
                // Both checks turn a repeated or stale post into a no-op.
                if (screenShot == null) {
                    return;
                }
                if (pendingPath == null) {
                    return;
                }

                bitmapCache.put(pendingPath, screenShot);
                // The cache now owns the bitmap; clearing the field keeps the next capture from
                // recycling a cached bitmap.
                screenShot = null;
                pendingPath = null;
            }
        }
    };
}
