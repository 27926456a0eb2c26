/*
 * Keeps the web engine's version bookkeeping in the private preferences file named "null". That
 * covers the installed version, a temp version and an enable flag. Package versions come from
 * PackageManager and are -1 when the engine package is absent. Comparisons split a version code
 * into major (value / 100) and minor (value % 100), and hasInstalledAssets checks the webkit
 * directory for the extracted library and pak files.
 */
package com.nhn.android.search.naverwebengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nhn.webkit.WebEngine;

import java.io.File;

public class WebEngineVersions {
    /**
     * Codes below 100 count as minor 0. Example: 1203 vs 1105 gives minors 3 vs 5, so the result
     * is -1.
     */
    public static int compareMinorVersion(int lhs, int rhs) {
        int lMinor = lhs >= 100 ? lhs % 100 : 0;
        int rMinor = rhs >= 100 ? rhs % 100 : 0;
        if (lMinor > rMinor) {
            return 1;
        } else if (lMinor < rMinor) {
            return -1;
        }

        return 0;
    }

    /**
     * Example: 1203 vs 1105 gives majors 12 vs 11, so the result is 1. A code of -1 counts as
     * major 0.
     */
    public static int compareMajorVersion(int lhs, int rhs) {
        int lMajor = lhs >= 100 ? lhs / 100 : 0;
        int rMajor = rhs >= 100 ? rhs / 100 : 0;
        if (lMajor > rMajor) {
            return 1;
        } else if (lMajor < rMajor) {
            return -1;
        }

        return 0;
    }

    public static int getSavedVersion(Context context) {
        SharedPreferences pref = context.getSharedPreferences("null", Context.MODE_PRIVATE);
        // -1 means no version has been saved yet.
        return pref.getInt("KeyNaverWebEngineVersion", -1);
    }

    public static void saveInstalledVersion(Context context, int version) {
        SharedPreferences pref = context.getSharedPreferences("null", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("KeyNaverWebEngineVersion", version);
        // commit writes synchronously, so the value is on disk before this method returns.
        editor.commit();
    }

    public static void saveTempVersion(Context context, int version) {
        SharedPreferences pref = context.getSharedPreferences("null", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Stored under a separate key that getSavedVersion never reads.
        editor.putInt("KeyNaverWebEngineVersionTemp", version);
        editor.commit();
    }

    public static void saveEnabled(Context context, boolean isEnabled) {
        SharedPreferences pref = context.getSharedPreferences("null", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("key_use_webengine", isEnabled);
        editor.commit();
    }

    public static boolean hasInstalledAssets(Context context) {
        boolean result = false;
        // Only webkit is inspected, not webkit_new. Both files must be present and non-empty, and
        // a missing directory gives false.
        File webkitDir = new File(context.getFilesDir().getAbsolutePath() + "/webkit");
        if (webkitDir.exists()) {
            File[] files = webkitDir.listFiles();
            int matchLibrary = 0;
            int matchPak = 0;
            for(File file : files) {
                if(NaverWebViewUpdateIntentService.libraryName.equals(file.getName()) && file.length() > 0) {
                    matchLibrary  = 1;
                }
                if(NaverWebViewUpdateIntentService.pakName.equals(file.getName()) && file.length() > 0) {
                    matchPak  = 1;
                }
            }

            result = matchLibrary == 1 && matchPak == 1;
        }

        return result;
    }

    public static int compareBundledVersion(Context context) {
        int bundledVersion = WebEngine.NAVER_WEBENGINE_PKGVERSION;
        int compareSavedVersion = getSavedVersion(context);

        // With no saved version the bundled build counts as newer (1). Otherwise only the majors
        // of the bundled and saved codes are compared.
        return compareSavedVersion == -1 ? 1 : WebEngineVersions.compareMajorVersion(bundledVersion, compareSavedVersion);
    }

    public static int compareWithPackageVersion(Context context) {
        int bundledVersion = WebEngine.NAVER_WEBENGINE_PKGVERSION;
        int packageVersion = getPackageVersion(context);

        // An absent engine package makes the bundled version count as newer.
        if (packageVersion == -1) {
            return 1;
        }

        return WebEngineVersions.compareMajorVersion(bundledVersion, packageVersion);
    }

    public static int compareMinorPackageVersion(Context context) {
        int packageVersion = getPackageVersion(context);
        int installVersion = getSavedVersion(context);

        // A -1 on either side falls below 100 and so counts as minor 0.
        return WebEngineVersions.compareMinorVersion(packageVersion, installVersion);
    }

    public static boolean isSavedVersionCurrent(Context context) {
        int packageVersion = getPackageVersion(context);
        int savedVersion = getSavedVersion(context);

        // Returns false only when the package is installed and its versionCode differs from the
        // saved one.
        if (packageVersion != -1 && packageVersion != savedVersion) {
            return false;
        }

        return true;
    }

    public static int getPackageVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        int packageVersion = -1;
        try {
            PackageInfo info = manager.getPackageInfo(WebEngine.NAVER_WEBENGINE_PKGNAME, PackageManager.GET_META_DATA);
            packageVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // ignored
        }

        return packageVersion;
    }
}
