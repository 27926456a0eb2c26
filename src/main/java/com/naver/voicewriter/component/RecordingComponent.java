/*
 * Runs the recording stage: starts the speech engine once the view reports it is initialized and
 * streams partial text to the view. It ends with events 31 and 4, or with event 21 through
 * playAudioThenEvent on an error or empty text. The engine gets two listeners, errorCallback and
 * resultCallback. Both read the final text from the recording text view rather than the result
 * bundle and strip punctuation, but only resultCallback stores finalResult, and both branch on
 * finalResult. Callbacks are created in onInit and released in onFinish. onInterrupted detaches
 * and cancels the engine and sends 21 at once.
 */
package com.naver.voicewriter.component;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nhn.android.search.R;
import com.naver.voicewriter.component.event.EventSender;
import com.naver.voicewriter.nspeech.SpeechRecognitionError;
import com.naver.voicewriter.nspeech.SpeechRecognizerInterface;
import com.naver.voicewriter.common.AppConfig;
import com.naver.voicewriter.ui.specific.UiRecordingText;
import com.naver.voicewriter.ui.specific.VoiceCommentView;
import com.nhn.android.login.logger.Logger;

final class RecordingComponent extends BaseStatePresenter {

    private final String TAG = RecordingComponent.class.getSimpleName();

    private final SpeechRecognizerInterface speechEngine;
    private final VoiceCommentView viewHost;
    private final UiRecordingText recordingText;

    private RecordingCallback recordingCallback;
    private StopCallback stopCallback;
    private ErrorCallback errorCallback;
    private ResultCallback resultCallback;

    private String partialResult;
    private String finalResult;
    private final String language;

    /**
     * Bound to the constructing thread's looper; any message, whatever its code, ends the
     * recording, and pending ones are removed in onFinish.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finishRecording();
        }
    };

    RecordingComponent(
            final EventSender<Integer> eventSender,
            final SpeechRecognizerInterface speechEngine,
            final VoiceCommentView viewHost,
            final UiRecordingText recordingText,
            final String language) {
        super(eventSender);
        this.speechEngine = speechEngine;
        this.viewHost = viewHost;
        this.recordingText = recordingText;
        this.language = language;
    }

    /**
     * Error path: the text, if any, goes to playAudioThenEvent before event 21.
     */
    private void showError(final String string) {
        playAudioThenEvent(string, 21);
    }

    /**
     * Registers stopCallback so the next view initialization restores recording and sends event 4,
     * then cancels the engine.
     */
    private void stopListening() {
        viewHost.registerCallback(stopCallback);
        speechEngine.cancel();
    }

    /**
     * Successful end: event 31 is always sent before event 4.
     */
    private void finishRecording() {
        getEventSender().sendEvent(31);
        getEventSender().sendEvent(4);
    }

    @Override
    public void onInit() {
        Logger.info(TAG, "onInit is called!!!!!!!!!!!!");
        recordingCallback = new RecordingCallback();
        stopCallback = new StopCallback();
        errorCallback = new ErrorCallback();
        resultCallback = new ResultCallback();
        viewHost.registerCallback(recordingCallback);
    }

    @Override
    public void onWork() {
        Logger.info(TAG, "onWork is called!!!!!!!!!!!!");
        try {
            Logger.info(TAG, "onWork(1)");
            speechEngine.start(language, errorCallback, resultCallback);
            Logger.info(TAG, "onWork(2)");
        } catch (final SpeechRecognitionError error) {
            if (AppConfig.getInstance().isDebugMode()) {
                error.printStackTrace();
            }
            showMessageResource(R.string.msg_error_recognition_can_start);
        }
    }

    @Override
    public void onFinish() {
        Logger.info(TAG, "onFinish is called!!!!!!!!!!!!");
        recordingCallback = null;
        stopCallback = null;
        errorCallback = null;
        resultCallback = null;
        handler.removeCallbacksAndMessages(null);
        getEventSender().cancel();
    }

    @Override
    public void onInterrupted() {
        Logger.info(TAG, "onInterrupted is called!!!!!!!!!!!!");
        Logger.info(TAG, "Recording is interrupted");


        // Listeners are detached before the engine is cancelled, and event 21 is sent directly
        // rather than through playAudioThenEvent.
        speechEngine.clearListener();
        speechEngine.cancel();
        getEventSender().sendEvent(21);
    }

    /**
     * Set only by errorCallback's onResult; null until then.
     */
    String getPartialResult() {
        return partialResult;
    }

    /**
     * Set only by resultCallback's onResult, with punctuation removed; null until then.
     */
    String getFinalResult() {
        return finalResult;
    }

    private class RecordingCallback extends UiCallback {
        @Override
        public void onViewInitialized() {
            viewHost.playRecordingAnimation();

            // Recognition is started from this view callback, so it begins only after the view has
            // initialized and the animation has started.
            onWork();

        }
    }

    private class StopCallback extends UiCallback {
        @Override
        public void onViewInitialized() {
            // Restores the recording callback before sending 4, so a later view initialization
            // starts recording again.
            viewHost.registerCallback(recordingCallback);
            getEventSender().sendEvent(4);
        }
    }

    private class ErrorCallback extends SpeechRecognitionListener {
        @Override
        public void onEndOfSpeech() {
            // should be empty
        }

        @Override
        public void onError(final int errorCode) {
            // Maps the engine's numeric code to an ErrorType, shows the message, then sends 21
            // with no text.
            ErrorType type = ErrorType.getByErrorCode(errorCode);
            showMessageFromErrorInfo(new ErrorInfo(type, errorCode, ""));
            showError(null);
        }

        @Override
        public void onPartialResult(final String string) {
            viewHost.showRecordingText(string);
        }

        @Override
        public void onResult(final Bundle bundle) {
            // The bundle is ignored; the text comes from the recording view's current status.
            String text = recordingText.getStatus();
            partialResult = StringFormatter.removePunctuation(text);
            Logger.info(TAG, "[onResult()] " + text);

            viewHost.stopRecordingAnimation();
            viewHost.showRecordingText("");
            viewHost.showProcessText(viewHost.getString(R.string.msg_listen_model_ready));

            // Checks finalResult, not the partialResult just set, so this listener ends the
            // recording only if resultCallback has already stored non-empty text.
            if (TextUtils.isEmpty(finalResult)) {
                showError(null);
            } else {
                finishRecording();
            }

        }
    }

    private class ResultCallback extends SpeechRecognitionListener {
        @Override
        public void onEndOfSpeech() {
            // should be empty
        }

        @Override
        public void onError(final int errorCode) {
            ErrorType type = ErrorType.getByErrorCode(errorCode);
            showMessageFromErrorInfo(new ErrorInfo(type, errorCode, ""));
            showError(null);
        }

        @Override
        public void onPartialResult(final String string) {
            viewHost.showRecordingText(string);
        }

        @Override
        public void onResult(final Bundle bundle) {
            String text = recordingText.getStatus();
            // Text that is null, or empty after punctuation removal, leads to the error branch
            // below.
            finalResult = StringFormatter.removePunctuation(text);
            Logger.info(TAG, "[onResult()] " + text + "(" + AppConfig.getInstance().isAutoTranslation() + ")");

            viewHost.stopRecordingAnimation();
            viewHost.showRecordingText("");
            viewHost.showProcessText(viewHost.getString(R.string.msg_listen_model_ready));

            // TextUtils.isEmpty treats null and "" alike; both send 21 with no text, and any other
            // value sends 31 and 4.
            if (TextUtils.isEmpty(finalResult)) {
                showError(null);
            } else {
                finishRecording();
            }
        }
    }
}
