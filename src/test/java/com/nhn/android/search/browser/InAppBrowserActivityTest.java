package com.nhn.android.search.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.search.R;
import com.nhn.android.search.browser.language.dictionary.ToolTipBalloon;
import com.nhn.android.search.browser.menu.common.MenuType;
import com.nhn.android.search.browser.menu.moremenu.MoreMenuItem;
import com.nhn.android.search.kin.MemoWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class InAppBrowserActivityTest {

    private InAppBrowserActivity activity;

    /** Opens the browser the way BrowserLauncher asks for it and returns its current page. */
    private InAppBrowserFragment openPage(String url) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserLauncher.openInAppBrowser(host, url);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getMultiWebView().getCurrentFragment();
    }

    private static android.webkit.WebView web(InAppBrowserFragment page) {
        return (android.webkit.WebView) page.getWebView().getThis();
    }

    private MoreMenuItem item(MenuType type) {
        MoreMenuItem item = new MoreMenuItem(activity);
        item.setMenuType(type);
        return item;
    }

    private static ToolTipBalloon findBalloon(View view) {
        if (view instanceof ToolTipBalloon) {
            return (ToolTipBalloon) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ToolTipBalloon found = findBalloon(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

        page.menuClickListener.onClick(item(MenuType.URLCOPY));
        ClipboardManager cb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.example.com/news", cb.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.text_inappbrowser_url_copy), ShadowToast.getTextOfLatestToast());

        page.menuClickListener.onClick(item(MenuType.MEMO));
        Intent memo = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemoWebView.class.getName(), memo.getComponent().getClassName());
        assertEquals("http://m.example.com/news", memo.getStringExtra("url"));
        assertFalse(memo.getBooleanExtra("extra_from_twowindow", true));

        // back with no history left closes the browser
        page.menuClickListener.onClick(item(MenuType.PREV));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dictionaryTooltipPointsAtTheTappedWord() {
        InAppBrowserFragment page = openPage("http://en.example.com/");
        ToolTipBalloon balloon = findBalloon(page.getView());
        assertNotNull(balloon);

        // the dictionary menu turns the mode on; the main window leaves the balloon to the page
        page.menuClickListener.onClick(item(MenuType.DICTIONARY));
        assertTrue(page.dictionaryManager.isToolTipShowing());
        page.dictionaryManager.getJsBridge().showToolTip("en", "http://dic.example/entry?q=word", "300", "320", "10", "60");
        assertEquals(View.GONE, balloon.getVisibility());

        // a window that draws it natively (the two-window mode) shows it at the word
        page.dictionaryManager.setShowToolTip(true);
        page.dictionaryManager.getJsBridge().showToolTip("en", "http://dic.example/entry?q=word", "300", "320", "10", "60");
        assertEquals(View.VISIBLE, balloon.getVisibility());

        balloon.findViewById(R.id.balloon_container).performClick();
        assertEquals("http://dic.example/entry?q=word", shadowOf(web(page)).getLastLoadedUrl());
        assertEquals(View.GONE, balloon.getVisibility());

        // the page closes it
        page.dictionaryManager.getJsBridge().showToolTip("en", "http://dic.example/entry?q=other", "300", "320", "10", "60");
        page.dictionaryManager.getJsBridge().closeToolTip();
        assertEquals(View.GONE, balloon.getVisibility());
    }
}
