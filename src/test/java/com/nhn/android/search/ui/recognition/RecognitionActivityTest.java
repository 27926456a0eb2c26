package com.nhn.android.search.ui.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.naver.speech.clientapi.SpeechRecognizer;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.cookie.SearchErrorMessages;
import com.nhn.android.search.ui.pages.SchemeProcessActivity;
import com.nhn.android.search.ui.recognition.codesearch.BarcodeScanFragment;
import com.nhn.android.search.ui.recognition.japanesesearch.JapaneseCameraFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecognitionActivityTest {

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
    }

    private RecognitionActivity open(int type) {
        return open(new Intent().putExtra(RecognitionActivity.EXTRA_RECOG_TYPE, type));
    }

    private RecognitionActivity open(Intent intent) {
        RecognitionActivity activity = Robolectric.buildActivity(RecognitionActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** The recognition screen as SchemeProcessActivity opens it for SAPP://recognition?qmenu=... */
    static Intent fromScheme(String qmenu) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("naversearchapp://recognition?version=3&qmenu=" + qmenu));
        SchemeProcessActivity scheme = Robolectric.buildActivity(SchemeProcessActivity.class, view).create().get();
        return shadowOf(scheme).getNextStartedActivity();
    }

    private Fragment shown(RecognitionActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The spoken phrase is searched; silence (no words) ends in the failure status and searches nothing. */
    @Test
    public void voiceSearchesTheSpokenPhrase() {
        System.setProperty(SpeechRecognizer.WORDS_PROPERTY, "서울 날씨");
        RecognitionActivity activity = open(fromScheme("voice"));
        assertTrue(activity.isFinishing());
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getDataString(), search.getDataString().contains("query=%EC%84%9C%EC%9A%B8+%EB%82%A0%EC%94%A8&sm=mob_voc"));

        System.clearProperty(SpeechRecognizer.WORDS_PROPERTY);
        RecognitionActivity silent = open(fromScheme("voice"));
        assertTrue(shown(silent) instanceof VoiceRecognitionFragment);
        assertFalse(silent.isFinishing());
        assertEquals(silent.getString(R.string.recognition_fail_message),
                ((TextView) silent.findViewById(R.id.status_text)).getText().toString());
        assertNull(shadowOf(silent).getNextStartedActivity());
    }

    @Test
    public void musicTapReportsFingerprintEngineNotLoaded() {
        RecognitionActivity activity = open(fromScheme("music"));
        assertTrue(shown(activity) instanceof MusicRecognitionFragment);
        activity.findViewById(R.id.mic).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SearchErrorMessages.libraryLoadErrorMessage, ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) activity.findViewById(R.id.startTextSub)).getText().length() > 0);
    }

    @Test
    public void cameraModesOpenTheirScreens() {
        assertTrue(shown(open(RecognitionActivity.TYPE_CODE)) instanceof BarcodeScanFragment);
        assertTrue(shown(open(RecognitionActivity.TYPE_JAPANESE)) instanceof JapaneseCameraFragment);
    }

    @Test(expected = IllegalArgumentException.class)
    public void startWithoutTypeIsRejected() {
        Robolectric.buildActivity(RecognitionActivity.class, new Intent()).create();
    }
}
