/*
 * ID-selection screen for OTP registration. It switches on two checker flags of the base selection
 * activity, and its add-ID action opens RegisterOTPAddSimpleIdActivity with this screen's extras.
 */
package com.nhn.android.login.ui.registerotp;

import android.content.Intent;
import android.os.Bundle;

import com.nhn.android.login.ui.NLoginGlobalDefaultSelectSimpleIdActivity;

public class RegisterOTPSelectSimpleIdActivity extends NLoginGlobalDefaultSelectSimpleIdActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Set after super.initData so that the base initialization cannot override these values.
        isShowLoggedIdElementChecker = true;
        isWorkingWhenShowingChecker = true;
    }

	// ///////////////////////////////////////////////////////////////////////////
	// //////////////////////////// Activity 전환 메소드 ////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////
	@Override
	protected void startAddIdActivity() {
		Intent intent = new Intent(this, RegisterOTPAddSimpleIdActivity.class);

		Intent outIntent = getIntent();
		if (null != outIntent) {
			Bundle bundle = outIntent.getExtras();
			if(null != bundle){
				// Forwarding every extra passes WITH_SIGNING_IN from RegisterOTPStartActivity on
				// to the add-ID screen.
				intent.putExtras(bundle);
			}			
		}
		// The add-ID result returns to this activity under REQUEST_CODE_FOR_ADD_ID, not directly
		// to the start activity.
		startActivityForResult(intent, REQUEST_CODE_FOR_ADD_ID);
	}

}
