package com.nhn.android.login.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.R;
import com.nhn.android.login.data.LoginErrorCode;
import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.proguard.AccountUtil;
import com.nhn.android.login.proguard.AppGlobals;
import com.nhn.android.login.proguard.AccountIdUtil;
import com.nhn.android.login.ui.view.NLoginGlobalEditView;
import com.nhn.android.login.ui.view.NLoginGlobalSignInErrorView;

/**
 * Base id/password form. Subclasses override onClickForAddId to do the actual login.
 */
public class NLoginGlobalDefaultSignInActivity extends NLoginGlobalDefaultActivity {
    private static final String TAG = "NLoginGlobalDefaultSignInActivity";

    // UI
    protected NLoginGlobalEditView mEditViewId;
    protected NLoginGlobalEditView mEditViewPw;
    public Button mBtnLogin;

    // === value
    protected boolean mIDFieldChangable;

    /**
     * Hook for subclasses. It does nothing here.
     */
    protected void initData() {
    }

    protected void initView(View.OnClickListener clickListener) {
        mEditViewId = (NLoginGlobalEditView) findViewById(R.id.nloginglobal_normal_signin_textview_id);
        mEditViewPw = (NLoginGlobalEditView) findViewById(R.id.nloginglobal_normal_signin_textview_pw);
        mBtnLogin = (Button) findViewById(R.id.nloginglobal_normal_signin_bt_signin);
        // A null transformation method shows the button text as written, with no all-caps
        // transform.
        mBtnLogin.setTransformationMethod(null);
        mBtnLogin.setOnClickListener(clickListener);

        // The error views are optional. findViewById gives null when the id is missing, and the
        // catch also covers a failed cast.
        try {
            mErrorTextView = (NLoginGlobalSignInErrorView) findViewById(R.id.nloginglobal_normal_signin_error_msg); // error msg
        } catch (Exception e) {
            mErrorTextView = null;
        }

        try {
            mNoIdErrorTextView = (NLoginGlobalSignInErrorView) findViewById(R.id.nloginglobal_normal_signin_error_msg_noid); // error msg
        } catch (Exception e) {
            mNoIdErrorTextView = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A pending task from AppGlobals runs only when it reports ready.
        if (AppGlobals.activityStartedHandler != null && AppGlobals.activityStartedHandler.getReadyStatus()) {
            AppGlobals.activityStartedHandler.run(mContext);
        }
    }

    protected void showMoveAppDialog(final String packageName, final String id, final String password, OnClickListener yesListener) {
        String msg = "";
        // Below API 14 the message also includes the authenticator label as a format argument.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            msg = String.format(mContext.getString(R.string.nloginglobal_simple_id_disappeared_when_reboot_for_sdk_under_14), AccountUtil.getAuthenticatorLabel(mContext));
        } else {
            msg = mContext.getString(R.string.nloginglobal_simple_id_disappeared_when_reboot);
        }
        // The first button runs yesListener, which goes on with the login. The second opens the
        // settings page for packageName.
        showConfirmDlg(mContext, null, msg, R.string.nloginglobal_common_just_login, yesListener, R.string.nloginglobal_simple_use_simple_signin, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showInstalledAppDetails(packageName);
            }
        });
    }

    protected void showInstalledAppDetails(String packageName) {
        int apiLevel = android.os.Build.VERSION.SDK_INT;
        String appPkgName = "";

        // The key depends on the API level. On 9+ it is the URI scheme, giving "package:" +
        // packageName. On 8 it is the "pkg" extra, and below that the ApplicationPkgName extra.
        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { //2.3(Gingerbread) 버전이상
            appPkgName = "package";
        } else {
            if (apiLevel == Build.VERSION_CODES.FROYO) {
                appPkgName = "pkg";
            } else {
                appPkgName = "com.android.settings.ApplicationPkgName";
            }
        }

        Intent intent = new Intent();

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { //2.3(Gingerbread) 버전이상
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse(appPkgName + ":" + packageName));
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }

        startActivity(intent);
    }

    /**
     * The default does nothing, so submitting has no effect unless a subclass overrides this.
     */
    protected void onClickForAddId(String id, String pw) {
        // 각각에 따라 별도의 로직이 필요한 경우에는
        // 이 메소드를 오버라이드해서 처리하자.
    }

    @Override
    protected void onLoginEventDefaultHandlerForSignInActivity(boolean isSigningIn, LoginType loginType, String effectiveId, LoginResult loginResult) {
        super.onLoginEventDefaultHandlerForSignInActivity(isSigningIn, loginType, effectiveId, loginResult);

        // The password is cleared after every login event, whether it succeeded or failed.
        mEditViewPw.setText("");

        NLoginGlobalUIManager.hideKeyboard(mContext, mEditViewPw);
    }

    protected void doAddId() {
        // All later checks and the login use the id after stripDefaultDomain.
        String id = AccountIdUtil.stripDefaultDomain(mEditViewId.getText().toString());
        final String pw = mEditViewPw.getText().toString();

        // An empty id is reported before an empty password, so only one error shows at a time.
        if (id.length() == 0) {
            mEditViewId.setFocus(true);
            showErrorNoIdMsg(LoginErrorCode.NORMAL_SIGNIN_INPUT_USERNAME);

            return;
        } else if (pw.length() == 0) {
            mEditViewPw.setFocus(true);
            showErrorMsg(LoginErrorCode.NORMAL_SIGNIN_INPUT_PASSWORD);

            return;
        }

        // A refused id shows the popup and keeps any earlier error message.
        if (!AccountUtil.isAccountAllowed(mContext, id)) {
            showCannotAddSimpleIdPopup(true);
            return;
        }

        // id, pw 검증이 끝나면 해당 값을 가지고 다음 동작에 대해 수행한다.

        removeErrorMsg();

        // The field is cleared before login. pw keeps the typed value for the dialog listeners.
        if (mEditViewPw != null) {
            mEditViewPw.setText("");
        }

        // ID 포멧이 오면 id 등록을 시도한다.
        if (AccountIdUtil.isDomainIdFormat(id)) {
            onClickForAddId(id, pw);
        } else {
            // Below API 14, login goes ahead directly only when the authenticator package is
            // installed and not on external storage. Otherwise a dialog asks first.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (AccountUtil.isInstalledOnInternalStorage(mContext, AccountUtil.getAuthenticatorPackageName(mContext))) {
                    onClickForAddId(id, pw);
                } else {
                    showMoveAppDialog(AccountUtil.getAuthenticatorPackageName(mContext), id, pw, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onClickForAddId(id, pw);
                        }
                    });
                }
            } else {
                // On API 14+, login goes ahead directly when an authentication service exists.
                // Otherwise the dialog offers this app's settings page.
                if (AccountUtil.hasAuthenticationService(mContext)) {
                    onClickForAddId(id, pw);
                } else {
                    showMoveAppDialog(mContext.getPackageName(), id, pw, new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onClickForAddId(id, pw);
                        }
                    });
                }
            }
        }
    }
}
