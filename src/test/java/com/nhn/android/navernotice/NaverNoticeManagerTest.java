/*
 * Tests the notice feature under Robolectric with StubServerApplication, whose server serves
 * notices over HTTP and records the requests it gets. The request handler's parse turns notice XML
 * into notice data. The singleton notice manager is set up with init, fetches the list and calls
 * its completion handler, and noticeAction with showNotices turns parsed notices into a popup. The
 * notice browser shows an event panel whose close choice is saved through the notice util.
 */
package com.nhn.android.navernotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.util.List;

/** The app notice list: fetched from the notice server (the stand-in), parsed into notices, handed to the manager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class NaverNoticeManagerTest {

    /**
     * Two notices: the first has a padded title, CDATA content, a link, close option 1 and
     * osVersion ALL, and the second has only seq, type 4, a title and osVersion 2.1.
     */
    static final String LIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><noticeList>"
            + "<notice><seq>11</seq><type>1</type><title> Maintenance </title><linkURL>http://n/11</linkURL>"
            + "<content><![CDATA[<b>soon</b>]]></content><closeOPT>1</closeOPT><osVersion>ALL</osVersion></notice>"
            + "<notice><seq>12</seq><type>4</type><title>Event</title><osVersion>2.1</osVersion></notice>"
            + "</noticeList><count>2</count></result>";

    @Test
    public void eachElementWithASeqIsOneNoticeFilledFromItsChildren() throws Exception {
        // The parser reads from a byte stream, as the HTTP reply would supply it.
        List<NaverNoticeData> list = NaverNoticeRequestHandler.parse(new ByteArrayInputStream(LIST.getBytes("UTF-8")));
        assertEquals(2, list.size());
        assertEquals(11, list.get(0).getSeq());
        assertEquals(1, list.get(0).getType());
        // The title's surrounding spaces are trimmed, and the CDATA content keeps its markup as
        // plain text.
        assertEquals("Maintenance", list.get(0).getTitle());
        assertEquals("<b>soon</b>", list.get(0).getContent());
        assertEquals("http://n/11", list.get(0).getLinkURL());
        assertEquals(4, list.get(1).getType());
    }

    @Test
    public void requestAsksTheConfiguredServerAndCompletes() throws Exception {
        // the manager's own hook for a separate notice server: the server stand-in
        StubServerApplication.server.addNotice("11", "1", "Maintenance", "soon", null);
        NaverNoticeManager manager = NaverNoticeManager.getInstance();
        manager.init(StubServerApplication.server.getBaseUrl(), "search", "ua-test", "ref", false);
        // Brand-new checking is switched on before the request, so hasBrandNewNotices can be read
        // inside the completion handler.
        manager.setJustCheckBrandNewNotice(true);
        // One-element arrays let the anonymous handler set flags the test reads, since captured
        // locals must be effectively final.
        final boolean[] done = {false};
        final boolean[] brandNew = {false};
        final NaverNoticeManager m = manager;
        manager.setCompletedNaverNoticeHandler(new NaverNoticeManager.CompletedNaverNotice() {
            @Override
            public void onCompletedNaverNotice() {
                done[0] = true;
                brandNew[0] = m.hasBrandNewNotices();
            }
        });
        // requestNaverNotice must return true on starting the request, and the reply is handled
        // later.
        assertTrue(manager.requestNaverNotice(RuntimeEnvironment.getApplication()));
        // idleUntil keeps running queued work until the handler has set done.
        StubServerApplication.idleUntil(() -> done[0]);
        assertTrue(done[0]);
        // the unconfirmed notice for all OS versions is new
        assertTrue(brandNew[0]);
        String requests = StubServerApplication.server.received().toString();
        // The request must be a GET of the Android list for the search app, with ver=3.0 followed
        // by appVer.
        assertTrue(requests, requests.contains("GET /moaNotice/moa/list.xml?os=android&app=search&ver=3.0&appVer="));
    }

    /** A notice popup whose link no installed app opens: Go closes the popup and the app goes on. */
    @Test
    public void goOnANoticeLinkThatNoAppOpensClosesThePopup() throws Exception {
        // A notice whose link uses a scheme that no activity handles.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><noticeList>"
                + "<notice><seq>21</seq><type>1</type><title>New app</title><linkURL>noticeapp://open</linkURL>"
                + "<content>Try it</content><osVersion>ALL</osVersion></notice>"
                + "</noticeList><count>1</count></result>";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // checkActivities makes starting an intent that no activity resolves throw, as on a
        // device, so this case is really exercised.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        NaverNoticeManager manager = NaverNoticeManager.getInstance();
        // The manager's context is set to the live activity so the popup can attach to it.
        manager.context = activity;
        manager.noticeAction(NaverNoticeRequestHandler.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
        // noticeAction receives the parsed list before showNotices raises the popup.
        manager.showNotices();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Try it", shadowOf(dialog).getMessage().toString());
        // Go is the positive button, and with no app for the link the click must still close the
        // popup without ending in an exception.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /** An event panel's "don't show again": the choice is kept and the panel closes. */
    @Test
    public void dontShowAgainOnAnEventPanelKeepsTheChoiceAndCloses() {
        // The event-panel mode, seq 12 and eventtype extras make the browser show the event panel
        // for notice 12.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NaverNoticeBrowser.class)
                .setData(Uri.parse("http://n/12")).putExtra("mode", NaverNoticeWebViewFragment.EVENT_PANEL)
                .putExtra("seq", 12).putExtra("eventtype", true);
        NaverNoticeBrowser activity = Robolectric.buildActivity(NaverNoticeBrowser.class, intent).setup().get();
        // Idling lets work posted during setup run before the control is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // notice_promotion_text is the control tapped for "don't show again".
        activity.findViewById(R.id.notice_promotion_text).performClick();
        assertTrue(activity.isFinishing());
        // The saved close option for notice 12 must become -1 once the browser finishes.
        assertEquals(-1, NaverNoticeUtil.getSaveCloseOption(activity, "12"));
    }
}
