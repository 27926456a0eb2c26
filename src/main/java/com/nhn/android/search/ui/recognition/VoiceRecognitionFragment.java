/*
 * Runs one voice-recognition session at a time inside a full-screen effect view. onCreateView
 * reads the launching intent's data URI to choose the recognition type, service code, language and
 * an optional result URL, then builds the views and loads the sounds. onResume asks for microphone
 * permission once, and a granted result starts recognition. startRecognition creates, initialises
 * and starts a VoiceRecognitionGraph, takes audio focus and shows the listening status.
 * stopRecognition tears the graph down, plays the end effect and sound, and gives up audio focus.
 * The recognizing flag and the graph field are the shared state that keeps a second start or stop
 * from running.
 */
package com.nhn.android.search.ui.recognition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nhn.android.log.Logger;
import com.nhn.android.multimedia.recognition.voicecore.VoiceRecognitionGraph;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.cookie.SearchErrorMessages;
import com.nhn.android.search.ui.common.IntensityView;
import com.nhn.android.system.RuntimePermissions;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

public class VoiceRecognitionFragment extends RecognitionFragment {
    /**
     * Graph of the running session. It is set in startRecognition and set back to null in
     * stopRecognition.
     */
    VoiceRecognitionGraph graph = null;
    boolean recognizing = false;
    /**
     * Parallel to textSpacings: showStatus(type) reads entry type from both arrays, so the two
     * arrays must keep the same order. The shown calls pass only types 0, 1 and 3.
     */
    int[] stringIds = { R.string.listening_message, R.string.finishing_message, R.string.requesting_message,
            R.string.recognition_fail_message, 0 };
    float[] textSpacings = { 1.129f, 1.187f, 1.187f, 1.129f, 0 };
    int retryCount = 0;
    /**
     * Result URL template from the launching URI. handleResult replaces "_$1_" with the encoded
     * first result; null means a plain search is opened instead.
     */
    String url;
    /**
     * These three defaults apply when the intent carries no data URI; onCreateView may replace
     * them.
     */
    VoiceRecognitionGraph.RecognitionType recognitionType = VoiceRecognitionGraph.RecognitionType.RICHSEARCH;
    String serviceCode = "WebSearch";
    String language = "Kor";
    private View micButton;


    private VoiceEffectView effectView;
    private TextView statusText;

    private void showText(String text) {
        // Cancels a pending status reset so it cannot overwrite this text two seconds later.
        statusText.removeCallbacks(resetTextTask);

        statusText.setText(text);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 27);
        statusText.setTextColor(0xff2c2c2c);
        statusText.setLineSpacing(0, 1.187f);

    }

    /**
     * Types 0 and 3 use 25dip and types 1 and 2 use 27dip; any other value keeps the previous size
     * but must still index both arrays. Type 1 schedules resetTextTask after 2000 ms to fall back
     * to type 0. Every other type cancels a pending reset, so a stale reset cannot replace a newer
     * status. The grey colour sets status lines apart from the darker text of showText.
     */
    private void showStatus(int type) {

        switch (type) {
        case 0:
        case 3:
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            break;
        case 1:
        case 2:
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 27);
            break;
        }

        if (type == 1) {
            statusText.postDelayed(resetTextTask, 2000);
        } else {
            statusText.removeCallbacks(resetTextTask);
        }
        statusText.setLineSpacing(0, textSpacings[type]);
        statusText.setText(stringIds[type]);
        statusText.setTextColor(0xffaaaaaa);
    }

    /**
     * playSound indexes this array: index 0 plays through MediaPlayer and indexes 1 to 3 play
     * through soundPool. stopRecognition plays 2 on success and 3 on failure.
     */
    int[] soundIds = { R.raw.voice_search_loop, R.raw.voice_search_start, R.raw.voice_search_done,
            R.raw.voice_search_fail, };

    /**
     * Holds the sample ids returned by SoundPool.load, parallel to soundIds.
     */
    int[] soundStreamIds = new int[soundIds.length];
    AudioManager audioManager = null;
    SoundPool soundPool = null;

    void loadSounds() {
        // Allows up to 4 simultaneous streams on the music stream. All four samples are loaded,
        // although playSound plays index 0 through MediaPlayer.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        for (int i = 0; i < soundIds.length; i++) {
            soundStreamIds[i] = soundPool.load(getActivity(), soundIds[i], 1); // 1 ==
                                                                               // priority
        }
    }

    MediaPlayer mediaPlayer = null;

    void playSound(int index) {

        // Silent or vibrate mode mutes every sound. While audioManager is still null, before
        // onCreateView sets it, sounds play whatever the ringer mode is.
        if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            Logger.d("Voice", "playSound() will not play any sound because of Silent or Vibrate mode");
            return;
        }

        // Index 0 gets a fresh player each time: it starts, the calling thread sleeps 300 ms, then
        // the player is released, so only about the first 300 ms are heard.
        if (index == 0) {
            MediaPlayer mp = MediaPlayer.create(getActivity(), soundIds[0]);
            if (mp != null) {
                mp.start();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mp.release();
            }
        } else {
            // Full volume on both channels, priority 0, no loop, normal rate.
            soundPool.play(soundStreamIds[index], 1, 1, 0, 0, 1);
        }
    }

    @Override
    public void onPermissionResult(int request, boolean result) {
        super.onPermissionResult(request, result);

        // Only a granted permission starts recognition; a denial leaves the screen idle.
        if (result) {
            startRecognition();
        }
    }

    /**
     * Makes the permission prompt happen only on the first resume, so the resume that follows the
     * permission dialog does not prompt again.
     */
    boolean permissionRequested = false;

    @Override
    public void onResume() {
        super.onResume();

        if (!permissionRequested) {
            requestMicPermission();
            permissionRequested = true;
        }
    }

    /**
     * Does nothing unless a session is running. The listeners are detached before graph is
     * cleared, so no late callbacks reach this fragment. The mic button stays disabled until the
     * end effect finishes. When finishEffect returns false, no effect will call back, so the
     * callback runs and the button is re-enabled right away. FAIL plays sound 3 and shows status
     * 3. SUCCESS plays sound 2 and keeps the status. Any other end type resets to status 0.
     */
    void stopRecognition(final SoundRecogEffectController.EndType endType, final Runnable callback) {

        if (!recognizing || graph == null) {
            return;
        }

        graph.stop();
        recognizing = false;
        graph.setSpectrumListener(null);
        graph.setListener(null);
        graph = null;

        updateViewState(recognizing);
        micButton.setEnabled(false);

        if (!finishEffect(endType, new IntensityView.IntensityCallback() {
            @Override
            public void onIntensityEnded() {
                if (callback != null) {
                    callback.run();
                }
                micButton.setEnabled(true);
            }
        })) {
            if (callback != null) {
                callback.run();
            }
            micButton.setEnabled(true);
        }

        if (endType == SoundRecogEffectController.EndType.FAIL) {
            playSound(3);
            showStatus(3);
        } else if (endType == SoundRecogEffectController.EndType.SUCCESS) {
            playSound(2);
        } else {
            showStatus(0);
        }

        if (audioManager != null) {
            // Abandons focus with the same listener object that startRecognition registered.
            audioManager.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) audioFocusListener);
        }
    }

    /**
     * Posted by showStatus(1); after 2 s it returns the status text to type 0.
     */
    private Runnable resetTextTask = new Runnable() {
        @Override
        public void run() {
            showStatus(0);
        }
    };

    /**
     * Uses only the first result, so the list must not be empty. The source is "mob_voc" unless
     * the intent carried an "sm" extra. Nothing happens once the activity is gone or finishing, so
     * a repeated result is ignored.
     */
    void handleResult(ArrayList<String> resultTexts) {
        String source = "mob_voc";

        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            getActivity().finish();
            if (!TextUtils.isEmpty(sourceMarker)) {
                source = sourceMarker;
            }
            if (effectView != null)
                effectView.getEffectController().stopEffect();
            // With url containing "q=_$1_" and result "a b", URLEncoder gives "a+b" and the opened
            // URL contains "q=a+b".
            if (this.url == null) {
                BrowserLauncher.openSearchInAppBrowser(getActivity(), resultTexts.get(0), source);
            } else {
                BrowserLauncher.openInAppBrowser(getActivity(),
                        this.url.replace("_$1_", URLEncoder.encode(resultTexts.get(0))));
            }
        }
    }

    /**
     * The argument is ignored; the effect mode is always set to 0.
     */
    void updateViewState(boolean recognizing) {
        effectView.setEffectMode(0);
    }

    /**
     * Returns true when the view plays an end effect and will call run when it ends. Otherwise the
     * effect is reset and the caller must run its own completion work.
     */
    boolean finishEffect(SoundRecogEffectController.EndType endType, IntensityView.IntensityCallback run) {
        boolean result = effectView.showEndEffect(endType, run);
        if (!result)
            effectView.resetEffect();

        return result;
    }

    /**
     * Must run before showStatus, startRecognition or stopRecognition, which all use statusText,
     * micButton or effectView. The mic button stops a running session as CANCEL or starts a new
     * one.
     */
    void setupViews() {
        effectView = new VoiceEffectView(getActivity());
        statusText = (TextView) effectView.findViewById(R.id.status_text);
        micButton = effectView.findViewById(R.id.btn_voice);
        micButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (recognizing) {
                    stopRecognition(SoundRecogEffectController.EndType.CANCEL, null);
                } else {
                    startRecognition();
                }
            }
        });
        showStatus(0);

    }

    /**
     * The final result goes to onPermissionResult, which starts recognition when the permission is
     * granted.
     */
    void requestMicPermission() {
        RuntimePermissions.requestMic(getActivity(), new RuntimePermissions.OnRequestPermissionListener() {

            @Override
            public void onFinalResult(int request, boolean result) {
                onPermissionResult(request, result);
            }
        });

    }

    /**
     * The guards return early when the fragment is being removed, is detached, is already
     * recognizing, or no graph could be created.
     */
    void startRecognition() {

        if (isRemoving()) {
            return;
        }

        FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (recognizing) {
            return;
        }

        graph = VoiceRecognitionGraph.newInstance();
        if (graph == null) {
            return;
        }

        showStatus(0);

        // recognizing is set before init because stopRecognition returns early unless it is true.
        // Without this order, the cancel after a failed init or start would skip the teardown.
        recognizing = true;
        updateViewState(recognizing);

        if (!graph.init(recognitionType, serviceCode, language)) {
            SearchErrorMessages.showToast(activity, SearchErrorMessages.networkErrorMessage);
            stopRecognition(SoundRecogEffectController.EndType.CANCEL, null);
            return;
        }

        effectView.setVoiceRecongnitionGraph(graph);

        graph.setListener(listener);
        // start() returning -1 means audio could not start; that path shows an audio error toast
        // and cancels.
        if (graph.start() != -1) {
            if (audioManager != null) {
                // A new focus listener is made for each session and kept in a field, so
                // stopRecognition can abandon the same object.
                audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

                    @Override
                    public void onAudioFocusChange(int focusChange) {
                        switch (focusChange) {
                        // Only a permanent loss cancels the session; transient losses are ignored
                        // and recognition goes on.
                        case AudioManager.AUDIOFOCUS_LOSS:
                            Logger.d("Voice", "AudioFocus gain... we are lost the focus");
                            // abandonAudioFocus
                            audioManager
                                    .abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) audioFocusListener);
                            stopRecognition(SoundRecogEffectController.EndType.CANCEL, null);
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            break;
                        // This constant equals AUDIOFOCUS_GAIN, so this case handles regaining
                        // focus.
                        case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                            Logger.d("Voice", "AudioFocus gain... we already have the focus");
                            break;
                        }
                    }

                };
                audioManager.requestAudioFocus((AudioManager.OnAudioFocusChangeListener) audioFocusListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            beginListening();
        } else {
            SearchErrorMessages.showToast(activity, SearchErrorMessages.audioErrorMessage);
            stopRecognition(SoundRecogEffectController.EndType.CANCEL, null);
        }
    }

    void beginListening() {
        effectView.startListeningEffect();
        showStatus(1);
    }

    /**
     * One listener for the fragment's whole life, attached to each new graph and detached in
     * stopRecognition.
     */
    final RecognitionListener listener = new RecognitionListener(this);
    /**
     * Declared as Object and cast to OnAudioFocusChangeListener at each use.
     */
    Object audioFocusListener = null;

    private String sourceMarker = null;

    /**
     * Result code 2002 is passed on to the host activity, which then finishes. When data is
     * present, its extras must exist: "code" 300 resets retryCount and asks for permission again,
     * which restarts recognition when granted, while 200 has no effect.
     */
    @Override
    public void onActivityResult(int req, int result, Intent data) {
        super.onActivityResult(req, result, data);
        if (result == 2002) {
            getActivity().setResult(result);
            getActivity().finish();
        }
        if(data != null){
            if (data.getExtras().getInt("code") == 300) {
                retryCount = 0;
                requestMicPermission();
            } else if (data.getExtras().getInt("code") == 200) {
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();

        // The "sm" extra overrides the default log source in handleResult.
        sourceMarker = intent.getStringExtra("sm");

        Uri uri = intent.getData();

        if (uri != null) {
            String host = uri.getHost();
            // Host "voicesearch" selects VOICESEARCH. serviceCode is taken as given and is null if
            // the parameter is absent, while a missing or empty language falls back to "Kor".
            if (host != null && host.equals("voicesearch")) {

                recognitionType = VoiceRecognitionGraph.RecognitionType.VOICESEARCH;

                serviceCode = uri.getQueryParameter("serviceCode");
                language = uri.getQueryParameter("language");

                if (TextUtils.isEmpty(language)) {
                    language = "Kor";
                }

                // Title and messages are URL-decoded as UTF-8. An exception skips the remaining
                // reads, including url, which then keeps its previous value.
                try {
                    String param = uri.getQueryParameter("title");
                    if (param != null)
                        title = URLDecoder.decode(param, "UTF-8");
                    param = uri.getQueryParameter("ongoingMsg");
                    if (param != null)
                        ongoingMessage = URLDecoder.decode(param, "UTF-8");
                    if (uri.getQueryParameter("stopMsg") != null)
                        stopMessage = URLDecoder.decode(uri.getQueryParameter("stopMsg"), "UTF-8");
                    url = uri.getQueryParameter("url");
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            } else {
                String lang = uri.getQueryParameter("lang");
                // Only "jpn" or "kor" switch to speech-to-text; any other lang keeps RICHSEARCH
                // and the default language, while serviceCode is always reset to "WebSearch".
                if (lang != null && "jpn".equals(lang)) {
                    recognitionType = VoiceRecognitionGraph.RecognitionType.SPEECH2TEXT_JPN;
                    language = "Jpn";
                } else if (lang != null && "kor".equals(lang)) {
                    recognitionType = VoiceRecognitionGraph.RecognitionType.SPEECH2TEXT_KOR;
                    language = "Kor";
                }
                serviceCode = "WebSearch";
                url = uri.getQueryParameter("url");
            }
        }

        setupViews();

        // Fetched after setupViews; until then playSound ignores the ringer mode.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        View backButton = effectView.findViewById(R.id.voice_back);
        // Cancels first so the graph and audio focus are released before the activity handles
        // back.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                stopRecognition(SoundRecogEffectController.EndType.CANCEL, null);
                VoiceRecognitionFragment.this.getActivity().onBackPressed();
            }
        });

        // The pool made here is released in onDestroyView.
        loadSounds();

        return effectView;
    }

    /**
     * A still-running graph is only stopped here, without the listener cleanup of stopRecognition;
     * then the effect view and sound pool are released.
     */
    @Override
    public void onDestroyView() {
        if (graph != null) {
            graph.stop();
        }

        if (effectView != null) {
            effectView.removeAllViews();
            effectView.release();
        }
        soundPool.release();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.d("Voice", "void onPause()");
        super.onPause();
        // Pausing always cancels the session. On resume the screen stays idle, since
        // permissionRequested is already true.
        stopRecognition(SoundRecogEffectController.EndType.CANCEL, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (effectView != null) {
            effectView.onStart();
        }
    }

    /**
     * Defaults that onCreateView replaces with the decoded ongoingMsg, stopMsg and title
     * parameters of a voicesearch URI.
     */
    String ongoingMessage = "검색어를 말해주세요.";
    String stopMessage = "버튼을 누른 후 검색어를 말하세요.";
    String title = "음성 검색";
}
