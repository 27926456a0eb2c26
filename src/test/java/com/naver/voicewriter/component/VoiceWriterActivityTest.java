package com.naver.voicewriter.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The voice comment screen as a web page opens it: back cancels it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceWriterActivityTest {

    @Test
    public void backCancels() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceWriterActivity.class);
        VoiceWriterActivity activity = Robolectric.buildActivity(VoiceWriterActivity.class, intent).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
