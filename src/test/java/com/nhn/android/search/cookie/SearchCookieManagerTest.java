package com.nhn.android.search.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nhn.android.search.proto.NaverCookieConfig;
import com.nhn.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cookies the app sets for its hosts, through the manager SearchApplication initialises. */
@RunWith(RobolectricTestRunner.class)
public class SearchCookieManagerTest {

    private static final String HOME = NaverCookieConfig.cookieUrl;

    /** A panel added from the edit screen is told to the home page in MM_S_ADD; read back by name. */
    @Test
    public void searchAddCookieIsSetAndReadBack() {
        SearchCookieManager manager = SearchCookieManager.getInstance();
        assertTrue(manager.setSearchAddCookie("news"));
        assertEquals("news", manager.getCookieValue(HOME, "MM_S_ADD"));
        assertEquals("news", SearchCookieManager.findCookie(HOME, "MM_S_ADD"));
        assertNull(manager.getCookieValue(HOME, "MM_S"));
        assertNull(SearchCookieManager.findCookie(HOME, "MM_S"));
        assertNull(manager.getCookieValue("", "MM_S_ADD"));

        manager.setSubMenuCookie("sports", 60 * 1000L);
        assertEquals("sports", manager.getCookieValue(HOME, "MM_SUB_MENU"));

        // the voice talk's last message, kept until the absolute time given
        manager.setLaonLastMsgCookie("hello", System.currentTimeMillis() + 60 * 60 * 1000L);
        assertEquals("hello", manager.getCookieValue("https://talk.portal.example", "LAON_LAST_MSG"));
    }

    /** Resetting keeps the login (NID_), NNB and forced-mobile cookies and drops the rest. */
    @Test
    public void resetKeepsLoginAndForcedMobileCookies() {
        SearchCookieManager manager = SearchCookieManager.getInstance();
        CookieManager cookies = manager.getCookieManager();
        cookies.setCookie(HOME, "NID_AUT=abc;path=/");
        cookies.setCookie(HOME, "NNB=xyz;path=/");
        cookies.setCookie(HOME, "MM_S_ADD=news;path=/");
        manager.setMmPlForcedCookie();
        assertEquals("1", manager.getCookieValue(HOME, "MM_PL_FORCED"));

        manager.resetCookies();

        assertEquals("abc", manager.getCookieValue(HOME, "NID_AUT"));
        assertEquals("xyz", manager.getCookieValue(HOME, "NNB"));
        assertEquals("1", manager.getCookieValue(HOME, "MM_PL_FORCED"));
        assertNull(manager.getCookieValue(HOME, "MM_S_ADD"));
    }

    /** The ad domain goes to both ad hosts and is expired on both. */
    @Test
    public void adDomainCookieIsSetAndCleared() {
        SearchCookieManager manager = SearchCookieManager.getInstance();
        manager.setAdDomainCookie("m.portal.example");
        assertEquals("m.portal.example", manager.getCookieValue("http://ad.portal.example", "DA_DD"));
        assertEquals("m.portal.example", manager.getCookieValue("http://veta.portal.example", "DA_DD"));

        manager.clearDaCookies();
        assertTrue(manager.getCookieValue("http://ad.portal.example", "DA_DD") == null
                || manager.getCookieValue("http://ad.portal.example", "DA_DD").isEmpty());
        assertFalse("m.portal.example".equals(manager.getCookieValue("http://veta.portal.example", "DA_DD")));
    }

    @Test
    public void parseCookieValueRules() {
        assertEquals("1", SearchCookieManager.parseCookieValue("A=1; B=2", "A"));
        assertEquals("2", SearchCookieManager.parseCookieValue("A=1; B=2", "B"));
        assertEquals("", SearchCookieManager.parseCookieValue("A; B=2", "A"));
        assertNull(SearchCookieManager.parseCookieValue("A=1", "C"));
        assertNull(SearchCookieManager.parseCookieValue(null, "A"));
    }

    /** An expiry in the midnight hour (GMT) is written with hour 00, as cookie dates count hours 0 to 23. */
    @Test
    public void gmtExpiryInTheMidnightHourHasHourZero() {
        long day = 24 * 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        long halfPastMidnight = (now / day + 1) * day + 30 * 60 * 1000L;
        String expires = SearchCookieManager.getInstance().formatGmtTime(halfPastMidnight - now);
        assertTrue(expires, expires.contains(" 00:30:"));
    }
}
