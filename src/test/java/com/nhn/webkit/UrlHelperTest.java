/*
 * Checks UrlHelper's parsing on fixed strings. It covers login detection by a logintype parameter
 * or a listed host and path, lookup of percent-decoded parameters, the login page's target, and
 * loose versus strict web-address checks.
 */
package com.nhn.webkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlHelperTest {

    @Test
    public void loginIsRequiredByLoginTypeOrByListedHostPath() {
        assertTrue(UrlHelper.isLoginRequiredNaverService("http://m.news.naver.com/x?logintype=applogin"));
        assertTrue(UrlHelper.isLoginRequiredNaverService("http://m.bookmark.naver.com/mobile/index.nhn"));
        // A listed host alone is not enough; this path is not the listed one.
        assertFalse(UrlHelper.isLoginRequiredNaverService("http://m.bookmark.naver.com/mobile/other.nhn"));
        // The logintype parameter only counts on a host the helper recognizes, not on any host.
        assertFalse(UrlHelper.isLoginRequiredNaverService("http://example.com/?logintype=applogin"));
    }

    @Test
    public void parameterValueIsDecodedAndEndsAtAmpersand() {
        // "%20" decodes to a space, and the value stops at the next "&", so "y=1" is not included.
        assertEquals("a b", UrlHelper.findParameterValue("http://x.com/p?url=a%20b&y=1", "url"));
        // getNaverLoginTargetPage2 reads the returl parameter; "%2F" decodes to "/".
        assertEquals("/home", UrlHelper.getNaverLoginTargetPage2("http://x.com/?returl=%2Fhome"));
        // If the URL has no query at all, the lookup gives null instead of an empty string.
        assertNull(UrlHelper.findParameterValue("http://x.com/p", "url"));
    }

    /** The login page's target is its url parameter, also when a returl parameter comes first. */
    @Test
    public void loginTargetIsTheUrlParameterAfterReturl() {
        // Both parameters are encoded URLs; the url parameter wins even though returl comes first.
        assertEquals("http://m.mail.naver.com/", UrlHelper.getNaverLoginTargetPage(
                "https://nid.naver.com/nidlogin.login?returl=http%3A%2F%2Fm.naver.com%2F&url=http%3A%2F%2Fm.mail.naver.com%2F"));
    }

    /** A plain web address typed into the address window counts as web. */
    @Test
    public void plainAddressIsWeb() {
        assertTrue(UrlHelper.isWeb("http://m.naver.com/search?q=1"));
        // The address has no scheme and carries a port, and it still counts as web.
        assertTrue(UrlHelper.isWeb("www.naver.com:8080/"));
    }

    @Test
    public void webStrictNeedsADottedHost() {
        assertTrue(UrlHelper.isWebStrict("www.naver.com"));
        // A non-ASCII host name is accepted as long as it has a dot.
        assertTrue(UrlHelper.isWebStrict("http://한글.com/path"));
        // A host without a dot fails the strict check.
        assertFalse(UrlHelper.isWebStrict("localhost"));
    }
}
