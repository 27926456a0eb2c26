package com.nhn.android.search.ui.control.urlinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.nhn.android.search.R;
import com.nhn.android.search.ui.control.urlinput.history.UrlHistoryStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class URLInputActivityTest {

    @Before
    public void freshStore() {
        // Nulling instance keeps an earlier test's store object from being reused by getInstance.
        ReflectionHelpers.setStaticField(UrlHistoryStore.class, "instance", null);
    }

    private URLInputActivity open() {
        URLInputActivity activity = Robolectric.buildActivity(URLInputActivity.class, new Intent()).setup().get();
        // Idling lets the history list and clipboard preview set up after start be shown before
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void typedAddressIsReturnedAndRemembered() {
        URLInputActivity activity = open();
        activity.urlInputWindow.setEditText("example.com/page");
        activity.urlInputWindow.submitInput();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("http://example.com/page", shadowOf(activity).getResultIntent().getStringExtra("inputUrl"));

        // the next window lists it in the history and suggests it while typing
        URLInputActivity next = open();
        ListView history = (ListView) next.findViewById(R.id.url_input_inputted_list);
        assertEquals(View.VISIBLE, history.getVisibility());
        // The address submitted in the first window shows as the first history row.
        assertEquals("http://example.com/page", ((URLInputSuggestListItem) history.getAdapter().getItem(0)).url);

        next.urlInputWindow.getEditText().setText("exam");
        // Idling lets the suggestions for the new text be computed before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView suggest = (ListView) next.findViewById(R.id.url_input_suggest_list);
        assertEquals(View.VISIBLE, suggest.getVisibility());
        // "exam" matches exactly the one stored address.
        assertEquals(1, suggest.getAdapter().getCount());
        shadowOf(suggest).performItemClick(0);
        assertEquals("http://example.com/page", shadowOf(next).getResultIntent().getStringExtra("inputUrl"));
    }

    @Test
    public void typedWordsAreReturnedAsKeyword() {
        URLInputActivity activity = open();
        activity.urlInputWindow.setEditText("hello world");
        activity.urlInputWindow.submitInput();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("hello world", result.getStringExtra("EXTRA_KEYWORD"));
        assertNull(result.getStringExtra("inputUrl"));
        // Keyword input leaves nothing in the history store.
        assertNull(UrlHistoryStore.getInstance().getRecentHistory());
    }

    @Test
    public void spacesOnlyAskForInput() {
        URLInputActivity activity = open();
        activity.urlInputWindow.setEditText("   ");
        activity.urlInputWindow.submitInput();
        assertFalse(activity.isFinishing());
        // Three spaces count as empty input: the screen stays open and a toast asks for text.
        assertEquals("입력해주세요", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipboardUrlIsOfferedOnce() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The spaces around the clip check that the offered URL is trimmed, as the result below
        // shows.
        clipboard.setPrimaryClip(ClipData.newPlainText("", " https://example.com/c "));
        URLInputActivity activity = open();
        View preview = activity.findViewById(R.id.clipboard_url_layout);
        assertEquals(View.VISIBLE, preview.getVisibility());
        preview.performClick();
        assertEquals("https://example.com/c", shadowOf(activity).getResultIntent().getStringExtra("inputUrl"));

        // A second screen with the same clip hides the preview, so each clip is offered only once.
        assertEquals(View.GONE, open().findViewById(R.id.clipboard_url_layout).getVisibility());
    }
}
