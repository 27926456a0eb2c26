/*
 * Add-ID screen for OTP registration, built on the shared add-ID activity. It reads a
 * WITH_SIGNING_IN flag from its launching intent and uses it to pick the description text and the
 * login button label.
 */
package com.nhn.android.login.ui.registerotp;

import android.content.Intent;
import android.text.Html;

import com.nhn.android.login.R;
import com.nhn.android.login.proguard.AccountIdUtil;
import com.nhn.android.login.ui.NLoginGlobalDefaultAddIdActivity;

public class RegisterOTPAddSimpleIdActivity extends NLoginGlobalDefaultAddIdActivity {

	// for input arguments
	public class RegisterOTPAddSimpleIdIntentData {
		/**
		 * Extra key written by RegisterOTPStartActivity and read in initData.
		 */
		public static final String WITH_SIGNING_IN = "WITH_SIGNING_IN";
	}

	// args
	private boolean withSigningIn = false;

	@Override
	protected void initData() {
		super.initData();

		Intent intent = getIntent();
		if (null != intent && null != intent.getExtras()) {
			// If the intent or its extras are missing, the flag keeps its default of false.
			withSigningIn = getIntent().getBooleanExtra(RegisterOTPAddSimpleIdIntentData.WITH_SIGNING_IN, false);
		}
	}

	@Override
	protected void onClickForAddId(String id, String pw) {
		// IDs matching isDomainIdFormat are not logged in here. Only other IDs go on to
		// tryDoNormalLogin.
		if (AccountIdUtil.isDomainIdFormat(id)) {
			showConfirmDlgNoTitleOneBtn(mContext, "no group id - 적절한 메시지를 넣어주세요");
		} else {
			// Non-domain IDs go through the base class's normal login with
			// mNaverLoginConnectionCallBack. The other arguments are passed exactly as shown.
			tryDoNormalLogin(id, pw, "", "", false, false, true, mNaverLoginConnectionCallBack);
		}
	}

	@Override
	protected void updateView() {
		super.updateView();

		// True selects the "log in and register" description and label. False selects the
		// register-only texts.
		if (withSigningIn) {
			mTvSimpleIdDesc.setText(Html.fromHtml(mContext.getString(R.string.nloginresource_login2regotp_normal_login_desc)));
			mBtnLogin.setText(R.string.nloginresource_login2regotp_btn_loginandreg);
		} else {
			mTvSimpleIdDesc.setText(Html.fromHtml(mContext.getString(R.string.nloginresource_login2regotp_simpleid_add_desc)));
			mBtnLogin.setText(R.string.nloginresource_login2regotp_btn_reg);
		}
	}

}
