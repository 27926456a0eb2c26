package com.nhn.android.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.R;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.AccountIdUtil;
import com.nhn.android.login.ui.handler.NLoginTabletListViewClickHandler;
import com.nhn.android.login.ui.view.NLoginTabletSimpleIdListView;
import com.nhn.android.login.util.DeviceAppInfo;

/**
 * Screen for adding an account by id and password. The chosen or logged-in id goes back to the
 * caller in the "selected_id" extra with RESULT_OK.
 */
public class NLoginGlobalDefaultAddIdActivity extends NLoginGlobalDefaultSignInActivity implements android.view.View.OnClickListener {
    private static final String TAG = "NLoginGlobalDefaultAddIdActivity";

    private static final String SAVEINSTANCESTATE_RUN_ONCE = "IsLoginActivityStarted"; // 실제 현재 액티비티가 초기화되었을 때만 원하는 동작을 했을 경우 체크하기 위한 키값
    private boolean mIsLoginActivityStarted = false; // 실제 현재 액티비티가 초기화되었을 때만 원하는 동작을 했을 경우 체크하기 위한 값

    private boolean mShowSimpleIdListView = false;
    private LinearLayout mOtherSimpleIdLoginLayout;

    public String mPassedId;

    public NLoginTabletSimpleIdListView mSimpleIdListView;
    public LinearLayout mLayoutSimpleIdDesc;
    public TextView mTvSimpleIdDesc;

    private TextView mTvDebugMsg;

    @Override
    protected void initData() {
        super.initData();

        String errorMsgTitle = null;
        String errorMsgText = null;
        if (getIntent() != null) {
            // The default is true when the extra is absent, so this replaces the false set in
            // onCreate whenever an intent exists.
            mIDFieldChangable = getIntent().getBooleanExtra(AddSimpleIdIntentData.IS_ID_FIELD_ENABLE, true);
            mShowSimpleIdListView = getIntent().getBooleanExtra(AddSimpleIdIntentData.SHOW_SIMPLEID_LISTVIEW, false);
            mPassedId = getIntent().getStringExtra(AddSimpleIdIntentData.ID);

            errorMsgTitle = getIntent().getStringExtra(AddSimpleIdIntentData.ERROR_MSG_TITLE);
            errorMsgText = getIntent().getStringExtra(AddSimpleIdIntentData.ERROR_MSG_TEXT);
        }

        // mOtherSimpleIdLoginLayout is looked up in initView, so initView must run before this
        // method or this line throws.
        if (mShowSimpleIdListView) {
            mOtherSimpleIdLoginLayout.setVisibility(View.VISIBLE);
        } else {
            mOtherSimpleIdLoginLayout.setVisibility(View.GONE);
        }

        // The error is shown only when text is present. The title may be null.
        if (errorMsgText != null) {
            showErrorMsg(errorMsgTitle, errorMsgText);
        }

        mSimpleIdListView = (NLoginTabletSimpleIdListView) findViewById(R.id.nloginresource_simpleid_listview);
        mSimpleIdListView.setConfig(NLoginGlobalDefaultAddIdActivity.this, // context
                getResources().getString(R.string.nloginresource_signin_simple_desc_bottom), // description of bottom
                mPassedId, // passed id
                false, // isShowCheckImgInListView
                true); // show plus title

        // listview click handler
        mSimpleIdListView.setListViewClickHandler(new NLoginTabletListViewClickHandler() {
            // Tapping a listed id returns it at once, without asking for a password.
            @Override
            public void run(String id) {
                Intent intent = new Intent();
                intent.putExtra("selected_id", id);

                setResult(RESULT_OK, intent);
                finish();
            }
        }, new NLoginTabletListViewClickHandler() {
            @Override
            public void run(String id) {
                // plus title view click
                updateView();
            }
        });
    }

    @Override
    protected void initView(View.OnClickListener clickListener) {
        super.initView(clickListener);

        // enter key = login
        mEditViewPw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only IME_ACTION_DONE submits. Returning false for other actions leaves them to
                // the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doAddId();
                    result = true;
                }

                return result;
            }
        });

        // SignIn Description
        mLayoutSimpleIdDesc = (LinearLayout) findViewById(R.id.naveroauthlogin_layout_login_desc);
        mTvSimpleIdDesc = (TextView) findViewById(R.id.naveroauthlogin_textview_login_desc);

        // Must be found here because initData reads it.
        mOtherSimpleIdLoginLayout = (LinearLayout) findViewById(R.id.nloginglobal_simple_signin_other_id_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.nloginresource_activity_simple_id_add);

        mContext = this;

        // This stays false only if getIntent() returns null. Otherwise initData overwrites it.
        mIDFieldChangable = false;

        // initView must come before initData, because initData uses views found in initView.
        initView(this);
        initData();

        if (LoginConfig.debugMode) {
            mTvDebugMsg = (TextView) findViewById(R.id.nloginresource_common_dpi_checker);
            mTvDebugMsg.setText(mTvDebugMsg.getText() + "|" + DeviceAppInfo.getApplicationName(mContext));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is forwarded with the child's selected id. A null data intent throws
        // inside the try, so the code is then set without extras.
        if (mPassActivityResultCode && resultCode == NLoginGlobalUIManager.LoginResponseCodeType.COMMON_RESULT_LOGIN) {
            try {
                Intent intent = new Intent();
                intent.putExtra("selected_id", data.getStringExtra("selected_id"));
                setResult(resultCode, intent);
            } catch (Exception ex) {
                ex.printStackTrace();
                setResult(resultCode);
            }

            // 선택된 아이디를 intent extras에 셋팅하고 finish 시킨다.
            finish();
        } else {
            if (LoginConfig.debugMode) {
                Logger.debug(TAG, "requestCode:" + requestCode + ",resultCode:" + resultCode);
            }

            // A web auth failure only shows the error. This screen stays open.
            if (requestCode == NLoginGlobalUIManager.LoginRequestCodeType.WEBVIEW_ACTIVITY) {
                if (resultCode == NLoginGlobalUIManager.LoginResponseCodeType.WEBAUTH_RESULT_FAIL) {
                    String loginResCode = data.getStringExtra("RESULT_CODE");
                    String resultTitle = data.getStringExtra("RESULT_TITLE");
                    String resultText = data.getStringExtra("RESULT_TEXT");

                    if (LoginConfig.debugMode) {
                        Logger.debug(TAG, "loginResCode:" + loginResCode + ", resultText:" + resultText);
                    }

                    showErrorMsg(resultTitle, resultText);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first, before the one-time setup.
        updateView();

        // 실제 현재 액티비티가 초기화되었을 때만 원하는 동작을 했을 경우 체크
        if (!mIsLoginActivityStarted) {
            mIsLoginActivityStarted = true;

            //  실제 현재 액티비티가 초기화되었을 때만 원하는 동작을 수행
            runOnlyOnce();
        }
    }

    /**
     * 처음 onResume되었을 때 수행할 일에 대해 지정
     */
    private void runOnlyOnce() {
        // The id field is locked or unlocked only when an id was passed in. A null or empty id
        // leaves it as laid out.
        if (mPassedId != null && mPassedId.length() > 0) {
            //아이디가 전달된 경우 아이디를 입력한 다음에 패스워드로 포커싱한다.
            mEditViewId.setText(mPassedId);
            mEditViewId.setEnabledGlobalEditView(mIDFieldChangable);
            mEditViewPw.setFocus(true);
        } else {
            // 아이디가 전달되지 않은 경우 아이디쪽에 포커싱한다.
            mEditViewId.setFocus(true);
        }
    }

    /**
     * 상태 전환을 지원하는 경우 상태 전환 이전에 호출되어 현재 상태를 저장한다.
     */
    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);

        // Saved so that after recreation the restored flag stops runOnlyOnce from running again.
        saveInstanceState.putBoolean(SAVEINSTANCESTATE_RUN_ONCE, mIsLoginActivityStarted);
    }

    /**
     * 상태 전환을 지원하는 경우 상태 전환 이후에 호출되어 현재 상태를 사용하게 한다.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // onRestoreInstanceState runs before onResume, so the flag is back in place before
            // onResume checks it.
            mIsLoginActivityStarted = savedInstanceState.getBoolean(SAVEINSTANCESTATE_RUN_ONCE);
        }
    }

    protected void updateView() {
        mSimpleIdListView.onResume(mPassedId);
        mLayoutSimpleIdDesc.setVisibility(View.VISIBLE);
        mTvSimpleIdDesc.setText("적절히 구현해주세요");
    }

    /**
     * Intent extra keys. This screen reads only ID, IS_ID_FIELD_ENABLE, SHOW_SIMPLEID_LISTVIEW and
     * the two ERROR_MSG keys.
     */
    public class AddSimpleIdIntentData {
        public static final String ID = "id";
        public static final String IS_ID_FIELD_ENABLE = "is_id_field_enable";
        public static final String SHOW_SIMPLEID_LISTVIEW = "show_simpleid_listview";
        public static final String APP_NAME = "app_name";
        public static final String APP_NAME_FROM_SERVER = "app_name_from_server";
        public static final String CONSUMER_KEY = "consumer_key";
        public static final String ERROR_MSG_TITLE = "error_msg_title";
        public static final String ERROR_MSG_TEXT = "error_msg_text";
    }

    @Override
    public void onClick(View v) {
        // onCreate passes this to initView as the login button's listener, so only that button is
        // handled.
        if (v == mBtnLogin) {
            doAddId();
        }
    }

    @Override
    protected void onClickForAddId(String id, String pw) {
        // Ids that isDomainIdFormat accepts are refused here and no login is attempted. doAddId
        // sends such ids straight to this method.
        if (AccountIdUtil.isDomainIdFormat(id)) {
            // 잘못된 케이스
            // 그룹 계정일 경우 에러
            showConfirmDlgNoTitleOneBtn(mContext, "no group id - 적절한 메시지를 넣어주세요");

            return;
        }

        tryDoNormalLogin(id, pw, "", "", false, false, true, mNaverLoginConnectionCallBack);
    }

    @Override
    protected void onLoginEventDefaultHandlerForSignInActivity(boolean isSigningIn, LoginType loginType, String effectiveId, LoginResult loginResult) {
        if (LoginConfig.debugMode) {
            Logger.debug(TAG, "onLoginEventDefaultHandlerForSignInActivity");
        }

        // The parent clears the password field and hides the keyboard before the result is checked
        // here.
        super.onLoginEventDefaultHandlerForSignInActivity(isSigningIn, loginType, effectiveId, loginResult);

        if (LoginConfig.debugMode) {
            Logger.debug(TAG, "isLoginSuccess:" + loginResult.isLoginSuccess());
            Logger.debug(TAG, "isLoginSuccess - id :" + loginResult.mAccountInfo.mEffectiveId);
            Logger.debug(TAG, "isLoginSuccess - fullId :" + effectiveId);
            Logger.debug(TAG, "isLoginSuccess - nfullId :" + loginResult.mAccountInfo.mNaverFullId);
        }

        // On failure the screen stays open with an empty password field.
        if (loginResult.isLoginSuccess()) {
            Intent intent = new Intent();
            // The id returned comes from the account info, not the text the user typed.
            intent.putExtra("selected_id", loginResult.mAccountInfo.mEffectiveId);

            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
