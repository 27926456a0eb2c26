package com.nhn.android.search.ui.recognition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.cookie.SearchErrorMessages;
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
        RecognitionActivity activity = Robolectric.buildActivity(RecognitionActivity.class,
                new Intent().putExtra(RecognitionActivity.EXTRA_RECOG_TYPE, type)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private Fragment shown(RecognitionActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void voiceStartsListeningAndReportsRecognizerUnreachable() {
        RecognitionActivity activity = open(RecognitionActivity.TYPE_VOICE);
        assertTrue(shown(activity) instanceof VoiceRecognitionFragment);
        assertEquals(SearchErrorMessages.networkErrorMessage, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void musicTapReportsFingerprintEngineNotLoaded() {
        RecognitionActivity activity = open(RecognitionActivity.TYPE_MUSIC);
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
