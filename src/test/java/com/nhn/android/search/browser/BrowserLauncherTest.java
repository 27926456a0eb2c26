/*
 * Checks how BrowserLauncher builds search URLs and routes links. The search URL is built with the
 * query form-encoded, and a search opens InAppBrowserActivity with that URL as both an extra and
 * the intent's data. handleAppScheme and openInAppBrowser either launch an outside activity, start
 * an app screen from a command on the portal host, or decline a link and start nothing. Each test
 * builds a bare host Activity and reads what it started from its shadow, so only the started
 * intents are checked.
 */
package com.nhn.android.search.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.nhn.android.search.browser.multiwebview.MultiWebViewMode;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.ui.edit.manage.SectionManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserLauncherTest {

    @Test
    public void buildSearchUrlEncodesQueryAndSm() {
        // The space becomes '+' and '&' becomes '%26', so the query's '&' cannot split into
        // another parameter; sm follows as the last parameter.
        assertEquals("https://m.search.naver.com/search.naver?where=m&ie=utf8&query=a+b%26c&sm=x",
                BrowserLauncher.buildSearchUrl("a b&c", "x"));
        // A null sm still leaves an empty "sm=" at the end rather than dropping the parameter or
        // writing "null".
        assertTrue(BrowserLauncher.buildSearchUrl("q", null).endsWith("query=q&sm="));
    }

    @Test
    public void searchAndModeTravelInTheBrowserIntent() {
        // A plain Activity is enough as host, because only the intent it started is read and the
        // browser itself is never built here.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserLauncher.openSearchInAppBrowser(host, "cat", "top", MultiWebViewMode.ADD, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(BrowserLauncher.buildSearchUrl("cat", "top"), intent.getStringExtra("loadUrl"));
        assertEquals(BrowserLauncher.buildSearchUrl("cat", "top"), intent.getDataString());
        // The mode comes back through getSerializableExtra under EXTRA_MULTI_VIEW_MODE, so it
        // travels as a Serializable extra and compares equal to ADD.
        assertEquals(MultiWebViewMode.ADD, intent.getSerializableExtra("EXTRA_MULTI_VIEW_MODE"));
    }

    @Test
    public void appSchemesAreHandledOutsideTheBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // Both null and an ordinary http link are declined with false.
        assertFalse(BrowserLauncher.handleAppScheme(host, null));
        assertFalse(BrowserLauncher.handleAppScheme(host, "http://m.example.com/a"));
        // Neither declined link starts anything on the host.
        assertNull(shadowOf(host).getNextStartedActivity());

        // a scheme the WebView can't load is launched, the browser is not opened
        BrowserLauncher.openInAppBrowser(host, "market://details?id=com.example.app");
        // This launch is read from the application's shadow, not the host's.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.app", market.getDataString());
        // The second read is null, so exactly one activity was started, the outside one, and no
        // browser was opened alongside it.
        assertNull(shadowOf(app).getNextStartedActivity());

        // app command on the portal host
        assertTrue(BrowserLauncher.handleAppScheme(host, "http://m.naver.com/naverapp/?cmd=showMenuEdit&targetHome=yes"));
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(SectionManageActivity.class.getName(), edit.getComponent().getClassName());
        // targetHome=yes arrives as the PostHome extra set to true.
        assertTrue(edit.getBooleanExtra("PostHome", false));

        assertTrue(BrowserLauncher.handleAppScheme(host, "http://m.naver.com/naverapp/?cmd=addMenu&menuCode=MYFEED&subMenuCode=s1"));
        Intent add = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), add.getComponent().getClassName());
        // subMenuCode travels inside the MenuAddCmd bundle rather than as a top-level extra.
        assertEquals("s1", add.getBundleExtra("MenuAddCmd").getString("subMenuCode"));
    }

    @Test
    public void appCommandWithoutCmdIsHandledAsAnUnknownCommand() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A link on the command path with no cmd parameter is still claimed with true, yet nothing
        // is started for it.
        assertTrue(BrowserLauncher.handleAppScheme(host, "http://m.naver.com/naverapp/?menuCode=MYFEED"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void addMenuWithAWordForOrderGoesToTheMainScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An order value that is a word rather than a number does not stop the command from being
        // handled.
        assertTrue(BrowserLauncher.handleAppScheme(host, "http://m.naver.com/naverapp/?cmd=addMenu&menuCode=MYFEED&order=last"));
        Intent add = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), add.getComponent().getClassName());
        // The menu code reaches the main screen as panelId inside MenuAddCmd.
        assertEquals("MYFEED", add.getBundleExtra("MenuAddCmd").getString("panelId"));
    }
}
