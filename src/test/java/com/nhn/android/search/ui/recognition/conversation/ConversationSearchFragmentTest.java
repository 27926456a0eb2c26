package com.nhn.android.search.ui.recognition.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.nhn.android.search.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ConversationSearchFragmentTest {

    private ConversationSearchActivity activity;
    private ConversationSearchFragment fragment;

    @Before
    public void open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(ConversationSearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (ConversationSearchFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
    }

    private String state() throws Exception {
        Field field = ConversationSearchFragment.class.getDeclaredField("state");
        field.setAccessible(true);
        return String.valueOf(field.get(fragment));
    }

    private static void focus(EditText input) {
        input.getOnFocusChangeListener().onFocusChange(input, true);
    }

    /** Waits for the analysis call (its server cannot be reached here) to fail back to IDLE. */
    private void awaitState(String expected) throws Exception {
        for (int i = 0; i < 200 && !expected.equals(state()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, state());
    }

    /**
     * Page ready leaves WAIT_IDLE and sends the greeting; a typed question goes INPUT → WAIT_ANALYSIS
     * → ANALYSIS, and an unreachable server brings it back to IDLE. While analysing, input is refused.
     */
    @Test(timeout = 60000)
    public void greetingAndTypedQuestion() throws Exception {
        assertEquals("WAIT_IDLE", state());
        // Input is not accepted before the page is ready.
        EditText input = (EditText) activity.findViewById(R.id.conversation_input);
        focus(input);
        assertEquals("WAIT_IDLE", state());

        fragment.shouldOverrideUrlLoading(null, "naverapp://finishload");
        assertEquals("ANALYSIS", state());
        // The mic is refused while a request is analysed.
        activity.findViewById(R.id.conversation_mic).performClick();
        assertEquals("ANALYSIS", state());
        awaitState("IDLE");

        focus(input);
        assertEquals("INPUT", state());
        // Blank text is not sent.
        input.setText("   ");
        activity.findViewById(R.id.conversation_send).performClick();
        assertEquals("INPUT", state());
        input.setText("weather today");
        activity.findViewById(R.id.conversation_send).performClick();
        assertEquals("ANALYSIS", state());
        awaitState("IDLE");
    }

    /** The mic waits for input; a recognizer that cannot start shows the error and returns to IDLE. */
    @Test(timeout = 60000)
    public void micFailureReturnsToIdle() throws Exception {
        fragment.shouldOverrideUrlLoading(null, "naverapp://finishload");
        awaitState("IDLE");

        activity.findViewById(R.id.conversation_mic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("IDLE", state());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The page hides the input by its lower-case name on a device set to Turkish too. */
    @Test(timeout = 60000)
    public void pageHidesTheInputInTurkish() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            fragment.shouldOverrideUrlLoading(null, "naverapp://conversation?type=hide&target=input");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.conversation_input).getVisibility());
    }
}
