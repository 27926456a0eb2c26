/*
 * Opens the app's settings screens from setting and pushsetting URLs on the naverapp scheme. The
 * setting host starts SetupActivity, optionally at a named section. The pushsetting host starts
 * SetupNotiServiceActivity, and adds a service id only while push notifications are enabled in
 * PushDataManager.
 */
package com.nhn.android.search.browser.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nhn.android.search.notification.PushDataManager;
import com.nhn.android.search.setup.SetupActivity;
import com.nhn.android.search.setup.SetupNotiServiceActivity;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebView;

public class SettingsPlugin extends WebServicePlugin {

    private static String scheme = "naverapp";
    private static String settingHost = "setting";
    private static String pushSettingHost = "pushsetting";
    private static String sectionParam = "section";
    private static String serviceIdParam = "serviceid";

    public SettingsPlugin(IWebServicePlugin mParent) {
        this.mParent = mParent;
    }

    @Override
    public int getPlugInCode() {
        return PLUGIN_SETUP_URI;
    }

    @Override
    public boolean isMatchedURL(String url) {
        // A prefix test, so a host such as settings also matches. processURL then starts nothing
        // for it but still returns true.
        return url.startsWith(scheme + "://" + settingHost) || url.startsWith(scheme + "://" + pushSettingHost);
    }

    @Override
    public boolean processURL(WebView webView, String url, Object extraData) {
        if (url != null) {
            Context context = mParent.getParentActivity();
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (settingHost.equals(host)) {
                String section = uri.getQueryParameter(sectionParam);

                Intent intent = new Intent(context, SetupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // CLEAR_TOP with SINGLE_TOP reuses an instance of the screen already at the top of
                // the task instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (TextUtils.isEmpty(section) == false) {
                    // weather is renamed to setup_title_push; other non-empty sections pass
                    // through unchanged.
                    if (section.equals("weather")) {
                        section = "setup_title_push";
                    }
                    intent.putExtra("extra_section", section);
                }
                context.startActivity(intent);
            }
            else if (pushSettingHost.equals(host)) {
                String serviceId = uri.getQueryParameter(serviceIdParam);
                Intent intent = new Intent(context, SetupNotiServiceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The preference counts as true when it has never been stored.
                Boolean isPreviousChecked = Boolean.valueOf(PushDataManager.getPreferenceBooleanData("keyUsePushNoti", true));
                if (isPreviousChecked && !TextUtils.isEmpty(serviceId)) {
                    // serviceid=12 passes 12. A non-numeric value such as abc passes -1 rather
                    // than leaving the extra out.
                    int servId = -1;
                    try {
                        servId = Integer.parseInt(serviceId);
                    } catch (Exception e) {

                    }
                    intent.putExtra("service_id", servId);
                }
                context.startActivity(intent);
            }
            return true;
        }
        // Only a null URL is reported as unhandled.
        return false;
    }
}
