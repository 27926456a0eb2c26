/*
 * Adapts a speech recognizer library to SpeechRecognizerInterface, keeping the chosen language
 * (Korean by default) and a timeout (60 seconds by default) between runs. Both start variants end
 * in startRecognition, which wraps the callback in a RecognizerListener, registers it and passes a
 * config with manual end-point detection and the audio comment service type, reading the language
 * field at that moment. The variant taking a QuestionDraft also runs a countdown that reports
 * elapsed time to the draft, and cancel stops that countdown. Library failures surface as
 * SpeechRecognitionError, code 0 at construction and 1 at start.
 */
package com.naver.voicewriter.nspeech;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.naver.speech.clientapi.SpeechConfig;
import com.naver.speech.clientapi.SpeechRecognitionException;
import com.naver.speech.clientapi.SpeechRecognizer;
import com.naver.speech.clientapi.b_2;
import com.nhn.android.login.logger.Logger;

public class SpeechRecognizerWrapper implements SpeechRecognizerInterface {
    private static final String TAG = SpeechRecognizerWrapper.class.getSimpleName();
    private final SpeechRecognizer recognizer;
    private RecognitionLanguage language = RecognitionLanguage.KOREAN;
    private int timeoutSeconds = 60;
    private CountDownTimer timer;
    private RecognizerListener listener;

    public SpeechRecognizerWrapper(Context context, String clientId) throws SpeechRecognitionError {
        try {
            recognizer = new SpeechRecognizer(context, clientId);
        } catch (SpeechRecognitionException e) {
            throw new SpeechRecognitionError(0, "cannot use SpeechRecognizer");
        }
    }

    /**
     * Maps each constant to the library's language type; none of the four constants reaches the
     * default branch, and a null argument throws NullPointerException at the switch.
     */
    private static SpeechConfig.LanguageType toSpeechLanguage(RecognitionLanguage recognitionLanguage) {
        switch (recognitionLanguage) {
            case KOREAN:
                return SpeechConfig.LanguageType.KOREAN;

            case ENGLISH:
                return SpeechConfig.LanguageType.ENGLISH;

            case JAPANESE:
                return SpeechConfig.LanguageType.JAPANESE;

            case CHINESE:
                return SpeechConfig.LanguageType.CHINESE;

            default:
                return SpeechConfig.LanguageType.KOREAN;
        }
    }

    @Override
    public void release() {
        recognizer.b();
    }

    @Override
    public void setTimeoutSeconds(int seconds) {
        this.timeoutSeconds = seconds;
    }

    @Override
    public void setLanguage(RecognitionLanguage language) {
        this.language = language;
    }

    @Override
    public void setLanguage(String language) {
        // Enum.valueOf throws IllegalArgumentException for a name matching no constant, e.g.
        // "english" in lower case.
        this.language = RecognitionLanguage.valueOf(language);
    }

    @Override
    public String getTypeString(String language) {
        // KOREAN falls to the default and yields "ko"; an unknown name throws here just as in
        // setLanguage.
        switch (RecognitionLanguage.valueOf(language)) {
            case ENGLISH:
                return "en";

            case JAPANESE:
                return "ja";

            case CHINESE:
                return "zh";

            default:
                return "ko";
        }
    }

    @Override
    public void start(String language, final RecognitionCallback progressCallback, final RecognitionCallback resultCallback) throws SpeechRecognitionError {
        // Must run before startRecognition, which builds its config from the language field;
        // otherwise the run would use the previously chosen language.
        setLanguage(language);
        // The language name doubles as the listener's tag; every callback but onResult goes to
        // progressCallback.
        startRecognition(language, new RecognitionCallback() {
            @Override
            public void onEndOfSpeech() {
                progressCallback.onEndOfSpeech();
            }

            @Override
            public void onError(int errorCode) {
                progressCallback.onError(errorCode);
            }

            @Override
            public void onPartialResult(String text) {
                progressCallback.onPartialResult(text);
            }

            @Override
            public void onResult(Bundle bundle) {
                resultCallback.onResult(bundle);
            }
        });
    }

    public void startRecognition(String tag, RecognitionCallback callback) throws SpeechRecognitionError {
        try {
            // A fresh listener per run, stored in the field and registered before the config is
            // built.
            listener = new RecognizerListener(callback, tag);
            recognizer.a(listener);
            SpeechConfig speechConfig = new SpeechConfig(toSpeechLanguage(language), SpeechConfig.EndPointDetectType.MANUAL);
            speechConfig.a(SpeechConfig.ServiceType.AUDIOCOMMENT);
            recognizer.a(speechConfig);
        } catch (SpeechRecognitionException e) {
            throw new SpeechRecognitionError(1, "cannot start SpeechRecognizer");
        }
    }

    @Override
    public void start(String clientId, RecognitionCallback callback, final QuestionDraft questionDraft) throws SpeechRecognitionError {
        // Timeout plus half a second, e.g. 60 seconds gives 60500 ms, counted down in 250 ms
        // ticks.
        int durationInMillis = timeoutSeconds * 1000 + 500;
        timer = new CountDownTimer(durationInMillis, 250) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed is the total minus what remains, e.g. 60250 ms left gives 250 ms.
                long elapsedTimeMillis = durationInMillis - millisUntilFinished;
                Logger.error(TAG, "voice elapsed time : " + elapsedTimeMillis);
                questionDraft.setRecognitionTimeElapsed(elapsedTimeMillis);
            }

            @Override
            public void onFinish() {
                // At the end the full duration is reported, 60500 ms for the default timeout.
                questionDraft.setRecognitionTimeElapsed(durationInMillis);
            }
        };
        // The countdown starts before startRecognition, so it is already running if that call
        // throws; cancel is what stops it.
        timer.start();
        startRecognition(clientId, callback);
    }

    @Override
    public void stop() {
        recognizer.d();
    }

    @Override
    public RecognitionLanguage getLanguage() {
        return language;
    }

    @Override
    public void cancel() {
        if (recognizer.e()) {
            boolean isStop = recognizer.c();
            Logger.error(TAG, "Stop result >>> " + isStop);
            Logger.error(TAG, "Stop result >>> " + isStop);
            Logger.error(TAG, "Stop result >>> " + isStop);
        }

        // The countdown is stopped and dropped whatever the recognizer check gave, so a second
        // cancel finds null and skips it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void clearListener() {
        // The cast picks which single-argument overload receives the null.
        recognizer.a((b_2) null);
    }
}
