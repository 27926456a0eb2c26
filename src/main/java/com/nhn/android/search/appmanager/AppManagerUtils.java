package com.nhn.android.search.appmanager;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Package, storage and memory queries for the app manager and the phone care panel. Sizes are in
 * megabytes; the size arrays hold {total, total, available}.
 */
public class AppManagerUtils {

    public interface SizeCallback {
        public void onSizeLoaded(String packageName, long size);
    }

    private static ActivityManager.MemoryInfo memoryInfo;

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static ApplicationInfo getInstalledApp(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The apps the user installed: system apps are left out unless they were updated.
     */
    public static List<ApplicationInfo> getInstalledApps(Context context) {
        List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                apps.add(info);
            }
        }
        return apps;
    }

    public static int getAppCount(Context context) {
        return getInstalledApps(context).size();
    }

    /**
     * Asks the storage stats service for the package's total size (code, data and cache), which
     * answers on a background thread. Returns false, and calls nothing, where the service is
     * missing or this app has no usage access.
     */
    public static boolean requestPackageSize(Context context, final String packageName, final SizeCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context == null) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        final StorageStatsManager statsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        if (appOps == null || statsManager == null
                || appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) != AppOpsManager.MODE_ALLOWED) {
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                long size = 0;
                try {
                    StorageStats stats = statsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle());
                    size = stats.getAppBytes() + stats.getDataBytes() + stats.getCacheBytes();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onSizeLoaded(packageName, size);
            }
        }.start();
        return true;
    }

    /**
     * A bare number with one decimal, e.g. "5.0", that Float.valueOf reads back.
     */
    public static String formatMegabytes(float megabytes) {
        return String.format(Locale.US, "%.1f", megabytes);
    }

    public static String formatSize(float gigabytes) {
        return String.format(Locale.US, "%.2fGB", gigabytes);
    }

    /**
     * Internal storage (the data partition).
     */
    public static int[] getStorageSizes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        int total = toMegabytes(stat.getBlockCountLong() * stat.getBlockSizeLong());
        int available = toMegabytes(stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
        return new int[] { total, total, available };
    }

    /**
     * Device memory, as last read by refreshSizes (read once on first use).
     */
    public static int[] getMemorySizes(Context context) {
        ActivityManager.MemoryInfo info = getMemoryInfo(context);
        int total = toMegabytes(info.totalMem);
        return new int[] { total, total, toMegabytes(info.availMem) };
    }

    public static int getUsedSize(Context context) {
        ActivityManager.MemoryInfo info = getMemoryInfo(context);
        return toMegabytes(info.totalMem - info.availMem);
    }

    public static void refreshSizes(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        memoryInfo = info;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        if (memoryInfo == null) {
            refreshSizes(context);
        }
        return memoryInfo;
    }

    private static int toMegabytes(long bytes) {
        return (int) (bytes / (1024 * 1024));
    }
}
