/*
 * Runs the idle stage: binds the speech engine's current language to the language item and lets
 * the user switch the recognition language. onInit registers a first view callback. Once the view
 * reports it is initialized, that callback swaps itself for the language callback and binds the
 * language again. Picking a language writes it to AppConfig and the engine, then asks DataManager
 * to change type using the engine's type string for that language. Text passed to
 * setPendingLanguage before onInit is shown once as status text.
 */
package com.naver.voicewriter.component;

import com.nhn.android.search.R;
import com.naver.voicewriter.common.AppConfig;
import com.naver.voicewriter.component.event.EventSender;
import com.naver.voicewriter.datamanager.DataManager;
import com.naver.voicewriter.nspeech.SpeechRecognizerInterface;
import com.naver.voicewriter.ui.specific.UiItemLanguage;
import com.naver.voicewriter.ui.specific.UiLanguages;
import com.naver.voicewriter.ui.specific.VoiceCommentView;
import com.nhn.android.login.logger.Logger;

final class ReadyComponent extends BaseStatePresenter {
    private final String TAG = ReadyComponent.class.getSimpleName();

    private final SpeechRecognizerInterface speechEngine;
    private final VoiceCommentView viewHost;
    private final UiItemLanguage languageItem;
    private final UiLanguages languages;

    private ReadyCallback readyCallback;
    private LanguageCallback languageCallback;

    /**
     * Shown as status text on the next onInit and then set back to null, so it appears at most
     * once.
     */
    private String pendingLanguage;

    ReadyComponent(
            final EventSender<Integer> eventSender,
            final SpeechRecognizerInterface speechEngine,
            final VoiceCommentView viewHost,
            final UiItemLanguage languageItem,
            final UiLanguages languages) {
        super(eventSender);
        this.speechEngine = speechEngine;
        this.viewHost = viewHost;
        this.languageItem = languageItem;
        this.languages = languages;
    }

    @Override
    public void onInit() {
        Logger.info(TAG, "onInit is called!!!!!!!!!!!!");
        readyCallback = new ReadyCallback();
        languageCallback = new LanguageCallback();
        viewHost.registerCallback(readyCallback);
        // Bound here as well as in the ready callback, so the item shows the engine's language
        // before the view finishes initializing.
        languageItem.bind(speechEngine.getLanguage());
        if (pendingLanguage != null) {
            viewHost.showStatusText(pendingLanguage);
            pendingLanguage = null;
        }
    }

    void setPendingLanguage(final String text) {
        pendingLanguage = text;
    }

    @Override
    public void onWork() {
        Logger.info(TAG, "onWork is called!!!!!!!!!!!!");
    }

    @Override
    public void onFinish() {
        Logger.info(TAG, "onFinish is called!!!!!!!!!!!!");
        readyCallback = null;
        languageCallback = null;
        getEventSender().cancel();
    }

    @Override
    public void onInterrupted() {
        Logger.info(TAG, "onInterrupted is called!!!!!!!!!!!!");
    }

    private class ReadyCallback extends UiCallback {
        @Override
        public void onViewInitialized() {
            // The language callback is registered only after the view has initialized, so language
            // clicks are handled from then on.
            viewHost.unregisterCallback(this);
            viewHost.registerCallback(languageCallback);
            languageItem.bind(speechEngine.getLanguage());
        }

    }

    private class LanguageCallback extends UiCallback {
        @Override
        public void onLanguageClick(final String text) {
            AppConfig.getInstance().setLanguage(text);
            speechEngine.setLanguage(text);

            // The current type number is kept; only the type string derived from the new language
            // is sent with it.
            final int type = DataManager.getInstance().getType();
            final String typeString = speechEngine.getTypeString(text);
            DataManager.getInstance().requestChangeType(type, typeString);

            // Any status or result shown for the old language is hidden before the init message
            // appears.
            viewHost.hideStatusLayout();
            viewHost.hideResultLayout();
            viewHost.showStatusText(viewHost.getString(R.string.msg_init_voicewriter));
        }
    }


}
