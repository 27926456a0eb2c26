/*
 * Lists the ids kept on the device. A tap signs in with the chosen id, and the button below starts
 * the normal sign-in screen for a request code. A successful login on that screen returns its
 * result through this screen and closes it. A successful login here either runs the host app's
 * success handler, when one is set and ready, or closes the screen.
 */
package com.nhn.android.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.R;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.proguard.AppGlobals;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.ui.handler.NLoginTabletListViewClickHandler;

/**
 * Sign-in with one of the ids kept on the device: tapping an id logs in with its token, the
 * button below opens the normal sign-in for another id.
 */
public class NLoginGlobalSimpleSignInActivity extends NLoginGlobalDefaultSelectSimpleIdActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Html.fromHtml turns the markup in the string resource into styled text.
        mDescriptionOfListView = Html.fromHtml(getString(R.string.nloginglobal_simple_id_str_desc1));
        mResourceDescriptionOfBtnAddId = R.string.nloginresource_signin_simple_login_other;
    }

    @Override
    protected void initView() {
        super.initView();
        // The first handler signs in with the chosen id through the shared connection callback;
        // the second only redraws the screen through updateView.
        mSimpleIdListView.setListViewClickHandler(new NLoginTabletListViewClickHandler() {
            @Override
            public void run(String id) {
                tryAddSharedAccount(id, false, mNaverLoginConnectionCallBack);
            }
        }, new NLoginTabletListViewClickHandler() {
            @Override
            public void run(String id) {
                updateView();
            }
        });
    }

    /**
     * Another id signs in on the normal sign-in screen.
     */
    @Override
    protected void startAddIdActivity() {
        // A sign-in activity class set in LoginConfig replaces the built-in one.
        Class<?> normalSignInClass = LoginConfig.normalSignInActivity == null
                ? NLoginGlobalNormalSignInActivity.class : LoginConfig.normalSignInActivity;
        Intent intent = new Intent(this, normalSignInClass);
        startActivityForResult(intent, NLoginGlobalUIManager.LoginRequestCodeType.ACTIVITYCODE_SIGNIN_INPUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the sign-in screen is handled here, and only COMMON_RESULT_LOGIN closes
        // this screen; a cancel leaves the id list open.
        if (requestCode == NLoginGlobalUIManager.LoginRequestCodeType.ACTIVITYCODE_SIGNIN_INPUT) {
            // a login made on the normal sign-in screen ends this one too
            if (resultCode == NLoginGlobalUIManager.LoginResponseCodeType.COMMON_RESULT_LOGIN) {
                setResult(resultCode, data);
                finish();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onLoginEventDefaultHandlerForSignInActivity(boolean isSigningIn, LoginType loginType, String effectiveId, LoginResult loginResult) {
        super.onLoginEventDefaultHandlerForSignInActivity(isSigningIn, loginType, effectiveId, loginResult);
        // When the success handler runs, the screen is left open for it; only without a ready
        // handler does the screen finish itself.
        if (loginResult.isLoginSuccess()) {
            if (AppGlobals.loginSuccessHandler != null && AppGlobals.loginSuccessHandler.getReadyStatus()) {
                AppGlobals.loginSuccessHandler.run(mContext);
            } else {
                finish();
            }
        }
    }
}
