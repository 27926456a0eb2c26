package com.nhn.android.login.ui;

import android.app.Activity;

/**
 * Base activity of the login and FIDO screens.
 */
public class NaverAppActiveCheckerActivity extends Activity {
}
