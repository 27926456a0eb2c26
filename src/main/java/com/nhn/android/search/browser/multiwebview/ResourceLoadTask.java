package com.nhn.android.search.browser.multiwebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Worker-thread task of ScreenShotLoader for a bundled drawable: decodes the resource, scales it
 * to the screen width and crops the top part that fits the image size, then shows it in the target
 * view on the main thread if the view still waits for this task.
 */
class ResourceLoadTask extends UrlLoadTask {

    int resId = 0;
    int screenWidth = 0;

    ResourceLoadTask(ScreenShotLoader loader, Context context, ImageView targetView) {
        super(loader, context, targetView);
    }

    public void setResourceId(int resId) {
        this.resId = resId;
    }

    public void setImageSize(int width, int height) {
        setSize(width, height);
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public void run() {
        if (loader.bitmapCache == null) {
            return;
        }
        String key = "res:" + resId + ":" + screenWidth + "x" + width + "x" + height;
        Bitmap bitmap = loader.bitmapCache.get(key);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = decode();
            if (bitmap != null) {
                loader.bitmapCache.put(key, bitmap);
            }
        }
        deliver(bitmap);
    }

    private Bitmap decode() {
        try {
            Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
            if (source == null || screenWidth <= 0 || width <= 0 || height <= 0) {
                return source;
            }
            int scaledHeight = Math.max(1, source.getHeight() * screenWidth / source.getWidth());
            Bitmap scaled = Bitmap.createScaledBitmap(source, screenWidth, scaledHeight, true);
            if (scaled != source) {
                source.recycle();
            }
            int cropWidth = Math.min(width, scaled.getWidth());
            int cropHeight = Math.min(height, scaled.getHeight());
            Bitmap cropped = Bitmap.createBitmap(scaled, 0, 0, cropWidth, cropHeight);
            if (cropped != scaled) {
                scaled.recycle();
            }
            return cropped;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }
}
