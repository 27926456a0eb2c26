/*
 * Adds another ID through the default sign-in form. The login button, or the keyboard's Done
 * action on the password field, calls doAddId, and the onClickForAddId hook performs a normal
 * login with the entered ID and password. The ID field is focused once per instance, and that
 * state is kept across recreation. On a successful login the result code is set, then the screen
 * closes or hands off to the app's success handler.
 */
package com.nhn.android.login.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.R;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AppGlobals;
import com.nhn.android.login.util.DeviceAppInfo;

public class NLoginGlobalSimpleIdAddActivity extends NLoginGlobalDefaultSignInActivity implements OnClickListener {
    
    private LinearLayout descLayout;
    
    /**
     * Saved under the key "IsLoginActivityStarted" and restored in onCreate before initData, so a
     * recreated screen does not refocus the ID field.
     */
    private boolean isIdFocused = false;
    
    protected TextView mTvSimpleIdDesc;
    
    private void focusIdField() {
        if (!isIdFocused) {
            isIdFocused = true;
            mEditViewId.setFocus(true);
        }
    }
    
    @Override
    protected void initData() {
        super.initData();

        focusIdField();
    }
    
    @Override
    protected void initView(OnClickListener listener) {
        super.initView(listener);
        
        mEditViewPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed; returning false leaves other actions to
                // default handling.
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doAddId();
                    result = true;
                }
                
                return result;
            }
        });
        
        descLayout = (LinearLayout) findViewById(R.id.nloginglobal_add_id_desc);
        // The description block is visible only for a Korean locale.
        if (!DeviceAppInfo.isKorean(mContext)) {
            descLayout.setVisibility(View.GONE);
        } else {
            descLayout.setVisibility(View.VISIBLE);
        }
        mTvSimpleIdDesc = (TextView) findViewById(R.id.nloginglobal_tv_add_id_desc);
        
    }
    
    @Override
    protected void onClickForAddId(String id, String pw) {
        // Normal login with the entered credentials, two empty strings and fixed flags, reporting
        // through the inherited connection callback.
        tryDoNormalLogin(id, pw, "", "", false, false, true, mNaverLoginConnectionCallBack);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.nloginresource_activity_simple_id_add);
        mContext = this;
        // Restored here as well because onRestoreInstanceState runs after onCreate, too late for
        // the initData call below.
        if (savedInstanceState != null) {
            isIdFocused = savedInstanceState.getBoolean("IsLoginActivityStarted");
        }
        
        mIDFieldChangable = false; 
        
        // The views are set up before initData, whose focusIdField call acts on mEditViewId.
        initView(this);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        if (savedInstanceState != null) {
            isIdFocused = savedInstanceState.getBoolean("IsLoginActivityStarted");
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("IsLoginActivityStarted", isIdFocused);
    }
    
    @Override
    protected void onLoginEventDefaultHandlerForSignInActivity(boolean isDoLoginCalled, LoginType loginType, String loginId, LoginResult loginResult) {
        Logger.debug("NLoginGlobalSimpleIdAddActivity", "onLoginEventDefaultHandlerForSignInActivity");
        
        super.onLoginEventDefaultHandlerForSignInActivity(isDoLoginCalled, loginType, loginId, loginResult);
        // On success the result is COMMON_RESULT_LOGIN. A GET_TOKEN_NOCOOKIE login finishes; any
        // other login runs the app's success handler if set and ready, leaving the screen open,
        // and finishes otherwise. A failed login changes nothing here beyond what super does.
        if (loginResult.isLoginSuccess()) {
            setResult(NLoginGlobalUIManager.LoginResponseCodeType.COMMON_RESULT_LOGIN);

            if (LoginType.GET_TOKEN_NOCOOKIE.equals(loginType)) {
                finish();
            } else if (AppGlobals.loginSuccessHandler != null && AppGlobals.loginSuccessHandler.getReadyStatus()) {
                AppGlobals.loginSuccessHandler.run(mContext);
            } else {
                finish();
            }
        }
    }
    
    @Override
    public void onClick(View view) {
        
        if (view == mBtnLogin) {
            doAddId();
        }
    }
}
