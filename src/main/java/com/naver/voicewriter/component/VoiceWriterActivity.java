package com.naver.voicewriter.component;

/**
 * The voice comment screen as other screens start it for a result: the result intent carries the
 * registered comment under EXTRA_RESULT and the page's JavaScript callback name under
 * EXTRA_CALLBACK.
 */
public final class VoiceWriterActivity {
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_CALLBACK = "callback";

    private VoiceWriterActivity() {
    }
}
