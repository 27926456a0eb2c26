/*
 * Tests OAuth 1.0a sign-in for a client app under Robolectric. start builds
 * OAuth1LoginStartActivity with the consumer extras, and with no kept accounts it opens the add-id
 * screen for a result. deliver builds the private AccessTokenTask by reflection and calls its
 * onPostExecute with a reply, so the reply handling runs with no network request. The tests then
 * read what the start activity finished with or started next.
 */
package com.nhn.android.naverlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.nhn.android.login.data.ResponseData;
import com.nhn.android.login.proguard.LoginInfo;
import com.nhn.android.naverlogin.ui.ProgressIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/** OAuth 1.0a sign-in of a client app: the start screen, and the access token reply as the token task hands it on. */
@RunWith(RobolectricTestRunner.class)
public class OAuth1WebViewUrlUtilTest {

    static OAuth1LoginStartActivity start() {
        // The consumer key and name given here must reappear in the add-id intent as consumer_key
        // and app_name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAuth1LoginStartActivity.class)
                .putExtra("oauth_consumer_key", "ck").putExtra("oauth_consumer_name", "Client App")
                .putExtra("oauth_nonce", "n").putExtra("oauth_timestamp", "1").putExtra("oauth_signature", "s");
        return Robolectric.buildActivity(OAuth1LoginStartActivity.class, intent).setup().get();
    }

    /** The reply as AccessTokenTask.onPostExecute takes it after the request. */
    static void deliver(Activity activity, ResponseData reply) throws Exception {
        OAuth1WebViewUrlUtil util = new OAuth1WebViewUrlUtil();
        Class<?> task = Class.forName(OAuth1WebViewUrlUtil.class.getName() + "$AccessTokenTask");
        // The first declared constructor is called with the util instance first, then the activity
        // and the remaining values in the constructor's order.
        Constructor<?> c = task.getDeclaredConstructors()[0];
        c.setAccessible(true);
        Object t = c.newInstance(util, activity, "sso", new LoginInfo(), new ProgressIndicator(), "ua", "Client App", "ck", "user1");
        // onPostExecute runs directly on the test thread, as the task would run it after its
        // request.
        Method post = task.getDeclaredMethod("onPostExecute", ResponseData.class);
        post.setAccessible(true);
        post.invoke(t, reply);
    }

    @Test
    public void withoutStoredAccountsTheAddIdScreenOpensForTheClient() {
        OAuth1LoginStartActivity activity = start();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OAuthLoginAddSimpleIdActivity.class.getName(), next.intent.getComponent().getClassName());
        // 144 is the request code the start screen uses for the add-id screen, and its result
        // comes back under it.
        assertEquals(144, next.requestCode);
        assertEquals("ck", next.intent.getStringExtra("consumer_key"));
        assertEquals("Client App", next.intent.getStringExtra("app_name"));
    }

    @Test
    public void tokenReplyFinishesWithTheTokens() throws Exception {
        OAuth1LoginStartActivity activity = start();
        ResponseData reply = new ResponseData();
        reply.mStatusCode = 200;
        // A 200 reply whose form-encoded body holds the token, secret and user id, each of which
        // must be copied to the result intent under its own key.
        reply.mContent = "oauth_token=t1&oauth_token_secret=s1&user_id=u";
        deliver(activity, reply);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("t1", result.getStringExtra("oauth_token"));
        assertEquals("s1", result.getStringExtra("oauth_token_secret"));
        assertEquals("u", result.getStringExtra("user_id"));
    }

    @Test
    public void redirectOpensTheAgreementPageAndNoReplyIsAnAuthFault() throws Exception {
        OAuth1LoginStartActivity activity = start();
        // The add-id intent started during setup is drained first, so the next read returns only
        // what the redirect starts.
        shadowOf(activity).getNextStartedActivityForResult();
        ResponseData redirect = new ResponseData();
        // A 302 reply with an empty body must open the page named by mReqUrl in the in-app
        // browser, under request code 160.
        redirect.mStatusCode = 302;
        redirect.mContent = "";
        redirect.mReqUrl = "https://nid.example/agree?x=1";
        deliver(activity, redirect);
        ShadowActivity.IntentForResult agree = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OAuth1LoginInAppBrowserActivity.class.getName(), agree.intent.getComponent().getClassName());
        assertEquals(160, agree.requestCode);
        assertEquals("https://nid.example/agree?x=1", agree.intent.getStringExtra("agreeFormUrl"));

        // A null reply, as when no response came, ends the flow cancelled with error code E0205.
        deliver(activity, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("E0205", shadowOf(activity).getResultIntent().getStringExtra("oauth_error_code"));
    }
}
