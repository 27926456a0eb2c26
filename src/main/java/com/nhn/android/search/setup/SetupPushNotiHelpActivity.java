/*
 * Runs the mini web browser for push notification help. Its lifecycle overrides only call through
 * to MiniWebBrowser. The one added behavior is in onActivityResult: if the user is not logged in
 * when a result returns, this screen finishes, and the result is still passed to the superclass.
 */
package com.nhn.android.search.setup;

import android.content.Intent;
import android.os.Bundle;

import com.nhn.android.login.LoginManager;
import com.nhn.android.minibrowser.MiniWebBrowser;

// push noti help
public class SetupPushNotiHelpActivity extends MiniWebBrowser {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onCreateLayout() {
        super.onCreateLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginManager loginManager = LoginManager.getInstance();
        if (loginManager.isLoggedIn() == false) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
