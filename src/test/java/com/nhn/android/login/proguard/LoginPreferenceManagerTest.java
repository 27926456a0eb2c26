/*
 * Checks the stored sign-in state under Robolectric, each test building its objects from the
 * application Context. CryptoUtil must turn a password into different text that decrypts back,
 * LoginPreferenceManager must keep a password per id and a parsed LoginResult across a save and a
 * later read, and CookieUtil must return the auto-login cookie value unchanged.
 */
package com.nhn.android.login.proguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.util.CookieUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

/** The stored sign-in state: secrets kept encrypted, the login result kept across reads. */
@RunWith(RobolectricTestRunner.class)
public class LoginPreferenceManagerTest {

    @Test
    public void secretsAreStoredEncryptedAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        String encrypted = CryptoUtil.encrypt("pw-1234", context);
        // The ciphertext must differ from the plain text, and decrypting it with the same Context
        // must give the original back.
        assertNotEquals("pw-1234", encrypted);
        assertEquals("pw-1234", CryptoUtil.decrypt(encrypted, context));

        LoginPreferenceManager pref = new LoginPreferenceManager(context);
        // The password is set and read under the same id, user1, so the round trip only passes if
        // get reverses what set wrote.
        pref.setEncryptedPassword("user1", "pw-1234");
        assertEquals("pw-1234", pref.getDecryptedPassword("user1"));
    }

    @Test
    public void savedLoginResultComesBack() throws Exception {
        LoginResult result = new LoginResult();
        String xml = "<nid><loginInfo><code>SUCCESS</code></loginInfo><additionalUserInfo><id>user1</id></additionalUserInfo></nid>";
        // The XML body is parsed as a 200 text/xml reply, and its SUCCESS code is what
        // isLoginSuccess must report after the read.
        result.setResponseData(200, "text/xml", new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
        // The effective id is set by hand after parsing, so the read-back check on it shows this
        // field survives the save too.
        result.mAccountInfo.mEffectiveId = "user1";

        LoginPreferenceManager pref = new LoginPreferenceManager(RuntimeEnvironment.getApplication());
        assertTrue(pref.saveLoginResult(result));
        LoginResult read = pref.getLoginResult();
        assertTrue(read.isLoginSuccess());
        assertEquals("user1", read.mAccountInfo.mEffectiveId);
    }

    /** The auto-login cookie as setSAuto stores it is read back whole, a '+' of its value included. */
    @Test
    public void autoLoginCookieIsReadBackWhole() {
        // A value holding '+' and '/' shows that no decoding step turns '+' into a space when the
        // cookie is read.
        CookieUtil.setSAuto("ab+cd/ef");
        assertEquals("ab+cd/ef", CookieUtil.getSAuto());
    }
}
