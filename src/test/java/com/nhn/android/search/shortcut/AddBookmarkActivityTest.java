/*
 * Drives the bookmark form and its folder picker under Robolectric, with
 * StubServerApplication.server answering the bookmark requests over HTTP. The tests build each
 * activity directly and click its views. When one activity starts another for a result, the test
 * passes the started intent and the result intent across by hand, because Robolectric does not
 * route results between activities by itself. Server replies arrive off the main thread, so every
 * wait goes through StubServerApplication.idleUntil or a sleep-and-idle loop that runs until a
 * condition holds.
 */
package com.nhn.android.search.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.data.ServerConfig;
import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.dialog.ProgressDialogManager;

import com.nhn.android.testing.LocalHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;

/** The bookmark form the browser opens for the page (request 5003), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class AddBookmarkActivityTest {

    /**
     * Builds the launch intent the form reads, with extra_title and extra_url carrying the page.
     * Callers add other extras, such as extra_id, on top of it.
     */
    private static Intent intent(String title, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), AddBookmarkActivity.class)
                .putExtra("extra_title", title).putExtra("extra_url", url);
    }

    /**
     * Reads the current text of a view by id. The cast is unchecked, so the id must name a
     * TextView or a subclass such as EditText.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The browser's "add bookmark": the page is looked up on the bookmark server, and code 0 opens the form for it as 5003. */
    @Test
    public void lookupOpensTheFormForThePage() throws Exception {
        // A plain FragmentActivity hosts the page fragment, since requestAddBookmark starts the
        // form from a fragment and the started intent is then read from this activity.
        FragmentActivity browser = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = new Fragment();
        // commitNow attaches the fragment synchronously, so it is already added when the request
        // uses it on the next line.
        browser.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        AddBookmarkActivity.requestAddBookmark(page, "Page title", "https://m.portal.example/a");
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand back the intent it polled.
        final ShadowActivity.IntentForResult[] form = { null };
        // The assignment inside the condition keeps the first started-for-result intent found. It
        // only appears after the server lookup has answered.
        StubServerApplication.idleUntil(() -> (form[0] = shadowOf(browser).getNextStartedActivityForResult()) != null);
        assertTrue(StubServerApplication.server.received().toString().contains("POST /api2/bookmark/get.nhn"));
        assertEquals(AddBookmarkActivity.class.getName(), form[0].intent.getComponent().getClassName());
        // A request started from a support Fragment carries the fragment's index in the upper bits
        // of the request code. Masking with 0xffff keeps the low 16 bits, which hold 5003.
        assertEquals(5003, form[0].requestCode & 0xffff);
        assertEquals("Page title", form[0].intent.getStringExtra("extra_title"));
        assertEquals("https://m.portal.example/a", form[0].intent.getStringExtra("extra_url"));
    }

    /** The folder list comes from the bookmark server; the bookmark saved there counts in its folder. */
    @Test
    public void saveKeepsTheBookmarkInTheChosenServerFolder() throws Exception {
        // Two folders on the server. The waits below expect three adapter rows once the folder
        // list has loaded them.
        StubServerApplication.server.addBookmarkFolder(7, "Work");
        StubServerApplication.server.addBookmarkFolder(9, "Recipes");
        AddBookmarkActivity form = Robolectric.buildActivity(AddBookmarkActivity.class,
                intent("Pancakes", "https://m.cook.example/pancakes")).setup().get();
        // Clicking the folder row only starts BookmarkFolderActivity for a result. The picker is
        // then built by hand from that same intent.
        form.findViewById(R.id.folder).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        BookmarkFolderActivity folders = Robolectric.buildActivity(BookmarkFolderActivity.class, pick.intent).setup().get();
        ListView list = (ListView) folders.findViewById(android.R.id.list);
        // The folder list fills from a server reply. idleUntil keeps running the main looper until
        // the adapter holds all three rows.
        StubServerApplication.idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Recipes", ((BookmarkFolderActivity.Folder) list.getAdapter().getItem(1)).folderName);
        // performItemClick needs a row view, so getView with no recycled view makes one for
        // position 1, which is Recipes.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // Feeds the picker's result intent back to the form as the answer to its request. That
        // answer is what makes folder_text read Recipes.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
        assertEquals("Recipes", text(form, R.id.folder_text));

        form.findViewById(R.id.save).performClick();
        // The form finishes itself only after the save request's reply comes back, so this wait
        // also covers the server round trip.
        StubServerApplication.idleUntil(() -> form.isFinishing());
        assertEquals(form.getString(R.string.bookmark_add_success), ShadowToast.getTextOfLatestToast());
        // A fresh picker fetches the folders again, so the counts read below reflect the saved
        // bookmark.
        BookmarkFolderActivity again = Robolectric.buildActivity(BookmarkFolderActivity.class, pick.intent).setup().get();
        ListView counted = (ListView) again.findViewById(android.R.id.list);
        StubServerApplication.idleUntil(() -> counted.getAdapter().getCount() == 3);
        // Recipes at index 1 now counts one bookmark while index 0 stays at zero, showing the
        // bookmark went only to the chosen folder.
        assertEquals(1, ((BookmarkFolderActivity.Folder) counted.getAdapter().getItem(1)).count);
        assertEquals(0, ((BookmarkFolderActivity.Folder) counted.getAdapter().getItem(0)).count);
    }

    /** A folder added on the folder list: it joins the list and the progress dialog goes away. */
    @Test
    public void addedFolderJoinsTheListAndTheProgressGoes() throws Exception {
        ProgressDialogManager.getInstance().dismissAll(); // one that an earlier case left behind
        BookmarkFolderActivity folders = Robolectric.buildActivity(BookmarkFolderActivity.class).setup().get();
        ListView list = (ListView) folders.findViewById(android.R.id.list);
        // The list becomes visible once the folder reply has been shown. Waiting for that keeps
        // the click below from landing on a list that has not loaded.
        StubServerApplication.idleUntil(() -> list.getVisibility() == View.VISIBLE);
        // Row 0 opens the name-input dialog, which is read back right after as the latest dialog.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.favorite_add_edittext)).setText("Travel");
        input.findViewById(R.id.add).performClick();
        // After add is clicked, the latest dialog must be a new one, the progress shown while the
        // server creates the folder. assertNotSame rules out reading the input dialog again.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotSame(input, progress);
        assertTrue(progress.isShowing());
        // The wait ends when the adapter reaches two rows. By then the new folder is first and
        // both dialogs must be closed.
        StubServerApplication.idleUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Travel", ((BookmarkFolderActivity.Folder) list.getAdapter().getItem(0)).folderName);
        assertFalse(input.isShowing());
        assertFalse(progress.isShowing());
    }

    /**
     * Needs no server: the form is filled from the intent alone. The escaped ampersand in the
     * title is shown decoded, and the save button's enabled state follows whether the title is
     * empty.
     */
    @Test
    public void formIsFilledFromThePageAndSaveFollowsTheFields() {
        AddBookmarkActivity activity = Robolectric.buildActivity(AddBookmarkActivity.class,
                intent("News &amp; Weather", "https://m.portal.example/news")).setup().get();
        assertEquals("News & Weather", text(activity, R.id.title));
        assertEquals("https://m.portal.example/news", text(activity, R.id.url));
        assertTrue(activity.findViewById(R.id.save).isEnabled());

        ((EditText) activity.findViewById(R.id.title)).setText("");
        // Emptying the title turns save off without any click.
        assertFalse(activity.findViewById(R.id.save).isEnabled());

        // too long: cut to 200 characters, told, not saved
        StringBuilder longTitle = new StringBuilder();
        // 250 characters, over the 200-character limit that validateInput cuts to.
        for (int i = 0; i < 250; i++) {
            longTitle.append('x');
        }
        // validateInput returns false, and it also rewrites the title field and shows the format
        // toast, both checked below.
        assertFalse(activity.validateInput(longTitle.toString(), "https://m.portal.example/news"));
        assertEquals(200, text(activity, R.id.title).length());
        assertEquals(activity.getString(R.string.bookmark_input_format_error_title), ShadowToast.getTextOfLatestToast());

        // folder choice goes out as 5005 and its answer names the folder
        activity.findViewById(R.id.folder).performClick();
        ShadowActivity.IntentForResult folder = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BookmarkFolderActivity.class.getName(), folder.intent.getComponent().getClassName());
        // Started from the activity itself rather than a fragment, so the request code is the
        // plain 5005 with no mask.
        assertEquals(5005, folder.requestCode);
        // extra_folderid and extra_foldername are the picker's result extras; only the name shows
        // on screen.
        shadowOf(activity).receiveResult(folder.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_folderid", 7).putExtra("extra_foldername", "Work"));
        assertEquals("Work", text(activity, R.id.folder_text));

        // the list button hands the bookmark page back to the browser
        activity.findViewById(R.id.footerbutton1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result's data URI is ServerConfig.bookmarkWebUrl.
        assertEquals(ServerConfig.bookmarkWebUrl, shadowOf(activity).getResultIntent().getDataString());
    }

    /**
     * An extra_id switches the form to editing that bookmark, which the update header shows.
     */
    @Test
    public void editModeAndAFailedSaveClosesTheForm() throws Exception {
        AddBookmarkActivity activity = Robolectric.buildActivity(AddBookmarkActivity.class,
                intent("Page", "https://m.portal.example/").putExtra("extra_id", 12)).setup().get();
        assertEquals(activity.getString(R.string.bookmark_update_header), text(activity, R.id.header_text));

        // the bookmark server cannot be reached: requests go to a closed local port
        ProxySelector saved = LocalHttpServer.proxyToClosedPort();
        try {
            activity.findViewById(R.id.save).performClick();
            // Up to 500 rounds of a 10 ms sleep plus a main-looper idle, about five seconds, for
            // the failed request to come back and close the form.
            for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            ProxySelector.setDefault(saved);
        }
        assertTrue(activity.isFinishing());
        // A failed save closes the form with RESULT_CANCELED rather than RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
