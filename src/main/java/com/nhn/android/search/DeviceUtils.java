/*
 * Answers device questions from android.os.Build: API-level thresholds, manufacturer and
 * model-prefix checks, and two fixed answers. Manufacturer and model checks compare in lower case,
 * so callers may pass any case.
 */
package com.nhn.android.search;

import android.os.Build;
import android.text.TextUtils;

public class DeviceUtils {

    public static boolean isLollipopOrLater() {
        boolean hasLollipop = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hasLollipop = true;
        }
        return hasLollipop;
    }

    public static boolean isLollipopMr1OrLater() {
        boolean hasLollipopMr1 = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            hasLollipopMr1 = true;
        }
        return hasLollipopMr1;
    }

    public static boolean isKitKatOrLater() {
        boolean hasKitKat = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hasKitKat = true;
        }
        return hasKitKat;
    }

    /**
     * Always false, whatever the device.
     */
    public static boolean isBlocked() {
        return false;
    }

    /**
     * True for API levels 17 through 19 inclusive, not only for KitKat.
     */
    public static boolean isKitKatOnly() {
        boolean hasKitKat = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            hasKitKat = true;
        }
        return hasKitKat;
    }

    public static boolean isSamsungDevice() {
        return isManufacturer("Samsung");
    }

    public static boolean isLgF4SeriesOnLollipop() {

        boolean ret = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These are prefix matches, so longer model names such as LG-F470L also count.
            if (isModel("LG-F470") || isModel("LG-F400") || isModel("LG-F410") || isModel("LG-F460")) {
                ret = true;
            }
        }
        return ret;
    }

    public static boolean isSupported() {
        // Always true, whatever the device.
        return true;
    }

    /**
     * Case-insensitive prefix match against Build.MODEL. An empty argument matches every model,
     * because every string starts with the empty string.
     */
    public static boolean isModel(String model) {
        model = model.toLowerCase();
        String m = Build.MODEL.toLowerCase();
        return m.startsWith(model);
    }

    /**
     * Same check as isKitKatOrLater.
     */
    public static boolean hasKitKatApi() {
        boolean hasKitKat = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hasKitKat = true;
        }
        return hasKitKat;
    }

    public static boolean isLgDevice() {
        // Accepts either manufacturer string, LG or LGE.
        return isManufacturer("LG") || isManufacturer("LGE");
    }

    public static boolean isManufacturer(String manufacturer) {
        // Null or empty input gives false. Otherwise this is exact equality ignoring case, not a
        // prefix match.
        return TextUtils.isEmpty(manufacturer) ? false
                : Build.MANUFACTURER.toLowerCase().equals(manufacturer.toLowerCase());
    }

}
