/*
 * Runs the registering stage: sends the request text with the API key through DataManager, then
 * finishes at once or requests speech synthesis of the response, depending on the text-to-speech
 * setting. setRequestText must be called before onWork. With text-to-speech on, the response
 * callback loads the stored speaker and speed for the current type and language and saves them to
 * AppConfig. It then passes the text on with the request callback, whose onFinish stores the
 * result and sends event 22 through playAudioThenEvent. Errors in either callback show a message
 * and send 22 with no text, unless the event sender is no longer alive.
 */
package com.naver.voicewriter.component;

import android.support.annotation.NonNull;

import com.naver.voicewriter.common.AppConfig;
import com.naver.voicewriter.component.event.EventSender;
import com.naver.voicewriter.datamanager.DataManager;
import com.naver.voicewriter.ui.specific.VoiceCommentView;
import com.nhn.android.login.logger.Logger;

final class RegisteringComponent extends BaseStatePresenter {

    private final String TAG = RegisteringComponent.class.getSimpleName();
    private final VoiceCommentView viewHost;
    private final String apiKey;

    private RequestCallback requestCallback;
    private ResponseCallback responseCallback;

    private String requestText;
    private String responseText;

    RegisteringComponent(
            final EventSender<Integer> eventSender,
            final VoiceCommentView viewHost,
            final String apiKey) {
        super(eventSender);
        this.viewHost = viewHost;
        this.apiKey = apiKey;
    }

    /**
     * Success and error paths in this class all end through event 22, with text to play or null.
     */
    private void sendMessage(final String string) {
        playAudioThenEvent(string, 22);
    }

    @Override
    public void onInit() {
        Logger.info(TAG, "onInit is called!!!!!!!!!!!!");
        requestCallback = new RequestCallback();
        // The response callback keeps the request callback so that synthesis results return
        // through it.
        responseCallback = new ResponseCallback(requestCallback);
        viewHost.showRegistering();
    }

    void setRequestText(final String text) {
        requestText = text;
    }

    @Override
    public void onWork() {
        Logger.info(TAG, "onWork is called!!!!!!!!!!!!");
        DataManager.getInstance().request(responseCallback, requestText, apiKey);
    }

    @Override
    public void onFinish() {
        Logger.info(TAG, "onFinish is called!!!!!!!!!!!!");
        requestCallback = null;
        responseCallback = null;
        getEventSender().cancel();
    }

    /**
     * Interruption needs no cleanup here and sends no event.
     */
    @Override
    public void onInterrupted() {
        // should be empty
    }

    /**
     * The registered comment's key with text-to-speech off, or what the synthesis finished with;
     * null until then.
     */
    String getResponseText() {
        return responseText;
    }

    /**
     * Receives the synthesis result, stores it as responseText and plays it before event 22.
     */
    private class RequestCallback extends BaseResponseCallback {
        @Override
        public void onFinish(final String text) {
            if (getEventSender().isAlive()) {
                responseText = text;
                sendMessage(responseText);
            } else {
                Logger.info(TAG, "registering:onFinish : not alive");
            }
        }

        @Override
        public void onError(final ErrorInfo errorInfo) {
            if (getEventSender().isAlive()) {
                showMessageFromErrorInfo(errorInfo);
                sendMessage(null);
            } else {
                Logger.info(TAG, "registering:onError : not alive");
            }
        }
    }

    private class ResponseCallback extends BaseResponseCallback {

        private final RequestCallback requestCallback;

        ResponseCallback(@NonNull final RequestCallback requestCallback) {
            this.requestCallback = requestCallback;
        }

        @Override
        public void onEndResponse(final String text) {
            AppConfig appConfig = AppConfig.getInstance();
            if (appConfig.isTextToSpeech()) {
                final int type = appConfig.getType();
                final Language language = appConfig.getLanguage();

                // Speaker and speed are looked up by type and language name and saved to AppConfig
                // before the synthesis request.
                final String speaker = SharedPreferencesUtility.getSpeaker(type, language.getName());
                final short speed = SharedPreferencesUtility.getSpeed(type, language.getName());
                appConfig.setSpeaker(speaker);
                appConfig.setSpeed(speed);

                DataManager.getInstance().requestSynthesize(requestCallback, text, speaker, speed);
            } else {
                // With text-to-speech off, the response text is the result, and event 22 is sent
                // with no text to play.
                responseText = text;
                sendMessage(null);
            }
        }

        @Override
        public void onFinish(final String text) {
            // Nothing is stored or sent here; the result is handled in onEndResponse.
            if (!getEventSender().isAlive()) {

                Logger.info(TAG, "translating:onFinish : not alive");
            }
        }

        @Override
        public void onError(final ErrorInfo errorInfo) {
            // Any DataManager error shows its message and still sends event 22, with no text.
            if (getEventSender().isAlive()) {
                showMessageFromErrorInfo(errorInfo);
                sendMessage(null);
            } else {
                Logger.info(TAG, "registering:onEndResponse : not alive");
            }
        }
    }
}
