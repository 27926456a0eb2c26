/*
 * Keeps one process-wide loader whose BitmapDiskCache stores icons under favorite_icons in the app
 * cache directory and shows them in image views.
 */
package com.nhn.android.search.proto.slidemenu.favorite.data;

import android.content.Context;
import android.widget.ImageView;

import com.nhn.android.search.proto.BitmapDiskCache;

import java.io.File;

/**
 * Loads the service icons of the favorites grid through one disk cache in the app's cache
 * directory.
 */
public class FavoriteImageLoader {

    private static FavoriteImageLoader instance = null;

    private final BitmapDiskCache cache;

    private FavoriteImageLoader(Context context) {
        File dir = new File(context.getCacheDir(), "favorite_icons");
        // The result of mkdirs is not checked.
        dir.mkdirs();
        cache = new BitmapDiskCache(dir);
    }

    public static synchronized FavoriteImageLoader get(Context context) {
        if (instance == null) {
            // The application context is used, so the singleton holds no activity.
            instance = new FavoriteImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    public void load(String url, ImageView imageView) {
        // A null url clears the view, so a reused view shows no old icon.
        if (url == null) {
            imageView.setImageDrawable(null);
            return;
        }
        cache.displayImage(url, imageView);
    }
}
