/*
 * Runs the sign-in screen where a user types an ID and password, picks a saved account from a
 * list, or finishes an SNS login. onCreate looks up views and then reads the launch Intent extras
 * into fields. onResume refreshes the account list and, once per activity instance, sets the
 * starting focus. Typed credentials pass through doLogin, which validates them and may show an
 * authenticator dialog, then tryLogin and onClickForLogin. SNS results come back through
 * onActivityResult and are replayed from values held in AppGlobals. Every login outcome lands in
 * onLoginEventDefaultHandlerForSignInActivity, which either finishes the screen or refreshes it.
 */
package com.nhn.android.login.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.NLoginManager;
import com.nhn.android.login.R;
import com.nhn.android.login.data.LoginErrorCode;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.AppGlobals;
import com.nhn.android.login.proguard.AccountUtil;
import com.nhn.android.login.proguard.AccountIdUtil;
import com.nhn.android.login.proguard.LineLoginResultHelper;
import com.nhn.android.login.proguard.SocialProvider;
import com.nhn.android.login.ui.handler.NLoginTabletListViewClickHandler;
import com.nhn.android.login.ui.view.NLoginTabletSimpleIdListView;
import com.nhn.android.login.ui.view.NLoginTabletTitleView;
import com.nhn.android.login.ui.view.sns.NLoginWithSnsIdpView;

import java.net.URLEncoder;

/**
 * 네이버 공용 일반로그인 화면
 */
public class NLoginGlobalNormalSignInActivity extends NLoginGlobalDefaultSignInActivity implements OnClickListener {

   
    private LinearLayout mLayoutOtherIdLogin;
   
    /**
     * Set from the IS_TOKEN_UPDATE extra; when true, the other-ID login layout is shown.
     */
    private boolean mIsTokenUpdate;
    /**
     * Set from the IS_AUTH_ONLY extra and passed unchanged to every normal login request.
     */
    private boolean mIsAuthOnly;
    /**
     * Kept in the saved instance state so the one-time focus and cookie check in applyInitialFocus
     * does not repeat after the activity is recreated.
     */
    private boolean mLoginActivityStarted = false;
    /**
     * Starts as the ID extra, then is replaced by the ID of the last login attempt; the
     * saved-account list highlights it and the ID field is refilled from it.
     */
    private String mInitialId;
    /**
     * Set from the CHECK_USERSTATUS extra; when true, the login cookie is checked the first time
     * the screen resumes.
     */
    private boolean mCheckUserStatus = false;
    

    
    /* 기기별 등록한 계정 관련 */
    protected LinearLayout mLayoutSimpleIdDesc; 
    protected NLoginTabletTitleView mLoginTitle;
    protected TextView mTvSimpleIdDesc;
    /* 기기별 등록한 계정 리스트뷰 구조 */
    private NLoginTabletSimpleIdListView mSimpleIdListView;    


    /**
     * Intent extra keys the caller can set, all read in initData.
     */
    public class NormalSignInIntentData {
        public static final String IS_TOKEN_UPDATE = "is_token_update";
        public static final String IS_ID_FIELD_ENABLE = "is_id_field_enable";
        public static final String IS_AUTH_ONLY = "is_auth_only";
        public static final String ID = "id";
        public static final String ERROR_MSG_TITLE = "error_msg_title";
        public static final String ERROR_MSG_TEXT = "error_msg_text";
        public static final String CHECK_USERSTATUS = "check_userstatus";
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nloginresource_activity_simple_id_add);

        mContext = this;

        // The Intent value read in initData overwrites this default.
        mIDFieldChangable = false;
        
        NLoginWithSnsIdpView loginWithSnsView = (NLoginWithSnsIdpView)findViewById(R.id.nloginresource_nloginwithsns);
        loginWithSnsView.setVisibility(View.VISIBLE);

        // findViews must run before initData, because initData uses views such as
        // mLayoutOtherIdLogin and mEditViewPw.
        findViews();
        initData();
    }
   
    @Override
    protected void initData() {
       super.initData();
       
       // The ID field is editable unless the caller passes false; the other boolean extras default
       // to false.
       mIDFieldChangable = getIntent().getBooleanExtra(NormalSignInIntentData.IS_ID_FIELD_ENABLE, true);
       mInitialId = getIntent().getStringExtra(NormalSignInIntentData.ID);
       String errorTitleMsg = getIntent().getStringExtra(NormalSignInIntentData.ERROR_MSG_TITLE);
       String errorTextMsg = getIntent().getStringExtra(NormalSignInIntentData.ERROR_MSG_TEXT);
       mIsTokenUpdate = getIntent().getBooleanExtra(NormalSignInIntentData.IS_TOKEN_UPDATE, false);
       mIsAuthOnly = getIntent().getBooleanExtra(NormalSignInIntentData.IS_AUTH_ONLY, false);
       mCheckUserStatus = getIntent().getBooleanExtra(NormalSignInIntentData.CHECK_USERSTATUS, false);

       if (mIsTokenUpdate) {
           mLayoutOtherIdLogin.setVisibility(View.VISIBLE);
       } else {
           mLayoutOtherIdLogin.setVisibility(View.GONE);
       }
       
       // Pressing Done on the keyboard in the password field starts a login, the same as the login
       // button.
       mEditViewPw.setOnEditorActionListener(new OnEditorActionListener() {

          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
              if (actionId == EditorInfo.IME_ACTION_DONE){
                  doLogin();
                  return true;
              }
            
            return false;
          }
      });
        
        // The error is shown only when the text extra is present; the title may still be null.
        if(errorTextMsg != null){
            showErrorMsg(errorTitleMsg , errorTextMsg) ;
        }
            
        mSimpleIdListView = (NLoginTabletSimpleIdListView) findViewById(R.id.nloginresource_simpleid_listview);
        mSimpleIdListView.setConfig(this, getResources().getString(R.string.nloginresource_signin_simple_desc_bottom),
                mInitialId, false, true);
        // The first handler fires when a saved account is picked and logs in with it; the second
        // only refreshes the list.
        mSimpleIdListView.setListViewClickHandler(new NLoginTabletListViewClickHandler() {
            @Override
            public void run(String id) {
                onClickForLoginListView(id);
            }
        }, new NLoginTabletListViewClickHandler() {
            @Override
            public void run(String id) {
                updateView();
            }
        });
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Android calls onRestoreInstanceState before onResume, so applyInitialFocus sees the
            // restored flag and skips its one-time work.
            mLoginActivityStarted = savedInstanceState.getBoolean("IsLoginActivityStarted");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on each resume so accounts added or removed elsewhere appear.
        updateView();
        applyInitialFocus();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IsLoginActivityStarted", mLoginActivityStarted);
    }

    /**
     * Runs its body only on the first resume. With an initial ID of "abc", the ID field shows
     * "abc" and the password field gets focus; with a null or empty ID, the ID field gets focus
     * instead.
     */
    private void applyInitialFocus() {
        if (!mLoginActivityStarted) {
            mLoginActivityStarted = true;

            if(mCheckUserStatus) {
                    checkExistLoginCookieOnActivityStarted((Activity) mContext);  
            }
            
            // 초기 ID가 있으면 ID 텍스트 설정, 없으면 ID 입력란에 포커스
            if(mInitialId != null && mInitialId.length() > 0) {
                mEditViewId.setText(mInitialId);
                mEditViewId.setEnabledGlobalEditView(true);
                mEditViewPw.setFocus(false);
            } else {
                mEditViewId.setFocus(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void updateView() {
        // Passes the current mInitialId so the list can reflect the most recent ID.
        mSimpleIdListView.onResume(mInitialId);
    }
    
    /**
    * 로그인 완료 (로그인성공, 취소, 실패) 후 결과 콜백호출
    */
     @Override
     protected void onLoginEventDefaultHandlerForSignInActivity(boolean isSigningIn, LoginType loginType,
             String id, LoginResult result) {
         Logger.debug("NLoginGlobalNormalSignInActivity", "onLoginEventDefaultHandlerForSignInActivity");
         super.onLoginEventDefaultHandlerForSignInActivity(isSigningIn, loginType, id, result);
         
         // Any exception while reading the effective ID, such as a missing result or account info,
         // leaves providerId null.
         String providerId = null;
         try{
             providerId = result.mAccountInfo.mEffectiveId; 
         }catch (Exception e) {
         }
         
         // The typed or selected ID wins; the provider's effective ID is used only when the event
         // carried no ID.
         if(!TextUtils.isEmpty(id)){
             mInitialId = id;
         }
         else if(!TextUtils.isEmpty(providerId)){
             mInitialId = providerId;
         }
         
         // On success there are three outcomes. GET_TOKEN_NOCOOKIE finishes at once without
         // running the global handler. A ready AppGlobals.loginSuccessHandler runs and the screen stays
         // open. Otherwise the screen finishes.
         if(result.isLoginSuccess()){
             // The result code is set before either branch finishes the activity, so the caller
             // receives it in every success case.
             setResult(NLoginGlobalUIManager.LoginResponseCodeType.COMMON_RESULT_LOGIN);

            if (LoginType.GET_TOKEN_NOCOOKIE.equals(loginType)) {
                onLoginEventDone(true, id);
                return;
            } else if (AppGlobals.loginSuccessHandler != null && AppGlobals.loginSuccessHandler.getReadyStatus()) {
                 AppGlobals.loginSuccessHandler.run(mContext);
             }
             else{
                 onLoginEventDone(true, id);
                 return;
             }
        } else {
            // After a failed token or SNS login, the ID field is refilled so the user can retry
            // with a password.
            if (LoginType.TOKEN.equals(loginType) || LoginType.SNS_LOGIN.equals(loginType)) {
                if (!TextUtils.isEmpty(mInitialId)) {
                mEditViewId.setText(mInitialId);
                }
            }
        }

         // Reached only when the screen stays open: after a failed login, or after a success
         // handled by the global handler.
         updateView();
     }
     
     /**
      * Finishes the screen whatever the arguments are; subclasses can override it to react to the
      * outcome.
      */
     protected void onLoginEventDone(boolean bSuccess, String id){
         finish();
     }
     
    protected void doLogin() {

        // The default domain is stripped before validation, so the checks and the login request
        // use the bare ID.
        String id = AccountIdUtil.stripDefaultDomain(mEditViewId.getText().toString());
        String pw = mEditViewPw.getText().toString();

        // Checks run in order and stop at the first problem: empty ID, then empty password, then
        // an account the AccountManager may not add.
        if (id.length() == 0) {
            mEditViewId.setFocus(true);
            showErrorNoIdMsg(LoginErrorCode.NORMAL_SIGNIN_INPUT_USERNAME);
            
        } else if (pw.length() == 0) {
            mEditViewPw.setFocus(true);
            showErrorMsg(LoginErrorCode.NORMAL_SIGNIN_INPUT_PASSWORD);
            
        } else {
            
            // 로그인 오류 표시 지우기 
            removeErrorMsg();

            // AccountManager에 추가 가능한 id인지 점검
            if (!AccountUtil.isAccountAllowed(mContext, id)) {
                showCannotAddSimpleIdPopup(true);
                return;
            }

            removeErrorMsg();
            if (mEditViewPw != null){ 
                // The password was already copied into pw, so clearing the field here does not
                // affect the request.
                mEditViewPw.setText("");
            }
            
            // 네이버 id 일 때는, 바로 로그인 요청
            if (AccountIdUtil.isDomainIdFormat(id)) {
                tryLogin(id, pw);
                
            } else {
                // 그 외 id 등록시는, SDK별 authenticator 확인 방식이 달라서 선 처리가 필요
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (AccountUtil.isInstalledOnInternalStorage(mContext, AccountUtil.getAuthenticatorPackageName(mContext))) {
                        tryLogin(id, pw);
                    } else {
                        // Authenticator 필요 팝업 
                        showMoveAppDialog(AccountUtil.getAuthenticatorPackageName(mContext), id, pw, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tryLogin(id, pw);
                            }
                        });
                    }

                } else {
                    if (AccountUtil.hasAuthenticationService(mContext)) {
                        tryLogin(id, pw);
                        
                    } else {
                        // Authenticator 필요 팝업 
                        showMoveAppDialog(mContext.getPackageName(), id, pw, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tryLogin(id, pw);
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * Does nothing while NLoginManager reports a login in progress, so repeated taps do not start
     * overlapping requests; the toast appears only in debug mode.
     */
    private void tryLogin(String id, String pw) {

        if (NLoginManager.isBusy()) {
            if (LoginConfig.debugMode) {
                Toast.makeText(NLoginGlobalNormalSignInActivity.this,"이미 로그인 진행 중 (개발버젼만나오는메시지)", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (mEditViewPw != null){
            mEditViewPw.setText("");
        }
        onClickForLogin(id, pw, mIsAuthOnly);
    }
    
    /**
     * With isResult true, the provider, ID and token are read from the result Intent and stored in
     * AppGlobals; with isResult false, the values stored earlier are reused. This lets a later
     * web-view result retry the same SNS login.
     */
    private void handleSnsLogin(final boolean isResult, final boolean isCancel, final Intent data){
        SocialProvider provider;
        String accessToken = "";
        String snsId;
        if (isResult) {
            provider = SocialProvider.fromLabel(data.getStringExtra(LineLoginResultHelper.SnsExtraKeys.snsName));
            snsId = data.getStringExtra(LineLoginResultHelper.SnsExtraKeys.snsId);

            try {
                // If encoding fails, for example because the token extra is absent, accessToken
                // stays empty and the login is still attempted with it.
                accessToken = URLEncoder.encode(data.getStringExtra(LineLoginResultHelper.SnsExtraKeys.snsToken), "UTF-8");
            } catch (Exception e) {
                Logger.debug("NLoginGlobalNormalSignInActivity", "encoding failed, msg:" + e.getMessage());
                Toast.makeText(mContext, "SNS encoding error, msg:" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            AppGlobals.getInstance().setSnsProvider(provider);
            AppGlobals.getInstance().setSnsToken(accessToken);
            AppGlobals.getInstance().setSnsId(snsId);
        } else {
            provider = AppGlobals.getInstance().getSnsProvider();
            accessToken = AppGlobals.getInstance().getSnsToken();
            snsId = AppGlobals.getInstance().getSnsId();
        }

        trySnsLogin(provider, snsId, accessToken, isCancel, mNaverLoginConnectionCallBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Web-view and SNS results are handled here, and only codes the handlers do not take are
        // passed to the superclass.
        if (NLoginGlobalUIManager.LoginRequestCodeType.WEBVIEW_ACTIVITY == requestCode) {
            if (!handleWebViewResult(resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (NLoginGlobalUIManager.LoginRequestCodeType.SNSLOGIN_ACTIVITY_REQUEST_CODE == requestCode) {
            if (!handleSnsResult(resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A cancelled result replays the stored SNS login, and an unknown result replays it with
     * isCancel set. Any other code returns false so the superclass handles it.
     */
    private boolean handleWebViewResult(int resultCode, Intent data) {
        if (LineLoginResultHelper.LineResultCodes.resultCancelled == resultCode) {
            handleSnsLogin(false, false, null);
        } else if (LineLoginResultHelper.LineResultCodes.resultUnknown == resultCode) {
            handleSnsLogin(false, true, null);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Always returns true, so no SNS request result ever reaches the superclass; each code only
     * shows its own toast or starts the login.
     */
    private boolean handleSnsResult(int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            if (data != null) {
                handleSnsLogin(true, false, data);
            } else {
                Toast.makeText(mContext, R.string.nloginresource_string_snslogin_nodata, Toast.LENGTH_SHORT).show();
            }
        } else if (LineLoginResultHelper.LineResultCodes.resultFailed == resultCode) {
            if (data != null) {
                final String errorMsg = data.getStringExtra(LineLoginResultHelper.SnsExtraKeys.snsErrorMsg);
                if(TextUtils.isEmpty(errorMsg)){
                    Toast.makeText(mContext, "SNS error", Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "SNS error", Toast.LENGTH_SHORT).show();
            }
        } else if (RESULT_CANCELED == resultCode) {
            // 로그인취소 
            Toast.makeText(mContext, R.string.nloginresource_string_snslogin_cancel, Toast.LENGTH_SHORT).show();
        } else if (LineLoginResultHelper.LineResultCodes.resultAborted == resultCode) {
            // 별도 처리 없음
        } else {
            Toast.makeText(mContext, R.string.nloginresource_string_snslogin_noresult, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    private void findViews() {
        // The superclass view setup runs before the lookups below.
        super.initView(this);
        
        mLayoutOtherIdLogin = (LinearLayout)findViewById(R.id.nloginglobal_simple_signin_other_id_login);
        mLoginTitle = (NLoginTabletTitleView) findViewById(R.id.nloginresource_title_view);
        mLoginTitle.showBackButton(LoginConfig.showBackButton);
        
        mLayoutSimpleIdDesc = (LinearLayout) findViewById(R.id.naveroauthlogin_layout_login_desc);  
        mTvSimpleIdDesc = (TextView) findViewById(R.id.naveroauthlogin_textview_login_desc);
 
    }
        
    
    @Override
    public void onClick(View v) {
        if (v == mBtnLogin) {
            doLogin();
        }
    }


    /**
     * Picking a saved account logs in with its shared account and asks for a token update.
     */
    protected void onClickForLoginListView(String id) {
        final boolean bUpdateToken = true;
        tryAddSharedAccount(id, bUpdateToken, mNaverLoginConnectionCallBack);
    }
    
    protected void onClickForLogin(String id, String pw, boolean isAuthOnly) {
        final boolean bForce = true;
        final boolean bSetAppLogin = true;

        // The login is forced and also set as the app login; the two empty strings fill parameters
        // this screen does not use.
        tryDoNormalLogin(id, pw, "", "", bForce, bSetAppLogin, isAuthOnly, mNaverLoginConnectionCallBack);
    }

}
