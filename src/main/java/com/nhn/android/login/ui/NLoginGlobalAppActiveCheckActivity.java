/*
 * Base activity that applies LoginConfig's enter and exit animations when the activity closes, and
 * locks the orientation on creation when LoginConfig asks for it. The in-app browser subclass uses
 * the subWebViewAnimEnabled flag, while the others use useTransitionAnimation.
 */
package com.nhn.android.login.ui;

import android.os.Bundle;

import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.ui.webview.NLoginInAppBrowserActivity;

public class NLoginGlobalAppActiveCheckActivity extends NaverAppActiveCheckerActivity {

    @Override
    public void finish() {

        // overridePendingTransition must follow finish so that the animation applies to this
        // activity's exit.
        super.finish();

        // The subclass check lets the in-app browser switch its own animation on or off separately
        // from the other login screens.
        if(this instanceof NLoginInAppBrowserActivity) {
            if( LoginConfig.subWebViewAnimEnabled ) {
                overridePendingTransition(LoginConfig.enterAnim,  LoginConfig.exitAnim);
            }
        } else{
                if( LoginConfig.useTransitionAnimation ) {
                    overridePendingTransition(LoginConfig.enterAnim,  LoginConfig.exitAnim);
                }
            }
    }

    @Override
    public void onBackPressed() {
        // The same flag rule as in finish applies to the back-key exit.
        super.onBackPressed();
        if(this instanceof NLoginInAppBrowserActivity) {

            if( LoginConfig.subWebViewAnimEnabled) {
                overridePendingTransition(LoginConfig.enterAnim,  LoginConfig.exitAnim);
            }

        } else {
              if( LoginConfig.useTransitionAnimation) {
                  overridePendingTransition(LoginConfig.enterAnim,  LoginConfig.exitAnim);
              }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before any content is set, so the screen starts in LoginConfig.orientation.
        if( true == LoginConfig.orientationLocked ) {
            setRequestedOrientation(LoginConfig.orientation);
        }

    }

}
