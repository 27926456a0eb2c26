/*
 * Help page shown before the one-time login number screen. Both buttons and the back key open that
 * screen. The don't-show-again button first stores, through OneTimeLoginNumberManager, that the
 * help page should be skipped.
 */
package com.nhn.android.login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.nhn.android.login.R;
import com.nhn.android.login.data.OneTimeLoginNumberManager;
import com.nhn.android.login.proguard.LoginConfig;

public class NLoginGlobalOneTimeLoginNumHelpActivity extends NLoginGlobalAppActiveCheckActivity implements View.OnClickListener {
    protected static final String TAG = "NLoginGlobalOneTimeLoginNumHelpActivity";

    private LinearLayout closeButton;
    private LinearLayout dontShowAgainButton;

    private Context context;

    private OneTimeLoginNumberManager loginNumberManager = new OneTimeLoginNumberManager();

    private void openNextActivity() {

        // A class configured in LoginConfig replaces the default number view; null keeps the
        // default.
        Class<?> cls = LoginConfig.otnViewActivity == null ? NLoginGlobalOneTimeLoginNumViewActivity.class : LoginConfig.otnViewActivity;

        startActivity(new Intent(context, cls));
    }

    @Override
    public void onBackPressed() {

        // Back does not simply close the page; it continues to the number view like the close
        // button.
        openNextActivity();
    }

    @Override
    public void onClick(View v) {
        if (closeButton == v) {
            openNextActivity();
        } else if (dontShowAgainButton == v) {

            // The skip preference is written before navigating, so it is stored even if the next
            // screen fails to open.
            loginNumberManager.setNoShowHelpPage(context);

            openNextActivity();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.nloginresource_activity_otnlogin_help);

        context = this;

        closeButton = (LinearLayout) findViewById(R.id.nloginglobal_otnloginhelppage_btn_close);
        dontShowAgainButton = (LinearLayout) findViewById(R.id.nloginglobal_otnloginhelppage_btn_dontshowcheck);

        closeButton.setOnClickListener(this);
        dontShowAgainButton.setOnClickListener(this);
    }
}
