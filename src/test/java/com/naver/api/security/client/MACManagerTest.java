/*
 * Checks MACManager.getEncryptUrl against an HMAC-SHA1 computed here. The signed URL gains msgpad
 * and md, where md is the Base64 HMAC of the URL followed by msgpad. The tests cover the key from
 * app resources, an explicit key with a long URL that has no query, and a key file that cannot be
 * found.
 */
package com.naver.api.security.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.util.Base64;

import com.naver.api.util.Type;
import com.nhn.android.search.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** API URL signing as DefaultRequestHandler and the connectors use it, with the key the app sets at start. */
@RunWith(RobolectricTestRunner.class)
public class MACManagerTest {

    /**
     * HMAC-SHA1 of the UTF-8 message under the UTF-8 key, in Base64 without line breaks, the same
     * form that md must carry.
     */
    static String digest(String key, String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        return Base64.encodeToString(mac.doFinal(message.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    @Test
    public void urlIsSignedWithTheAppKeyAndTime() throws Exception {
        String key = RuntimeEnvironment.getApplication().getString(R.string.local_search_default_key);
        String url = "http://api.example/rank?q=a";
        String signed = MACManager.getEncryptUrl(url);

        // The URL already has a query, so msgpad is appended with "&".
        assertTrue(signed, signed.startsWith(url + "&msgpad="));
        Uri uri = Uri.parse(signed);
        String time = uri.getQueryParameter("msgpad");
        assertEquals(digest(key, url + time), uri.getQueryParameter("md"));
    }

    @Test
    public void longUrlsSignTheirFirst255CharsAndQuerylessUrlsGetAQuery() throws Exception {
        // Builds a 300-character URL with no query, longer than the 255 characters that go into
        // the signature.
        StringBuilder sb = new StringBuilder("http://api.example/");
        while (sb.length() < 300) {
            sb.append('x');
        }
        String url = sb.toString();
        String signed = MACManager.getEncryptUrl(url, Type.KEY, "k");
        assertTrue(signed.startsWith(url + "?msgpad="));
        Uri uri = Uri.parse(signed);
        // Only the first 255 characters of the URL, followed by msgpad, go into the HMAC.
        assertEquals(digest("k", url.substring(0, 255) + uri.getQueryParameter("msgpad")), uri.getQueryParameter("md"));
    }

    @Test
    public void missingKeyFileFails() throws Exception {
        try {
            // A key file path that cannot be found must make signing throw IllegalStateException
            // instead of returning a URL.
            MACManager.getEncryptUrl("http://a/", Type.FILE, "/no-such-key.properties");
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
