/*
 * Gives page script a hashed form of the device's own phone number in place of the number itself.
 */
package com.nhn.android.search.browser.bridge;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;

import com.nhn.webkit.WebView;

public class PhoneInfoBridge {

    private TelephonyManager telephonyManager = null;

    public PhoneInfoBridge(Context context, WebView view) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String getHashedDeviceCallNumber() {

        String phoneNum = null;
        try {
            phoneNum = telephonyManager.getLine1Number();
            // "+82-10-1234-5678" becomes "010-1234-5678", then "01012345678", and is returned as
            // the hex of its String.hashCode; a null number or any other failure makes the result
            // null.
            if (phoneNum.startsWith("+82")) {
                phoneNum = phoneNum.replace("+82", "0");
            }
            phoneNum = phoneNum.replace("-", "");
            phoneNum = Integer.toHexString(phoneNum.hashCode());
        } catch (Throwable tr) {
            phoneNum = null;
        }
        return phoneNum;
    }
}
