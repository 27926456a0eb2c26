package com.nhn.android.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.R;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.proguard.AccountUtil;
import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.AccountIdUtil;
import com.nhn.android.login.ui.handler.NLoginTabletListViewClickHandler;
import com.nhn.android.login.ui.view.NLoginTabletSimpleIdAddButtonView;
import com.nhn.android.login.ui.view.NLoginTabletSimpleIdDescriptionView;
import com.nhn.android.login.ui.view.NLoginTabletSimpleIdListView;
import com.nhn.android.login.util.DeviceAppInfo;

import java.util.ArrayList;

/**
 * Lists the accounts on the device and returns the tapped one in "selected_id". When there are
 * none, it opens the add-id screen.
 */
public class NLoginGlobalDefaultSelectSimpleIdActivity extends NLoginGlobalDefaultActivity {
    private static final String TAG = "NLoginGlobalDefaultSelectSimpleIdActivity";
    /**
     * Tells the add-id screen's result apart from the web view result in onActivityResult.
     */
    protected static final int REQUEST_CODE_FOR_ADD_ID = 0x80;

    public NLoginTabletSimpleIdListView mSimpleIdListView;
    private NLoginTabletSimpleIdAddButtonView mBtnSimpleIdAdd;
    private NLoginTabletSimpleIdDescriptionView mDescriptionView;

    private TextView mTvDebugMsg;
    public Spanned mDescriptionOfListView;
    public int mResourceDescriptionOfBtnAddId;
    public boolean isShowLoggedIdElementChecker = false;
    public boolean isWorkingWhenShowingChecker = false;
    private boolean mAddIdStartedInCreate = false;

    /**
     * Must run before initView, which passes both fields to the views. savedInstanceState is not
     * read.
     */
    protected void initData(Bundle savedInstanceState) {
        mDescriptionOfListView = Html.fromHtml(String.format(mContext.getString(R.string.nloginresource_login2regotp_simple_login_desc)));

        // bottom add Simple Id button
        mResourceDescriptionOfBtnAddId = R.string.nloginresource_login2regotp_btn_otherid;
    }

    protected void initView() {
        mSimpleIdListView = (NLoginTabletSimpleIdListView) findViewById(R.id.nloginresource_simpleid_listview);
        mSimpleIdListView.setConfig(
                NLoginGlobalDefaultSelectSimpleIdActivity.this, // context
                mDescriptionOfListView, // description
                null, // passed id
                isShowLoggedIdElementChecker, // isShowCheckImgInListView
                isWorkingWhenShowingChecker, false);

        // listview click handler
        mSimpleIdListView.setListViewClickHandler(new NLoginTabletListViewClickHandler() {
            @Override

            public void run(String id) {
                Intent intent = new Intent();
                // The caller receives AccountIdUtil.getEffectiveId of the tapped entry, not the raw
                // list value.
                intent.putExtra("selected_id", AccountIdUtil.getEffectiveId(id));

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

        // button add Other SimpleId
        mBtnSimpleIdAdd = (NLoginTabletSimpleIdAddButtonView) findViewById(R.id.nloginresource_simpleid_add_btn);
        mBtnSimpleIdAdd.setDescriptionText(mResourceDescriptionOfBtnAddId);
        mBtnSimpleIdAdd.setOnAddBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once AccountUtil reports the limit reached, a popup is shown instead of the add
                // screen.
                if (AccountUtil.isAccountCountBelowLimit(mContext)) {
                    startAddIdActivity();
                } else {
                    showCannotAddSimpleIdPopup(true);
                }
            }
        });

        // description view
        mDescriptionView = (NLoginTabletSimpleIdDescriptionView) findViewById(R.id.nloginresource_simpleid_description_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (LoginConfig.debugMode) {
            Logger.debug(TAG, "onCreated() ");
        }

        setContentView(R.layout.nloginresource_activity_simple_signin);

        // initData fills the fields that initView hands to the list and button views, so it must
        // come first.
        initData(savedInstanceState);

        initView();
        // 현재 단말에서 유효한 id 가 한개도 없을 경우 입력폼을 띄워준다
        try {
            ArrayList<String> accountIds = AccountUtil.getAllAccountIds();
            if (accountIds == null || accountIds.size() <= 0) {
                startAddIdActivity();
                mAddIdStartedInCreate = true;
            }
        } catch (Exception ex) {
        }

        if (LoginConfig.debugMode) {
            mTvDebugMsg = (TextView) findViewById(R.id.nloginresource_common_dpi_checker);
            mTvDebugMsg.setText(mTvDebugMsg.getText() + "|" + DeviceAppInfo.getApplicationName(mContext));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A web auth failure shows the error and keeps this screen open.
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

        // If accounts now exist, the add screen's id is passed on and this screen closes. If the
        // returned data has no extras, the list stays open. If there are still no accounts, it
        // closes without setting a result, so the caller sees RESULT_CANCELED.
        if (requestCode == REQUEST_CODE_FOR_ADD_ID) {
            try {
                ArrayList<String> accountIds = AccountUtil.getAllAccountIds();
                if (accountIds != null && accountIds.size() > 0) {
                    if (data != null && data.getExtras() != null) {
                        String selectedId = data.getExtras().getString("selected_id");
                        if (LoginConfig.debugMode) {
                            Logger.debug(TAG, "onActivityResult:success");
                            Logger.debug(TAG, "dataextra:" + data.getExtras());
                            Logger.debug(TAG, "selected_id:" + selectedId);
                        }

                        Intent intent = new Intent();
                        intent.putExtra("selected_id", selectedId);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                } else {
                    finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode != NLoginGlobalUIManager.LoginRequestCodeType.WEBVIEW_ACTIVITY) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the views and may open the add screen before super.onResume runs.
        updateView();

        super.onResume();
    }

    @Override
    protected void onLoginEventDefaultHandlerForSignInActivity(boolean isSigningIn, LoginType loginType, String effectiveId, LoginResult loginResult) {
        super.onLoginEventDefaultHandlerForSignInActivity(isSigningIn, loginType, effectiveId, loginResult);

        if (LoginConfig.debugMode) {
            Logger.debug(TAG, "onLoginEventDefaultHandlerForSignInActivity() isSigningIn?" + isSigningIn + ", fullId :" + effectiveId);
        }
    }

    /**
     * Copies all incoming extras so AddSimpleIdIntentData keys given to this screen reach the add
     * screen.
     */
    protected void startAddIdActivity() {
        Toast.makeText(mContext, "상속받아 구현하세요 : NLoginGlobalDefaultSelectSimpleIdActivity", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(this, NLoginGlobalDefaultAddIdActivity.class);

        Intent intentRecieved = getIntent();
        if (intentRecieved != null && intentRecieved.getExtras() != null) {
            intent.putExtras(intentRecieved.getExtras());
        }

        startActivityForResult(intent, REQUEST_CODE_FOR_ADD_ID);
    }

    protected void updateView() {
        // Runs on every resume, so an empty account list reopens the add screen each time,
        // except on the first run after onCreate has already opened it.
        ArrayList<String> accountIds = AccountUtil.getAllAccountIds();
        if (accountIds.size() <= 0 && !mAddIdStartedInCreate) {
            startAddIdActivity();
        }
        mAddIdStartedInCreate = false;

        mSimpleIdListView.onResume(null);
        mBtnSimpleIdAdd.onResume();
        mDescriptionView.onResume();
    }
}
