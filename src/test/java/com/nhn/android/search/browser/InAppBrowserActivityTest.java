/*
 * Drives InAppBrowserActivity under Robolectric as a user and a page would. Each test opens the
 * browser through BrowserLauncher, then feeds the page's WebView client, chrome client, JavaScript
 * bridges and menu listener by hand, and checks the intents, dialogs, toasts, clipboard, provider
 * rows and loaded URLs that result. Open pages are held by the MultiWebViewManager2 singleton,
 * which outlives a test, so it is released before each one. The helpers build on one another:
 * openPage sets the activity field and returns the current page, pageList and pageListOf add pages
 * through URL-input results and open the page list, and tap sends touches through the whole
 * window. Work posted to the main looper runs only when a test idles it, which is why most steps
 * are followed by an idle.
 */
package com.nhn.android.search.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.widget.TextView;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.language.dictionary.ToolTipBalloon;
import com.nhn.android.search.browser.menu.common.CustomToolbarData;
import com.nhn.android.search.browser.menu.common.MenuType;
import com.nhn.android.search.browser.menu.moremenu.MoreMenuItem;
import com.nhn.android.search.browser.multiwebview.MultiWebViewManager2;
import com.nhn.android.search.browser.multiwebview.WebCardHolder;
import com.nhn.android.search.kin.MemoWebView;
import com.nhn.android.search.lab.LabPage;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.control.urlinput.URLInputActivity;

import com.nhn.android.testing.ViewTrees;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registers ShadowWebIconDatabase as an extra shadow for every test of the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class InAppBrowserActivityTest {

    /**
     * openPage sets this field, and item, pageList, pageListOf and tap all read it, so openPage
     * must run first in each test.
     */
    private InAppBrowserActivity activity;

    /** Each test starts as a fresh app would: no page left open by an earlier test of the process. */
    @Before
    public void forgetOpenPages() {
        MultiWebViewManager2.getInstance().release();
    }

    /** Opens the browser the way BrowserLauncher asks for it and returns its current page. */
    private InAppBrowserFragment openPage(String url) {
        // The host exists only to receive the launcher's intent; the browser is then built from
        // that exact intent, so the URL reaches it the way a real launch passes it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserLauncher.openInAppBrowser(host, url);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
        // setup() returns before the work it posted has run; idling runs that work before the
        // current fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getMultiWebView().getCurrentFragment();
    }

    private static android.webkit.WebView web(InAppBrowserFragment page) {
        // getThis() gives the platform WebView behind the app's wrapper, which is the object
        // shadowOf needs to read loads, clients and bridges.
        return (android.webkit.WebView) page.getWebView().getThis();
    }

    private MoreMenuItem item(MenuType type) {
        // A MoreMenuItem that carries only its type is all menuClickListener is given in these
        // tests; the listener acts on that type.
        MoreMenuItem item = new MoreMenuItem(activity);
        item.setMenuType(type);
        return item;
    }

    @Test
    public void opensUrlFromLauncherIntentAndShowsToolbar() {
        InAppBrowserFragment page = openPage("m.example.com/page");
        assertNotNull(page);
        assertEquals("http://m.example.com/page", shadowOf(web(page)).getLastLoadedUrl());
        assertNotNull(page.topToolbar);
        assertTrue(page.topToolbar.isShown());
        assertTrue(page.topToolbar.getChildCount() > 0);
    }

    @Test
    public void menuItemsActOnTheCurrentPage() {
        InAppBrowserFragment page = openPage("http://m.example.com/news");

        // URLCOPY puts the current page's URL on the system clipboard and confirms it with a
        // toast.
        page.menuClickListener.onClick(item(MenuType.URLCOPY));
        ClipboardManager cb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.example.com/news", cb.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.text_inappbrowser_url_copy), ShadowToast.getTextOfLatestToast());

        page.menuClickListener.onClick(item(MenuType.MEMO));
        Intent memo = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemoWebView.class.getName(), memo.getComponent().getClassName());
        assertEquals("http://m.example.com/news", memo.getStringExtra("url"));
        // The read defaults to true, so the false seen here means the browser actually sent the
        // flag as false.
        assertFalse(memo.getBooleanExtra("extra_from_twowindow", true));

        // back with no history left closes the browser
        page.menuClickListener.onClick(item(MenuType.PREV));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dictionaryTooltipPointsAtTheTappedWord() {
        InAppBrowserFragment page = openPage("http://en.example.com/");
        // The balloon is found by its type anywhere in the fragment's view tree, so the test does
        // not depend on where it sits in the layout.
        ToolTipBalloon balloon = ViewTrees.first(page.getView(), ToolTipBalloon.class);
        assertNotNull(balloon);

        // the dictionary menu turns the mode on; the main window leaves the balloon to the page
        page.menuClickListener.onClick(item(MenuType.DICTIONARY));
        assertTrue(page.dictionaryManager.isToolTipShowing());
        // The bridge takes its numbers as strings, in the form a page script passes them.
        page.dictionaryManager.getJsBridge().showToolTip("en", "http://dic.example/entry?q=word", "300", "320", "10", "60");
        assertEquals(View.GONE, balloon.getVisibility());

        // a window that draws it natively (the two-window mode) shows it at the word
        page.dictionaryManager.setShowToolTip(true);
        page.dictionaryManager.getJsBridge().showToolTip("en", "http://dic.example/entry?q=word", "300", "320", "10", "60");
        // With native drawing switched on, the same call now shows the balloon.
        assertEquals(View.VISIBLE, balloon.getVisibility());

        // A tap on the balloon loads its entry URL in the page and hides the balloon again.
        balloon.findViewById(R.id.balloon_container).performClick();
        assertEquals("http://dic.example/entry?q=word", shadowOf(web(page)).getLastLoadedUrl());
        assertEquals(View.GONE, balloon.getVisibility());

        // the page closes it
        page.dictionaryManager.getJsBridge().showToolTip("en", "http://dic.example/entry?q=other", "300", "320", "10", "60");
        page.dictionaryManager.getJsBridge().closeToolTip();
        assertEquals(View.GONE, balloon.getVisibility());
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    private static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Sleeping between rounds lets background threads such as the contact writer or the
        // capture move on while the main looper is drained. After 10 s the loop returns false, so
        // the caller's assertTrue reports the timeout.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /** Opens the page list from the OPENPAGE menu item of the page. */
    private View pageList(InAppBrowserFragment page) {
        page.menuClickListener.onClick(item(MenuType.OPENPAGE));
        shadowOf(Looper.getMainLooper()).idle();
        // The list is the fragment tagged "controller"; the tests later find that tag gone to know
        // the list has closed.
        return activity.getSupportFragmentManager().findFragmentByTag("controller").getView();
    }

    /**
     * Titles the page and the ones after it by shown, each next one opened from the page list's
     * new-page button, and returns the list showing them all.
     */
    private View pageListOf(InAppBrowserFragment page, String... shown) {
        // The loop has no end condition and returns only on the last title, so an empty shown
        // throws at shown[0]. For example, {"Page A", "Page B", "Page C"} titles the first page,
        // opens /0, titles it Page B, opens /1, titles that Page C and returns a list of three
        // cards.
        for (int i = 0; ; i++) {
            // A page start is reported for the last loaded URL before the title, the order a
            // WebView reports them in, so the title is taken for the page now on screen.
            shadowOf(web(page)).getWebViewClient().onPageStarted(web(page), shadowOf(web(page)).getLastLoadedUrl(), null);
            shadowOf(web(page)).getWebChromeClient().onReceivedTitle(web(page), shown[i]);
            View list = pageList(page);
            if (i == shown.length - 1) {
                return list;
            }
            // The new-page button is checked as clickable before each press, so a list that
            // refused a new page fails here instead of titling the same page twice.
            assertTrue(list.findViewById(R.id.new_page_button).isClickable());
            list.findViewById(R.id.new_page_button).performClick();
            Intent input = shadowOf(activity).getNextStartedActivity();
            assertEquals(URLInputActivity.class.getName(), input.getComponent().getClassName());
            // Answering the URL input with RESULT_OK and an inputUrl opens that URL as a new page;
            // the paths /0, /1 and so on keep the pages apart.
            shadowOf(activity).receiveResult(input, Activity.RESULT_OK,
                    new Intent().putExtra("inputUrl", "http://m.example.com/" + i));
            shadowOf(Looper.getMainLooper()).idle();
            // The new page is now current, so the next round titles it.
            page = activity.getMultiWebView().getCurrentFragment();
        }
    }

    @Test
    public void openPagesMenuShowsThePageList() {
        InAppBrowserFragment page = openPage("http://m.example.com/a");
        // currentPageName is read before any page is added, so it names the first page.
        String first = MultiWebViewManager2.getInstance().currentPageName;
        String[] shown = {"Page A", "Page B", "Page C"};
        View list = pageListOf(page, shown);
        // tab_count shows the number of open pages as text.
        assertEquals("3", ((TextView) list.findViewById(R.id.tab_count)).getText().toString());
        ViewGroup cards = ViewTrees.first(list, WebCardHolder.class);
        assertEquals(Arrays.asList(shown), titlesOf(cards));

        // a tap on the first card, below the ones stacked over it, shows its page
        View card = cards.getChildAt(0);
        long now = android.os.SystemClock.uptimeMillis();
        // Both events go to the card holder rather than to the card, so the holder's own hit
        // testing decides which card the point 30 px below the first card's top belongs to.
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, card.getWidth() / 2f, card.getTop() + 30, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, card.getWidth() / 2f, card.getTop() + 30, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A page fragment's tag is its page name, which is how the shown page is matched against
        // first.
        assertEquals(first, activity.getMultiWebView().getCurrentFragment().getTag());
        // Choosing a card removes the list fragment.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("controller"));
    }

    /** A tap on the screen at x, y, as a finger gives it to the activity's window. */
    private void tap(float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        // Dispatching at the decor view lets the whole hierarchy route the touch, so a view lying
        // over another gets it first, which performClick would bypass.
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN followed by an UP 50 ms later at the same point, with no move between them, reads
        // as a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap at the centre of the view as it shows on the screen. */
    private void tapCentreOf(View view) {
        int[] at = new int[2];
        // Screen coordinates are used because tap feeds the touch to the whole window.
        view.getLocationOnScreen(at);
        tap(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** The titles of the page list's cards, from the bottom card up. */
    private static List<String> titlesOf(ViewGroup cards) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            titles.add(((TextView) cards.getChildAt(i).findViewById(R.id.card_title_text)).getText().toString());
        }
        return titles;
    }

    @Test
    public void aTapOnACardsCloseButtonClosesItsPage() {
        View list = pageListOf(openPage("http://m.example.com/one"), "One", "Two", "Three");
        ViewGroup cards = ViewTrees.first(list, WebCardHolder.class);
        String shown = MultiWebViewManager2.getInstance().currentPageName;

        // the middle card's close button, tapped at its centre, closes that page only
        tapCentreOf(cards.getChildAt(1).findViewById(R.id.card_close_button_top));
        // Closing the middle card of three leaves the first and last cards in their order, and the
        // page being shown stays shown.
        assertEquals(Arrays.asList("One", "Three"), titlesOf(cards));
        assertEquals("2", ((TextView) list.findViewById(R.id.tab_count)).getText().toString());
        assertEquals(shown, MultiWebViewManager2.getInstance().currentPageName);

        // a tap on the first card's body, halfway down the strip the card over it leaves, opens its page
        String first = MultiWebViewManager2.getInstance().pageNameIterator().next();
        int[] at = new int[2];
        int[] over = new int[2];
        cards.getChildAt(0).getLocationOnScreen(at);
        cards.getChildAt(1).getLocationOnScreen(over);
        // y lies midway between the top of the first card and the top of the card over it, inside
        // the strip of the first card that stays visible; for tops at 100 and 300 the tap lands at
        // y = 200, half the holder's width across.
        tap(at[0] + cards.getWidth() / 2f, (at[1] + over[1]) / 2f);
        assertEquals(first, activity.getMultiWebView().getCurrentFragment().getTag());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("controller"));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void inLandscapeACardsCloseButtonSitsInItsStripAndClosesItsPage() {
        View list = pageListOf(openPage("http://m.example.com/one"), "One", "Two", "Three");
        ViewGroup cards = ViewTrees.first(list, WebCardHolder.class);
        String shown = MultiWebViewManager2.getInstance().currentPageName;

        // the middle card's close button, tapped at its centre, closes that page only
        tapCentreOf(cards.getChildAt(1).findViewById(R.id.card_close_button));
        assertEquals(Arrays.asList("One", "Three"), titlesOf(cards));
        assertEquals(shown, MultiWebViewManager2.getInstance().currentPageName);

        // a tap on the first card's title, beside its close button, closes nothing and opens its page
        String first = MultiWebViewManager2.getInstance().pageNameIterator().next();
        View title = cards.getChildAt(0).findViewById(R.id.card_title_text);
        int[] at = new int[2];
        title.getLocationOnScreen(at);
        // 20 px into the title is beside the close button, not on it; the page count staying at 2
        // shows that nothing was closed.
        tap(at[0] + 20, at[1] + title.getHeight() / 2f);
        assertEquals(2, MultiWebViewManager2.getInstance().getPageCount());
        assertEquals(first, activity.getMultiWebView().getCurrentFragment().getTag());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("controller"));
    }

    @Test
    public void rendererCrashOfAPageGoesBackToTheHome() {
        InAppBrowserFragment page = openPage("http://m.example.com/heavy");
        // The detail reports a crash with priority 0, which is all the client is given about the
        // renderer's end.
        android.webkit.RenderProcessGoneDetail crash = new android.webkit.RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        };
        // Returning true from onRenderProcessGone tells the WebView that the app has dealt with
        // the crash itself.
        assertTrue(shadowOf(web(page)).getWebViewClient().onRenderProcessGone(web(page), crash));
        assertTrue(activity.isFinishing());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.nhn.android.search.proto.MainActivity", home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("go2home", false));
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that one flag whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void sslWarningButtonsSayWhatTheyDo() {
        InAppBrowserFragment page = openPage("https://bad.example/");
        // Slot 0 records proceed and slot 1 records cancel, so the test can tell either answer
        // from no answer at all.
        final boolean[] answer = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { answer[0] = true; }
            public void cancel() { answer[1] = true; }
        };
        // An untrusted-certificate error for the page's own URL.
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("bad.example", "Nobody", "", ""), "https://bad.example/");
        shadowOf(web(page)).getWebViewClient().onReceivedSslError(web(page), handler, error);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ssl_certificate_over_information), shadowOf(dialog).getTitle().toString());
        // The button texts are compared as literal English strings.
        assertEquals("Continue anyway", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Go back", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Continue anyway calls proceed and never cancel.
        assertTrue(answer[0]);
        assertFalse(answer[1]);
    }

    @Test
    public void httpAuthDialogNamesHostAndRealm() {
        InAppBrowserFragment page = openPage("http://intra.example/");
        final String[] login = new String[2];
        HttpAuthHandler handler = new HttpAuthHandler() {
            public boolean useHttpAuthUsernamePassword() { return false; }
            public void proceed(String user, String password) { login[0] = user; login[1] = password; }
        };
        shadowOf(web(page)).getWebViewClient().onReceivedHttpAuthRequest(web(page), handler, "intra.example", "Staff area");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message names the host and puts the realm in quotes.
        assertEquals("intra.example asks for a user name and password for \"Staff area\".",
                ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        ((TextView) dialog.findViewById(R.id.username)).setText("kim");
        ((TextView) dialog.findViewById(R.id.password)).setText("pw1");
        // OK hands the typed name and password to this request's own handler.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("kim", login[0]);
        assertEquals("pw1", login[1]);
    }

    @Test
    public void sslCertificateDetailsCloseRefusesTheRequest() {
        InAppBrowserFragment page = openPage("https://bad.example/");
        final boolean[] answer = new boolean[2];
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { answer[0] = true; }
            public void cancel() { answer[1] = true; }
        };
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("bad.example", "Nobody", "", ""), "https://bad.example/");
        shadowOf(web(page)).getWebViewClient().onReceivedSslError(web(page), handler, error);
        // The neutral button of the warning opens the certificate details.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ssl_info_title), shadowOf(details).getTitle().toString());
        // Closing the details with their positive button ends the request with cancel and never
        // proceed.
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(answer[0]);
        assertTrue(answer[1]);
    }

    @Test
    public void eachHttpAuthDialogAnswersItsOwnRequest() {
        InAppBrowserFragment page = openPage("http://intra.example/");
        final List<String> answers = new ArrayList<String>();
        HttpAuthHandler first = new HttpAuthHandler() {
            public boolean useHttpAuthUsernamePassword() { return false; }
            public void proceed(String user, String password) { answers.add("first " + user); }
            public void cancel() { answers.add("first cancel"); }
        };
        HttpAuthHandler second = new HttpAuthHandler() {
            public boolean useHttpAuthUsernamePassword() { return false; }
            public void proceed(String user, String password) { answers.add("second " + user); }
            public void cancel() { answers.add("second cancel"); }
        };
        // Two requests are open at once, and each dialog must answer its own handler.
        shadowOf(web(page)).getWebViewClient().onReceivedHttpAuthRequest(web(page), first, "intra.example", "Staff area");
        AlertDialog firstDialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(web(page)).getWebViewClient().onReceivedHttpAuthRequest(web(page), second, "files.example", "Files");
        AlertDialog secondDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) firstDialog.findViewById(R.id.username)).setText("kim");
        ((TextView) firstDialog.findViewById(R.id.password)).setText("pw1");
        firstDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        secondDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first dialog's OK reaches the first handler with "kim", and the second dialog's
        // cancel reaches the second, in click order.
        assertEquals(Arrays.asList("first kim", "second cancel"), answers);
    }

    @Test
    public void packageWithAPercentSignInItsNameIsDownloaded() {
        InAppBrowserFragment page = openPage("http://apps.example/");
        // Storage permissions are granted first so that the download goes on to start the service.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // %25 is the escaped percent sign, so the file name holds a literal % that must survive
        // into the download entry.
        String url = "http://apps.example/files/100%25zz.apk";
        shadowOf(web(page)).getDownloadListener().onDownloadStart(url, "ua", null,
                "application/vnd.android.package-archive", 1000);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertNotNull(service);
        com.nhn.android.search.download.DownloadEntry entry = service.getParcelableExtra("extra_downloadentry");
        // getQueryParameter decodes one level, so getting url back exactly means the entry stored
        // it encoded once and not decoded along the way.
        assertEquals(url, entry.toUri().getQueryParameter("downloadUrl"));
    }

    @Test
    public void labToolbarWithOldOnePartDataOpensWithTheDefaultMenus() {
        // stored by an old version with the toolbar part only
        AppPreferences.setString(R.string.key_custom_toolbar_data, "T:menu_home menu_prev");
        // The TOOLBAR lab feature is switched on for this test only; finally switches it off and
        // clears the stored data so later tests see neither.
        LabPage lab = LabPage.turnOn("TOOLBAR");
        try {
            InAppBrowserFragment page = openPage("http://m.example.com/");
            // Stored data that holds only the T: part is not used, and the toolbar shows the
            // default TOOLBAR_MENUS list instead.
            assertEquals(Arrays.asList(CustomToolbarData.TOOLBAR_MENUS), page.topToolbar.getUIDataList());
        } finally {
            lab.send("TURNOFF", "TOOLBAR");
            AppPreferences.setString(R.string.key_custom_toolbar_data, "");
        }
    }

    @Test
    public void aQuickShortFlingTurnsTheMoreMenuPage() {
        InAppBrowserFragment page = openPage("http://m.example.com/");
        // MORE opens the more menu, whose pages scroll sideways with one dot per page in
        // page_indicator; the enabled dot marks the page shown.
        page.menuClickListener.onClick(item(MenuType.MORE));
        shadowOf(Looper.getMainLooper()).idle();
        View pages = activity.findViewById(R.id.more_menu_scroll_view);
        ViewGroup dots = (ViewGroup) activity.findViewById(R.id.page_indicator);
        assertTrue(dots.getChildCount() > 1);
        assertTrue(dots.getChildAt(0).isEnabled());

        // the finger moves 60 px to the left within 30 ms and lifts
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        long t = android.os.SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int i = 1; i <= 3; i++) {
            // The moves go to x 280, 260 and 240 at 10, 20 and 30 ms: 60 px in 30 ms, short but
            // fast, which must still count as a fling and turn the page.
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 300 - 20 * i, 100, 0));
        }
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 240, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());
    }

    @Test
    public void locationPromptIsAnsweredWhenConsentWasGiven() {
        InAppBrowserFragment page = openPage("http://map.example/");
        // Location permissions are granted, so only the app's own consent flag decides what
        // happens.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final List<String> answers = new ArrayList<String>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            public void invoke(String origin, boolean allow, boolean retain) { answers.add(origin + " " + allow); }
        };
        AppPreferences.getInstance().setLocationAgreed(true);
        shadowOf(web(page)).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://map.example/", callback);
        // With consent stored, the prompt is answered at once, allowing that origin.
        assertEquals(Arrays.asList("http://map.example/ true"), answers);

        // without consent the user is asked first
        AppPreferences.getInstance().setLocationAgreed(false);
        shadowOf(web(page)).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://map2.example/", callback);
        // Without consent no answer is given yet; the list keeps its single earlier entry while a
        // dialog asks instead.
        assertEquals(1, answers.size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** The page loads, reports itself ready, and the language the detection script finds. */
    private String detect(InAppBrowserFragment page, String url, String language) {
        // The page start and finish come first, then the page's DOM-ready report. The URL loaded
        // after that report is returned, and callers check that it is the detection script, before
        // the language report comes in.
        shadowOf(web(page)).getWebViewClient().onPageStarted(web(page), url, null);
        shadowOf(web(page)).getWebViewClient().onPageFinished(web(page), url);
        shadowOf(Looper.getMainLooper()).idle();
        page.dictionaryManager.getJsBridge().checkDomStatus("complete", url, "0");
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(web(page)).getLastLoadedUrl();
        // The language comes back through the bridge together with the page's URL, as the
        // detection script would send it.
        page.dictionaryManager.getJsBridge().checkLanguage(language, url);
        shadowOf(Looper.getMainLooper()).idle();
        return script;
    }

    @Test
    public void detectedPageLanguageOffersTheGuide() {
        InAppBrowserFragment page = openPage("http://en.example.com/story");
        View guide = page.getView().findViewById(R.id.WctDicGuideLayout);
        // An unknown code such as xx leaves the dictionary guide hidden.
        String script = detect(page, "http://en.example.com/story", "xx");
        assertTrue(script, script.startsWith("javascript:var NaverDetectLang="));
        assertTrue(script.contains("window.naverAppDic.checkLanguage(NaverDetectLang.LangRank[0]"));
        assertEquals(View.GONE, guide.getVisibility());

        // A second detection on the same page that reports en shows the guide.
        detect(page, "http://en.example.com/story", "en");
        assertEquals(View.VISIBLE, guide.getVisibility());
    }

    @Test
    public void translatorAsksTheTranslatorPageForThisPage() {
        InAppBrowserFragment page = openPage("http://ja.example.com/news");
        detect(page, "http://ja.example.com/news", "ja");
        page.menuClickListener.onClick(item(MenuType.TRANSLATOR));
        // TRANSLATOR first asks in a dialog, and only its positive button starts the translation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(web(page)).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:var naverAppTranslation="));
        // The script ends by pointing at the translator page and translating from the detected ja
        // into ko.
        assertTrue(script.endsWith("naverAppTranslation.page=\"https://translate.portal.example/page\";naverAppTranslation.translate(\"ja\", \"ko\");"));
        assertTrue(page.dictionaryManager.isPopupActive());
        // The original-text button asks the page to restore itself, guarded so that it does
        // nothing if the translator object was never loaded.
        page.getView().findViewById(R.id.WctOrgDicButtonSel).performClick();
        assertEquals("javascript:if (typeof(naverAppTranslation) != \"undefined\") { naverAppTranslation.restore(); }",
                shadowOf(web(page)).getLastLoadedUrl());
    }

    /** The contacts provider: keeps the rows it is given. */
    public static class Contacts extends android.content.ContentProvider {
        /**
         * Rows are kept in insert order, and each insert returns an id equal to the new row count,
         * 1 for the first.
         */
        final List<android.content.ContentValues> rows = new ArrayList<android.content.ContentValues>();
        public boolean onCreate() { return true; }
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            rows.add(values);
            return android.content.ContentUris.withAppendedId(uri, rows.size());
        }
        /**
         * Only insert keeps anything; the other operations answer null or 0.
         */
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(android.net.Uri uri) { return null; }
        public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactCardIsSavedFieldByField() throws Exception {
        final InAppBrowserFragment page = openPage("http://card.example/");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registered under ContactsContract.AUTHORITY, so the app's inserts into the contacts
        // provider land in rows.
        final Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The client claims the addContact link and runs a script that passes the page's contact
        // objects to the bridge; the tail checked is its last two arguments.
        assertTrue(shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), "naverapp://addContact"));
        assertTrue(shadowOf(web(page)).getLastEvaluatedJavascript().endsWith("window.android_obj_contact_memo,window.android_obj_contact_image)"));

        // the page's script answers from its own thread; the fax field is empty
        final Object bridge = shadowOf(web(page)).getJavascriptInterface("androidContactAdder");
        // The call is made from its own thread, joined before the wait, just as a page's script
        // calls into the bridge off the main looper.
        Thread script = new Thread(new Runnable() {
            public void run() {
                ((ContactAdderBridge.ContactAdderJsInterface) bridge).addContact("Kim &amp; Lee", "ACME", "010-1111-2222", "02-333-4444", " ",
                        "kim@acme.example", "http://acme.example", "06000", "1 Main St<br>Seoul", "met at expo", null);
            }
        });
        script.start();
        script.join();
        // Nine inserts are expected: a first row, which the loop below skips, then eight data rows
        // for the fields that carry a value; the blank fax " " and the null image add none.
        assertTrue(waitFor(() -> contacts.rows.size() == 9));
        StringBuilder saved = new StringBuilder();
        for (android.content.ContentValues row : contacts.rows.subList(1, 9)) {
            // Each data row is summarised as the last segment of its MIME type plus data1, so a
            // phone row shows as phone_v2.
            saved.append(row.getAsString(ContactsContract.Data.MIMETYPE).replaceAll(".*/", "")).append('=').append(row.getAsString("data1")).append(';');
        }
        // &amp; is saved as &, <br> becomes a newline, and the zip code and address join into one
        // postal value.
        assertEquals("name=Kim & Lee;organization=ACME;phone_v2=010-1111-2222;phone_v2=02-333-4444;email_v2=kim@acme.example;"
                + "postal-address_v2=06000 1 Main St\nSeoul;website=http://acme.example;note=met at expo;", saved.toString());
    }

    /** A page's addContact comes in on its script thread: the contact is still saved and the toast shown. */
    @Test
    public void contactFromThePageScriptThreadIsSaved() throws Exception {
        openPage("http://card.example/");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        final Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        final ContactBridge contactBridge = new ContactBridge();
        // ContactBridge gets the activity set directly, so its JavaScript interface is tested
        // without a page.
        contactBridge.activity = activity;
        // Anything thrown on the script thread is kept here, because an exception on that thread
        // would not fail the test by itself.
        final Throwable[] thrown = new Throwable[1];
        Thread script = new Thread(() -> {
            try {
                contactBridge.jsInterface.addContact("1", "Kim", "010-1111-2222", null, null, null, null, null, null, null, null);
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        script.start();
        script.join();
        assertNull(thrown[0]);
        // Three inserts are expected for this call, which sets only its first three arguments.
        assertTrue(waitFor(() -> contacts.rows.size() == 3));
        // The success toast still appears although the call came in off the main thread.
        assertEquals(activity.getString(R.string.save_contact_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captureShareOpensTheChooserWithTheImage() throws Exception {
        InAppBrowserFragment page = openPage("http://m.example.com/shot");
        page.menuClickListener.onClick(item(MenuType.CAPTURE));
        // Item 1 of the capture options is the one that shares the image.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The chooser is started only after work that needs waitFor's rounds of idling and
        // sleeping.
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // The shared stream points at an image file that exists and is not empty.
        assertTrue(new java.io.File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // the file leaves the app as the platform lets it for the app's target (file:// ends at 24)
        android.os.StrictMode.initVmDefaults(activity.getApplicationInfo());
        try {
            chooser.migrateExtraStreamToClipData(activity);
            chooser.prepareToLeaveProcess(activity);
        } finally {
            // The lax policy is put back in finally, so the stricter policy set here does not
            // reach later tests.
            android.os.StrictMode.setVmPolicy(android.os.StrictMode.VmPolicy.LAX);
        }
    }
}
