/*
 * Tests the login manager facade under Robolectric by acting out what the sign-in module leaves
 * behind: a saved login result, login cookies and a login broadcast. setUp releases and
 * re-initialises the singleton and adds a listener that records each event as "event:message". It
 * also routes network requests to a closed local port, so server requests are refused; tearDown
 * signs out and undoes both. The tests check login state, the stored last id and its status,
 * listener removal during dispatch, and the account, one-time number and home screens. signIn,
 * signOutForNextTest, recordLoginStarts and keepId are public static, so other tests can call them
 * too.
 */
package com.nhn.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.proguard.AccountSyncHelper;
import com.nhn.android.login.proguard.AccountTypeConfig;
import com.nhn.android.login.proguard.LoginPreferenceManager;
import com.nhn.android.login.ui.NLoginGlobalOneTimeLoginNumHelpActivity;
import com.nhn.android.login.ui.NLoginGlobalOneTimeLoginNumViewActivity;
import com.nhn.android.login.ui.NLoginGlobalSignInInfoActivity;
import com.nhn.android.login.util.DeviceAppInfo;
import com.nhn.android.login.util.CookieUtil;
import com.nhn.android.search.R;
import com.nhn.android.search.preference.AesHexCipher;
import com.nhn.android.search.preference.AppPreferences;

import com.nhn.android.testing.LocalHttpServer;
import com.nhn.android.testing.ViewTrees;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's login facade as SearchApplication starts it and the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /**
     * Each event the listener hears, as "event:message" in arrival order; the tests compare whole
     * lists, so an extra event fails them.
     */
    private final List<String> events = new ArrayList<String>();
    private final LoginEventListener listener = new LoginEventListener() {
        @Override
        public void onLoginEvent(int event, String message) {
            events.add(event + ":" + message);
        }
    };
    /**
     * The default proxy selector for the whole process, as it was before setUp replaced it;
     * tearDown puts it back.
     */
    private ProxySelector savedSelector;

    @Before
    public void setUp() throws IOException {
        // Robolectric keeps the process singletons across tests while each test's application
        // initialises the manager again; start from one manager initialised once, as in the app.
        LoginManager.release(RuntimeEnvironment.getApplication());
        // Order matters: release, then init, then add the listener, so the listener sits on the
        // manager that this test uses.
        LoginManager.getInstance().init(RuntimeEnvironment.getApplication());
        LoginManager.getInstance().addLoginEventListener(listener);
        // Every request of the sign-in module goes to a closed local port: nothing leaves the machine.
        savedSelector = LocalHttpServer.proxyToClosedPort();
    }

    @After
    public void tearDown() {
        // Leaves cookies and the stored result signed out for the next test, then restores the
        // proxy selector saved in setUp.
        signOutForNextTest();
        ProxySelector.setDefault(savedSelector);
        LoginManager.getInstance().removeLoginEventListener(listener);
    }

    /** The cookie store and the stored result outlive a Robolectric test: leave them signed out. */
    public static void signOutForNextTest() {
        // A null callback means the removal is not waited on.
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        // An empty LoginResult saved over the stored one reads back as no login.
        new LoginPreferenceManager(RuntimeEnvironment.getApplication()).saveLoginResult(new LoginResult());
    }

    /** What the sign-in module leaves behind after a successful login of id, then its broadcast. */
    public static void signIn(String id) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoginResult result = new LoginResult();
        // A minimal success reply with the SUCCESS code and the id under additionalUserInfo,
        // parsed by setResponseData as a real reply would be.
        String xml = "<nid><loginInfo><code>SUCCESS</code></loginInfo><additionalUserInfo><id>" + id
                + "</id></additionalUserInfo></nid>";
        result.setResponseData(200, "text/xml", new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
        // Both account id fields are set to id directly, along with what the parse filled.
        result.mAccountInfo.mEffectiveId = id;
        result.mAccountInfo.mNaverFullId = id;
        new LoginPreferenceManager(context).saveLoginResult(result);
        // The two login cookies embed the id, so each user's cookies differ; the first test shows
        // that a login broadcast with no login cookie counts as a failure.
        CookieUtil.setCookie(CookieUtil.COOKIE_DOMAIN_NID, Arrays.asList(
                "NID_AUT=aut-" + id + ";path=/;domain=.naver.com", "NID_SES=ses-" + id + ";path=/;domain=.naver.com"));
        // The broadcast comes last, after the result and cookies are in place, and idling the
        // looper delivers it, so the listeners have run by the time signIn returns.
        AccountSyncHelper.notifyLoginResult(context, LoginType.NORMAL, id, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedOutAtStartThenLoginRecordsTheIdAndHowItChanged() throws Exception {
        // a fresh install: no id from an earlier login (the preferences object outlives a test here)
        AppPreferences.getInstance().remove(RuntimeEnvironment.getApplication().getString(R.string.key_last_login_id));
        LoginManager manager = LoginManager.getInstance();
        // Both checks pass only because tearDown and the empty saved result left no login behind.
        assertFalse(manager.isLoggedIn());
        assertTrue(android.text.TextUtils.isEmpty(manager.getUserId()));

        // a login broadcast while no login cookie exists is a failed login
        AccountSyncHelper.notifyLoginResult(RuntimeEnvironment.getApplication(), LoginType.NORMAL, "user1", null);
        // Delivering the broadcast with no cookie and a null result gives exactly one event, a
        // failure.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(LoginManager.EVENT_LOGIN + ":fail"), events);

        signIn("user1");
        assertTrue(manager.isLoggedIn());
        assertEquals("user1", manager.getUserId());
        assertEquals(LoginManager.EVENT_LOGIN + ":success", events.get(events.size() - 1));
        // The last id is stored encrypted under the resource key and again under the literal key
        // KeyLastLoginId, and both decrypt to the id.
        assertEquals("user1", AesHexCipher.decrypt(AppPreferences.getStringPref(R.string.key_last_login_id)));
        assertEquals("user1", AesHexCipher.decrypt(AppPreferences.getInstance().getString("KeyLastLoginId", null)));
        // With no stored id, the first login is LOGIN_FIRST.
        assertEquals(LoginManager.LOGIN_FIRST, AppPreferences.getIntPref(R.string.key_login_id_status));

        signIn("user1");
        // The same id again gives LOGIN_SAME_ID.
        assertEquals(LoginManager.LOGIN_SAME_ID, AppPreferences.getIntPref(R.string.key_login_id_status));

        signIn("user2");
        // A different id gives LOGIN_CHANGE_ID and replaces the stored last id.
        assertEquals(LoginManager.LOGIN_CHANGE_ID, AppPreferences.getIntPref(R.string.key_login_id_status));
        assertEquals("user2", AesHexCipher.decrypt(AppPreferences.getStringPref(R.string.key_last_login_id)));

        // the stored id stays while signed in
        manager.removeLastLoginId();
        // While signed in, removeLastLoginId leaves the KeyLastLoginId value in place.
        assertEquals("user2", AesHexCipher.decrypt(AppPreferences.getInstance().getString("KeyLastLoginId", null)));
    }

    @Test
    public void logoutClearsTheLoginAndTellsTheListeners() throws Exception {
        signIn("user1");
        LoginManager manager = LoginManager.getInstance();
        assertTrue(manager.isLoggedIn());
        // Clears the login event from signIn, so the check below sees only the logout.
        events.clear();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.requestLogout(activity);
        // The logout event does not arrive during the call, so the test sleeps and idles the main
        // looper until an event shows up, at most 500 rounds of 10 ms, about 5 s.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs anything posted together with or after the event.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(LoginManager.EVENT_LOGOUT + ":success"), events);
        assertFalse(manager.isLoggedIn());
        assertTrue(android.text.TextUtils.isEmpty(manager.getUserId()));
        // signed out, the last id can now be forgotten; the status key keeps it for the next login
        manager.removeLastLoginId();
        // Signed out, removeLastLoginId clears KeyLastLoginId, but the resource-keyed last id
        // still decrypts to user1, so the next login's status is judged against it.
        assertNull(AppPreferences.getInstance().getString("KeyLastLoginId", null));
        assertEquals("user1", AesHexCipher.decrypt(AppPreferences.getStringPref(R.string.key_last_login_id)));
    }

    /** A listener that stops listening on its first login event: the listener after it still hears that event. */
    @Test
    public void listenerLeavingOnTheEventLeavesTheNextOneNotified() throws Exception {
        final LoginManager manager = LoginManager.getInstance();
        final List<String> heard = new ArrayList<String>();
        // The shared listener is removed and added back after the self-removing one, so it comes
        // second in the list.
        manager.removeLoginEventListener(listener);
        manager.addLoginEventListener(new LoginEventListener() {
            @Override
            public void onLoginEvent(int event, String message) {
                heard.add(event + ":" + message);
                // Removing itself during dispatch must neither break delivery nor skip the
                // listener after it.
                manager.removeLoginEventListener(this);
            }
        });
        manager.addLoginEventListener(listener);

        signIn("user1");
        // Each list holds exactly one success: the first listener got no later events, and the
        // second was not skipped.
        assertEquals(Arrays.asList(LoginManager.EVENT_LOGIN + ":success"), heard);
        assertEquals(Arrays.asList(LoginManager.EVENT_LOGIN + ":success"), events);
    }

    /** The account screen: a kept id is tapped to switch to it (asked plainly), account settings open for this device. */
    @Test
    public void accountScreenAsksBeforeSwitchingIdAndOpensSettingsForThisDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, so the device id checked below comes from a known input.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        for (String id : new String[] {"user1", "user2"}) {
            // Two kept ids in the account manager under the app's account type; the account screen
            // lists them.
            AccountManager.get(app).addAccountExplicitly(new Account(id, AccountTypeConfig.accountType), null, null);
        }
        signIn("user1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric the started intent is only recorded, so the test builds the info
        // activity from that intent itself.
        NLoginManager.startLoginInfoActivity(caller);
        NLoginGlobalSignInInfoActivity info = Robolectric.buildActivity(NLoginGlobalSignInInfoActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();

        ListView kept = (ListView) info.findViewById(R.id.nloginresource_simpleid_listview).findViewById(R.id.nloginglobal_simple_id_managing_list);
        // Row 0 comes straight from the adapter, and its first child is the tappable id item.
        ViewGroup row = (ViewGroup) kept.getAdapter().getView(0, null, kept);
        // removal is offered only where ids are managed (OTP registration's list), not here
        assertFalse(row.getChildAt(0).performLongClick());
        row.getChildAt(0).performClick();
        // Tapping a kept id opens a confirmation dialog whose message equals the resource string.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(info.getString(R.string.nloginglobal_simple_change_id_str_desc), shadowOf(confirm).getMessage().toString());
        // A % in the shown text would mean a format placeholder left unfilled.
        assertFalse(shadowOf(confirm).getMessage().toString().contains("%"));

        info.findViewById(R.id.nloginresource_footer_bt_myinfo).performClick();
        // The my-info button starts an activity whose LINK_URL_STRING extra is the settings URL;
        // its deviceId and lang query parameters must match what DeviceAppInfo gives for this app.
        Uri settings = Uri.parse(shadowOf(info).getNextStartedActivity().getStringExtra("LINK_URL_STRING"));
        assertEquals(DeviceAppInfo.getUniqueDeviceIdAceClient(app), settings.getQueryParameter("deviceId"));
        assertEquals(DeviceAppInfo.getLocaleString(app), settings.getQueryParameter("lang"));
    }

    /** Sign-in started for an id, as the sign-in module broadcasts it ("id type"). */
    public static List<String> recordLoginStarts() {
        // A thread-safe list; each entry is the broadcast's id and login_type extras joined by one
        // space.
        final List<String> starts = new java.util.concurrent.CopyOnWriteArrayList<String>();
        // Registered on the local broadcast manager, so only in-process broadcasts with the
        // login-started action are recorded.
        android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        starts.add(intent.getStringExtra("id") + " " + intent.getStringExtra("login_type"));
                    }
                }, new android.content.IntentFilter("com.nhn.android.nid.login.started"));
        // The list starts empty and fills as the broadcasts are delivered.
        return starts;
    }

    /** A kept id, with a token when one is given (as another app of the portal leaves it). */
    public static void keepId(String id, String token) {
        Account account = new Account(id, AccountTypeConfig.accountType);
        // Adds the account with no password and no extras, then stores the token and its secret as
        // user data; a null token leaves both null, so the account is kept with no token.
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, null, null);
        AccountManager.get(RuntimeEnvironment.getApplication()).setUserData(account, "key_token", token);
        AccountManager.get(RuntimeEnvironment.getApplication()).setUserData(account, "key_tokensecret", token == null ? null : "secret-" + token);
    }

    /** The home screen's start signs in silently with the kept id that holds a token; the refused request is a failed login. */
    @Test
    public void homeScreenStartSignsInSilentlyWithTheKeptToken() throws Exception {
        // Two kept ids, and only the second holds a token.
        keepId("notoken1", null);
        keepId("keptid2", "tok2");
        List<String> starts = recordLoginStarts();
        // Starting the home activity sets off the silent sign-in; its request goes to the closed
        // port and is refused, so the wait ends on a login failure event or after 1000 rounds of
        // 10 ms.
        Robolectric.buildActivity(com.nhn.android.search.proto.MainActivity.class).setup();
        for (int i = 0; i < 1000 && !events.contains(LoginManager.EVENT_LOGIN + ":fail"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one sign-in starts, for the id that has a token and with the TOKEN type's value;
        // the id without a token is skipped.
        assertEquals(Arrays.asList("keptid2 " + LoginType.TOKEN.getValue()), starts);
        // The event list is the failure message, so a failing run shows what was heard.
        assertTrue(events.toString(), events.contains(LoginManager.EVENT_LOGIN + ":fail"));
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    /** The account screen's one-time number: its help first (said plainly), then the number asked of the refused host. */
    @Test
    public void oneTimeNumberShowsItsHelpThenAsksForTheNumber() throws Exception {
        signIn("user1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        NLoginManager.startLoginInfoActivity(caller);
        NLoginGlobalSignInInfoActivity info = Robolectric.buildActivity(NLoginGlobalSignInInfoActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // The first tap on the one-time number button goes to the help screen.
        info.findViewById(R.id.nloginglobal_signin_info_btn_otn).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(NLoginGlobalOneTimeLoginNumHelpActivity.class.getName(), next.getComponent().getClassName());
        NLoginGlobalOneTimeLoginNumHelpActivity help = Robolectric.buildActivity(NLoginGlobalOneTimeLoginNumHelpActivity.class, next).setup().get();
        // The first TextView in the help screen's content tree shows the help text exactly as the
        // resource holds it.
        assertEquals(help.getString(R.string.nloginglobal_otn_help_desc),
                ViewTrees.first(help.findViewById(android.R.id.content), TextView.class).getText().toString());
        ViewGroup dontShow = (ViewGroup) help.findViewById(R.id.nloginglobal_otnloginhelppage_btn_dontshowcheck);
        assertEquals(help.getString(R.string.nloginglobal_common_do_not_show_again), ((TextView) dontShow.getChildAt(0)).getText().toString());

        // "do not show again" goes on to the number, and the next tap skips the help
        help.findViewById(R.id.nloginglobal_otnloginhelppage_btn_dontshowcheck).performClick();
        // Tapping "do not show again" starts the number screen at once, and a later tap on the
        // info screen's button goes straight to the number screen.
        next = shadowOf(help).getNextStartedActivity();
        assertEquals(NLoginGlobalOneTimeLoginNumViewActivity.class.getName(), next.getComponent().getClassName());
        info.findViewById(R.id.nloginglobal_signin_info_btn_otn).performClick();
        assertEquals(NLoginGlobalOneTimeLoginNumViewActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        // The number screen is built from the intent the help screen started, and its number
        // request goes to the refused host.
        NLoginGlobalOneTimeLoginNumViewActivity number = Robolectric.buildActivity(NLoginGlobalOneTimeLoginNumViewActivity.class, next).setup().get();
        AlertDialog failed = null;
        // Waits, at most 1000 rounds of 10 ms, for a showing dialog whose message starts with the
        // failure text; other dialogs are ignored.
        for (int i = 0; i < 1000 && failed == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            failed = latest != null && latest.isShowing() && shadowOf(latest).getMessage() != null
                    && shadowOf(latest).getMessage().toString().startsWith(number.getString(R.string.nloginglobal_otn_fail_dialog_msg)) ? latest : null;
        }
        assertTrue(failed != null);
        // The negative button of the failure dialog finishes the number screen.
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(number.isFinishing());
    }
}
