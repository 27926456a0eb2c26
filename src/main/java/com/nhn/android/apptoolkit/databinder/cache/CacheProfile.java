package com.nhn.android.apptoolkit.databinder.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Where a binder keeps its cached source: a file named by the key in the app's cache directory.
 * With mLoadingType 2 the binder binds the cache before the fresh source.
 */
public class CacheProfile {

    public int mLoadingType = 0;

    File mFile;

    public CacheProfile(Context context, String key) {
        mFile = new File(context.getCacheDir(), key);
    }

    public String getPath() {
        return mFile.getAbsolutePath();
    }

    /**
     * Returns null when nothing is cached.
     */
    public InputStream getCache() {
        if (!mFile.isFile()) {
            return null;
        }
        try {
            return new FileInputStream(mFile);
        } catch (IOException e) {
            return null;
        }
    }
}
