/*
 * Static, stateless checks made before a CashBee request: whether a package is installed and
 * enabled, whether NFC exists and is on, the SIM state, and whether a page address is http or
 * https with a host. installPackage opens the store listing when the module is missing. The
 * lookups answer false or a fallback instead of throwing when a package or service is absent.
 */
package com.nhn.android.search.cachbee;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device checks before a CashBee request: module and USIM apps installed, NFC, SIM state.
 */
public class CashBeeInstallHelper {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details because only the lookup's success matters;
            // NameNotFoundException means not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isCashBeeInstalled(Context context) {
        return isPackageInstalled(context, CashBeeConstants.PACKAGE_NAME);
    }

    /**
     * Installed and not disabled by the user.
     */
    public static boolean isCashBeeAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(CashBeeConstants.PACKAGE_NAME, 0);
            // enabled is false when the user has disabled the app, even though it is still
            // installed.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the package.
     */
    public static void installPackage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Needed because the context may not be an activity; if no store app handles the intent,
        // the exception is caught and printed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNfcSupported(Context context) {
        // A null default adapter means the device has no NFC hardware.
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    public static boolean isNfcEnabled(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled();
    }

    public static int getSimState(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the state is reported as SIM_STATE_UNKNOWN.
        return manager != null ? manager.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * A CashBee page must be a web address with a host.
     */
    public static boolean isSupportedUrl(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.getHost())) {
            return false;
        }
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }
}
