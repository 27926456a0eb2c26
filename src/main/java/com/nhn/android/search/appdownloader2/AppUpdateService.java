/*
 * Runs the app update check when the alarm fires. It records the run time, asks the receiver to
 * schedule the next alarm, then requests install-check data and waits for the result. Results
 * arrive through connectionHandler, registered with AppCoreService; the handler reads the returned
 * cursor, collects labels of installed apps that fail the installed-version check, and posts one
 * notification listing them. Each exit of onStartCommand and onResult ends in stopSelf, and
 * onDestroy unregisters the connection.
 */
package com.nhn.android.search.appdownloader2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.IBinder;

import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.ListConnectionHandler;
import com.nhn.android.log.Logger;
import com.nhn.android.search.appdownloader2.appinfo.InstallCheckConnection;
import com.nhn.android.search.notification.NotificationHelper;
import com.nhn.android.search.preference.AppPreferences;

import java.util.ArrayList;

public class AppUpdateService extends Service {

    private InstallCheckConnection appInfoStore = null;

    /**
     * Receives the outcome of requestInstallCheck; progress callbacks are ignored.
     */
    private ListConnectionHandler connectionHandler = new ListConnectionHandler() {
        @Override
        public void onProgress(int nPercent, Object data) {
        }

        @Override
        public void onResult(int nCode, ListConnection fromConnection) {
            Logger.d("AppUpdateReceiver", "onResult nCode=" + nCode);

            // Any status other than 200 ends the run without a notification.
            if (nCode != 200) {
                stopSelf();
                return;
            }

            final Cursor c = appInfoStore.queryInstallCheck();
            if (c == null) {
                stopSelf();
                return;
            }

            Context context = getBaseContext();
            PackageManager packageManager = context.getPackageManager();

            ArrayList<String> updatedList = new ArrayList<String>();
            while (c.moveToNext()) {
                // Column 1 holds the package name, 2 the last version name and 3 the version code.
                String packageName = c.getString(1);
                String versionCode = c.getString(3);
                String lastVersion = c.getString(2);

                // One fixed package name is never reported, and packages for which
                // isInstalledAtLeast returns true are skipped.
                boolean shouldShowUpdate = !"com.nhn.android.appstore".equals(packageName);
                shouldShowUpdate = shouldShowUpdate && !AppVersionUtil.isInstalledAtLeast(packageName, versionCode, lastVersion, getBaseContext());

                if (shouldShowUpdate) {
                    try {
                        // Packages not installed on this device throw NameNotFoundException and
                        // are left out of the list.
                        ApplicationInfo info = packageManager.getApplicationInfo(c.getString(1), PackageManager.GET_META_DATA);
                        String label = info.loadLabel(packageManager).toString();
                        updatedList.add(label);
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.d("AppUpdateReceiver", "not found for package=" + c.getString(1));
                    }
                }
            }
            c.close();

            // With nothing to report, the service stops without posting a notification.
            if (updatedList.size() == 0) {
                stopSelf();
                return;
            }

            NotificationHelper.getInstance().showNotification(getBaseContext(), updatedList);

            stopSelf();
        }
    };

    private void saveLastUpdateTime() {
        SharedPreferences preferences = getSharedPreferences("null", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = preferences.edit();
        e.putLong("noti_app_update_time", System.currentTimeMillis());
        e.commit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        appInfoStore = new InstallCheckConnection();
    }

    @Override
    public void onDestroy() {
        // Unregistering here detaches the handler once the service is destroyed.
        AppCoreService.getInstance().unregisterToMsgWnd(appInfoStore);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("AppUpdateReceiver", "notiAppService onStartCommand: flags=" + flags);

        // Saved before the broadcast, even when the feature is disabled; on a Friday this makes
        // the receiver's isUpdateCheckDue false, so the next alarm goes to the following Friday
        // instead of today again.
        saveLastUpdateTime();

        if (!AppPreferences.getInstance().isNotiAppUpdateEnabled()) {
            Logger.d("AppUpdateReceiver", "notiAppUpdate not configured");
            stopSelf();
            return  Service.START_NOT_STICKY;
        }

        // The alarm that started this service is now in the past, so the receiver's registerAlarm
        // finds no pending trigger and schedules the next one.
        Intent i = new Intent("com.nhn.android.action.NOTI_APP_REGISTER");
        sendBroadcast(i);

        // The store is initialized and tied to connectionHandler before requestInstallCheck, whose
        // outcome is delivered to onResult.
        appInfoStore.initialize();
        AppCoreService.getInstance().registerToMsgWnd(appInfoStore, connectionHandler);
        appInfoStore.requestInstallCheck(this);

        // If the process is killed, the system does not restart the service; the next alarm starts
        // it again.
        return  Service.START_NOT_STICKY;
    }
}
