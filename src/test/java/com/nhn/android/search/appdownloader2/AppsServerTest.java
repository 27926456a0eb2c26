/*
 * Tests the app downloader against StubServerApplication's server, using apps the test adds there
 * and packages it installs through the shadow package manager. One test starts AppUpdateService
 * once and waits for its notification. That notification must name only Map, installed at 400
 * against the served 501; Mail's 5 equals the served 5, and Cafe is not installed. The other test
 * opens AppDownloaderActivity and waits until its list holds the two served apps in server order.
 * It then checks each row's version and date line. Both tests poll with idleUntil, since the
 * answers reach the main thread later.
 */
package com.nhn.android.search.appdownloader2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.appdownloader2.appinfo.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app downloader against the server stand-in: the weekly update check names the installed
 * apps whose version the server has newer; the downloader screen lists the server's apps with
 * their versions and update dates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class AppsServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the package name, versionCode and a label are filled in; that is all the version
     * comparison needs here.
     */
    private void install(String packageName, int versionCode, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void updateCheckNamesInstalledAppsTheServerHasNewer() throws Exception {
        StubServerApplication.server.addApp("MAP", "Map", "com.example.map", "5.0.1", 501);
        StubServerApplication.server.addApp("MAIL", "Mail", "com.example.mail", "1.5", 5);
        StubServerApplication.server.addApp("CAFE", "Cafe", "com.example.cafe", "2.0", 20);
        install("com.example.map", 400, "Map");
        install("com.example.mail", 5, "Mail");

        // startCommand passes no flags and start id 1; the service's work then reaches the server,
        // and its result shows as a notification.
        Robolectric.buildService(AppUpdateService.class, new Intent(app, AppUpdateService.class)).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 10 s for any notification; if none arrives, get(0) below throws.
        StubServerApplication.idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // Map is older than the server's; Mail is current, Cafe not installed
        assertEquals("Map", shadowOf(shown).getContentText().toString());
        // The title is the format string filled with the number of apps to update, here 1.
        assertEquals(String.format(app.getString(R.string.appdownloader_update_noti_title), 1), shadowOf(shown).getContentTitle().toString());
        assertTrue(StubServerApplication.server.received().toString().contains("GET /mobileapps/main/androidAppDnSmryInfos.xml"));
    }

    @Test
    public void downloaderScreenListsTheServersApps() throws Exception {
        StubServerApplication.server.addApp("WEBTOON", "Webtoon", "com.example.webtoon", "2.1.0", 210);
        StubServerApplication.server.addApp("MAP", "Map", "com.example.map", "5.0.1", 501);
        AppDownloaderActivity activity = Robolectric.buildActivity(AppDownloaderActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // The adapter may be set or filled only after the server's answer arrives, so the wait
        // covers both a null adapter and a partial count.
        StubServerApplication.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        String names = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names += ((AppInfo) list.getAdapter().getItem(i)).getDisplayName() + ";";
        }
        // Rows follow the order the apps were added to the server, Webtoon first.
        assertEquals("Webtoon;Map;", names);
        // each row shows its version and the served update date (today)
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        // One more drain of the looper lets the list attach its row views, since getChildAt
        // returns only attached rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Version 2.1.0 / " + today, ((TextView) list.getChildAt(0).findViewById(R.id.days_updated)).getText().toString());
        assertEquals("Version 5.0.1 / " + today, ((TextView) list.getChildAt(1).findViewById(R.id.days_updated)).getText().toString());
    }
}
