/*
 * Shows the app information screen: the version, an update button, links to the service list and
 * the open-source license, a log-send button, and a button that copies a device identifier.
 * initLayout inflates the layout and AutoViewMapper fills the @DefineView fields from it, so
 * initLayout must run before onCreate touches any of those fields. The update button starts
 * disabled and shows the installed version. It gets the newer version name, its own listener and
 * enabled state only when the stored latest version code is higher than the installed one and a
 * stored version name exists. The license button has its own listener; the other buttons share
 * onClick.
 */
package com.nhn.android.search.setup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.guitookit.AutoViewMapper;
import com.nhn.android.guitookit.DefineView;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.search.R;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.system.DeviceID;
import com.nhn.android.upgrade.UpgradeDialog;
import com.nhn.android.upgrade.UpgradeManager;
import com.nhn.android.widget.StackedViewActivity;

/**
 * 앱정보
 */
public class SetupProgramInfoActivity extends StackedViewActivity implements View.OnClickListener {

    /**
     * This and the following annotated fields stay null until AutoViewMapper fills them from the
     * given ids in initLayout.
     */
    @DefineView(id = R.id.sprogram_log_send)
    View sendLogView;

    @DefineView(id = R.id.reset_device_id)
    Button copyDeviceIdButton;

    @DefineView(id = R.id.setup_program_update_button)
    private Button upgradeButton = null;

    @DefineView(id = R.id.sprogram_my_apps)
    Button appsButton;

    @DefineView(id = R.id.sprogram_open_source_info)
    Button licenseButton;


    private void initLayout() {
        TitleBarLayout titleLayout = new TitleBarLayout(this);
        titleLayout.setTitleText(getString(R.string.setup_program_info_title), 13);
        titleLayout.setLeftButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NClickTracker.getInstance().sendClick("spi.back");
                finish();
            }
        });
        View view = LayoutInflater.from(this).inflate(R.layout.setup_program_info, null);
        AutoViewMapper.mappingViews(this, this, (ViewGroup) view);

        addEntry("SetupProgramInfo", titleLayout, view, null);

    }


    /**
     * Compares the installed versionCode with the latest code stored as a string under
     * "KeyNaverSearchLastVersionCode". Example: a stored "1200" with installed 1150 gives true; a
     * stored "abc" fails to parse, is logged and gives false; no stored value also gives false.
     */
    private boolean hasNewerVersion() {
        String lastKnownVersion = AppPreferences.getInstance().getString("KeyNaverSearchLastVersionCode", null);
        if (lastKnownVersion != null) {
            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int currentVersionCode = pinfo.versionCode;
                int lastKnownVersionCode = Integer.parseInt(lastKnownVersion);
                return (currentVersionCode < lastKnownVersionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The update button keeps this shared listener only on the path where onCreate leaves
            // it disabled.
            case R.id.setup_program_update_button:
                UpgradeManager.getInstance().doUpgrade(v.getContext());
                NClickTracker.getInstance().sendClick("spi.update");
                break;
            case R.id.sprogram_my_apps:
                NClickTracker.getInstance().sendClick("spi.apps");
                Intent intent = new Intent(getApplicationContext(), MiniWebBrowser.class);
                intent.setData(Uri.parse("https://portal.example/services.html"));
                startActivity(intent);
                break;
            case R.id.reset_device_id:
                // Copies "deviceId:cookieData" to the clipboard as plain text with no label; an
                // empty id becomes "none", and missing cookie data defaults to "none". Example: id
                // "abc" with no stored cookie data gives "abc:none".
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                String deviceId = DeviceID.getUniqueDeviceId(this);
                String cookieData = AppPreferences.getInstance().getString("keyLCSBCookieData", "none");
                clipboard.setPrimaryClip(
                        ClipData
                                .newPlainText(
                                        null,
                                        new StringBuilder().append(TextUtils.isEmpty(deviceId) ? "none" : deviceId).append(":").append(cookieData).toString()));
                Toast.makeText(this, R.string.setup_program_device_id_copied, Toast.LENGTH_SHORT).show();
                NClickTracker.getInstance().sendClick("spi.deviceid");
                break;

            case R.id.sprogram_log_send:
                // This case falls through to default, which only breaks, so no click is logged for
                // the log-send button.
                CrashReporter.getInstance(this).sendLog("User send Log on ProgramInfo.");
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();

        upgradeButton.setOnClickListener(this);
        // Stays disabled unless the check below finds a newer version with a stored name.
        upgradeButton.setEnabled(false);

        appsButton.setOnClickListener(this);

        licenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///android_asset/LICENSE.txt"));
                intent.setClass(getApplicationContext(), MiniWebBrowser.class);
                startActivity(intent);
                NClickTracker.getInstance().sendClick("spi.law");
            }
        });

        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView versionView = (TextView) findViewById(R.id.setup_program_version_view);
            versionView.setText(String.format("%s %s", getText(R.string.setup_program_version), pinfo.versionName));

            String newVersionName = AppPreferences.getInstance()
                    .getString("KeyNaverSearchLastVersionName", null);


            // When there is no newer version or no stored name, the label shows the installed
            // versionName. Otherwise it shows the newer name, gets a replacement listener and is
            // enabled.
            if (!hasNewerVersion() || newVersionName == null) {
				upgradeButton.setText(String.format("%s %s %s", getText(R.string.setup_program_update), getApplicationContext().getPackageManager()
								.getPackageInfo(getApplicationContext().getPackageName(), 0).versionName,
                        getText(R.string.setup_program_update_suffix)));
            } else {
                String text = String.format("%s %s %s", getText(R.string.setup_program_update), newVersionName, getText(R.string.setup_program_update_suffix));
                upgradeButton.setText(text);
                upgradeButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        boolean availableUpgrade = UpgradeManager.getInstance().doUpgrade(SetupProgramInfoActivity.this);
                        // When doUpgrade reports no upgrade available, a market error dialog is
                        // shown with the auto-upgrade flag set to true.
                        if (!availableUpgrade) {
                            final boolean isAutoUpgrade = true;
                            UpgradeDialog.showMarketErrorDialog(SetupProgramInfoActivity.this, null, null, isAutoUpgrade);
                        }
                        NClickTracker.getInstance().sendClick("spi.update");
                    }
                });
                upgradeButton.setEnabled(true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sendLogView.setOnClickListener(this);
        copyDeviceIdButton.setOnClickListener(this);
    }
}
