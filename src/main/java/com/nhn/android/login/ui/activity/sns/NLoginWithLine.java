package com.nhn.android.login.ui.activity.sns;

import android.app.Activity;
import android.os.Bundle;

import com.nhn.android.login.proguard.LineLoginResultHelper;

/**
 * Sign-in with Line. The Line sign-in service is not available in this app, so the screen ends at
 * once as a failed sign-in (nobody is signed in).
 */
public class NLoginWithLine extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LineLoginResultHelper.finishWithFailure(this);
	}
}
