/*
 * Reports the running process's heap use from Runtime and file-system byte counts from StatFs, for
 * a given path or for the external storage directory. Each call reads fresh values, and nothing is
 * cached.
 */
package com.nhn.android.system;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Sizes of the Java heap and of the device's storage, in bytes.
 */
public class StorageInfo {

    public static long getTotalMemory() {
        return Runtime.getRuntime().totalMemory();
    }

    public static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory();
    }

    public static long getBusyMemory() {
        // Heap in use is the allocated heap minus its free part. For example, 64 MB allocated with
        // 20 MB free gives 44 MB.
        return getTotalMemory() - getFreeMemory();
    }

    public static long getFree(Context context, File path) {
        StatFs stat = new StatFs(path.getPath());
        // Counts only the bytes available to the app, which can be fewer than all free bytes.
        return stat.getAvailableBytes();
    }

    public static long getTotal(Context context, File path) {
        StatFs stat = new StatFs(path.getPath());
        return stat.getTotalBytes();
    }

    /**
     * True when external storage is mounted (and writable unless readOnlyOk).
     */
    public static boolean hasStorage(boolean readOnlyOk) {
        String state = Environment.getExternalStorageState();
        // Read-only media counts only when readOnlyOk is set; any other state gives false.
        return Environment.MEDIA_MOUNTED.equals(state)
                || (readOnlyOk && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    public static long getSDCardFree() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    public static long getSDCardTot() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }
}
