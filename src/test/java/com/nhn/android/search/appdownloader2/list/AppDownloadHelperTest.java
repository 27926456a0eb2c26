/*
 * Tests how getActionLabel picks a button label from the installed version, the price and a
 * downloaded file. It also checks that AppDownloaderActivity opens with its two tab buttons and
 * its list. Only com.example.mail, at versionCode 5, is installed; com.example.cafe is not.
 */
package com.nhn.android.search.appdownloader2.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.nhn.android.search.R;
import com.nhn.android.search.appdownloader2.AppDownloaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadHelperTest {

    @Test
    public void actionLabelFollowsInstalledVersionPriceAndDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.mail";
        info.versionCode = 5;
        info.versionName = "1.5";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);

        // Installed at the same code 5 gives OPEN, code 6 gives UPDATE, and a null code still
        // gives OPEN for an installed package.
        assertEquals("OPEN", AppDownloadHelper.getActionLabel(app, "com.example.mail", "1.5", "5", null, null));
        assertEquals("UPDATE", AppDownloadHelper.getActionLabel(app, "com.example.mail", "1.6", "6", "0.00", null));
        assertEquals("OPEN", AppDownloadHelper.getActionLabel(app, "com.example.mail", "1.5", null, null, null));
        // For a package that is not installed, price 0 gives DOWNLOAD and 1.99 gives PRICE.
        assertEquals("DOWNLOAD", AppDownloadHelper.getActionLabel(app, "com.example.cafe", "2.0", "1", "0", null));
        assertEquals("PRICE", AppDownloadHelper.getActionLabel(app, "com.example.cafe", "2.0", "1", "1.99", null));

        // A cafe.apk file in the Download folder, matching the file name in the URL's path without
        // its query, turns the label into INSTALL.
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        new File(dir, "cafe.apk").createNewFile();
        assertEquals("INSTALL", AppDownloadHelper.getActionLabel(app, "com.example.cafe", "2.0", "1", null,
                "http://dl.example.com/files/cafe.apk?sig=1"));
        // A null package name yields an empty label rather than an exception.
        assertEquals("", AppDownloadHelper.getActionLabel(app, null, "2.0", "1", null, null));
    }

    @Test
    public void downloaderScreenOpensWithItsTabs() {
        // setup() creates, starts, resumes and makes the activity visible, which isShown needs in
        // order to return true.
        AppDownloaderActivity activity = Robolectric.buildActivity(AppDownloaderActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.appdownloader_tab_all_button).isShown());
        assertTrue(activity.findViewById(R.id.appdownloader_tab_installed_button).isShown());
        assertTrue(activity.findViewById(R.id.listview) != null);
    }
}
