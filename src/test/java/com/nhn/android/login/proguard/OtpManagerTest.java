/*
 * Drives the OTP screens through Robolectric. LoginManager opens the OTP view with its help screen
 * first, the view's button starts registration, and the key exchange fails, so an error dialog
 * appears and no number is shown. The two registration tests share helpers: startRegistration
 * builds RegisterOTPStartActivity, registrationList opens the id picker it starts for a result,
 * and rows and longTap read and press that picker's rows. Those tests keep ids through
 * LoginManagerTest and route network calls to a closed port. They put the previous ProxySelector
 * back in finally, and the removal test also signs out there.
 */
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Button;

import com.nhn.android.login.LoginManager;
import com.nhn.android.login.LoginManagerTest;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.ui.registerotp.RegisterOTPSelectSimpleIdActivity;
import com.nhn.android.login.ui.NLoginGlobalOTPHelpActivity;
import com.nhn.android.login.ui.NLoginGlobalOTPViewActivity;
import com.nhn.android.login.ui.registerotp.RegisterOTPStartActivity;
import com.nhn.android.search.R;

import com.nhn.android.testing.LocalHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The OTP screen the app opens through LoginManager, with the OTP engine's stand-in (no key, exchange refused). */
@RunWith(RobolectricTestRunner.class)
public class OtpManagerTest {

    @Test
    public void otpScreenOffersRegistrationAndReportsTheRefusedKeyExchange() throws Exception {
        // A bare activity acts as the caller, and Robolectric records the intents it starts
        // instead of launching them.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // the OTP screen opens, with the help over it until the user turns the help off
        LoginManager.getInstance().startOTPViewActivity(caller);
        // (the most recently started comes first)
        assertEquals(NLoginGlobalOTPHelpActivity.class.getName(),
                shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
        // The second recorded intent is the OTP view itself; it is kept to build the real screen
        // below with the same extras.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(NLoginGlobalOTPViewActivity.class.getName(), intent.getComponent().getClassName());
        // Once the help is turned off, a second open starts only the OTP view, and nothing else is
        // queued after it.
        OtpHelpPreference.markDontShowAgain(caller);
        LoginManager.getInstance().startOTPViewActivity(caller);
        assertEquals(NLoginGlobalOTPViewActivity.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(caller).getNextStartedActivity());

        NLoginGlobalOTPViewActivity otpScreen = Robolectric.buildActivity(NLoginGlobalOTPViewActivity.class, intent).setup().get();
        // its register button is the in-app route to OTP registration
        ViewGroup root = (ViewGroup) ((ViewGroup) otpScreen.findViewById(android.R.id.content)).getChildAt(0);
        // Every Button that is a direct child of the content root is clicked, after which the next
        // started activity must be RegisterOTPStartActivity.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) {
                root.getChildAt(i).performClick();
            }
        }
        assertEquals(RegisterOTPStartActivity.class.getName(), shadowOf(otpScreen).getNextStartedActivity().getComponent().getClassName());
        // The key exchange result arrives off the test thread. The loop waits up to 300 rounds of
        // 10 ms, about 3 s, idling the main looper each round so posted dialog code runs, until an
        // AlertDialog exists.
        AlertDialog dialog = null;
        for (int i = 0; i < 300 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(dialog);
        String message = shadowOf(dialog).getMessage().toString();
        // The message must open with the OTP failure text and end with the exception name in
        // brackets; passing message to assertTrue prints the full text on failure.
        assertTrue(message, message.startsWith(otpScreen.getString(R.string.nloginglobal_otn_fail_dialog_msg_error)));
        assertTrue(message, message.endsWith("[KeyExchangeException])"));
        // no key was registered, so no OTP file and no number is shown
        assertFalse(new OtpManager(otpScreen).isOtpFileExists());
        assertEquals("", ((android.widget.TextView) otpScreen.findViewById(R.id.nloginglobal_otp_view_tv_device_id)).getText().toString());

        // The negative button of the error dialog ends the OTP screen, and idling lets the click's
        // handler run before isFinishing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(otpScreen.isFinishing());
    }

    /** OTP registration as the OTP screen starts it, its list of kept ids (or the add screen when none). */
    private static RegisterOTPSelectSimpleIdActivity registrationList(ActivityController<RegisterOTPStartActivity> start) {
        // RegisterOTPStartActivity starts the picker for a result, and the recorded intent is
        // reused so the picker sees the same extras.
        ShadowActivity.IntentForResult pick = shadowOf(start.get()).getNextStartedActivityForResult();
        assertEquals(RegisterOTPSelectSimpleIdActivity.class.getName(), pick.intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterOTPSelectSimpleIdActivity.class, pick.intent).setup().get();
    }

    /**
     * setup runs the lifecycle through resume, which is when the start screen launches its picker.
     */
    private static ActivityController<RegisterOTPStartActivity> startRegistration() {
        return Robolectric.buildActivity(RegisterOTPStartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RegisterOTPStartActivity.class)).setup();
    }

    /**
     * Collects the text of each row's first child in adapter order, inflating every row fresh
     * because no recycled view is passed. When the list is not shown the loop stops at once, so a
     * hidden list reads as an empty one.
     */
    private static List<String> rows(Activity list) {
        ListView view = (ListView) list.findViewById(R.id.nloginglobal_simple_id_managing_list);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; view.isShown() && i < view.getAdapter().getCount(); i++) {
            ids.add(((TextView) ((ViewGroup) view.getAdapter().getView(i, null, view)).getChildAt(0)).getText().toString());
        }
        return ids;
    }

    /**
     * Long-presses the row whose first child carries the id as its tag, and the long click must
     * report that it was handled. An id with no matching row is skipped without failing.
     */
    private static void longTap(Activity list, String id) {
        ListView view = (ListView) list.findViewById(R.id.nloginglobal_simple_id_managing_list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = ((ViewGroup) view.getAdapter().getView(i, null, view)).getChildAt(0);
            if (id.equals(row.getTag())) {
                assertTrue(row.performLongClick());
            }
        }
    }

    /** Signed out, the id chosen for OTP registration signs in first with its kept token (refused here). */
    @Test
    public void registrationSignsInWithTheChosenKeptIdFirst() throws Exception {
        // proxyToClosedPort returns the previous ProxySelector, which finally restores whatever
        // the test body does.
        ProxySelector saved = LocalHttpServer.proxyToClosedPort();
        try {
            // Two ids are kept with tokens while nobody is signed in, and recordLoginStarts then
            // collects each sign-in attempt as "id type" text.
            LoginManagerTest.keepId("keptid1", "tok1");
            LoginManagerTest.keepId("keptid2", "tok2");
            List<String> starts = LoginManagerTest.recordLoginStarts();
            ActivityController<RegisterOTPStartActivity> start = startRegistration();
            RegisterOTPSelectSimpleIdActivity list = registrationList(start);
            assertEquals(Arrays.asList("keptid1", "keptid2"), rows(list));

            ListView view = (ListView) list.findViewById(R.id.nloginglobal_simple_id_managing_list);
            ((ViewGroup) view.getAdapter().getView(1, null, view)).getChildAt(0).performClick();
            // Tapping the second row, index 1, must return keptid2 as the picker's selected_id
            // extra.
            assertEquals("keptid2", shadowOf(list).getResultIntent().getStringExtra("selected_id"));
            // The picker's result is passed to the start screen by hand, as the system would do
            // once the picker finishes.
            shadowOf(start.get()).receiveResult(list.getIntent(), Activity.RESULT_OK, shadowOf(list).getResultIntent());
            assertEquals(start.get().getString(R.string.nloginglobal_signin_signing_in),
                    shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
            // The sign-in request goes to the closed port and fails. The loop idles up to 3000
            // rounds of 10 ms, about 30 s, until the progress dialog is dismissed.
            android.app.Dialog signingIn = ShadowDialog.getLatestDialog();
            for (int i = 0; i < 3000 && signingIn.isShowing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Exactly one sign-in was attempted, for keptid2 with the token login type.
            assertEquals(Arrays.asList("keptid2 " + LoginType.TOKEN.getValue()), starts);
            // the OTP engine's stand-in can't make the number: the error is shown, and its OK ends the screen
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(error.isShowing());
            // The error text must begin with "E:".
            assertTrue(shadowOf(error).getMessage().toString().startsWith("E:"));
            // The positive button of the error dialog ends the registration start screen.
            error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(start.get().isFinishing());
        } finally {
            ProxySelector.setDefault(saved);
        }
    }

    /** A long tap on a kept id of the registration list removes it after asking; the signed-in id is signed out. */
    @Test
    public void keptIdsAreRemovedFromTheRegistrationListAfterAsking() throws Exception {
        ProxySelector saved = LocalHttpServer.proxyToClosedPort();
        try {
            // Both ids are kept and user1 is also signed in, so removing user1 must sign out while
            // removing user2 must not.
            LoginManagerTest.keepId("user1", "tok1");
            LoginManagerTest.keepId("user2", "tok2");
            LoginManagerTest.signIn("user1");
            RegisterOTPSelectSimpleIdActivity list = registrationList(startRegistration());
            assertEquals(Arrays.asList("user1", "user2"), rows(list));

            // Cancel keeps it
            longTap(list, "user2");
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            // The question shown for user2 uses the sign-out wording string.
            assertEquals(list.getString(R.string.nloginglobal_simple_delete_id_str_desc_logout), shadowOf(ask).getMessage().toString());
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Cancel leaves both ids in the account store.
            assertEquals(2, AccountUtil.getAllAccountIds().size());

            longTap(list, "user2");
            // OK removes user2 from both the account store and the list, and user1 stays signed
            // in.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("user1"), AccountUtil.getAllAccountIds());
            assertEquals(Arrays.asList("user1"), rows(list));
            assertTrue(LoginManager.getInstance().isLoggedIn());

            longTap(list, "user1");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Removing the signed-in user1 signs out in the background, so the loop idles up to
            // 1000 rounds of 10 ms until isLoggedIn turns false.
            for (int i = 0; i < 1000 && LoginManager.getInstance().isLoggedIn(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(LoginManager.getInstance().isLoggedIn());
            assertTrue(AccountUtil.getAllAccountIds().isEmpty());
            // With no ids left, rows returns nothing, whether the list is hidden or simply empty.
            assertTrue(rows(list).isEmpty());
        } finally {
            ProxySelector.setDefault(saved);
            // signOutForNextTest clears the sign-in this test set up, even when an assertion above
            // failed.
            LoginManagerTest.signOutForNextTest();
        }
    }
}
