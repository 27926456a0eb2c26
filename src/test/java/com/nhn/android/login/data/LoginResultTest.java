/*
 * Passes sign-in server XML replies to LoginResult.setResponseData and checks the result code,
 * tokens, texts and account flags it fills in. It also covers a truncated reply and a failed
 * connection.
 */
package com.nhn.android.login.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/** The sign-in server's XML reply read into a login result, as the login requests do. */
@RunWith(RobolectricTestRunner.class)
public class LoginResultTest {

    static LoginResult read(String xml) throws Exception {
        LoginResult result = new LoginResult();
        // read wraps the UTF-8 bytes as an HTTP 200 text/xml reply, which is how the login
        // requests hand a reply over.
        result.setResponseData(200, "text/xml; charset=UTF-8", new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
        return result;
    }

    @Test
    public void successReplyGivesCodeTokensAndAccountInfo() throws Exception {
        LoginResult result = read("<nid><loginInfo><code>SUCCESS</code><text>ok</text><inapp_view>http://n/a?x=1</inapp_view></loginInfo>"
                + "<additionalUserInfo><id>user1</id><junior>YES</junior><adult>no</adult></additionalUserInfo>"
                + "<oauth><token>tk</token><token_secret>sec</token_secret></oauth></nid>");
        assertTrue(result.isLoginSuccess());
        assertFalse(result.isLoginFail());
        assertEquals("ok", result.mLoginResultInfo.mResultText);
        // The in-app view URL comes back with &appclose=on added after its own query.
        assertEquals("http://n/a?x=1&appclose=on", result.mLoginResultInfo.mInAppViewUrl);
        assertEquals("tk", result.mLoginResultInfo.mResultToken);
        assertEquals("sec", result.mLoginResultInfo.mResultTokenSecret);
        // The junior value YES reads as true, and the adult value no reads as false.
        assertTrue(result.mAccountInfo.mIsJunior);
        assertFalse(result.mAccountInfo.mIsAdult);
    }

    @Test
    public void failedParseAndFailedConnectionAreInternalErrors() throws Exception {
        assertTrue(read("<nid><loginInfo><code>FAIL</code></loginInfo></nid>").isLoginFail());

        LoginResult broken = read("<nid><loginInfo>");
        // A truncated reply gives XML_PARSING_FAIL, and unlike the FAIL code above, isLoginFail
        // does not count it as a failed login.
        assertEquals(LoginResultType.XML_PARSING_FAIL, broken.mLoginResultInfo.mResultCode);
        assertFalse(broken.isLoginFail());

        ResponseData noReply = new ResponseData();
        noReply.mContent = "";
        // A response with empty content and the CONNECTION_FAIL status maps to the CONNECTION_FAIL
        // login result code.
        noReply.setResultCode(ResponseData.ResponseStat.CONNECTION_FAIL, "refused");
        LoginResult result = new LoginResult();
        result.setResponseData(noReply);
        assertEquals(LoginResultType.CONNECTION_FAIL, result.mLoginResultInfo.mResultCode);
    }
}
