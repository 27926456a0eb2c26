/*
 * Drives several web-page plug-ins through Robolectric and checks what each one does in the
 * emulated framework. Most tests build a plug-in around a host that hands out a live activity.
 * They feed it a scheme URL through processURL, or a result through fireActivityResult or
 * handleActivityResult. They then read back the last JavaScript the view evaluated, the latest
 * alert dialog, broadcasts, the clipboard, started activities or reloaded addresses. setUp gives
 * every test a fresh activity, view and host, and work that plug-ins post to the main looper or
 * the view only shows after the looper is idled.
 */
package com.nhn.android.search.browser.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.navercorp.mobile.payg.PayG;
import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.search.ConfigManager;
import com.nhn.webkit.WebServicePlugin;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebServicePluginsTest {

    private Activity activity;
    private InAppBaseWebView webView;
    private WebServicePlugin.IWebServicePlugin host;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs and system
        // services work against a live activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new InAppBaseWebView(activity);
        // Minimal host: plug-ins ask it for the activity and start screens through it, so started
        // intents land in the activity's shadow, where the contact tests read them.
        host = new WebServicePlugin.IWebServicePlugin() {
            public Activity getParentActivity() {
                return activity;
            }

            public void startActivityForResultOnFr(Intent intent, int code) {
                activity.startActivityForResult(intent, code);
            }
        };
    }

    /**
     * Returns the last script passed to the view's evaluateJavascript, as recorded by its shadow,
     * or null when nothing was evaluated.
     */
    private String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void addShortcutParsesItsSchemeAndAsksFirst() {
        AddShortcutPlugin plugin = new AddShortcutPlugin(host);
        String url = "naversearchapp://addshortcut/?title=%EB%A9%94%EC%9D%BC&serviceCode=mail&url=http%3A%2F%2Fm.mail.example%2F&icon=http%3A%2F%2Fi.example%2Fa.png&version=25";
        assertTrue(plugin.isMatchedURL(url));
        assertTrue(plugin.isMatchedURL("intent://addshortcut/?title=a#Intent;scheme=naversearchapp;end"));
        assertFalse(plugin.isMatchedURL("naversearchapp://photoUpload?x=1"));
        assertFalse(plugin.isMatchedURL("http://addshortcut/"));

        // Loads a page first so that processURL sees a view with a current address.
        webView.loadUrl("http://m.example.com/");
        // A full request is not carried out at once: processURL returns true and shows a dialog
        // whose message holds the percent-decoded title in quotes.
        assertTrue(plugin.processURL(webView, url, null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("'메일'"));

        // a scheme without an icon is refused
        dialog.dismiss();
        // Clears the recorded dialogs so that the null check below proves the refused request
        // showed none.
        ShadowAlertDialog.reset();
        assertFalse(plugin.processURL(webView, "naversearchapp://addshortcut/?title=a&serviceCode=b&url=c", null));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void addShortcutDirectSendsTheLauncherBroadcast() throws Exception {
        File png = new File(activity.getCacheDir(), "icon.png");
        FileOutputStream out = new FileOutputStream(png);
        // Writes a real 8x8 PNG so that the icon parameter, a file URI, points at decodable image
        // data.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Uri uri = Uri.parse("naversearchapp://addshortcut/?title=Mail&serviceCode=mail&url=" + Uri.encode("http://m.mail.example/")
                + "&icon=" + Uri.encode(png.toURI().toString()));
        // One-slot array so that the anonymous listener can record the call from inside its body.
        final boolean[] dismissed = new boolean[1];
        // With true as the fifth argument, no dialog is left pending: the dismiss listener has
        // already run when the call returns.
        assertTrue(AddShortcutPlugin.addShortcut(activity, "t", uri, 0, true, new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                dismissed[0] = true;
            }
        }));
        assertTrue(dismissed[0]);

        Application app = RuntimeEnvironment.getApplication();
        Intent install = null;
        // Polls up to 100 rounds of 50 ms, about five seconds, because the install broadcast is
        // not assumed to be sent by the time addShortcut returns.
        for (int i = 0; i < 100 && install == null; i++) {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                    install = sent;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull(install);
        assertEquals("Mail", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The launch intent nested in the broadcast carries the page address as data, the service
        // code as an extra and this app's package, so the shortcut reopens this app.
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("http://m.mail.example/", target.getDataString());
        assertEquals("mail", target.getStringExtra("serviceCode"));
        assertEquals(app.getPackageName(), target.getPackage());
    }

    @Test
    public void payGIntegrityCheckStaysInForce() {
        PayGPlugin plugin = new PayGPlugin(host);
        String url = "naverapp://npay?cmd=integrityCheck&callbackFn=naverapp_integrityCheck_response";
        // the keystore stand-in holds no pattern: nothing is routed to the plug-in
        assertFalse(plugin.isMatchedURL(url));

        // a page outside the pay host gets no answer
        webView.loadUrl("https://evil.example/pay.portal.example");
        // The URL is consumed and true comes back, yet a page on another host gets no script and
        // no SDK object is created, even with the pay host text in its path.
        assertTrue(plugin.processURL(webView, url, null));
        assertNull(lastScript());
        assertNull(plugin.payg);

        webView.loadUrl("https://m.pay.portal.example/order");
        assertTrue(plugin.processURL(webView, url, null));
        // the SDK stand-in cannot check the app: its failure is kept, never turned into a pass
        assertEquals(PayG.PAYG_NOT_AVAILABLE, plugin.paygResult);
        // The callback still gets a quoted argument, and the absence of null shows the failure
        // result is passed on as a value.
        String script = lastScript();
        assertTrue(script, script.startsWith("naverapp_integrityCheck_response('"));
        assertFalse(script.contains("null"));
    }

    @Test
    public void networkTypeAnswersTheConnectionType() {
        NetworkTypePlugin plugin = new NetworkTypePlugin(host);
        // Robolectric's default active network is reported as CELL, wrapped in an object literal
        // for the named callback.
        assertTrue(plugin.processURL(webView, "naverapp://networkType?version=24&callbackFn=naverapp_networkType_response", null));
        assertEquals("naverapp_networkType_response({connTypeName:\"CELL\"})", lastScript());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network maps to NOTCONNECT, and without callbackFn the answer still goes to
        // the default callback name.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(plugin.processURL(webView, "naverapp://networkType", null));
        assertEquals("naverapp_networkType_response({connTypeName:\"NOTCONNECT\"})", lastScript());

        // a newer scheme version asks for an upgrade instead
        assertFalse(plugin.processURL(webView, "naverapp://networkType?version=26", null));
        // version=24 was accepted above, while 26 returns false and shows a dialog instead of
        // answering.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void appListReportsInstalledPackages() throws Exception {
        AppListPlugin plugin = new AppListPlugin(host);
        String own = activity.getPackageName();
        // Packages are separated by semicolons, and answers keep request order, so index 0 is this
        // app and index 1 the absent package.
        assertTrue(plugin.processURL(webView, "naverapp://appList?appPKList=" + own + ";com.example.none", null));
        String script = lastScript();
        assertTrue(script, script.startsWith("naverapp_appList_response(["));
        // Strips the callback wrapper: the substring from the first parenthesis to before the last
        // character is "([...]", and the regex drops the leading parenthesis, leaving the JSON
        // array.
        JSONArray list = new JSONArray(script.substring(script.indexOf('('), script.length() - 1).replaceAll("^\\(", ""));
        assertEquals(own, list.getJSONObject(0).getString("appPK"));
        assertTrue(list.getJSONObject(0).getBoolean("installed"));
        assertEquals("com.example.none", list.getJSONObject(1).getString("appPK"));
        assertFalse(list.getJSONObject(1).getBoolean("installed"));
        // An absent package gets installed false and a JSON null version.
        assertTrue(list.getJSONObject(1).isNull("version"));

        // Without appPKList nothing is answered and processURL returns false.
        assertFalse(plugin.processURL(webView, "naverapp://appList?callbackFn=x", null));
    }

    @Test
    public void clipboardPluginCopiesPastedText() {
        ClipboardPlugin plugin = new ClipboardPlugin(host);
        assertTrue(plugin.isMatchedURL("naverapp://clipboard?pasteStr=a"));
        assertFalse(plugin.isMatchedURL("naverapp://bookmark"));
        // The pasteStr value is percent-decoded, so %20 becomes a space.
        assertTrue(plugin.processURL(webView, "naverapp://clipboard?pasteStr=hello%20world", null));
        // The copy is posted to the main looper, which must be idled before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello world", cb.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void photoUploadLinkWithoutUserIdOpensTheChooserAfterLogin() {
        PhotoUploadPlugin plugin = new PhotoUploadPlugin(host);
        Bundle args = new Bundle();
        // The stored uri carries no user_id, which is the branch under test.
        args.putString("uri", "naversearchapp://photoUpload?service=blog&serverId=blog");
        plugin.setArgs(args);
        // the login screen (2012) comes back OK: with no user_id to compare, the chooser opens
        assertTrue(plugin.handleActivityResult(2012, Activity.RESULT_OK, null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("사진 등록", shadowOf(dialog).getTitle().toString());
    }

    /**
     * Builds the detail page address from the configured appstore-api host, falling back to the
     * given default, so the test follows the same host setting as the app.
     */
    private String appStoreDetailUrl() {
        return "http://" + ConfigManager.getInstance().getString("appstore-api", "m.nstore.portal.example")
                + "/appstore/web/detail.nhn";
    }

    @Test
    public void appStoreDetailPageForwardsItsOneLinkAndChannelIds() {
        AppStorePlugin plugin = new AppStorePlugin(host);
        // the plug-in posts its work on the view, which runs once the view is on screen
        activity.setContentView(webView);
        // The ids come from the view's current address, not from the URL passed to processURL, and
        // are written here as onelink_id and channel_id.
        webView.loadUrl(appStoreDetailUrl() + "?onelink_id=7&channel_id=3");
        assertTrue(plugin.processURL(webView, "http://www.example.com/", null));
        // Advances the main looper by 100 ms so that the work posted on the view has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Example: ?onelink_id=7&channel_id=3 is reloaded as ?onelinkId=7&channelId=3 on the same
        // detail page.
        assertEquals(appStoreDetailUrl() + "?onelinkId=7&channelId=3", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void appStoreCheckPassesAViewWithoutAddressOrQuery() {
        AppStorePlugin plugin = new AppStorePlugin(host);
        // the plug-in posts its work on the view, which runs once the view is on screen
        activity.setContentView(webView);
        // the view has loaded nothing yet
        assertTrue(plugin.processURL(webView, "http://www.example.com/", null));
        // Running the posted work with no loaded address must pass without failure before the
        // second case on the same view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the detail page without a query string
        webView.loadUrl(appStoreDetailUrl());
        assertTrue(plugin.processURL(webView, "http://www.example.com/", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // With no query there is nothing to forward, so the last loaded address stays the plain
        // detail URL.
        assertEquals(appStoreDetailUrl(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void cancelledContactPickerStillAnswersThePage() {
        // Granting READ_CONTACTS up front lets both plug-ins start the picker directly.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        webView.loadUrl("https://m.pay.portal.example/order");
        PayGPlugin payG = new PayGPlugin(host);
        assertTrue(payG.processURL(webView, "naverapp://npay?cmd=phoneNumbers&callbackFn=naverapp_phoneNumbers_response", null));
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // A cancelled pick still answers the page: this plug-in sends an empty object.
        assertTrue(payG.fireActivityResult(webView, 1023, Activity.RESULT_CANCELED, null));
        assertEquals("naverapp_phoneNumbers_response({})", lastScript());

        PhoneNumberPlugin phone = new PhoneNumberPlugin(host);
        assertTrue(phone.processURL(webView, "naverapp://pickContact?callback=naverapp_pickContact_response", null));
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // This plug-in answers a cancel with an empty quoted string, and reads its callback name
        // from a parameter named callback rather than callbackFn.
        assertTrue(phone.fireActivityResult(webView, 1015, Activity.RESULT_CANCELED, null));
        assertEquals("naverapp_pickContact_response(\"\")", lastScript());
    }
}
