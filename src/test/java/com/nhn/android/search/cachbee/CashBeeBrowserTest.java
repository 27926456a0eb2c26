/*
 * Opens the card-charging browser activity with its card module's service made unbindable, then
 * checks the loaded page, the two script bridges and the result set on back.
 */
package com.nhn.android.search.cachbee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nhn.android.testing.ViewTrees;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card-charging page the CashBee web plug-in opens (request 8000) with the page's address and appID. */
@RunWith(RobolectricTestRunner.class)
public class CashBeeBrowserTest {

    @Test
    public void opensThePageWithTheCardBridgesAndBackReturns1001() {
        // the card module app is not installed: its service cannot be bound
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(CashBeeConstants.PACKAGE_NAME, CashBeeConstants.SERVICE_CLASS_NAME));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashBeeBrowser.class)
                .setData(Uri.parse("https://charge.cashbee.example/main?x=1")).putExtra("appID", "search");
        // Setup followed by idling lets the view load before it is looked up.
        CashBeeBrowser browser = Robolectric.buildActivity(CashBeeBrowser.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Finds the first WebView in the window's view tree.
        WebView webView = ViewTrees.first(browser.getWindow().getDecorView(), WebView.class);
        assertNotNull(webView);
        // The intent's data URI is loaded unchanged, query included.
        assertEquals("https://charge.cashbee.example/main?x=1", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("CASHBEE"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("CBMODULE"));

        browser.onBackPressed();
        assertTrue(browser.isFinishing());
        assertEquals(1001, shadowOf(browser).getResultCode());
    }
}
