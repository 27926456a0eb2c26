/*
 * Hosts the web page for notification receive settings inside a stacked-view screen. onCreate
 * reads the caller's extras (opened from settings, a base URL, a service id), builds the title bar
 * and puts a PluginWebFragment into a container. onPostCreate sets the user agent and loads the
 * URL built by buildRequestUrl. That URL uses the caller's base URL only when it is an http or
 * https address on the same host as the configured notification-setting endpoint; otherwise it
 * uses the endpoint itself. Push token, device and login parameters are appended to it as query
 * parameters.
 */
package com.nhn.android.search.setup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.nhn.android.login.LoginManager;
import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.pushserivce.PushConfigRequestBuilder;
import com.nhn.android.search.dao.pushserivce.PushServiceBaseConnector;
import com.nhn.android.search.notification.PushDataManager;
import com.nhn.android.search.notification.PushPlatform;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.system.DeviceID;
import com.nhn.android.widget.StackedViewActivity;

import java.net.URLDecoder;

public class SetupNotiServiceActivity extends StackedViewActivity {
    PluginWebFragment webFragment = null;
    private boolean fromSettings = false;
    private String baseLoadUrl = null;
    private int serviceId = -1;

    /**
     * Endpoint read from ConfigManager under "notisetting-api", with a fixed fallback URL. Being
     * static, it is read once when the class is initialized.
     */
    private static final String notiSettingUrl = ConfigManager.getInstance().getString("notisetting-api", "http://config.example/config/noti.nhn");

    /**
     * Returns this app's versionName; if the package lookup fails, it returns the fixed string
     * "6.8.0" instead.
     */
    private String readAppVersion(final Context aContext) {
        String appVersion = null;
        try {
            PackageInfo packageInfo = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "6.8.0";
        }
        return appVersion;
    }

    private static boolean isNotiSettingHost(final String aUrl) {
        Uri uri = Uri.parse(aUrl);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String settingHost = Uri.parse(notiSettingUrl).getHost();
        if (scheme == null || host == null || settingHost == null) {
            return false;
        }
        boolean webScheme = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        return webScheme && host.equalsIgnoreCase(settingHost);
    }

    /**
     * Picks the base URL, then appends every parameter of the push-config request plus the device
     * info JSON, and catGroupId when a service id was given. If gathering or encoding any
     * parameter throws, the chosen base URL is returned without parameters.
     */
    private String buildRequestUrl(final String aBaseLoadUrl) {
        String outUrl = (TextUtils.isEmpty(aBaseLoadUrl) || !isNotiSettingHost(aBaseLoadUrl)) ? notiSettingUrl : aBaseLoadUrl;

        try {
            String pushPlatform = PushPlatform.getPlatformName(PushDataManager.getRegisteredPushPlatform());
            String pushToken = PushDataManager.getDeviceToken(this);
            String deviceId = DeviceID.getUniqueDeviceId(this);
            String nId = LoginManager.getInstance().getUserId();
            String appVersion = readAppVersion(this);
            PushServiceBaseConnector.RequestParam reqParam = PushConfigRequestBuilder.createDeviceTokenParam(PushDataManager.getUuid(this), "APG00012", pushPlatform, pushToken, deviceId, nId, appVersion);
            reqParam.addParam(PushConfigRequestBuilder.deviceInfoKey, PushConfigRequestBuilder.getDeviceInfoJson(this));

            Uri.Builder builder = Uri.parse(outUrl).buildUpon();
            for (int i = 0; i < reqParam.size(); i++) {
                // Each value is URL-decoded as UTF-8 before appendQueryParameter encodes it again,
                // so a value already percent-encoded in reqParam is not encoded twice.
                builder.appendQueryParameter(reqParam.elementAt(i).mName, URLDecoder.decode(reqParam.elementAt(i).mValue, "UTF-8"));
            }
            // serviceId stays -1 when the "service_id" extra is absent, so catGroupId is sent only
            // for an id of 0 or more.
            if (serviceId > -1) {
                builder.appendQueryParameter("catGroupId", Integer.toString(serviceId));
            }

            Uri originalUri = builder.build();
            outUrl = originalUri.toString();
        } catch (Exception e) {
            // keep the base URL
        }

        return outUrl;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without an intent, the defaults stay: false, a null base URL and -1, so the configured
        // endpoint is loaded.
        if (intent != null) {
            fromSettings = intent.getBooleanExtra("extra_fromsetting", false);
            baseLoadUrl = intent.getStringExtra("extra_baseloadurl");
            serviceId = intent.getIntExtra("service_id", -1);
        }

        StackedViewActivity.TitleBarLayout title = new StackedViewActivity.TitleBarLayout(this);

        title.setTitleText("알림 수신 설정", 13);

        // Both branches install the same back action: log the "spb.back" click and close the
        // screen.
        if (fromSettings) {
            title.setLeftButton(true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NClickTracker.getInstance().sendClick("spb.back");
                    SetupNotiServiceActivity.this.finish();
                }
            });
        } else {
            title.setLeftButton(true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NClickTracker.getInstance().sendClick("spb.back");
                    SetupNotiServiceActivity.this.finish();
                }
            });
        }
        FrameLayout container = new FrameLayout(this);
        // The container gets a fixed id so the fragment transaction below can target it by that
        // id.
        container.setId(R.id.webFragmentContainer);
        addEntry("SetupPersonalInfoPanel", title, container, null);

        webFragment = new PluginWebFragment();
        FragmentTransaction fragTx = getSupportFragmentManager().beginTransaction();
        fragTx.replace(R.id.webFragmentContainer, webFragment);
        fragTx.commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The user agent is set before loadURL so that the first request already carries it.
        webFragment.getWebView().setDefaultUserAgent("search");
        webFragment.loadURL(buildRequestUrl(baseLoadUrl));
    }


}
