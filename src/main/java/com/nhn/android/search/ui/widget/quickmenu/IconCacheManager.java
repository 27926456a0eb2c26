/*
 * Keeps one shared icon cache stored in a "quickmenu/icons/" folder under the app's directory on
 * external storage, creating that folder when it is missing. The cache is built only while storage
 * is mounted writable, so getIconCache returns null until then and tries again on each call.
 * clearIconCache empties the cache and drops it, so the next getIconCache builds a new one.
 */
package com.nhn.android.search.ui.widget.quickmenu;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class IconCacheManager {
    private static IconCache iconCache;

    public static IconCache getIconCache(Context context) {
        if (iconCache == null) {
            if (isExternalStorageReady() == true) {
                File iconFolder = new File(getExternalDataPath(context) + "quickmenu/icons/");
                if (iconFolder.exists() == false) {
                    iconFolder.mkdirs();
                }
                iconCache = new IconCache(iconFolder);
            }
        }
        return iconCache;
    }

    public static void clearIconCache() {
        if (iconCache != null) {
            iconCache.clear();
            iconCache = null;
        }
    }

    private static String getExternalDataPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/";
    }

    /**
     * A read-only mount counts as not ready, just like an absent or unmounted card.
     */
    private static boolean isExternalStorageReady() {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = false;
        } else {
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }
}
