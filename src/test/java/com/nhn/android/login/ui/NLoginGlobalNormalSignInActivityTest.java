/*
 * Builds NLoginGlobalNormalSignInActivity from a plain explicit intent while signed out. It then
 * checks the screen stays open, inflates both input fields and hides the add-id description line.
 */
package com.nhn.android.login.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.nhn.android.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-in screen opens with its id and password fields while nobody is signed in. */
@RunWith(RobolectricTestRunner.class)
public class NLoginGlobalNormalSignInActivityTest {

    @Test
    public void signInScreenOpensSignedOut() {
        // The screen is checked only for the signed-out case, so the test first requires that no
        // earlier state left a sign-in behind.
        assertFalse(LoginManager.getInstance().isLoggedIn());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NLoginGlobalNormalSignInActivity.class);
        // setup runs the lifecycle through resume, so an activity that finished itself on start
        // would show isFinishing true here.
        NLoginGlobalNormalSignInActivity activity = Robolectric.buildActivity(NLoginGlobalNormalSignInActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(com.nhn.android.search.R.id.nloginglobal_normal_signin_textview_id));
        assertNotNull(activity.findViewById(com.nhn.android.search.R.id.nloginglobal_normal_signin_textview_pw));
        // the OTP registration's own line is not shown here
        assertFalse(activity.findViewById(com.nhn.android.search.R.id.nloginglobal_add_id_desc).isShown());
    }
}
