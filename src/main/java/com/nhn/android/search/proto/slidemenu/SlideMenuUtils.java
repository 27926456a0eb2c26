package com.nhn.android.search.proto.slidemenu;

import android.content.Context;
import android.content.pm.PackageManager;

import com.nhn.android.inappwebview.plugins.UriActionRunner;
import com.nhn.android.search.backup.UserDataBackupManager;
import com.nhn.android.search.dao.main.slidemenu.member.SlideMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the slide menu favorites: which services to show, where the user's own list is kept,
 * and how an app service is opened.
 */
public class SlideMenuUtils {

    private static final int COLUMNS = 4;

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openStore(Context context, String packageName) {
        UriActionRunner.launchGooglePlay(context, packageName);
    }

    /**
     * The user's saved list wins over the given defaults. Ids that no known service has are
     * dropped, and at most maxItems ids, and no more than maxRows full rows, are kept.
     */
    public static List<String> buildFavoriteList(Map<String, SlideMenuItem> itemMap, List<String> defaultIds, int maxItems, int maxRows) {
        List<String> source = getSavedFavorites();
        if (source == null) {
            source = defaultIds;
        }
        int limit = maxItems;
        if (maxRows > 0) {
            limit = Math.min(limit, maxRows * COLUMNS);
        }
        List<String> result = new ArrayList<String>();
        if (source == null || itemMap == null) {
            return result;
        }
        for (String id : source) {
            if (result.size() >= limit) {
                break;
            }
            if (id != null && itemMap.containsKey(id) && !result.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    public static List<String> getSavedFavorites() {
        return SlideMenuItemStore.getItems();
    }

    public static void saveFavorites(List<String> ids) {
        SlideMenuItemStore.saveItems(ids);
    }

    /**
     * Drops the user's own list, so the server's default list shows again.
     */
    public static void clearDefaultFavorites() {
        SlideMenuItemStore.saveItems(null);
    }

    public static void syncFavorites(List<String> ids, boolean mainLoginFlag) {
        UserDataBackupManager.backupFavoriteServices(ids, mainLoginFlag);
    }
}
