/*
 * Shows a guide dialog inside an activity with no open or close animation, including over the lock
 * screen. Every choice ends the activity: close, cancel and Back finish it, while install first
 * starts AppDownloaderActivity with a market URL and a package to auto-start. onCreate and
 * onNewIntent both run showGuide, which sets the layout and opens the dialog; onDestroy dismisses
 * the dialog.
 */
package com.nhn.android.search.ui.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.nhn.android.search.R;
import com.nhn.android.search.appdownloader2.AppDownloaderActivity;

public class LineGuideActivity extends Activity {

    protected static String lineMarketUrl = null;
    protected static String lineAppPackage = null;

    /**
     * Static, so it is shared by all instances. initLayout sets it to true and nothing here sets
     * it back.
     */
    public static boolean contentReady = false;

    protected LineGuideDialog guideDialog = null;

    protected boolean guideShown = false;


    protected void showGuide() {

        final Activity activity = this;

        // FLAG_SHOW_WHEN_LOCKED lets this window appear above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        initLayout();

        showGuideDialog(activity);
    }

    public void showGuideDialog(final Activity activity) {
        // A new dialog is built only when none is showing, so a repeated onNewIntent does not
        // stack a second dialog.
        if (guideDialog == null || guideDialog.isShowing() == false) {
            guideDialog = new LineGuideDialog(activity);

            guideDialog.setListener(new LineGuideDialog.ActionListener() {
                @Override
                public void onSelected(int action) {
                    // Action codes come from LineGuideDialog: 0 for close, 1 for install. Any
                    // other value leaves the activity open.
                    switch (action) {
                        case 0:
                            activity.finish();
                            break;
                        case 1:
                            openLineInstall();
                            activity.finish();
                            break;
                    }
                }
            });

            guideDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.finish();
                }
            });

            guideDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                activity.finish();
                                break;
                        }
                    }
                    // Returning false passes the key on to the dialog's own handling as well, so
                    // Back can also cancel it.
                    return false;
                }
            });

            guideDialog.show();
        }
    }



    protected void initLayout() {
        this.contentReady = true;

        setContentView(R.layout.activity_line_guide);
    }

    public void openLineInstall() {

        Intent intent = new Intent(this, AppDownloaderActivity.class);
        intent.putExtra("installUrl", "market://details?id=jp.naver.line.android");
        // 다운 완료시 자동 실행하도록.
        intent.putExtra("AUTO_START", "jp.naver.line.android");
        startActivity(intent);
    }


    /**
     * Removes the closing animation so the exit matches the animation-free start in onCreate.
     */
    public void finish() {
        super.finish();

        overridePendingTransition(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);

        showGuide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing before the activity goes away prevents a leaked window error if the dialog is
        // still up.
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }

        if (!guideShown) {
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not read; it only triggers the guide again.
        showGuide();

        super.onNewIntent(intent);
    }

}
