/*
 * Covers how the link-handling activity turns incoming intents into started screens: plain http
 * views, web searches, recognition links, keyword search, in-app browser links and settings links,
 * plus the version check on the app's own scheme. Each case builds the activity with create() only
 * and reads the one intent it started, or null. Cases with no target also assert that the activity
 * is finishing, so unhandled links do not leave an empty screen open.
 */
package com.nhn.android.search.ui.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;

import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.browser.multiwebview.MultiWebViewMode;
import com.nhn.android.search.setup.SetupActivity;
import com.nhn.android.search.ui.control.searchwindow.suggest.SearchWindowSuggestListActivity;
import com.nhn.android.search.ui.recognition.RecognitionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchemeProcessActivityTest {

    /**
     * Only create() runs; every routing result checked in this class is already present after
     * creation.
     */
    private SchemeProcessActivity start(Intent intent) {
        return Robolectric.buildActivity(SchemeProcessActivity.class, intent).create().get();
    }

    /**
     * Shortcut for cases that only care about the first queued start, which is null when nothing
     * was started.
     */
    private Intent started(Intent intent) {
        return shadowOf(start(intent)).getNextStartedActivity();
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void viewHttpOpensInAppBrowserWithTheUrl() {
        SchemeProcessActivity activity = start(view("https://example.com/a?b=1"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), next.getComponent().getClassName());
        // The URL reaches the browser unchanged, query included.
        assertEquals("https://example.com/a?b=1", next.getDataString());
        // A plain view opens with ONLOAD_OR_REPLACE, whereas an in-app browser link with
        // target=replace gets REPLACE.
        assertEquals(MultiWebViewMode.ONLOAD_OR_REPLACE, next.getSerializableExtra("EXTRA_MULTI_VIEW_MODE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webSearchOpensSearchResultForTheQuery() {
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, "a b");
        Intent next = started(intent);
        assertEquals(InAppBrowserActivity.class.getName(), next.getComponent().getClassName());
        // The query "a b" is form-encoded as a+b and followed by a fixed sm parameter; the data
        // string is the failure message so a mismatch shows the built URL.
        assertTrue(next.getDataString(), next.getDataString().endsWith("query=a+b&sm=and_lps"));
    }

    @Test
    public void recognitionSchemeOpensTheModeOfItsMenu() {
        // Each pair is a qmenu value and the recognition type expected for it; searchbyimage and
        // wine share type 4.
        String[][] cases = {{"voice", "1"}, {"music", "2"}, {"qrcode", "3"}, {"searchbyimage", "4"},
                {"wine", "4"}, {"japanese", "5"}};
        for (String[] c : cases) {
            Intent next = started(view("naversearchapp://recognition?version=3&qmenu=" + c[0]));
            // The qmenu value is passed as the assertion message so a failure names its case.
            assertEquals(c[0], RecognitionActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(c[0], Integer.parseInt(c[1]), next.getIntExtra("extra_recog_type", -1));
        }
        Intent japanese = started(view("naversearchapp://recognition?version=3&qmenu=japanese"));
        // The japanese menu also sets the "Activity Type" extra to 1, beyond its recognition type.
        assertEquals(1, japanese.getIntExtra("Activity Type", -1));

        // An unknown qmenu starts nothing and shows a toast instead.
        assertNull(started(view("naversearchapp://recognition?version=3&qmenu=nothing")));
        assertEquals("지원하지 않는 바로가기 메뉴입니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void interpreterMenuPicksModeByInputType() {
        Intent photo = started(view("naversearchapp://recognition?version=3&qmenu=interpreter&type=photo"));
        // qmenu=interpreter with type=photo gives type 5 and carries intent data, while a link
        // with only type=voice and no qmenu gives type 1, so the type parameter alone can pick the
        // mode.
        assertEquals(5, photo.getIntExtra("extra_recog_type", -1));
        assertNotNull(photo.getData());
        Intent voice = started(view("naversearchapp://recognition?version=3&type=voice"));
        assertEquals(1, voice.getIntExtra("extra_recog_type", -1));
    }

    @Test
    public void versionRules() {
        // no version: nothing opens
        SchemeProcessActivity noVersion = start(view("naversearchapp://voicesearch"));
        assertNull(shadowOf(noVersion).getNextStartedActivity());
        assertTrue(noVersion.isFinishing());
        // newer than the app: update dialog
        SchemeProcessActivity newer = start(view("naversearchapp://voicesearch?version=26"));
        assertNull(shadowOf(newer).getNextStartedActivity());
        // A version newer than the app shows an alert dialog instead of starting anything.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // digits are read up to the first non-digit
        Intent next = started(view("naversearchapp://voicesearch?version=25.9"));
        assertEquals(RecognitionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("extra_recog_type", -1));
    }

    @Test
    public void keywordSearchOpensSuggestWindowOrResult() {
        Intent suggest = started(view("naversearchapp://keywordsearch?version=1&query=abc"));
        assertEquals(SearchWindowSuggestListActivity.class.getName(), suggest.getComponent().getClassName());
        // The keyword travels as an extra, together with the inWidget flag set to true.
        assertEquals("abc", suggest.getStringExtra("Keyword"));
        assertTrue(suggest.getBooleanExtra("inWidget", false));

        // mode=result skips the suggest window and opens the result page, with the query built the
        // same way as for a web search.
        Intent result = started(view("naversearchapp://keywordsearch?version=1&mode=result&query=abc"));
        assertEquals(InAppBrowserActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(result.getDataString().endsWith("query=abc&sm=and_lps"));
    }

    @Test
    public void inAppBrowserSchemeDecodesUrlAndTarget() {
        // The url parameter arrives percent-encoded and reaches the browser decoded;
        // target=replace selects REPLACE.
        Intent next = started(view("naversearchapp://inappbrowser?version=1&target=replace&url="
                + Uri.encode("https://example.com/x?y=1")));
        assertEquals(InAppBrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.com/x?y=1", next.getDataString());
        assertEquals(MultiWebViewMode.REPLACE, next.getSerializableExtra("EXTRA_MULTI_VIEW_MODE"));
    }

    @Test
    public void inAppBrowserSchemeKeepsPlusOfItsUrl() {
        // The encoded "+" reaches the browser as a literal plus, not as a space.
        Intent next = started(view("naversearchapp://inappbrowser?version=1&url="
                + Uri.encode("https://example.com/s?q=a+b")));
        assertEquals("https://example.com/s?q=a+b", next.getDataString());
    }

    @Test
    public void inAppBrowserSchemeWithoutUrlCloses() {
        // Without a url parameter there is nothing to open, so the activity only finishes.
        SchemeProcessActivity activity = start(view("naversearchapp://inappbrowser?version=1"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void naverappSettingOpensSetupSection() {
        // Public section names are mapped to setup section keys: weather to the push section,
        // quickmenu to the floating widget section; this scheme opens without any version
        // parameter.
        Intent next = started(view("naverapp://setting?section=weather"));
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("setup_title_push", next.getStringExtra("extra_section"));
        Intent quick = started(view("naverapp://setting?section=quickmenu"));
        assertEquals("setup_main_floating_widget", quick.getStringExtra("extra_section"));
    }

    @Test
    public void otherSchemeOpensNothing() {
        // A market link is not one of the handled schemes, so nothing starts.
        SchemeProcessActivity activity = start(view("market://details?id=x"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
