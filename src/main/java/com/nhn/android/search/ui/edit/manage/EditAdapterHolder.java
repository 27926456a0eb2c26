/*
 * Keeps one lazily created thumbnail cache for the whole process, backed by the "/thumb" data
 * directory. getInstance creates it on the first call and returns it on later ones. release clears
 * its memory and drops the reference, so the next getInstance builds a fresh cache.
 */
package com.nhn.android.search.ui.edit.manage;

import android.content.Context;

import com.nhn.android.search.proto.BitmapDiskCache;
import com.nhn.android.search.ui.common.AppStorage;

import java.io.File;

public class EditAdapterHolder {
    public static class ThumbnailCache extends BitmapDiskCache {
        public ThumbnailCache(File dir) {
            super(dir);
        }
    }

    private static ThumbnailCache instance;

    public static ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailCache(AppStorage.getDataDir(context, "/thumb"));
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.clearMemory();
            instance = null;
        }
    }
}
