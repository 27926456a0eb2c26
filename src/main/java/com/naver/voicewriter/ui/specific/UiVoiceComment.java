/*
 * A RelativeLayout that inflates one layout and shows a different set of its child views for each
 * stage of recording a voice comment. The stages are preparing, ready, recording, stopping,
 * processing, audio control and registering, and a language list can be laid over any of them.
 * Most stage methods hide every child first, store the stage's listener in a weak reference, and
 * attach click listeners that look up whichever listener is current at click time. They then
 * report to the one registered UiCallback. Delayed steps check that this reference is unchanged
 * before acting, so calling another stage method during the delay cancels them.
 */
package com.naver.voicewriter.ui.specific;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.naver.voicewriter.AppResources.ColorRes;
import com.naver.voicewriter.AppResources.IdResources;
import com.naver.voicewriter.AppResources.LayoutResources;
import com.naver.voicewriter.AppResources.StringIds;
import com.naver.voicewriter.common.AppConfig;
import com.naver.voicewriter.component.UiCallback;
import com.naver.voicewriter.nspeech.RecognitionLanguage;
import com.naver.voicewriter.ui.UiCommonImage;
import com.naver.voicewriter.ui.UiCommonText;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.AudioControlListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.LanguageSelectListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.PreparingListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.ProcessingListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.ReadyListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.RecordingListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.StoppingListener;
import com.naver.voicewriter.ui.specific.VoiceCommentListeners.UserActionListener;
import com.nhn.android.login.logger.Logger;

import java.lang.ref.WeakReference;

public class UiVoiceComment extends RelativeLayout implements VoiceCommentView {
    private static final String TAG = UiVoiceComment.class.getSimpleName();
    /**
     * Replaced by every stage method and cleared by showRegistering. Delayed runnables compare it
     * by identity, so even passing the same listener again creates a new reference and cancels
     * pending steps. The view does not keep the listener alive: if the caller drops it, clicks
     * silently do nothing.
     */
    private WeakReference<? extends UserActionListener> userActionListenerRef;

    private UiCommonImage cancelButton;
    private UiCommonImage resetButton;
    private UiItemLanguage selectedLanguage;
    private UiLanguages supportLanguages;
    private UiCommonText confirmButton;
    private UiSingleText singleTopText;
    private UiDoubleText doubleTopText;
    private UiRecordingText recordingTopText;
    private UiMic mic;
    private UiAudioController audioController;
    private UiLoading loadingView;

    /**
     * Wait after updateAudioControlling before the rerecorded state is scheduled.
     */
    private final int controlDelayMillis = 600;
    /**
     * Second wait, added to the first. The rerecorded state appears about 600 + 900 = 1500 ms
     * after updateAudioControlling, if no stage change happens in between.
     */
    private final int audioViewDelayMillis = 900;

    // Language 선택시에만 생성
    private WeakReference<LanguageSelectListener> languageListenerRef;

    /**
     * Only one callback is held. It is told when a stage has been set up and when a language is
     * clicked.
     */
    private UiCallback uiCallback;

    public UiVoiceComment(Context context) {
        super(context);
        initViews(context);
    }

    public UiVoiceComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UiVoiceComment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, which
     * findViewById needs. Every state method relies on these fields, so this must run in each
     * constructor before anything else. It ends with all children hidden.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(LayoutResources.ui_voice_comment, this, true);

        cancelButton = (UiCommonImage) findViewById(IdResources.voice_comment_cancel);
        resetButton = (UiCommonImage) findViewById(IdResources.voice_comment_reset);
        selectedLanguage = (UiItemLanguage) findViewById(IdResources.voice_comment_selected_language);
        supportLanguages = (UiLanguages) findViewById(IdResources.voice_comment_support_language);
        confirmButton = (UiCommonText) findViewById(IdResources.voice_comment_confirm);
        singleTopText = (UiSingleText) findViewById(IdResources.voice_comment_single_top_ui);
        doubleTopText = (UiDoubleText) findViewById(IdResources.voice_comment_double_top_ui);
        recordingTopText = (UiRecordingText) findViewById(IdResources.voice_comment_recording_top_ui);
        mic = (UiMic) findViewById(IdResources.voice_comment_mic);
        audioController = (UiAudioController) findViewById(IdResources.voice_comment_audio_controller);
        loadingView = (UiLoading) findViewById(IdResources.voice_comment_registering);
        resetViews();
    }


    private void showView(View view) {
        view.setVisibility(VISIBLE);
    }


    /**
     * Hides every child found in initViews. Click and mic listeners stay attached; only visibility
     * changes.
     */
    private void resetViews() {
        ViewVisibility.hide(cancelButton);
        ViewVisibility.hide(resetButton);
        ViewVisibility.hide(selectedLanguage);
        ViewVisibility.hide(supportLanguages);
        ViewVisibility.hide(confirmButton);
        ViewVisibility.hide(singleTopText);
        ViewVisibility.hide(doubleTopText);
        ViewVisibility.hide(recordingTopText);
        ViewVisibility.hide(mic);
        ViewVisibility.hide(audioController);
        ViewVisibility.hide(loadingView);
    }

    /**
     * Final screen after recording. Cancel, reset, confirm and the audio controller share one
     * listener that passes the clicked view to onTouchAndCallMethod, so the current listener must
     * tell the buttons apart by view. Play and stop go through the separate audio control
     * listener.
     */
    private void showRerecordedState() {
        resetViews();

        OnClickListener listener = new OnClickListener() {
            public void onClick(View v) {
                if (getUserActionListener() != null) {
                    getUserActionListener().onTouchAndCallMethod(v);
                }
            }
        };

        SimpleAudioControlListener audioControlListener = new SimpleAudioControlListener() {
            public void onClickPlayButton() {
                if (getUserActionListener() != null) {
                    getUserActionListener().onPlayAudioData();
                }
            }

            public void onClickStopButton() {
                if (getUserActionListener() != null) {
                    getUserActionListener().onStopAudioData();
                }
            }
        };

        ViewVisibility.showClickable(cancelButton, listener);
        ViewVisibility.showClickable(resetButton, listener);
        ViewVisibility.showClickable(confirmButton, listener);
        ViewVisibility.showClickable(audioController, listener);

        audioController.setListener(audioControlListener);
        audioController.showStopped(false);

        showView(doubleTopText);
        doubleTopText.setGuide(StringIds.msg_guide_rerecorded);
        doubleTopText.showGuide();
    }


    /**
     * Captures the reference that is current now. After 900 ms the rerecorded state is shown only
     * if no stage method has replaced or cleared the reference in the meantime.
     */
    private void scheduleRerecordedState() {
        final WeakReference<? extends UserActionListener> scheduledRef = userActionListenerRef;
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (userActionListenerRef == scheduledRef) {
                    showRerecordedState();
                }
            }
        }, audioViewDelayMillis);
    }


    /**
     * Returns null when no stage is set, after showRegistering, or when the listener has been
     * garbage-collected. Every caller checks for null.
     */
    private UserActionListener getUserActionListener() {
        if (userActionListenerRef != null) {
            return userActionListenerRef.get();
        }
        return null;
    }


    @Override
    public void showRegistering() {
        Logger.debug(TAG, "showRegistering called");
        // Clearing the reference cancels the pending delayed steps of updateAudioControlling and
        // makes any still-visible click listeners do nothing.
        userActionListenerRef = null;

        // No resetViews here, so the loading view appears on top of whatever the previous stage
        // left visible.
        loadingView.start();
        showView(loadingView);
        notifyViewInitialized();
    }


    @Override
    public void updateAudioControlling(AudioControlListener audioControlListener) {
        Logger.debug(TAG, "updateAudioControlling called");

        // Views are not reset here. The previous stage's views stay until showRerecordedState
        // clears them after the two delays.
        userActionListenerRef = new WeakReference<AudioControlListener>(audioControlListener);

        mic.showFinished();

        audioController.showRecording();

        AppConfig.getInstance().applyTextColor(confirmButton);

        // First of two chained delays. Both check the captured reference, so a stage change within
        // either 600 ms or 900 ms stops the rerecorded state.
        final WeakReference<? extends UserActionListener> scheduledRef = userActionListenerRef;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (userActionListenerRef == scheduledRef) {
                    scheduleRerecordedState();
                }
            }
        }, controlDelayMillis);
        notifyViewInitialized();
    }


    @Override
    public void updatePreparing(PreparingListener preparingListener) {
        Logger.debug(TAG, "updatePreparing called");
        userActionListenerRef = new WeakReference<PreparingListener>(preparingListener);

        resetViews();

        OnClickListener listener = new OnClickListener() {
            public void onClick(View v) {
                if (getUserActionListener() != null) {
                    getUserActionListener().onCancelButton();
                }
            }
        };

        ViewVisibility.showClickable(cancelButton, listener);

        showView(mic);
        mic.showPreparing();

        showView(singleTopText);
        // Preparing uses the abnormal text colour; the ready and stopping stages use the status
        // colour.
        singleTopText.setTextColor(ColorRes.text_abnormal);
        singleTopText.setStatus(StringIds.msg_status_preparing);
        notifyViewInitialized();
    }

    @Override
    public void setProcessing(ProcessingListener processingListener) {
        Logger.debug(TAG, "setProcessing called");
        // Unlike the other stage methods, this neither resets nor hides views. It only swaps the
        // listener and makes sure cancel is shown and clickable.
        userActionListenerRef = new WeakReference<ProcessingListener>(processingListener);

        OnClickListener listener = new OnClickListener() {
            public void onClick(View v) {
                if (getUserActionListener() != null) {
                    getUserActionListener().onCancelButton();
                }
            }
        };
        ViewVisibility.showClickable(cancelButton, listener);
        notifyViewInitialized();
    }


    @Override
    public void updateReady(ReadyListener _readyListener) {
        Logger.debug(TAG, "updateReady called");

        userActionListenerRef = new WeakReference<ReadyListener>(_readyListener);
        resetViews();

        // Cancel forwards to onCancelButton of the ready listener current at click time.
        OnClickListener listener = new OnClickListener() {
            public void onClick(View v) {
                if (getUserActionListener() != null) {
                    getUserActionListener().onCancelButton();
                }
            }
        };

        // A touch on the ready mic goes through this mic listener, separately from the click
        // listener set on the mic view below.
        MicListener micListener = new SimpleMicListener() {
            public void onTouchReady() {
                if (getUserActionListener() != null) {
                    getUserActionListener().onTouchReady();
                }
            }
        };

        ViewVisibility.showClickable(cancelButton, listener);
        ViewVisibility.showClickable(mic, listener);
        mic.showReady();
        mic.setListener(micListener);

        showView(singleTopText);
        singleTopText.setTextColor(ColorRes.text_status);
        singleTopText.setStatus(StringIds.msg_status_ready);
        // Also reached from the stopping stage; each stage replays the text animation when it sets
        // its status.
        singleTopText.animateTextUp();
        notifyViewInitialized();
    }

    @Override
    public void updateRecording(RecordingListener _recordingListener) {
        Logger.debug(TAG, "updateRecording called");

        userActionListenerRef = new WeakReference<RecordingListener>(_recordingListener);
        resetViews();


        // Cancel and mic clicks pass the clicked view, so the recording listener decides which
        // button was pressed.
        OnClickListener listener = new OnClickListener() {
            public void onClick(final View v) {
                if (getUserActionListener() != null) {
                    getUserActionListener().onTouchAndCallMethod(v);
                }
            }
        };

        // Final so the delayed runnable below can use it. Its methods forward to the listener
        // current at touch time, not necessarily the one passed to this call.
        final MicListener micListener = new SimpleMicListener() {

            public void onTouchRecording() {
                if (getUserActionListener() != null) {
                    getUserActionListener().onTouchRecording();
                }
            }

            public void onTouchOuter() {
                if (getUserActionListener() != null) {
                    getUserActionListener().onTouchOuter();
                }
            }

        };

        // Runs before the view is made visible further down, so the animation starts from the new
        // stage's state.
        recordingTopText.animateTextUp();

        ViewVisibility.showClickable(cancelButton, listener);
        ViewVisibility.showClickable(mic, listener);

        // The mic listener is attached only after a short delay
        mic.postDelayed(new Runnable() {
            @Override
            public void run() {
                mic.setListener(micListener);
            }
        }, 1000);
        mic.showRecording();


        showView(recordingTopText);
        recordingTopText.setStatus(StringIds.msg_status_recording);
        // The timer display is set back to zero before counting starts, so it does not show time
        // left from an earlier recording.
        recordingTopText.setTime(0);
        recordingTopText.startTimer();
        notifyViewInitialized();
    }


    @Override
    public void showSelectingLanguage(LanguageSelectListener _languageSelectListener) {

        Logger.debug(TAG, "showSelectingLanguage called");

        // Held apart from the stage listener so that opening the list neither replaces nor cancels
        // the current stage. This method does not reset views and does not call
        // notifyViewInitialized.
        languageListenerRef = new WeakReference<LanguageSelectListener>(_languageSelectListener);

        SimpleLanguageSelectListener languageSelectListener = new SimpleLanguageSelectListener() {

            // Tells the language listener first and then reports the item's name() to the
            // UiCallback. Each step is skipped on its own if its target is missing.
            public void onClickLanguage(RecognitionLanguage item) {
                if (languageListenerRef != null && languageListenerRef.get() != null) {
                    languageListenerRef.get().onClickChangeLanguage(item);
                }
                if (uiCallback != null) {
                    uiCallback.onLanguageClick(item.name());
                }
            }

            public void onCancelSelectLanguage() {
                if (languageListenerRef != null && languageListenerRef.get() != null) {
                    languageListenerRef.get().onCancelChangeLanguage();
                }
            }
        };

        // Only the list is shown; the stage views under it keep their visibility.
        ViewVisibility.show(supportLanguages);
        supportLanguages.setListener(languageSelectListener);


    }


    @Override
    public void updateStopping(StoppingListener _stoppingListener) {
        Logger.debug(TAG, "updateStopping called");

        // From here on, cancel clicks reach the stopping listener's onCancelButton.
        userActionListenerRef = new WeakReference<StoppingListener>(_stoppingListener);
        resetViews();


        OnClickListener listener = new OnClickListener() {
            public void onClick(View v) {
                if (getUserActionListener() != null) {
                    getUserActionListener().onCancelButton();
                }
            }
        };


        ViewVisibility.showClickable(cancelButton, listener);
        // The mic is shown without a click listener of its own from this stage. Only cancel is
        // made clickable.
        ViewVisibility.show(mic);
        mic.showProcessing();

        showView(singleTopText);
        singleTopText.setTextColor(ColorRes.text_status);
        singleTopText.setStatus(StringIds.msg_status_processing);
        singleTopText.animateTextUp();
        notifyViewInitialized();
    }


    /**
     * Changes text and colour only. Unlike showProcessText, it does not make singleTopText
     * visible, so the text appears only if a stage already shows it.
     */
    @Override
    public void showStatusText(String s) {
        singleTopText.setTextColor(ColorRes.text_status);
        singleTopText.setStatus(s);
    }


    @Override
    public void hideSelectingLanguage() {
        Logger.debug(TAG, "hideSelectingLanguage called");

        // The reference and the list's listener are dropped before hiding, so no language click
        // can be forwarded after this returns.
        languageListenerRef = null;
        supportLanguages.setListener(null);
        ViewVisibility.hide(supportLanguages);
    }


    @Override
    public void showRecorded() {
        // Clearing first stops the guide or status of the previous screen from staying on. The
        // view is not made visible here; it is shown by showRerecordedState.
        doubleTopText.clear();
        doubleTopText.setStatus(StringIds.msg_status_recorded);
        doubleTopText.setGuide(StringIds.msg_guide_rerecorded);
        doubleTopText.showStatusAndGuide();
    }


    @Override
    public void showPlaying() {
        // Same sequence as showRecorded, with the playing status and guide.
        doubleTopText.clear();
        doubleTopText.setStatus(StringIds.msg_status_playing);
        doubleTopText.setGuide(StringIds.msg_guide_playing);
        doubleTopText.showStatusAndGuide();
    }

    /**
     * Called at the end of every stage method except showSelectingLanguage. Does nothing if no
     * callback is registered.
     */
    private void notifyViewInitialized() {
        if (uiCallback != null) {
            uiCallback.onViewInitialized();
        }
    }

    @Override
    public void registerCallback(UiCallback callback) {
        uiCallback = callback;
    }

    @Override
    public void unregisterCallback(UiCallback callback) {
        if (uiCallback == callback) {
            uiCallback = null;
        }
    }

    @Override
    public String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Hides only the recording and double text; singleTopText is left as it is.
     */
    @Override
    public void hideStatusLayout() {
        ViewVisibility.hide(recordingTopText);
        ViewVisibility.hide(doubleTopText);
    }

    /**
     * Hides only the audio controller; the buttons shown with it stay visible.
     */
    @Override
    public void hideResultLayout() {
        ViewVisibility.hide(audioController);
    }

    /**
     * Only switches the mic animation. Visibility and listeners do not change.
     */
    @Override
    public void playRecordingAnimation() {
        mic.showRecording();
    }

    /**
     * Shows the mic's finished look without changing any listener.
     */
    @Override
    public void stopRecordingAnimation() {
        mic.showFinished();
    }

    @Override
    public void showRecordingText(String text) {
        // Sets only the status text; the running timer is not stopped or reset.
        recordingTopText.setStatus(text);
    }

    @Override
    public void showProcessText(String text) {
        // Makes the single text visible, unlike showStatusText, so this works even after a stage
        // that hid it.
        showView(singleTopText);
        singleTopText.setTextColor(ColorRes.text_status);
        singleTopText.setStatus(text);
    }
}
