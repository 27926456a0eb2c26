/*
 * Static helpers for the floating quick menu. They convert dp to pixels and keep the ordered list
 * of floating item codes in default shared preferences as one space-separated string. They also
 * broadcast click codes, find the foreground app's package, and show a one-time notification that
 * opens quick menu settings. loadFloatingItems upgrades older index-based values through
 * decodeItemIndices and writes them back with saveFloatingItems. Foreground lookup asks
 * AppActiveChecker first and, from Android 5.0 on, falls back to queryTopPackage, which widens its
 * usage-stats window step by step through usageIntervals.
 */
package com.nhn.android.search.ui.widget.quickmenu;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.TypedValue;

import com.nhn.android.search.R;
import com.nhn.android.search.ui.pages.SchemeProcessActivity;
import com.nhn.android.system.AppActiveChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class QuickMenuUtils {

    /**
     * Look-back windows in milliseconds, tried shortest first. The last one also sets the window
     * for the weekly fallback query. Each product fits in an int before it is widened to long; for
     * example, 24 × 3,600,000 is 86,400,000.
     */
    private static final long[] usageIntervals = new long[] {
            60000,      // 1분
            600000,     // 10분
            3600000,    // 1시간
            6* 3600000, // 6시간
            24 * 3600000, // 24시간

    };

    /**
     * Multiplies by the display density. For example, 16 dp at density 2.0 gives 32 px.
     */
    public static float dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Reads the space-separated item list. If the first token parses as an int, the value is in
     * the older index format. Indices are then mapped to names through WheelItemCodes.items,
     * out-of-range ones become null, and the converted list is saved back. Returns null when
     * nothing is stored.
     */
    public static List<String> loadFloatingItems(Context context) {
        String pref = PreferenceManager.getDefaultSharedPreferences(context).getString("floating_widget_preference", null);
        if (pref != null) {
            String[] codes = pref.split(" ");
            try {
                // Only the first token is tested. If it parses, the whole value is treated as the
                // older index format.
                Integer.parseInt(codes[0]);
                // 이전에 저장된 코드가 index 라서 변경해줘야 한다.
                 decodeItemIndices(codes);

                List<String> list = new ArrayList<String>();
                for (String code : codes) {
                    if ( code != null){
                        list.add(code);
                    }
                }

                saveFloatingItems(context, list);
            } catch(NumberFormatException e) {
                // the pref does not hold item indices,
                // so there's no need to decode them.
            }
            // The list returned here is a fixed-size view of codes and can still hold nulls, while
            // the saved copy leaves them out. Example: "0 99" with five known items returns
            // [items[0], null], but saves only items[0].
            return Arrays.asList(codes);
        }
        return null;
    }

    /**
     * Does nothing when there is no context or the code is empty. Otherwise it sends the code as a
     * broadcast extra under a fixed action.
     */
    public static void sendNClicks(Context context, String nClicksCode) {
        if (context == null || TextUtils.isEmpty(nClicksCode)) {
            return;
        }
        Intent i = new Intent();
        i.setAction("com.nhn.android.search.ui.widget.quickmenu.ACTION_SEND_NCLICKS");
        i.putExtra("extra_nclicks_code", nClicksCode);
        context.sendBroadcast(i);
    }

    /**
     * Null entries are skipped and the rest are joined with single spaces, trimming the trailing
     * one. commit writes synchronously and its result is ignored.
     */
    public static void saveFloatingItems(Context context, List<String> items) {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if ( item != null ){
                sb.append(item+" ");
            }
        }
        editor.putString("floating_widget_preference", sb.toString().trim());
        editor.commit();
    }

    /**
     * Converts the array in place. Example: with five known items, "2" becomes items[2], while
     * "-1" and "5" become null. A token that is not a number throws NumberFormatException to the
     * caller.
     */
    private static void decodeItemIndices(String[] codeIndices ) {
        if (codeIndices == null) {
            return;
        }
        for (int i = 0; i < codeIndices.length; i++) {
            int index = Integer.parseInt(codeIndices[i]);
            if (index < 0 || index >= WheelItemCodes.items.length) {
                codeIndices[i] = null;
            } else {
                codeIndices[i] = WheelItemCodes.items[index];
            }
        }
    }

    /**
     * The result can still be null when both AppActiveChecker and the usage stats give nothing, or
     * on versions before 5.0.
     */
    public static String getForegroundPackage(Context context) {
        String packageName = AppActiveChecker.getTopActivityPackageName(context);

        if (packageName == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // from android version 5.0 on,
            // fall back to the usage stats.
            packageName = queryTopPackage(context);
        }

        return packageName;
    }

    /**
     * False on versions before 5.0, and also whenever the usage-stats queries find no package.
     */
    public static boolean hasUsageForeground(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && queryTopPackage(context) != null;
    }

    /**
     * is the app in the foreground?
     */
    public static boolean isAppInForeground(Context context){
        // Returns false as soon as any listed process neither starts with this package name nor
        // equals "com.nhn.nni". Returns true otherwise, including when the process list is null.
        // Example: "app" and "app:remote" give true, while any other package in the list gives
        // false.
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningList = am.getRunningAppProcesses();
        String appName = context.getPackageName();
        if ( runningList != null ){
            for ( ActivityManager.RunningAppProcessInfo task : runningList ) {
                if ( task.processName == null ){
                    continue;
                }
                if ( !task.processName.startsWith(appName) && !task.processName.equals("com.nhn.nni")){
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    @SuppressLint("NewApi")
    private static String queryTopPackage(Context context) {
        UsageStatsManager usm = (UsageStatsManager)context.getSystemService("usagestats");
        List<UsageStats> stats = null;
        long ts = System.currentTimeMillis();

        for (int i = 0; i < usageIntervals.length; i++) {
            stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, ts - usageIntervals[i], ts);
            if (stats != null && stats.size() > 0) {
                break;
            }
        }

        if (stats == null || stats.size() <= 0) {
            stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_WEEKLY, ts - usageIntervals[usageIntervals.length - 1], ts);
        }

        if (stats != null) {
            // Stats are keyed by last-used time, so the highest key is the most recently used
            // package, and for equal times the later entry wins. Example: A last used at 100 and B
            // at 250 gives B.
            SortedMap<Long, UsageStats> map = new TreeMap<Long, UsageStats>();
            for (UsageStats s : stats) {
                map.put(s.getLastTimeUsed(), s);
            }
            if (!map.isEmpty()) {
                return map.get(map.lastKey()).getPackageName();
            }
        }
        return null;
    }

    /**
     * The flag is written only after the notification is posted, and the application context is
     * used to build it.
     */
    public static void showNoticeOnce(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean wasNotiShowed = pref.getBoolean("quickmenu_noti_showed", false);
        if (wasNotiShowed == false) {
            showSettingNotification(context.getApplicationContext());
            pref.edit().putBoolean("quickmenu_noti_showed", true).commit();
        }
    }

    /**
     * Uses the fixed id 4821, so repeated calls replace the same notification. Tapping it opens
     * SchemeProcessActivity with a settings deep link, and auto-cancel removes it once tapped.
     */
    private static void showSettingNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, SchemeProcessActivity.class);
        intent.setData(Uri.parse("naverapp://setting?section=quickmenu&nclick=nqm.promotion"));
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        nm.notify(
                4821,
                new NotificationCompat.Builder(context.getApplicationContext())
                        .setContentTitle("포털 퀵메뉴")
                        .setContentText("자주 찾는 메뉴로 바로가기를 설정해보세요!")
                        .setSmallIcon(R.drawable.quickmenu_noti_small_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.quickmenu_noti_large_icon))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .build()
        );

    }

}
