/*
 * Launcher entry screen that decides which screen the app opens and hands over to it. onCreate
 * records lastStartTime, clears stale launch and ready times, and then either goes straight to
 * launchNextScreen or, when WebEngine.isNaverWebView() is true, starts waitForWebEngine. That loop
 * re-posts itself every 100 ms and stops when the activity is finishing or destroyed, or 60 s
 * after lastStartTime, when it reports the timeout and offers a restart. launchNextScreen opens
 * TutorialActivity on a first run and MainActivity otherwise, then finishes this screen.
 */
package com.nhn.android.search.ui.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.search.BuildConfig;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.notification.BadgeNotificator;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.proto.tutorial.TutorialActivity;
import com.nhn.android.search.ui.webengine.WebEngineChecker;
import com.nhn.webkit.WebEngine;

public class SearchHomePage extends Activity {
    /**
     * Start time of the current launch in milliseconds, set in onCreate and read by each poll;
     * stays 0 until the first onCreate.
     */
    public static long lastStartTime = 0;

    /**
     * Does nothing once this screen is finishing, so a second call cannot start the next screen
     * twice.
     */
    private void launchNextScreen() {
        if (SearchHomePage.this != null && !SearchHomePage.this.isFinishing()) {
            Intent nextIntent;
            if (isFirstRun()) {
                nextIntent = new Intent(SearchHomePage.this, TutorialActivity.class);
            } else {
                nextIntent = new Intent(SearchHomePage.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward with the new
                // intent instead of stacking a second one.
                nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                nextIntent.putExtra("extra_launcher", true);
                try {
                    boolean launchedFromHistory;
                    // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                    if ((SearchHomePage.this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
                        launchedFromHistory = true;
                    } else {
                        launchedFromHistory = false;
                    }
                    // Launches from the recent-apps list add "extra_skip_splash"; a failure
                    // reading the flags is only printed and the launch goes on without it.
                    if (launchedFromHistory) {
                        nextIntent.putExtra("extra_skip_splash", true);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            startActivity(nextIntent);
            SearchHomePage.this.finish();
        }
    }

    /**
     * False below KitKat or once home_enabled is set. An install whose stored first-install
     * version differs from the current VERSION_CODE, or where "keyFirstRun" is false, sets
     * home_enabled so later calls stop at the first test. True only on the first-install version
     * with "keyFirstRun" unset or true.
     */
    private boolean isFirstRun() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || AppPreferences.getBoolean(R.string.pref_key_home_enabled)) {
            return false;
        }
        if (BuildConfig.VERSION_CODE != AppPreferences.getInt(R.string.pref_key_firstInstallVersion)) {
            AppPreferences.setBoolean(R.string.pref_key_home_enabled, true);
            return false;
        }
        if (!AppPreferences.getPreferences().getBoolean("keyFirstRun", true)) {
            AppPreferences.setBoolean(R.string.pref_key_home_enabled, true);
            return false;
        }
        return true;
    }

    /**
     * With web debugging on, the wait is skipped and the next screen opens at once.
     */
    void waitForWebEngine() {
        if (SearchApplication.webDebugEnabled) {
            launchNextScreen();
        } else {
            AppHelper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isDestroyed exists only from API 17, so below that only isFinishing ends the
                    // loop.
                    if (SearchHomePage.this.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && SearchHomePage.this.isDestroyed())) {
                        return;
                    }
                    // Example: started at T, a poll at T+60001 ms times out, while one at T+60000
                    // re-posts; at 100 ms per poll that is about 600 polls.
                    if (System.currentTimeMillis() - lastStartTime > 60000) {
                        WebEngineChecker.checkWebView(SearchHomePage.this);
                        CrashReporter.getInstance(AppHelper.getContext()).report("SearchHomePage_AndroidWebView_Timeout_60");
                        // The dialog cannot be cancelled, so its single button, which relaunches
                        // the app, is the only way out.
                        new AlertDialog.Builder(SearchHomePage.this).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.ready_error).setCancelable(false).setPositiveButton("재시작", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = SearchHomePage.this.getBaseContext().getPackageManager().getLaunchIntentForPackage(SearchHomePage.this.getBaseContext().getPackageName());
                                // CLEAR_TOP with SINGLE_TOP reuses activities already in the task
                                // instead of adding new ones.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                SearchHomePage.this.startActivity(i);
                            }
                        }).create().show();
                        return;
                    }
                    SearchHomePage.this.waitForWebEngine();
                }
            }, 100);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Fades into the next screen instead of using the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An early finish leaves the start time of a launch in progress untouched. It must be set
        // before waiting, because with 0 the first poll would time out at once.
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        lastStartTime = System.currentTimeMillis();
        // Launch and ready times are cleared when readyTime is more than 50 ms behind now:
        // readyTime 1000 and now 1051 clears both, now 1050 keeps them; a readyTime of 0 is always
        // cleared.
        if (50 + SearchApplication.readyTime < lastStartTime) {
            SearchApplication.launchTime = 0;
            SearchApplication.readyTime = 0;
        }
        // Records this screen's simple class name, wrapped in dashes, in the shared resumed list.
        CommonBaseFragmentActivity.pushToResumedList("---" + getClass().getSimpleName() + "---");
        BadgeNotificator.getInstance().broadcastBadgeEvent(this, 0);
        if (WebEngine.isNaverWebView()) {
            if (WebEngine.isUnpackState()) {
                // The toast shows only while the engine is unpacking; the wait starts either way.
                AppHelper.showToast(R.string.unpacking_data, Toast.LENGTH_LONG);
            }
            waitForWebEngine();
            return;
        }
        launchNextScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
