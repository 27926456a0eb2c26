/*
 * Reports device connectivity for the logging library: it decides whether logs may be sent under a
 * given send mode, labels the active network type, and looks up a local IPv4 address. Each method
 * gets ConnectivityManager from the Context and falls back to a fixed default when the context,
 * the manager or the network info is null. The boolean checks delegate to private variants that
 * return caller-chosen values for the connected and not-connected outcomes, and the public entry
 * points pass the static flags below. The methods share no mutable state.
 */
package com.nhncorp.nelo2.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.nhncorp.nelo2.android.NeloSendMode;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtil {
    private static final String TAG = "[NELO2] NetworkUtils";

    /**
     * These codes equal the Android ConnectivityManager TYPE_* values 0 to 9, so getCurrentNetwork
     * can compare them directly with NetworkInfo.getType().
     */
    private static final int TYPE_MOBILE = 0;
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_MOBILE_MMS = 2;
    private static final int TYPE_MOBILE_SUPL = 3;
    private static final int TYPE_MOBILE_DUN = 4;
    private static final int TYPE_MOBILE_HIPRI = 5;
    private static final int TYPE_WIMAX = 6;
    private static final int TYPE_BLUETOOTH = 7;
    private static final int TYPE_DUMMY = 8;
    private static final int TYPE_ETHERNET= 9;

    /**
     * Entries are prefixes matched with startsWith against interface display names, so "rmnet"
     * also matches "rmnet0". "eth" appears in both lists, so an eth interface qualifies whether
     * the active type is WIFI or MOBILE.
     */
    public static final String[] CELL_INTERFACES = new String[]{"rmnet", "ppp", "pdp", "pnp",
        "rmnet_sdio", "uwbr", "wimax", "vsnet", "usb", "ccmni", "eth"};
    public static final String[] WIFI_INTERFACES = new String[]{"wlan", "eth", "tiwlan", "athwlan",
        "ra"};

    /**
     * These are the outcome values the public checks pass to the private WithParams variants: true
     * when connected, false when not.
     */
    private static boolean NETWORK_CHECK_TRUE = true;
    private static boolean NETWORK_CHECK_FALSE = false;
    private static boolean WIFI_CHECK_TRUE = true;
    private static boolean WIFI_CHECK_FALSE = false;

    /**
     * Example: with mode ALL, Wi-Fi off and mobile connected, the result is true. With a mode
     * other than ALL or SESSION_BASE, only Wi-Fi permits sending, so the same device state gives
     * false.
     */
    public static boolean checkNeloCanSendLog(Context context, NeloSendMode sendMode) {
        return checkNeloCanSendLogWithParam(context, sendMode, NETWORK_CHECK_TRUE, NETWORK_CHECK_FALSE);
    }

    private static boolean checkNeloCanSendLogWithParam(Context context, NeloSendMode sendMode,
            boolean ifNetworkConnected, boolean ifNetworkNotConnected) {
        boolean canSend = false;

        // SESSION_BASE returns false before any connectivity lookup.
        if (sendMode == NeloSendMode.SESSION_BASE) {
            return false;
        }

        // Wi-Fi is checked first, so a Wi-Fi connection is enough for every mode that reaches this
        // point.
        if (isWIFIConnected(context)) {
            canSend = true;
        }

        else if (sendMode == NeloSendMode.ALL) {
            canSend = isNetworkConnectedWithParams(context, ifNetworkConnected, ifNetworkNotConnected);
        }

        return canSend;
    }

    /**
     * Returns "No Connection" when the context, the manager or the active network is missing.
     * Otherwise the label comes from the active type code. The three switches cover disjoint
     * codes, so at most one of them assigns. A type with no case, such as 8, keeps "No Connection"
     * even though a network is active.
     */
    public static String getCurrentNetwork(Context context) {
        String result = "No Connection";

        if (context == null) {
            Log.w(TAG, "getCurrentNetwork  context is null : " + result);
            return result;
        }

        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMan == null) {
            Log.w(TAG, "getCurrentNetwork  connectivityManager is null : " + result);
            return result;
        }

        NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
        if (activeNetwork == null) {
            Log.w(TAG, "getCurrentNetwork  networlList is null : " + result);
            return result;
        }

        int netType = activeNetwork.getType();
        // On API levels below 13, Bluetooth and Ethernet networks are not labelled and stay "No
        // Connection".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            switch (netType) {
                case TYPE_BLUETOOTH :
                    result = "Bluetooth";
                    break;
                case TYPE_ETHERNET :
                    result = "Ethernet";
                    break;
            }
        }

        // WiMAX and the mobile subtypes are labelled only from API 8 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            switch (netType) {
                case TYPE_WIMAX :
                    result = "WIMAX";
                    break;
                case TYPE_MOBILE_MMS:
                case TYPE_MOBILE_SUPL:
                case TYPE_MOBILE_DUN:
                case TYPE_MOBILE_HIPRI:
                    result = "Cellular";
                    break;
            }
        }

        // Wi-Fi and plain mobile are labelled on every API level.
        switch (netType) {
            case TYPE_WIFI :
                result = "Wi-Fi";
                break;
            case TYPE_MOBILE :
                result = "Cellular";
                break;
        }
        return result;
    }

    public static String getCurrentNetworkIPAddress(Context context) {
        String currentIP = "localhost";

        if (context == null) {
            Log.w(TAG, "getCurrentNetworkIPAddress  context is null: " + currentIP);
            return currentIP;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.w(TAG, "getCurrentNetworkIPAddress  connectivityManager is null: " + currentIP);
            return currentIP;
        }

        // This may be null. The loop then never matches and control falls through to the host-name
        // fallback.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            for ( ; en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                Enumeration<InetAddress> enumIp = networkInterface.getInetAddresses();

                for ( ; enumIp.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIp.nextElement();

                    // IPv6 addresses are skipped, so only IPv4 text is ever returned from the
                    // loop.
                    if (!(inetAddress instanceof Inet6Address)) {
                        if (!inetAddress.isLoopbackAddress()) {
                            // Return the address of the first interface whose name matches the active network type
                            if (networkInfo != null && networkInfo.getTypeName() != null) {
                                if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                                    for (String interfaceName : WIFI_INTERFACES) {
                                        if (networkInterface.getDisplayName().startsWith(interfaceName)) {
                                            return inetAddress.getHostAddress();
                                        }
                                    }
                                }

                                else if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                                    for (String interfaceName : CELL_INTERFACES) {
                                        if (networkInterface.getDisplayName().startsWith(interfaceName)) {
                                            return inetAddress.getHostAddress();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (SocketException socketException) {
            // A failure to enumerate interfaces is only logged, and execution continues to the
            // host-name fallback.
            String errorMsg = "[getCurrentNetworkIPAddress] SocketException : " + socketException.toString() + " / message : " + socketException.getMessage();
            Log.w(TAG, errorMsg);
        }

        try {
            // currentIP is replaced only if the lookup succeeds.
            currentIP = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            String errorMsg = "[getCurrentNetworkIPAddress] error occur when get HostName : " + e.toString() + " / message : " + e.getMessage();
            Log.w(TAG, errorMsg);
        }

        return currentIP;
    }

    /**
     * True if any of the ten queried network types reports connected, not only the active network.
     */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkConnectedWithParams(context, NETWORK_CHECK_TRUE, NETWORK_CHECK_FALSE);
    }

    private static boolean isNetworkConnectedWithParams(Context context, boolean ifNetworkConnected,
            boolean ifNetworkNotConnected) {
        if (context == null) {
            Log.w(TAG, "isNetworkConnected :  context is null ");
        } else {
            ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) {
                Log.w(TAG, "isNetworkConnected :  connectivityManager is null ");
            } else {
                // getNetworkInfo can return null for a type the device does not support, so each
                // result is null-checked before isConnected.
                NetworkInfo mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mmsNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_MMS);
                NetworkInfo suplNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_SUPL);
                NetworkInfo dunNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_DUN);
                NetworkInfo hipriNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);

                NetworkInfo wimaxNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

                NetworkInfo bluetoothNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);

                NetworkInfo dummyNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_DUMMY);

                NetworkInfo ethernetNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);

                // Because && binds tighter than ||, each unparenthesised "x != null &&
                // x.isConnected()" pair is grouped correctly.
                if ((mobileNet != null && mobileNet.isConnected())
                    || ((wifiNet != null && wifiNet.isConnected()))
                    || mmsNet != null && mmsNet.isConnected()
                    || suplNet != null && suplNet.isConnected()
                    || dunNet != null && dunNet.isConnected()
                    || hipriNet != null && hipriNet.isConnected()
                    || wimaxNet != null && wimaxNet.isConnected()
                    || bluetoothNet != null && bluetoothNet.isConnected()
                    || dummyNet != null && dummyNet.isConnected()
                    || ethernetNet != null && ethernetNet.isConnected()) {
                    return ifNetworkConnected;
                }
            }
        }
        // Reached when the context or manager is null, or when no queried type is connected.
        return ifNetworkNotConnected;
    }

    /**
     * Only the Wi-Fi type is queried. Mobile or Ethernet connections give false here.
     */
    public static boolean isWIFIConnected(Context context) {
        return isWIFIConnectedWithParams(context, WIFI_CHECK_TRUE, WIFI_CHECK_FALSE);
    }

    private static boolean isWIFIConnectedWithParams(Context context, boolean ifWifiConnected,
            boolean ifWifiNotConnected) {
        if (context == null) {
            Log.w(TAG, "isWIFIConnected :  context is null ");
        } else {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) {
                Log.w(TAG, "isWIFIConnected :  connectivityManager is null ");
            } else {
                NetworkInfo wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNet != null && wifiNet.isConnected()) {
                    return ifWifiConnected;
                }
            }
        }

        return ifWifiNotConnected;
    }
}
