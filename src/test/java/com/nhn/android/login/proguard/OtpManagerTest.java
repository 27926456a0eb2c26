package com.nhn.android.login.proguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.nhn.android.login.LoginManager;
import com.nhn.android.login.ui.NLoginGlobalOTPHelpActivity;
import com.nhn.android.login.ui.NLoginGlobalOTPViewActivity;
import com.nhn.android.login.ui.registerotp.RegisterOTPStartActivity;
import com.nhn.android.search.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The OTP screen the app opens through LoginManager, with the OTP engine's stand-in (no key, exchange refused). */
@RunWith(RobolectricTestRunner.class)
public class OtpManagerTest {

    @Test
    public void otpScreenOffersRegistrationAndReportsTheRefusedKeyExchange() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // the OTP screen opens, with the help over it until the user turns the help off
        LoginManager.getInstance().startOTPViewActivity(caller);
        // (the most recently started comes first)
        assertEquals(NLoginGlobalOTPHelpActivity.class.getName(),
                shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(NLoginGlobalOTPViewActivity.class.getName(), intent.getComponent().getClassName());
        OtpHelpPreference.markDontShowAgain(caller);
        LoginManager.getInstance().startOTPViewActivity(caller);
        assertEquals(NLoginGlobalOTPViewActivity.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(caller).getNextStartedActivity());

        NLoginGlobalOTPViewActivity otpScreen = Robolectric.buildActivity(NLoginGlobalOTPViewActivity.class, intent).setup().get();
        // its register button is the in-app route to OTP registration
        ViewGroup root = (ViewGroup) ((ViewGroup) otpScreen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) {
                root.getChildAt(i).performClick();
            }
        }
        assertEquals(RegisterOTPStartActivity.class.getName(), shadowOf(otpScreen).getNextStartedActivity().getComponent().getClassName());
        AlertDialog dialog = null;
        for (int i = 0; i < 300 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(dialog);
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.startsWith(otpScreen.getString(R.string.nloginglobal_otn_fail_dialog_msg_error)));
        assertTrue(message, message.endsWith("[KeyExchangeException])"));
        // no key was registered, so no OTP file and no number is shown
        assertFalse(new OtpManager(otpScreen).isOtpFileExists());
        assertEquals("", ((android.widget.TextView) otpScreen.findViewById(R.id.nloginglobal_otp_view_tv_device_id)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(otpScreen.isFinishing());
    }
}
