package com.nhn.android.search.ui.common;

import com.nhn.android.search.AppHelper;
import com.nhn.android.upgrade.UpgradeManager;

/**
 * Sends the user to the app's market page when a newer version is needed.
 */
public class UpdateHelper {

    /**
     * force: a page asked for a newer app version, so the market opens even when no version info
     * says an upgrade is available.
     */
    public static void requestUpdate(boolean force) {
        if (force || UpgradeManager.getInstance().isUpgradeAvailable()) {
            UpgradeManager.getInstance().doUpgrade(AppHelper.getContext());
        }
    }
}
