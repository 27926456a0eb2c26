package com.naver.voicewriter.component;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.naver.voicewriter.AppResources.IdResources;
import com.naver.voicewriter.AppResources.LayoutResources;
import com.naver.voicewriter.common.AppConfig;
import com.naver.voicewriter.component.event.BasePresenter;
import com.naver.voicewriter.component.event.EventListener;
import com.naver.voicewriter.component.event.EventSender;
import com.naver.voicewriter.nspeech.SpeechRecognitionError;
import com.naver.voicewriter.nspeech.SpeechRecognizerInterface;
import com.naver.voicewriter.nspeech.SpeechRecognizerWrapper;
import com.naver.voicewriter.ui.specific.UiItemLanguage;
import com.naver.voicewriter.ui.specific.UiLanguages;
import com.naver.voicewriter.ui.specific.UiRecordingText;
import com.naver.voicewriter.ui.specific.UiVoiceComment;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.AudioControlListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.ProcessingListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.ReadyListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.RecordingListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.StoppingListener;
import com.nhn.android.login.logger.Logger;

/**
 * The voice comment screen, started for a result: it hosts UiVoiceComment and runs the state
 * presenters (ready, recording, processing, registering) on the events they send. It ends with
 * RESULT_OK and the registered result under EXTRA_RESULT, plus the page's JavaScript callback
 * name it was started with under EXTRA_CALLBACK, or with RESULT_CANCELED. EXTRA_API_KEY names the
 * comment box the comment is registered for.
 * <p>
 * Events: 4 and 5 move to processing and to audio controlling, 31 and 32 tell that recording and
 * processing have their text, 21 ends a run without a result (back to ready), 22 ends registering.
 */
public class VoiceWriterActivity extends AppCompatActivity {
    public static final String EXTRA_RESULT = "result";
    public static final String EXTRA_CALLBACK = "callback";
    public static final String EXTRA_API_KEY = "apiKey";

    private static final String TAG = VoiceWriterActivity.class.getSimpleName();
    /**
     * The recognizer's client id; the app holds no real one.
     */
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";

    private final ComponentStateMap stateMap = new ComponentStateMap();
    /**
     * The view keeps its listeners weakly, so this field holds the one listener of every state.
     */
    private final UserActions userActions = new UserActions();

    private UiVoiceComment voiceCommentView;
    private SpeechRecognizerInterface speechEngine;
    private MediaPlayer player;
    private String callback;

    private String recordedText;
    private String processedOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_voice_writer);
        voiceCommentView = (UiVoiceComment) findViewById(IdResources.container_recording);
        callback = getIntent().getStringExtra(EXTRA_CALLBACK);
        DialogManager.getInstance().setActivity(this);

        try {
            speechEngine = new SpeechRecognizerWrapper(this, CLIENT_ID);
        } catch (SpeechRecognitionError error) {
            if (AppConfig.getInstance().isDebugMode()) {
                error.printStackTrace();
            }
            finish();
            return;
        }
        player = new MediaPlayer();
        showReady();
    }

    @Override
    protected void onDestroy() {
        BasePresenter current = stateMap.getCurrentComponent();
        if (current != null) {
            current.onFinish();
        }
        stateMap.clear();
        if (speechEngine != null) {
            speechEngine.clearListener();
            speechEngine.cancel();
            speechEngine.release();
        }
        if (player != null) {
            player.release();
        }
        DialogManager.getInstance().clearActivity();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Ends the current presenter and makes state current; presenter may be null for a state that
     * the view alone shows. The view's callback is cleared, so the old presenter hears no more.
     */
    private void changeState(final ComponentState state, final BasePresenter presenter) {
        BasePresenter current = stateMap.getCurrentComponent();
        if (current != null) {
            current.onFinish();
        }
        voiceCommentView.registerCallback(null);
        if (presenter != null) {
            stateMap.putComponent(state, presenter);
        }
        stateMap.setCurrentState(state);
        if (presenter != null) {
            presenter.onInit();
        }
    }

    private void handleEvent(final int eventId) {
        Logger.info(TAG, "event : " + eventId);
        if (isFinishing()) {
            return;
        }
        switch (eventId) {
            case 31:
                recordedText = stateMap.getRecording().getFinalResult();
                break;
            case 4:
                startProcessing();
                break;
            case 32:
                processedOutput = stateMap.getProcessing().getOutput();
                break;
            case 5:
                changeState(ComponentState.AUDIO_CONTROLLING, null);
                voiceCommentView.updateAudioControlling(userActions);
                break;
            case 21:
                showReady();
                break;
            case 22:
                String result = stateMap.getRegistering().getResponseText();
                if (result != null) {
                    finishWithResult(result);
                } else {
                    showReady();
                }
                break;
            default:
                break;
        }
    }

    private void showReady() {
        StateEventListener listener = new StateEventListener();
        ReadyComponent ready = new ReadyComponent(new EventSender<Integer>(listener), speechEngine, voiceCommentView,
                (UiItemLanguage) voiceCommentView.findViewById(IdResources.voice_comment_selected_language),
                (UiLanguages) voiceCommentView.findViewById(IdResources.voice_comment_support_language));
        listener.presenter = ready;
        changeState(ComponentState.READY, ready);
        voiceCommentView.updateReady(userActions);
        ready.onWork();
    }

    /**
     * The recording presenter starts the recognizer itself once the view has set up recording.
     */
    private void startRecording() {
        StateEventListener listener = new StateEventListener();
        RecordingComponent recording = new RecordingComponent(new EventSender<Integer>(listener), speechEngine,
                voiceCommentView,
                (UiRecordingText) voiceCommentView.findViewById(IdResources.voice_comment_recording_top_ui),
                AppConfig.getInstance().getLanguage().getName());
        listener.presenter = recording;
        changeState(ComponentState.RECORDING, recording);
        voiceCommentView.updateRecording(userActions);
    }

    private void startProcessing() {
        StateEventListener listener = new StateEventListener();
        ProcessingComponent processing = new ProcessingComponent(new EventSender<Integer>(listener), voiceCommentView,
                player);
        listener.presenter = processing;
        processing.setInput(recordedText);
        changeState(ComponentState.PROCESSING, processing);
        voiceCommentView.updateStopping(userActions);
        voiceCommentView.setProcessing(userActions);
        processing.onWork();
    }

    /**
     * The registering presenter shows its own view state in onInit.
     */
    private void startRegistering() {
        stopAudio();
        StateEventListener listener = new StateEventListener();
        RegisteringComponent registering = new RegisteringComponent(new EventSender<Integer>(listener), voiceCommentView,
                getIntent().getStringExtra(EXTRA_API_KEY));
        listener.presenter = registering;
        registering.setRequestText(processedOutput);
        changeState(ComponentState.REGISTERING, registering);
        registering.onWork();
    }

    private void cancel() {
        BasePresenter current = stateMap.getCurrentComponent();
        if (current != null) {
            current.onInterrupted();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishWithResult(final String result) {
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, result);
        data.putExtra(EXTRA_CALLBACK, callback);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Plays the processed audio; the view shows playing until it ends or is stopped.
     */
    private void playAudio() {
        if (processedOutput == null || processedOutput.length() == 0) {
            return;
        }
        try {
            player.reset();
            player.setDataSource(processedOutput);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    voiceCommentView.showRecorded();
                }
            });
            player.prepare();
            player.start();
            voiceCommentView.showPlaying();
        } catch (Exception e) {
            if (AppConfig.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
            player.reset();
            voiceCommentView.showRecorded();
        }
    }

    private void stopAudio() {
        if (player.isPlaying()) {
            player.stop();
            voiceCommentView.showRecorded();
        }
    }

    /**
     * Each presenter sends through its own sender; its events count only while it is the current
     * presenter, so a late event of a finished state changes nothing.
     */
    private class StateEventListener implements EventListener {
        BasePresenter presenter;

        @Override
        public void onEvent(int eventId, Object arg) {
            if (presenter != null && presenter == stateMap.getCurrentComponent()) {
                handleEvent(eventId);
            }
        }
    }

    /**
     * One listener for every state of the view; each state's view offers only its own actions.
     */
    private class UserActions implements ReadyListener, RecordingListener, StoppingListener, ProcessingListener,
            AudioControlListener {
        @Override
        public void onTouchAndCallMethod(View view) {
            switch (view.getId()) {
                case IdResources.voice_comment_cancel:
                    cancel();
                    break;
                case IdResources.voice_comment_reset:
                    stopAudio();
                    showReady();
                    break;
                case IdResources.voice_comment_confirm:
                    startRegistering();
                    break;
                case IdResources.voice_comment_mic:
                    onTouchRecording();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayAudioData() {
            playAudio();
        }

        @Override
        public void onStopAudioData() {
            stopAudio();
        }

        @Override
        public void onCancelButton() {
            cancel();
        }

        @Override
        public void onTouchReady() {
            startRecording();
        }

        /**
         * Stops listening; the recognizer then reports its final result.
         */
        @Override
        public void onTouchRecording() {
            speechEngine.stop();
        }

        /**
         * Drops this recording; the presenter sends event 21 and the screen is ready again.
         */
        @Override
        public void onTouchOuter() {
            BasePresenter current = stateMap.getCurrentComponent();
            if (current instanceof RecordingComponent) {
                current.onInterrupted();
            }
        }
    }
}
