/*
 * Shows the signed-in account screen: the current account's list, other saved IDs, an add-ID
 * button, a sign-out button and a button for the one-time number screen. Every resume and every
 * login event calls refreshViews, which updates button visibility and the child views. When no one
 * is logged in, refreshViews leaves the screen: it starts the login screen once if the intent
 * asked for that, and otherwise finishes. Switching to a saved ID needs a confirmation, and
 * signing out shows progress until the logout callback reports, then closes the screen.
 */
package com.nhn.android.login.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.R;
import com.nhn.android.login.callback.LogoutEventCallBack;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AppGlobals;
import com.nhn.android.login.proguard.AccountUtil;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.ui.handler.NLoginTabletListViewClickHandler;
import com.nhn.android.login.ui.view.NLoginGlobalCopyrightView;
import com.nhn.android.login.ui.view.NLoginTabletSimpleIdAddButtonView;
import com.nhn.android.login.ui.view.NLoginTabletSimpleIdDescriptionView;
import com.nhn.android.login.ui.view.NLoginTabletSimpleIdListView;

public class NLoginGlobalSignInInfoActivity extends NLoginGlobalDefaultActivity implements OnClickListener {
    
    /**
     * Read from the intent only when no one is logged in at creation. refreshViews clears it after
     * starting the login screen, so a second logged-out refresh finishes instead.
     */
    private boolean runLoginActivity = false;
    
    /**
     * Key of the boolean intent extra that initData reads.
     */
    public class SignInInfoIntentData {
        public static final String RUN_LOGIN_ACTIVITY = "run_login_activity";
    }
    
    
    // Views.
    private ScrollView scrollView;
    private Button signOutButton;
    private Button otnButton;
    private NLoginTabletSimpleIdListView myInfoIdList;
    private NLoginTabletSimpleIdListView simpleIdList;
    private NLoginTabletSimpleIdAddButtonView addIdButton;
    private NLoginGlobalCopyrightView copyrightView;
    private NLoginTabletSimpleIdDescriptionView descriptionView;
    
    // callback.
    
    private LogoutEventCallBack logoutCallback = new LogoutEventCallBack() {
        @Override
        public void onLogoutStart() {
            if (LoginConfig.debugMode) {
                Logger.debug("NLoginGlobalSignInInfoActivity", "onLogoutStart() - logoutCallback");
            }

            showProgressDlg(mContext, R.string.nloginglobal_signin_logging_out, null);
        }
        
        @Override
        public void onLogoutResult(boolean result) {
            hideProgressDlg();
            finish();
        }
    };
    
    
    // method.
    
    protected void initData() {
        mPassActivityResultCode = false;
        
        if (!NLoginManager.isLoggedIn()) {
            runLoginActivity = getIntent().getBooleanExtra(SignInInfoIntentData.RUN_LOGIN_ACTIVITY, false);
        }
    }
    
    protected void initView() {
        scrollView = (ScrollView)findViewById(R.id.nloginresource_signininfo_scrollview);
        
        signOutButton = (Button) findViewById(R.id.nloginglobal_signin_info_btn_signout);
        // A null transformation method shows the label as written, with no transformation such as
        // all-caps.
        signOutButton.setTransformationMethod(null);
        signOutButton.setOnClickListener(this);
        
        otnButton = (Button) findViewById(R.id.nloginglobal_signin_info_btn_otn);
        otnButton.setTransformationMethod(null);
        otnButton.setOnClickListener(this);
        
        // Id List view 설정.
        myInfoIdList = (NLoginTabletSimpleIdListView) findViewById(R.id.nloginresource_simpleid_listview_for_myinfo);
        
        // The current account's list gets no login handler, only one that refreshes the screen.
        myInfoIdList.setConfigForMyInfo(NLoginGlobalSignInInfoActivity.this, null);
        myInfoIdList.setListViewClickHandler(null, 
                                             new NLoginTabletListViewClickHandler() {
            
            @Override
            public void run(String id) {
                refreshViews(false);
            }
        });
        
        simpleIdList = (NLoginTabletSimpleIdListView) findViewById(R.id.nloginresource_simpleid_listview);
        
        simpleIdList.setConfig(NLoginGlobalSignInInfoActivity.this, 
                               getResources().getString(R.string.nloginresource_signin_simple_desc_bottom), 
                               NLoginManager.getEffectiveId(),
                               true,
                               true);
        // The first handler treats a tapped ID as a request to switch to it; the second refreshes
        // the screen.
        simpleIdList.setListViewClickHandler(new NLoginTabletListViewClickHandler() {
            
            @Override
            public void run(String id) {
                onClickForLogin(id);
            }
        }, new NLoginTabletListViewClickHandler() {
            
            @Override
            public void run(String id) {
                refreshViews(false);
            }
        });
        
        addIdButton = (NLoginTabletSimpleIdAddButtonView) findViewById(R.id.nloginresource_simpleid_add_btn);
        addIdButton.setOnAddBtnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Below the account limit, the normal sign-in screen opens for another ID; at the
                // limit, a popup is shown instead.
                if (AccountUtil.isAccountCountBelowLimit(mContext)) {
                    onClickForOtherIdLogin();
                } else {
                    showCannotAddSimpleIdPopup(false);
                }
            }
        });
        
        copyrightView = (NLoginGlobalCopyrightView) findViewById(R.id.nloginresource_footer_copyright_view);
        copyrightView.showAccountInfo(true);
        
        descriptionView = (NLoginTabletSimpleIdDescriptionView) 
                findViewById(R.id.nloginresource_simpleid_description_view);
    }
    
    /**
     * The one-time number button shows only for a logged-in account that is not a group ID; when
     * logged out, both buttons are hidden.
     */
    private void updateButtonVisibility() {
        if (NLoginManager.isLoggedIn()) {
            if (NLoginManager.isGroupId()) {
                otnButton.setVisibility(View.GONE);
            } else {
                otnButton.setVisibility(View.VISIBLE);
            }
            signOutButton.setVisibility(View.VISIBLE);
        }
        else {
            otnButton.setVisibility(View.GONE);
            signOutButton.setVisibility(View.GONE);
        }
    }    
    
    protected void onClickForOtherIdLogin() {
        NLoginGlobalUIManager.startNormalSignInActivity(mContext, true, null, null, null, false, false);
    }
    
    protected void onClickForLogout(Context context) {        
        NLoginManager.nonBlockingLogout(context, true, logoutCallback);
    }
    
    protected void onClickForLogin(final String id) {
        confirmAddSharedAccount(id);
    }
    
    /**
     * Nothing happens until the user confirms, since the dialog's second button has no listener.
     * On confirm, the ID goes to tryAddSharedAccount with the inherited connection callback.
     */
    private void confirmAddSharedAccount(final String id) {
        DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                tryAddSharedAccount(id, true, mNaverLoginConnectionCallBack);
                
            }
        };
        
        showConfirmDlgNoTitle2Btn(mContext, R.string.nloginglobal_simple_change_id_str_desc, onOk, null);
    }
    
    /**
     * changedLoginState reaches only the current account's list: login events pass true, while
     * resume and list clicks pass false.
     */
    private void refreshViews(boolean changedLoginState) {
        updateButtonVisibility();
        
        simpleIdList.onResume(NLoginManager.getEffectiveId());
        myInfoIdList.onResume(null, changedLoginState);
        addIdButton.onResume();
        descriptionView.onResume();
        
        // When logged out, the first refresh with runLoginActivity set starts the login screen and
        // clears the flag. If the user returns still logged out, the next refresh finishes the
        // activity.
        if (NLoginManager.isLoggedIn() == false) {
            if (runLoginActivity) {
                NLoginManager.startLoginActivityFullSpec(this, 100, -1, true, true, true, false);
                runLoginActivity = false;
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onLoginEventDefaultHandlerForSignInActivity(boolean isDoLoginCalled, LoginType loginType,
            String loginId, LoginResult loginResult) {
        // Super runs first, then the views refresh with changedLoginState true whatever the
        // result.
        super.onLoginEventDefaultHandlerForSignInActivity(isDoLoginCalled, loginType, loginId, loginResult);
        refreshViews(true);
        
        // Only on success does the app's success handler run, if set and ready, and the scroll
        // view jump to the top.
        if (loginResult!=null && loginResult.isLoginSuccess()) {
            if (AppGlobals.loginSuccessHandler != null && AppGlobals.loginSuccessHandler.getReadyStatus()) {
                AppGlobals.loginSuccessHandler.run(mContext);
            }
            
            //스크롤 제일 위로
            scrollView.fullScroll(View.FOCUS_UP);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.nloginresource_activity_signin_info);
        
        // initData runs first so runLoginActivity is set before any refresh; refreshViews, which
        // needs both the data and the views, waits for onResume.
        initData();
        initView();
        
        // The app's start handler runs only when it exists and reports ready.
        if (AppGlobals.activityStartedHandler != null && AppGlobals.activityStartedHandler.getReadyStatus()) {
            AppGlobals.activityStartedHandler.run(mContext);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        refreshViews(false);
    }
    
    @Override
    public void onClick(View view) {
        if (signOutButton == view) {
            onClickForLogout(mContext);
        } else if (otnButton == view) {
            // Opens the one-time number screen; updateButtonVisibility shows this button only for
            // a logged-in, non-group ID.
            NLoginGlobalUIManager.startOtnViewActivity(this);
        }
    }

}
