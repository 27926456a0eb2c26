/*
 * Static helpers that drive QuickMenuService through intents: start it when the quick-menu
 * preference is on, stop it, and push notification counts for its bubble badge.
 * refreshBubbleIfLoggedIn either zeroes the bubble (logged out, or login busy) or registers the
 * shared listener and asks HomeNotiManager to load counts. The listener's callback then forwards
 * the me, mail and note counts to showBubble. Each helper first gets the application context and
 * does nothing when none is available.
 */
package com.nhn.android.search.ui.widget.quickmenu;

import android.content.Context;
import android.content.Intent;

import com.nhn.android.login.LoginManager;
import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.dao.main.HomeNotiManager;
import com.nhn.android.search.preference.AppPreferences;

public class QuickMenuController {
    /**
     * One static listener is shared by every refresh; cafe, mileage and biz values are dropped,
     * and meCount becomes the bubble's notify count.
     */
    private static HomeNotiManager.NotiListener bubbleListener = new HomeNotiManager.NotiListener() {
        public void onNotiCountChanged(boolean isMeNew, boolean isCafeNew, int meCount, int mailCount, int noteCount,
                int mileageCount, int bizCount) {
            QuickMenuController.showBubble(meCount, mailCount, noteCount);
        }

        public void onNotiError() {
        }
    };

    /**
     * Called once at app start: brings the quick menu back when its preference is on.
     */
    public static void init() {
        startQuickMenuService();
    }

    public static void startQuickMenuService() {
        Context context = getSafeContext();
        // Requires both a context and the stored quick-menu preference to be true; otherwise the
        // service is not started.
        if (context != null && AppPreferences.getBoolean(R.string.pref_key_use_quickmenu)) {
            context.startService(new Intent(context, QuickMenuService.class));
        }
    }

    /**
     * Sends the counts as extras of the set-bubble action; the service is started, or re-delivered
     * the intent if it already runs.
     */
    public static void showBubble(int notifyCount, int mailCount, int noteCount) {
        Context context = getSafeContext();
        if (context != null) {
            Intent service = new Intent(context, QuickMenuService.class);
            service.setAction("com.nhn.android.search.ui.widget.quickmenu.ACTION_SET_BUBBLE");
            service.putExtra("extra_set_bubble_mail", mailCount);
            service.putExtra("extra_set_bubble_note", noteCount);
            service.putExtra("extra_set_bubble_notify", notifyCount);
            context.startService(service);
        }
    }

    public static void stopQuickMenuService() {
        Context context = getSafeContext();
        if (context != null) {
            context.stopService(new Intent(context, QuickMenuService.class));
        }
    }

    /**
     * Reuses the set-bubble action with all three counts at zero, so clearing goes through the
     * same path as an update.
     */
    public static void resetBubble() {
        Context appContext = getSafeContext();
        if (appContext != null) {
            Intent intent = new Intent(appContext, QuickMenuService.class);
            intent.setAction("com.nhn.android.search.ui.widget.quickmenu.ACTION_SET_BUBBLE");
            intent.putExtra("extra_set_bubble_mail", 0);
            intent.putExtra("extra_set_bubble_note", 0);
            intent.putExtra("extra_set_bubble_notify", 0);
            appContext.startService(intent);
        }
    }

    public static void refreshBubbleIfLoggedIn() {
        LoginManager loginManager = LoginManager.getInstance();
        // While login is in progress the bubble is cleared rather than loaded, the same as when
        // logged out.
        if (!loginManager.isLoggedIn() || loginManager.isBusy()) {
            resetBubble();
            return;
        }
        HomeNotiManager.addListener(bubbleListener);
        HomeNotiManager.loadNotiCount(false);
    }

    /**
     * If the lookup throws NullPointerException, null is returned; every caller checks for null
     * and skips its work.
     */
    private static Context getSafeContext() {
        Context context = null;
        try {
            return SearchApplication.getAppContext();
        } catch (NullPointerException e) {
            return context;
        }
    }
}
