/*
 * Base activity that owns two broadcast receivers, which log each received intent and pass it to
 * the subclass's handleIntent. It also builds two filters: one for package added and replaced
 * broadcasts, and one for a custom install-start action.
 */
package com.nhn.android.search.appdownloader2.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nhn.android.log.Logger;
import com.nhn.android.widget.StackedViewActivity;

public abstract class PackageInstallReceiver extends StackedViewActivity {

    protected IntentFilter packageFilter;
    protected IntentFilter installStartFilter;
    /**
     * Custom action matched by installStartFilter.
     */
    protected final String installStartAction = "com.nhn.android.search.INSTALL_START";

    /**
     * Both receivers behave the same way; the two are separate instances that can be paired with
     * different filters.
     */
    protected BroadcastReceiver packageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            Logger.d(getClass().getSimpleName(), "This is onReceive: packageChangeReceiver=" + intent.getAction());
            handleIntent(intent);
        }
    };

    protected BroadcastReceiver packageAlarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            Logger.d(getClass().getSimpleName(), "This is onReceive: packageAlarmReceiver=" + intent.getAction());
            handleIntent(intent);
        }
    };

    protected PackageInstallReceiver() {

        packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry package: data URIs, so without this scheme the filter would
        // match none of them.
        packageFilter.addDataScheme("package");

        installStartFilter = new IntentFilter();
        installStartFilter.addAction(installStartAction);
    }

    protected abstract void handleIntent(Intent intent);

    /**
     * Forwards to onInstallStarted.
     */
    protected void notifyInstallStarted() {
        onInstallStarted();
    }

    protected abstract void onInstallStarted();
}
