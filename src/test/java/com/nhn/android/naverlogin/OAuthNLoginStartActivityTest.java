/*
 * Tests OAuth 2.0 sign-in for client apps under Robolectric. With no accounts the start screen
 * opens the add-id screen for a result. With kept accounts it opens the picker, and the chosen id
 * drives a token request that the closed port refuses, after which the agreement browser opens.
 * The last two tests pass the agreement result straight to onActivityResult and build the
 * authorize URL directly, checking that its query parameters survive encoding.
 */
package com.nhn.android.naverlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nhn.android.login.proguard.AccountTypeConfig;
import com.nhn.android.login.ui.registerotp.RegisterOTPStartActivity;
import com.nhn.android.login.util.CookieUtil;
import com.nhn.android.login.util.DeviceAppInfo;
import com.nhn.android.naverlogin.ui.OAuthLoginInAppBrowserActivity;
import com.nhn.android.search.R;
import com.nhn.android.naverlogin.connection.url.OAuthLoginUrlBuilder;

import com.nhn.android.testing.LocalHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.ProxySelector;

/** OAuth 2.0 sign-in of a client app: the start screen's hand-offs and the authorize URL its token task requests. */
@RunWith(RobolectricTestRunner.class)
public class OAuthNLoginStartActivityTest {

    private static ActivityController<OAuthNLoginStartActivity> start() {
        // The state with a space and the callback URL with its own query are carried through here
        // and encoded in the URL test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAuthNLoginStartActivity.class)
                .putExtra("ClientId", "client-1").putExtra("ClientCallbackUrl", "https://app.example/cb?x=1")
                .putExtra("state", "st 1").putExtra("app_name", "Client App").putExtra("oauth_sdk_version", "4.2.0");
        // Returns the controller rather than the activity, so a test can drive later lifecycle
        // steps such as pause and resume.
        return Robolectric.buildActivity(OAuthNLoginStartActivity.class, intent).setup();
    }

    @Test
    public void withoutAccountsTheAddIdScreenOpensAndItsAnswerEndsTheFlow() {
        ActivityController<OAuthNLoginStartActivity> controller = start();
        OAuthNLoginStartActivity activity = controller.get();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OAuthLoginAddSimpleIdActivity.class.getName(), next.intent.getComponent().getClassName());
        // Request code 144 marks the add-id screen, consumer_key carries the ClientId, and the app
        // name and SDK version pass through unchanged.
        assertEquals(144, next.requestCode);
        assertEquals("client-1", next.intent.getStringExtra("consumer_key"));
        assertEquals("Client App", next.intent.getStringExtra("app_name"));
        assertEquals("4.2.0", next.intent.getStringExtra("oauth_sdk_version"));

        // the flow starts once: resuming again opens nothing new
        controller.pause().resume();
        // Pausing and resuming must not start the add-id screen again, which the empty queue of
        // started intents shows.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        // no id chosen: cancelled
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_CANCELED, new Intent());
        // A cancelled answer from the add-id screen finishes the start screen with
        // RESULT_CANCELED.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Another app's OAuth 2.0 intent reaches the start screen; a kept id tapped in the picker is asked a token for,
     * the sign-in host (here a closed port) refuses, and the flow goes on to the agreement browser.
     */
    @Test
    public void otherAppsIntentRunsThroughThePickerToTheRefusedTokenRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // The system resolves the OAUTH2_LOGIN action to this activity, so another app's implicit
        // intent lands here.
        ResolveInfo info = pm.resolveActivity(new Intent("com.naver.android.action.OAUTH2_LOGIN"), PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(OAuthNLoginStartActivity.class.getName(), info.activityInfo.name);
        // The activity must be exported and both OAuth intent switches on, or another app's intent
        // could not reach it.
        assertTrue(info.activityInfo.exported && DeviceAppInfo.isOAuthIntentEnabled(app) && DeviceAppInfo.isOAuth2ndIntentEnabled(app));
        // The OAuth 1.0a start screen and the OTP registration start must be exported as well.
        assertTrue(pm.getActivityInfo(new ComponentName(app, OAuth1LoginStartActivity.class), 0).exported);
        assertTrue(pm.getActivityInfo(new ComponentName(app, RegisterOTPStartActivity.class), 0).exported);

        for (String id : new String[] {"keptid1", "keptid2"}) {
            // Accounts of the app's account type, added with no password or extras, make the start
            // screen open the picker instead of the add-id screen.
            AccountManager.get(app).addAccountExplicitly(new Account(id, AccountTypeConfig.accountType), null, null);
        }
        ProxySelector saved = LocalHttpServer.proxyToClosedPort();
        try {
            // setClassName targets the resolved activity and keeps the action, so the intent
            // arrives as another app's would; it carries no app name or SDK version.
            Intent intent = new Intent("com.naver.android.action.OAUTH2_LOGIN").setClassName(app, info.activityInfo.name)
                    .putExtra("ClientId", "client-1").putExtra("ClientCallbackUrl", "https://app.example/cb").putExtra("state", "st");
            OAuthNLoginStartActivity activity = Robolectric.buildActivity(OAuthNLoginStartActivity.class, intent).setup().get();
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            // 128 is the picker's request code, unlike 144 for the add-id screen.
            assertEquals(128, pick.requestCode);

            // the picker's rows are tappable: the tapped id comes back
            OAuthLoginSelectSimpleIdActivity picker = Robolectric.buildActivity(OAuthLoginSelectSimpleIdActivity.class, pick.intent).setup().get();
            ListView list = (ListView) picker.findViewById(R.id.nloginglobal_simple_id_managing_list);
            ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0).performClick();
            // Tapping row 1 must return keptid2 in selected_id.
            Intent picked = shadowOf(picker).getResultIntent();
            assertEquals("keptid2", picked.getStringExtra("selected_id"));

            // The pick is fed back as the system would feed it, and the token request then runs in
            // the background.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
            ShadowActivity.IntentForResult browser = null;
            // The loop idles the main looper up to 1000 rounds of 10 ms, about 10 s, until the
            // refused request makes the task start the agreement browser.
            for (int i = 0; i < 1000 && browser == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                browser = shadowOf(activity).getNextStartedActivityForResult();
            }
            assertEquals(OAuthLoginInAppBrowserActivity.class.getName(), browser.intent.getComponent().getClassName());
            assertEquals(160, browser.requestCode);
            // The browser gets the authorize URL under the sign-in cookie domain, with request
            // code 160.
            assertTrue(browser.intent.getStringExtra("agreeFormUrl").startsWith(CookieUtil.COOKIE_DOMAIN_NID + "/oauth2.0/authorize?"));
            // No dialog is still showing, so the progress indicator was dismissed after the
            // request failed.
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ProxySelector.setDefault(saved);
        }
    }

    @Test
    public void agreementPageResultIsHandedBackToTheClient() {
        OAuthNLoginStartActivity activity = start().get();
        // The code and a state matching the one the client sent come back as the agreement page's
        // result, and the code must be passed on under oauth_code.
        Intent data = new Intent().putExtra("oauth_code", "code-1").putExtra("oauth_state", "st 1");
        // 160: the in-app agreement browser the token task opens
        activity.onActivityResult(160, Activity.RESULT_OK, data);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("code-1", shadowOf(activity).getResultIntent().getStringExtra("oauth_code"));
    }

    /** The authorize URL as the token task builds it from the client's extras and the device id. */
    @Test
    public void authorizeUrlCarriesTheClientsParametersEncoded() {
        // The state has a space, the callback URL its own query and the device id an ampersand,
        // and each must be encoded so that Uri.getQueryParameter returns it unchanged.
        String url = new OAuthLoginUrlBuilder().getLoginUrl("client-1", "st 1", "https://app.example/cb?x=1", "dev&1");
        Uri uri = Uri.parse(url);
        assertTrue(url.startsWith(CookieUtil.COOKIE_DOMAIN_NID + "/oauth2.0/authorize?"));
        assertEquals("code", uri.getQueryParameter("response_type"));
        assertEquals("client-1", uri.getQueryParameter("client_id"));
        assertEquals("https://app.example/cb?x=1", uri.getQueryParameter("redirect_uri"));
        assertEquals("st 1", uri.getQueryParameter("state"));
        assertEquals("dev&1", uri.getQueryParameter("device_id"));
        assertEquals("true", uri.getQueryParameter("inapp_view"));
        // With null state, callback and device id, state is still present as an empty parameter
        // rather than missing.
        assertEquals("", Uri.parse(new OAuthLoginUrlBuilder().getLoginUrl("c", null, null, null)).getQueryParameter("state"));
    }
}
