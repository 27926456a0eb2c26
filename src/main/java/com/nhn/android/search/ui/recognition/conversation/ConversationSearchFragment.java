/*
 * Drives a conversational search screen in which a WebView page shows the dialogue while native
 * controls take voice, typed and music-recognition input, post each turn as JSON through OkHttp
 * and play spoken answers. One State value, assigned only in transition(), gates every step: an
 * input moves IDLE or WAIT_INPUT to INPUT, a finished input goes to WAIT_ANALYSIS,
 * sendAnalysisRequest moves to ANALYSIS, and the response returns to IDLE. TTS playback or a short
 * delay then posts MSG_RESULT, which reads the answer's contents or opens its link. Page events
 * arrive through the JavaScript interface listener, while recognizer, network and location
 * callbacks are handed to the UI thread through runOnUi. onCreateView builds the views, sounds and
 * recognizer, and onDestroyView releases them.
 */
package com.nhn.android.search.ui.recognition.conversation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.naver.api.security.client.MACManager;
import com.naver.speech.clientapi.SpeechConfig;
import com.naver.speech.clientapi.SpeechRecognizer;
import com.naver.speech.clientapi.b_2;
import com.nhn.android.data.ServerConfig;
import com.nhn.android.inappwebview.fragment.InAppWebViewFragment;
import com.nhn.android.inappwebview.plugins.DefaultUriPlugIn;
import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.browser.BrowserIntentOptions;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.plugin.MenuPlugin;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.location.GeoPoint;
import com.nhn.android.search.location.LocationResultListener;
import com.nhn.android.search.location.NLocationManager;
import com.nhn.android.search.ui.recognition.PermissionRequester;
import com.nhn.android.search.ui.recognition.RecognitionActivity;
import com.nhn.android.system.DeviceID;
import com.nhn.android.system.RuntimePermissions;
import com.nhn.webkit.CookieManager;
import com.nhn.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ConversationSearchFragment extends InAppWebViewFragment {
    /**
     * Request code of the music recognition activity, matched in onActivityResult; the two message
     * codes below are the handler's only message types.
     */
    public static int REQUEST_RECOG = 1;
    public static int MSG_RESULT = 0x0001;
    public static int MSG_LOCATION_TIMEOUT = 0x0002;

    /**
     * The one TTS player, non-null only while a stream is being prepared or played; playTts throws
     * if it is already set, so stopPlayer must run before the next play.
     */
    private MediaPlayer mediaPlayer;
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * Request of the analysis in flight, set when it is built and cleared by the UI-thread result
     * step; sendAnalysisRequest throws while it is non-null.
     */
    private Request analysisCall;
    /**
     * WAIT_IDLE accepts only ACTION_TO_IDLE, ACTION_HI and ACTION_READ, so no input is taken until
     * onPageReady or onInactive moves the screen to IDLE.
     */
    private State state = State.WAIT_IDLE;
    /**
     * Transition log for crash reports, newest first, kept by transition() to at most 11 entries.
     */
    private List<String> stateHistory = new ArrayList<String>();
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Another app took the audio: reading or playback ends.
            if (focusChange < 0) {
                // While contents are being read, the stop goes through the content view rather
                // than releasing the player directly.
                if (state == State.CONTENT_READ) {
                    contentView.stopReading();
                } else {
                    stopPlayer();
                }
            }
        }
    };

    /**
     * Sounds by index: 0 start, 1 done, 2 loop, 3 fail; soundIds holds the SoundPool ids in the
     * same order once loadSounds has run.
     */
    int[] soundResIds = new int[]{R.raw.voice_search_start, R.raw.voice_search_done, R.raw.voice_search_loop, R.raw.voice_search_fail};
    int[] soundIds = new int[soundResIds.length];
    /**
     * Null until onCreateView; playSound and playTts check it before reading the ringer mode.
     */
    AudioManager audioManager = null;
    SoundPool soundPool = null;
    AlertDialog dialog;
    /**
     * Holds the listener given to requestAudioFocus in onReady so onRecogEnd can abandon that same
     * focus request.
     */
    Object audioFocusToken = null;
    /**
     * Bound to the looper of the thread that creates the fragment; MSG_LOCATION_TIMEOUT reruns
     * getLocationThen(null), which posts it again, so the location is refreshed every 30 minutes
     * until onPause removes it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOCATION_TIMEOUT) {
                getLocationThen(null);
            } else if (msg.what == MSG_RESULT) {
                // The answer has been read: its contents are read next, or else its link opens
                // while the screen is shown.
                ConversationResponse.Result result = pendingResult;
                // Taking and clearing the result first turns any later MSG_RESULT, for example one
                // posted by the TTS toggle after a completion, into a no-op.
                pendingResult = null;
                if (result != null) {
                    contentView.setPendingReads(result.reads);
                    if (contentView.hasPendingRead()) {
                        contentView.processPendingRead();
                    } else if (started) {
                        openLink(result.url, result.packageName, result.playUrl);
                    }
                }
            }
        }
    };
    /**
     * Created by each requestMicPermission; onResume checks it for a grant made outside the dialog
     * and replays onPermissionResult.
     */
    PermissionRequester micPermissionRequester = null;
    /**
     * Receives the recognizer's events after the relay in createRecognizer has moved them to the
     * UI thread.
     */
    public b_2 recognitionListener = new b_2() {
        @Override
        public void onReady() {
            // The microphone is open: the voice input starts on the page.
            if (state.canAccept(StateAction.ACTION_INPUT)) {
                // recording stays true until onRecogEnd or notifyRecogEnd clears it; onResult and
                // onError check it to ignore events from an ended input.
                recording = true;
                // Index 0 goes through playSound's MediaPlayer path, which holds the calling
                // thread for 300 ms before releasing the player.
                playSound(0);
                audioFocusToken = audioFocusListener;
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                request = new ConversationRequest(1, 1, null);
                // Accepted from IDLE, WAIT_INPUT or CONTENT_READ; the VOICE_RECOG parameter lets
                // onStop tell a voice input from a typed one.
                transition(StateAction.ACTION_INPUT, State.INPUT, ConversationAUInterface.InputType.VOICE_RECOG);
                auInterface.startInput(request.id, ConversationAUInterface.InputType.VOICE_RECOG, null);
                contentView.setRecogActive(true);
            }
        }

        @Override
        public void onPartialResult(String partialResult) {
        }

        @Override
        public void onEndPointDetected() {
            playSound(1);
        }

        @Override
        public void onResult(Bundle results) {
            // A result arriving after the input was cancelled finds recording false and is
            // dropped.
            if (recording) {
                onRecogResult(results.getStringArrayList(b_2.RESULTS_KEY));
            }
        }

        @Override
        public void onError(int errorCode) {
            // Errors also count while waiting for the microphone or when idle;
            // showRecogErrorDialog ends the input as FAIL before showing the message.
            if (recording || state == State.WAIT_INPUT || state == State.IDLE) {
                showRecogErrorDialog();
            }
        }

        @Override
        public void onInactive() {
            // A cancelled voice input waits in WAIT_IDLE until the microphone is released.
            if (state == State.WAIT_IDLE && contentView.isPageReady()) {
                transition(StateAction.ACTION_TO_IDLE, State.IDLE);
            }
        }
    };

    private SpeechRecognizer speechRecognizer;
    private ConversationContentView contentView;
    private View bottomView;
    private ConversationAUInterface auInterface;
    private boolean recording = false;
    private ConversationRequest request;
    private ConversationResponse.Result pendingResult;
    private boolean started = false;
    private String albumId;
    private String trackId;
    private boolean analysisPending = false;
    private boolean emptyHistoryPending = false;
    private boolean micRequested = false;
    private long inputDelayMs = 700L;
    private long readDelayMs = 700L;

    /**
     * Fire-and-forget POST of a request's JSON: the response is closed unread and a failure is
     * only logged, so it changes neither state nor analysisCall and can run beside an analysis.
     */
    private void sendRequest(ConversationRequest request) {
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if(httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .build();
        }

        String url = ServerConfig.conversationApiUrl;
        // The body carries the current TTS setting so the server can decide whether to return
        // speech.
        String json = request.toJson(contentView.isTTSEnable());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json);
        Request httpRequest = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-type", "application/json; charset=UTF-8")
                .addHeader("Cookie", CookieManager.getInstance().getCookie(url))
                .addHeader("User-Agent", mWebView.getSettingsEx().getUserAgentString())
                .build();
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    /**
     * Runs run once the location manager reports, posted to the UI thread, when location
     * permission and the preference both allow it; otherwise it runs at once on the caller's
     * thread.
     */
    private void getLocationThen(Runnable run) {
        // Removing the pending timer before posting a new one keeps a single refresh scheduled.
        handler.removeMessages(MSG_LOCATION_TIMEOUT);

        boolean needLocation = RuntimePermissions.isGrantedLocation(getContext()) &&
                AppPreferences.getInstance().isLocationUseEnabled();

        if(needLocation) {
            NLocationManager.getInstance(getContext())
                    .requestLocation(new LocationResultListener() {
                        @Override
                        public void onLocationResult(GeoPoint nLocation) {
                            if (run != null) {
                                runOnUi(run);
                            }
                        }
                    });
        } else  {
            if(run != null) {
                run.run();
            }
        }

        // 30 * 60 * 1000 = 1,800,000 ms, so the next refresh comes 30 minutes after this call.
        handler.sendEmptyMessageDelayed(MSG_LOCATION_TIMEOUT, 30 * 60 * 1000);
    }

    /**
     * Tries in order: the URL as a VIEW intent, the package's launcher intent, the play URL in the
     * in-app browser, and finally the store page for the package; each successful start returns.
     */
    private void openLink(String url, String packageName, String playUrl) {
        if(!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK starts the handling app in its own task instead of on top of this
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if(!TextUtils.isEmpty(packageName)) {
            try {
                // getLaunchIntentForPackage returns null for a package with no launcher activity;
                // the failed start is caught and the next option is tried.
                Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
                getContext().startActivity(intent);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if(!TextUtils.isEmpty(playUrl)) {
            openInBrowser(playUrl);
        } else if(!TextUtils.isEmpty(packageName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            getContext().startActivity(intent);
        }
    }

    /**
     * The encrypted token is appended to the TTS API base and signed by MACManager; an empty token
     * or a signing failure falls back to cookieUrl, and an empty result makes playTts return
     * without playing.
     */
    private void playEncryptedTts(String encrypted, String cookieUrl, boolean alwayPlay) {
        String value = null;
        if(!TextUtils.isEmpty(encrypted)) {
            try {
                value = MACManager.getEncryptUrl(ServerConfig.ttsGetApiUrl + encrypted);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if(TextUtils.isEmpty(value)) {
            value = cookieUrl;
        }

        playTts(value, alwayPlay);
    }

    /**
     * Starts an asynchronous TTS playback. When nothing is started (empty URL, TTS off for an
     * answer, silent or vibrate mode, unreadable source) mediaPlayer stays null, which callers
     * check to continue at once.
     */
    private void playTts(String ttsUrl,  boolean alwayPlay) {
        Logger.d("TTT_d","playTTS - " + ttsUrl);
        if (TextUtils.isEmpty(ttsUrl)) {
            return;
        }
        if (mediaPlayer != null) {
            throw new IllegalStateException();
        }

        // Set only when the data source fails for a forced content read; the finally block then
        // moves the state out of CONTENT_READ.
        boolean cancelRead = false;
        try {
            // Answers respect the TTS toggle; forced content reads play even when it is off.
            if(!alwayPlay) {
                if(!contentView.isTTSEnable()) {
                    return;
                }
            }
            // Silent and vibrate modes suppress TTS just as they suppress the sound effects.
            if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                Logger.d("Voice", "playSound() will not play any sound because of Silent or Vibrate mode");
            } else {
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(getContext(), Uri.parse(ttsUrl));
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    // Cleared so the caller sees no player and carries on itself; the return still
                    // runs the finally block.
                    mediaPlayer = null;
                    cancelRead = alwayPlay;
                    return;
                }

                if(mediaPlayer != null) {
                    // Each listener gets its own PlayerListener, all with the same alwayPlay, so
                    // completion and error follow the same path.
                    mediaPlayer.setOnPreparedListener(new PlayerListener(alwayPlay));
                    mediaPlayer.setOnCompletionListener(new PlayerListener(alwayPlay));
                    mediaPlayer.setOnErrorListener(new PlayerListener(alwayPlay));
                    // Preparing asynchronously keeps the stream download off the UI thread;
                    // onPrepared starts playback.
                    mediaPlayer.prepareAsync();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // a data source that cannot be opened ends the reading state
            if(cancelRead) {
                // With more content queued, the state passes through WAIT_IDLE, which accepts
                // ACTION_READ so the next read can enter CONTENT_READ again.
                if(contentView.hasPendingRead()) {
                    transition(StateAction.ACTION_READ_CANCEL, State.WAIT_IDLE);
                    contentView.processPendingRead();
                } else {
                    transition(StateAction.ACTION_READ_CANCEL, State.IDLE);
                }
            }
        }
    }

    /**
     * Applies a transition only if the current state accepts the action; otherwise it logs,
     * reports the history and throws, so callers check canAccept first where a refusal is
     * expected.
     */
    private boolean transition(StateAction toAction, State modifyState, Object... params) {
        if(state.canAccept(toAction)) {
            // Entering any input or analysis state silences TTS first.
            if(modifyState == State.WAIT_INPUT ||
                    modifyState == State.INPUT ||
                    modifyState == State.WAIT_ANALYSIS) {
                stopPlayer();
            }
            // keep only the latest transitions for crash reports
            if(stateHistory.size() > 10) {
                stateHistory.remove(stateHistory.size() - 1);
            }
            stateHistory.add(0, new StateLog(modifyState, toAction, null).toString());
            // Parameters live on the enum constant, so they are shared and overwritten each time
            // that state is entered; a call without params stores an empty array.
            modifyState.setParam(params);
            state = modifyState;
            state.setStateMills(System.currentTimeMillis());
            return true;
        } else {
            Log.e("EEE_d", "WRONG STATE - " + stateHistory);
            CrashReporter.getInstance(getContext()).reportHistory(stateHistory);
            throw new IllegalStateException("curr : " + state + ", to : [action| " + toAction.toString() + ", state|" + modifyState.toString() + "]");
        }
    }

    /**
     * Runs the step on the UI thread, or drops it if the activity is gone or finishing.
     */
    private void runOnUi(Runnable runnable) {
        Activity activity = getActivity();
        if(activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(runnable);
        }
    }

    private void openInBrowser(String url) {
        BrowserIntentOptions options = new BrowserIntentOptions();
        // REORDER_TO_FRONT brings an existing browser activity forward instead of stacking a new
        // one.
        options.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        BrowserLauncher.openInAppBrowser(getContext(), url, null, options);
    }

    private void sendTextRequest(String text) {
        // Used for preset and feedback metadata; it goes through sendRequest, so the state is left
        // as it is.
        sendRequest(new ConversationRequest(7, -2, text));
    }

    /**
     * Wraps recognitionListener in a relay that posts every callback to the UI thread via runOnUi.
     * A throw leaves speechRecognizer null, and startRecognizer tries to create it again.
     */
    private void createRecognizer() {
        try {
            SpeechRecognizer recognizer = new SpeechRecognizer(getContext(), "YOUR_CLIENT_ID");
            // The recognizer's callbacks reach recognitionListener on the UI thread.
            recognizer.a(new b_2() {
                @Override
                public void onReady() {
                    runOnUi(new Runnable() {
                        public void run() {
                            recognitionListener.onReady();
                        }
                    });
                }

                @Override
                public void onPartialResult(final String partialResult) {
                    runOnUi(new Runnable() {
                        public void run() {
                            recognitionListener.onPartialResult(partialResult);
                        }
                    });
                }

                @Override
                public void onEndPointDetected() {
                    runOnUi(new Runnable() {
                        public void run() {
                            recognitionListener.onEndPointDetected();
                        }
                    });
                }

                @Override
                public void onResult(final Bundle results) {
                    runOnUi(new Runnable() {
                        public void run() {
                            recognitionListener.onResult(results);
                        }
                    });
                }

                @Override
                public void onError(final int errorCode) {
                    runOnUi(new Runnable() {
                        public void run() {
                            recognitionListener.onError(errorCode);
                        }
                    });
                }

                @Override
                public void onInactive() {
                    runOnUi(new Runnable() {
                        public void run() {
                            recognitionListener.onInactive();
                        }
                    });
                }
            });
            recognizer.a();

            speechRecognizer = recognizer;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Replays a music recognition result as an ETC input carrying "track_id=<id>", then completes
     * it and starts the analysis after the page's input animation. Both ids are cleared whether or
     * not the request went out, so onPageReady cannot send it twice.
     */
    private void sendTrackRequest() {
        if(!TextUtils.isEmpty(albumId) && !TextUtils.isEmpty(trackId)) {
            String param = "track_id=" + trackId;
            request = new ConversationRequest(6, 5, param);
            // Throws if the current state does not accept ACTION_INPUT.
            transition(StateAction.ACTION_INPUT, State.INPUT);
            auInterface.startInput(request.id,
                    ConversationAUInterface.InputType.ETC,
                    param);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A cancel during the delay leaves another state or no request, and then
                    // nothing is sent.
                    if (state == State.INPUT && request != null) {
                        auInterface.completeInput(request.id, request.text);
                        // INPUT accepts ACTION_ANALSYS_READY, so the analysis starts straight from
                        // INPUT.
                        sendAnalysisRequest();
                    }
                }
            }, inputDelayMs);
        }
        albumId = null;
        trackId = null;
    }

    /**
     * Reached from the page's finishload URL and from onFinishLoad.
     */
    private void onPageReady() {

        // WAIT_IDLE, IDLE, CONTENT_READ and ANALYSIS all accept ACTION_TO_IDLE; leaving ANALYSIS
        // this way makes its pending result be dropped.
        if(state.canAccept(StateAction.ACTION_TO_IDLE)) {
           transition(StateAction.ACTION_TO_IDLE, State.IDLE);
        }

        // The once-per-load work below runs again only after onResume resets the page-ready flag
        // and reloads.
        if(!contentView.isPageReady()) {

            contentView.setPageReady(true);

            if(!TextUtils.isEmpty(albumId) && !TextUtils.isEmpty(trackId)) {
                // 뮤직 레코그 결과 화면
                sendTrackRequest();
            } else {
                long lastTime = AppPreferences.getLong(R.string.key_conversation_last_hi_time);
                long limit = 24* 60 * 60 * 1000; // 24 hours
                long now = System.currentTimeMillis();

                // Greets at most once per 24 hours: with lastTime 0, 0 + 86,400,000 is below now,
                // so the greeting is sent and now stored. Otherwise the microphone is asked for if
                // micRequested.
                if(lastTime + limit < now) {
                    requestHi();
                    AppPreferences.setValue(R.string.key_conversation_last_hi_time, Long.valueOf(now));
                } else if(micRequested) {
                    requestMicPermission();
                }
            }

        }
    }

    private void requestHi() {
        if(state.canAccept(StateAction.ACTION_HI)) {
            // Type 3 is the greeting; sendAnalysisRequest passes type == 3 to the page's
            // startAnalysis.
            request = new ConversationRequest(3);
            transition(StateAction.ACTION_HI, State.WAIT_ANALYSIS);
            sendAnalysisRequest();
        }
    }

    /**
     * Type 8 request; in WAIT_IDLE it is deferred through emptyHistoryPending until onFinishLoad,
     * and in other refusing states it is dropped.
     */
    private void requestEmptyHistory() {
        if(state.canAccept(StateAction.ACTION_EMPTY_HISTORY)) {
            request = new ConversationRequest(8);
            transition(StateAction.ACTION_EMPTY_HISTORY,State.WAIT_ANALYSIS);
            sendAnalysisRequest();
        } else {
            if(state == State.WAIT_IDLE) {
                emptyHistoryPending = true;
            }
        }
    }

    private void requestNoInput() {
        // Type 5 skips the page's startAnalysis; with no transition here, the state must already
        // be INPUT or WAIT_ANALYSIS or sendAnalysisRequest throws.
        request = new ConversationRequest(5);
        sendAnalysisRequest();
    }

    private void sendAnalysisRequest() {
        // Both deferred flags are cleared before any check, so nothing queued earlier fires after
        // this call.
        analysisPending = false;
        emptyHistoryPending = false;
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Precondition: no analysis in flight.
        if(analysisCall != null) {
            throw new IllegalStateException();
        }

        if(httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .build();
        }

        // Only INPUT and WAIT_ANALYSIS accept ACTION_ANALSYS_READY; any other state throws below.
        if(state.canAccept(StateAction.ACTION_ANALSYS_READY)) {
            transition(StateAction.ACTION_ANALSYS_READY, State.ANALYSIS);

            String url = ServerConfig.conversationApiUrl;
            String json = request.toJson(contentView.isTTSEnable());
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json);

            analysisCall = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Content-type", "application/json; charset=UTF-8")
                    .addHeader("Cookie", CookieManager.getInstance().getCookie(url))
                    .addHeader("User-Agent", mWebView.getSettingsEx().getUserAgentString())
                    .build();

            // The no-input type 5 is not announced on the page.
            if(request.type != 5) {
                auInterface.startAnalysis(request.id, request.text, request.extra, request.type == 3);
            }
            // OkHttp calls these on a background thread; both paths funnel into onResult, which
            // moves to the UI thread.
            httpClient.newCall(analysisCall).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    onResult(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ConversationResponse.Result parsed = null;
                    try {
                        // A body that fails to parse becomes null and is handled as a failed
                        // analysis.
                        parsed = ConversationResponse.parse(response.body().string());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    onResult(parsed);
                }

                /**
                 * The page gets the answer (or the failure), the answer is read unless TTS is
                 * off, and what follows it waits for MSG_RESULT.
                 */
                private void onResult(final ConversationResponse.Result result) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before the state check so the next analysis can start even
                            // when this result is dropped.
                            analysisCall = null;
                            // If something moved the state away from ANALYSIS meanwhile, the
                            // result is ignored.
                            if (state != State.ANALYSIS) {
                                return;
                            }
                            transition(StateAction.ACTION_TO_IDLE, State.IDLE);
                            // The request is done; a later input makes a new one.
                            long id = request.id;
                            // The id is kept in a local because request is cleared before the page
                            // is told.
                            request = null;
                            if (result == null) {
                                auInterface.failAnalysis(id);
                                return;
                            }
                            auInterface.completeAnalysis(id, result.query, contentView.isTTSEnable());
                            pendingResult = result;
                            // If nothing plays (TTS off, silent mode, no URL, bad source),
                            // MSG_RESULT is posted here; otherwise PlayerListener posts it when
                            // playback ends.
                            playEncryptedTts(result.tts, result.ttsUrl, false);
                            if (mediaPlayer == null) {
                                handler.sendEmptyMessageDelayed(MSG_RESULT, readDelayMs);
                            }
                        }
                    });
                }
            });
        } else {
            throw new IllegalStateException(state.toString());
        }
    }

    void loadSounds() {
        // Up to four simultaneous streams on the music stream; all four sounds are loaded, though
        // index 0 is played through MediaPlayer.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        for(int i = 0; i < soundResIds.length; i++) {
            soundIds[i] = soundPool.load(getActivity(), soundResIds[i], 1);
        }
    }

    /**
     * Plays one effect by soundResIds index unless the ringer is silent or on vibrate.
     */
    void playSound(int index) {
        if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            Logger.d("Voice", "playSound() will not play any sound because of Silent or Vibrate mode");
        } else if(index == 0) {
            MediaPlayer player = MediaPlayer.create(getActivity(), soundResIds[0]);
            if(player != null) {
                player.start();
                try {
                    // Sleeps the calling thread so the start sound plays for about 300 ms before
                    // the player is released.
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                player.release();
            }
        } else {
            soundPool.play(soundIds[index], 1.0F, 1.0F, 0, 0, 1.0F);
        }
    }

    /**
     * A grant completes the requester and starts recognition, or sets micRequested for onPageReady
     * if the page is not ready. A refusal marked never-show-again opens the app settings, and
     * onResume checks the requester on return.
     */
    public void onPermissionResult(int requestCode, boolean granted) {
        if(granted) {
            micPermissionRequester.complete();
        } else if(!granted && RuntimePermissions.isNeverShowAgain(getActivity(), requestCode)) {
            RuntimePermissions.openAppDetailSettings(getActivity(), null);
        }

        if(granted) {
            if(!contentView.isPageReady()) {
                micRequested = true;
            } else {
                checkAndStartRecog();
            }
        }
    }

    /**
     * Builds the native overlay and wires its reading, input, recognition and TTS events into the
     * state machine, then adds it over the body at full size.
     */
    void setupContentView(ViewGroup container) {
        contentView = new ConversationContentView(getActivity()) {
            // Back while typing closes the keyboard and cancels the text input on the page.
            @Override
            public boolean dispatchKeyEventPreIme(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && state == State.INPUT && request != null && request.inputMode == 2) {
                    auInterface.failInput(request.id);
                    request = null;
                    // INPUT accepts ACTION_INPUT_CANCEL, so a typed input returns straight to
                    // IDLE.
                    transition(StateAction.ACTION_INPUT_CANCEL, State.IDLE);
                    hideKeyboard();
                }
                return super.dispatchKeyEventPreIme(event);
            }
        };
        bottomView = contentView.findViewById(R.id.conversation_bottom_view);
        contentView.setOnContentsReadingListener(new ConversationContentView.OnContentsReadingListener() {
            @Override
            public void onReadStart(String tts) {
                // Entered from IDLE or WAIT_IDLE; a forced play plays even with TTS off, with no
                // cookie URL to fall back on.
                if (state.canAccept(StateAction.ACTION_READ)) {
                    transition(StateAction.ACTION_READ, State.CONTENT_READ);
                    playEncryptedTts(tts, null, true);
                }
            }

            @Override
            public void onReadStop() {
                // The player is released before leaving CONTENT_READ; only CONTENT_READ accepts
                // ACTION_READ_CANCEL, so elsewhere this just stops playback.
                stopPlayer();
                if (state.canAccept(StateAction.ACTION_READ_CANCEL)) {
                    transition(StateAction.ACTION_READ_CANCEL, State.IDLE);
                }
            }
        });
        contentView.setOnInputSendListener(new ConversationContentView.OnInputSendListener() {
            @Override
            public void onInputStart() {
                if (!recording && state.canAccept(StateAction.ACTION_INPUT)) {
                    // Typed requests carry inputMode 2, which onTextInput and the back-key handler
                    // check.
                    request = new ConversationRequest(1, 2, null);
                    transition(StateAction.ACTION_INPUT, State.INPUT, ConversationAUInterface.InputType.TEXT);
                    auInterface.startInput(request.id, ConversationAUInterface.InputType.TEXT, null);
                }
            }

            @Override
            public void onInputSend(String text) {
                onTextInput(text);
            }
        });
        contentView.setOnRecogListener(new ConversationContentView.OnRecogListener() {
            // While recording, the button ends the speech; otherwise it asks for the microphone.
            @Override
            public void onRecog() {
                if (recording) {
                    speechRecognizer.d();
                } else if (state.canAccept(StateAction.ACTION_INPUT)) {
                    // WAIT_INPUT waits for the permission: a refusal ends it through
                    // onRecogEnd(CANCEL) back to IDLE, and a grant leads to the recognizer's
                    // onReady, which moves WAIT_INPUT to INPUT.
                    transition(StateAction.ACTION_INPUT, State.WAIT_INPUT);
                    requestMicPermission();
                }
            }
        });
        // Same preference key as the toggle listener below; on by default.
        boolean ttsEnable = AppPreferences.getInstance().getBoolean("keyConversationSearchTTSOnOff", true);
        contentView.setTTSEnable(ttsEnable);
        contentView.setOnTTSOnOffChangeListener(new ConversationContentView.OnTTSOnOffChangeListener() {
            @Override
            public void onTTSOnOffChanged(boolean on) {
                AppPreferences.getInstance().putBoolean("keyConversationSearchTTSOnOff", on);
                // Turning TTS off during an answer releases its player, whose completion listener
                // stopPlayer removes, so MSG_RESULT is posted here instead; a content read is left
                // alone.
                if (!on && state != State.CONTENT_READ) {
                    boolean playing = mediaPlayer != null;
                    stopPlayer();
                    if (playing) {
                        handler.sendEmptyMessageDelayed(MSG_RESULT, readDelayMs);
                    }
                }
            }
        });
        contentView.findViewById(R.id.conversation_music_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchRecognition();
            }
        });
        mLayoutCreater.bodyView.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Ends a voice input. UNAVAILABLE does nothing; SUCCESS only tears down recording. Example,
     * CANCEL in INPUT: the page input fails, request is cleared, INPUT goes to WAIT_IDLE to wait
     * for onInactive, recording is cleared, the view is told and audio focus is abandoned.
     */
    void onRecogEnd(RecogEndType recogEndType) {
        if(recogEndType == RecogEndType.UNAVAILABLE) {
            return;
        }

        if(recogEndType != RecogEndType.SUCCESS) {
            contentView.setRecogActive(false);
            // FAIL keeps the request so the error dialog's button can fail it on the page.
            if(recogEndType != RecogEndType.FAIL && request != null) {
                auInterface.failInput(request.id);
                request = null;
            }

            if(state == State.INPUT) {
                transition(StateAction.ACTION_INPUT_CANCEL, State.WAIT_IDLE);
            } else if(state == State.WAIT_INPUT) {
                transition(StateAction.ACTION_INPUT_CANCEL, State.IDLE);
            }
        }

        if(recording) {
            recording = false;
            if(speechRecognizer.e()) {
                speechRecognizer.d();
            }
            notifyRecogEnd(recogEndType);
            if(audioManager != null) {
                // recording is set only in onReady, which also stores the token, so the cast gets
                // that listener.
                audioManager.abandonAudioFocus((AudioManager.OnAudioFocusChangeListener) audioFocusToken);
            }
        }
    }

    /**
     * Blank text is ignored; a typed request (inputMode 2) in INPUT is required, since only INPUT
     * accepts ACTION_INPUT_DONE.
     */
    void onTextInput(String text) {
        if(text != null && !TextUtils.isEmpty(text.trim()) && request != null && request.inputMode == 2
                && state.canAccept(StateAction.ACTION_INPUT_DONE)) {
            transition(StateAction.ACTION_INPUT_DONE, State.WAIT_ANALYSIS);
            auInterface.completeInput(request.id, text);
            // withText gives the request the typed text that sendAnalysisRequest serializes.
            request = request.withText(text);
            contentView.clearInput();
            contentView.hideKeyboard();
            sendAnalysisRequest();
        }
    }

    /**
     * Takes the first hypothesis; blank or missing results end the input through the error dialog.
     */
    void onRecogResult(List<String> results) {
        if(results != null && !results.isEmpty()) {
            String text = results.get(0);
            if(text != null && !TextUtils.isEmpty(text.trim())) {
                // Recording is ended as SUCCESS first, which leaves the state in INPUT for the
                // transition below.
                onRecogEnd(RecogEndType.SUCCESS);
                // request is the one created in onReady when the voice input began.
                request = request.withText(text);
                auInterface.completeInput(request.id, request.text);
                transition(StateAction.ACTION_INPUT_DONE, State.WAIT_ANALYSIS);
                sendAnalysisRequest();
            } else {
                showRecogErrorDialog();
            }
        } else {
            showRecogErrorDialog();
        }
    }

    void stopPlayer() {
        try {
            if (mediaPlayer != null) {
                // Listeners are removed before stopping so no completion fires; callers perform
                // any follow-up such as MSG_RESULT or a state change themselves.
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.stop();
                mediaPlayer.release();
                // During INPUT the voice input holds the audio focus, so it is kept.
                if(state != State.INPUT) {
                    audioManager.abandonAudioFocus(audioFocusListener);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Cleared even when stop or release throws, so playTts can start a new player.
            mediaPlayer = null;
        }
    }

    /**
     * Reports the end to the view; UNAVAILABLE has no view reaction.
     */
    void notifyRecogEnd(RecogEndType type) {
        recording = false;
        if(type == RecogEndType.CANCEL) {
           contentView.onRecogCancel();
        } else if(type == RecogEndType.SUCCESS) {
            contentView.onRecogSuccess();
        } else if (type == RecogEndType.FAIL) {
            contentView.onRecogFail();
        }
    }

    void showRecogErrorDialog() {
        // Ends the input as FAIL first; the request stays for the button below.
        onRecogEnd(RecogEndType.FAIL);
        // Index 2 is the loop sound in soundResIds.
        playSound(2);

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            b.setIconAttribute(android.R.attr.alertDialogIcon);
        } else {
            b.setIcon(android.R.drawable.ic_dialog_alert);
        }
        b.setTitle(getText(R.string.conversation_recog_error_title));
        b.setMessage(getText(R.string.conversation_recog_error_message));
        b.setNegativeButton(R.string.conversation_dialog_confirm, new DialogInterface.OnClickListener() {
            // The failed input kept by onRecogEnd(FAIL) is cancelled on the page once the
            // message is read.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (request != null) {
                    auInterface.failInput(request.id);
                    request = null;
                }
            }
        });
        b.create();
        // Only the last dialog shown is kept for onDestroyView to dismiss.
        dialog = b.show();
    }

    void requestMicPermission() {
        // A new requester replaces any earlier one on each call.
        micPermissionRequester = new PermissionRequester(getActivity(), RuntimePermissions.REQUEST_MIC);
        RuntimePermissions.requestMic(getActivity(), new RuntimePermissions.OnPermissionResult() {
            // A refusal ends the wait for the microphone.
            @Override
            public void onResult(int requestCode, boolean granted, String[] deniedPermissions) {
                onPermissionResult(requestCode, granted);
                if (!granted) {
                    onRecogEnd(RecogEndType.CANCEL);
                }
            }
        });
    }

    /**
     * Starts the recognizer only if the fragment is not being removed, the state accepts input and
     * no recording runs; a refused state or an ongoing recording is reported rather than thrown.
     */
    void checkAndStartRecog() {
        if(isRemoving()) {
            return;
        }

        if(!state.canAccept(StateAction.ACTION_INPUT)) {
            CrashReporter.getInstance(getContext()).report("ILLEGAL_STATE - " + state);
            return;
        }

        if(getActivity() != null) {
            if(!recording) {
                startRecognizer();
            } else {
                CrashReporter.getInstance(getContext()).report("NOT IN RECORDING");
            }
        }
    }

    void startRecognizer() {
        // The recognizer is created again here if the attempt in onCreateView failed.
        if(speechRecognizer == null) {
            createRecognizer();
        }

        if(speechRecognizer != null) {
            try {
                // Live search service, Korean, automatic end-point detection; errors are only
                // logged.
                SpeechConfig config = new SpeechConfig(SpeechConfig.ServiceType.LIVESEARCH,
                        SpeechConfig.LanguageType.KOREAN, false, SpeechConfig.EndPointDetectType.AUTO);
                speechRecognizer.a(config);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    void refreshContent() {
        contentView.refresh();
    }

    public void launchRecognition() {
        // Clearing the flag turns a requery still in its delay into a cancel instead of an
        // analysis.
        analysisPending = false;
        // The state is not changed here; the outcome arrives in onActivityResult.
        if(state.canAccept(StateAction.ACTION_INPUT)) {
            Intent intent = new Intent(getContext(), RecognitionActivity.class);
            intent.putExtra("extra_recog_type", RecognitionActivity.TYPE_MUSIC);
            intent.putExtra("extra_from_naveri", true);
            startActivityForResult(intent, REQUEST_RECOG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECOG) {
            // A recognised track is sent as an input; otherwise an existing request is failed on
            // the page and the input returns to IDLE, which throws if the state refuses
            // ACTION_INPUT_CANCEL.
            if (resultCode == Activity.RESULT_OK && data != null) {
                albumId = data.getStringExtra("extra_musicrecog_album_id");
                trackId = data.getStringExtra("extra_musicrecog_track_id");

                sendTrackRequest();
            } else {
                if(request != null) {
                    auInterface.failInput(request.id);
                    transition(StateAction.ACTION_INPUT_CANCEL, State.IDLE);
                }
            }
        } else {
            // For other request codes, result code 2002 is passed to the host activity, which then
            // finishes; an extra code of 300 asks for the microphone again.
            if(resultCode == 2002) {
                getActivity().setResult(resultCode);
                getActivity().finish();
            }

            if(data != null) {
                if(data.getExtras().getInt("code") == 300)
                    requestMicPermission();
                else if(data.getExtras().getInt("code") == 200) {
                }
            }
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        boolean retValue = true;
        if(!contentView.isMainScreen()) {
            auInterface.requestNormalMode();
        } else {
            if(recording) {
                onRecogEnd(RecogEndType.CANCEL);
            } else {
                retValue = super.onBackKeyPressed();
            }
        }
        return retValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The superclass builds the WebView layout first, which mWebView and mLayoutCreater depend
        // on below.
        ViewGroup v = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
        v.setBackgroundColor(0xffedf0f2);
        setupContentView(v);

        audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
        loadSounds();

        mWebView.setOnTouchListener(new KeyboardHider());

        mLayoutCreater.bodyView.post(new Runnable() {
            // The WebView may be attached to the body later; the native controls stay on top.
            @Override
            public void run() {
                contentView.bringToFront();
            }
        });

        auInterface = new ConversationAUInterface(mWebView);
        // The page calls the app through the JavaScript name "toApp".
        mWebView.addJavascriptInterface(auInterface, "toApp");
        auInterface.setListener(new ConversationAUInterface.Listener() {
            @Override
            public void onReady(boolean show) {
                bottomView.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onRefreshGeo() {
                // completeRefreshGeo runs after the location result, or at once when location is
                // not allowed.
                getLocationThen(new Runnable() {
                    @Override
                    public void run() {
                        auInterface.completeRefreshGeo();
                    }
                });
            }

            @Override
            public void onEmptyHistory() {
                requestEmptyHistory();
            }

            /**
             * The text is entered for the user; it is analysed after the input animation unless
             * the wait is cancelled, which cancels the input.
             */
            @Override
            public void onRequery(String text, String meta, Integer qtype) {
                // Text must be present, no recording running and input allowed.
                if (!TextUtils.isEmpty(text) && !recording && state.canAccept(StateAction.ACTION_INPUT)) {
                    // A missing query type falls back to 1.
                    request = new ConversationRequest(qtype != null ? qtype : 1, 2, text);
                    transition(StateAction.ACTION_INPUT, State.INPUT, ConversationAUInterface.InputType.TEXT);
                    auInterface.startInput(request.id, ConversationAUInterface.InputType.TEXT, text);
                    analysisPending = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (state != State.INPUT || request == null) {
                                return;
                            }
                            if (analysisPending) {
                                auInterface.completeInput(request.id, request.text);
                                sendAnalysisRequest();
                            } else {
                                auInterface.failInput(request.id);
                                request = null;
                                transition(StateAction.ACTION_INPUT_CANCEL, State.IDLE);
                            }
                        }
                    }, inputDelayMs);
                }
            }

            @Override
            public void onPresetMeta(String meta) {
                if (!TextUtils.isEmpty(meta)) {
                    // Sent fire-and-forget; the state is unchanged.
                    sendTextRequest(meta);
                }
            }

            @Override
            public void onCopy(String text) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies as plain text with no label.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            }

            /**
             * The greeting sent by the app is held back for the given time: the last greeting is
             * dated so that the 24-hour wait ends then.
             */
            @Override
            public void onBlockAppQuery(long duration) {
                // Example: duration 3,600,000 at time T stores T + 3,600,000 - 86,400,000, so
                // onPageReady's check lastTime + 86,400,000 < now holds only after T + 1 hour.
                AppPreferences.setValue(R.string.key_conversation_last_hi_time, Long.valueOf(System.currentTimeMillis() + duration - 24 * 60 * 60 * 1000));
            }

            @Override
            public void onShowHide(ConversationAUInterface.ShowTarget target, boolean show) {
                // Any target other than BOTTOM means the input field.
                View view = target == ConversationAUInterface.ShowTarget.BOTTOM ? bottomView
                        : contentView.findViewById(R.id.conversation_input);
                view.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFeedback(String meta) {
                if (!TextUtils.isEmpty(meta)) {
                    sendTextRequest(meta);
                }
            }

            @Override
            public void onLaunchApp(String scheme, String appId, String externalPage) {
                // The page's scheme, app id and external page map onto openLink's url, package and
                // play URL in that order.
                openLink(scheme, appId, externalPage);
            }

            /**
             * The page tells how long its input and search animations run; the emptying of the
             * history that was asked for before the page was ready follows.
             */
            @Override
            public void onFinishLoad(Long inputTerm, Long searchTerm) {
                // Null keeps the earlier value, 700 ms at first.
                if (inputTerm != null) {
                    inputDelayMs = inputTerm;
                }
                if (searchTerm != null) {
                    readDelayMs = searchTerm;
                }
                onPageReady();
                if (emptyHistoryPending) {
                    requestEmptyHistory();
                }
            }

            @Override
            public void onMode(String mode) {
                // Only "normal", in any case, counts as the main screen; onBackKeyPressed asks the
                // page to return to it from any other mode.
                contentView.setMainScreen("normal".equalsIgnoreCase(mode));
            }
        });

        // Each new view starts a fresh request session carrying this device's id.
        ConversationRequest.resetSession();
        ConversationRequest.setDeviceId(DeviceID.getDeviceId(getContext()));

        // Only a fresh start asks for the microphone on the first page-ready without a greeting; a
        // restored fragment does not.
        if(savedInstanceState == null) {
            micRequested = true;
        }

        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // -1 matches no height, so the first layout always reports one.
            private int lastHeight = -1;

            // The page keeps its bottom clear of the native bar, in dp, whenever its height changes.
            @Override
            public void onGlobalLayout() {
                // A hidden bar counts as 0; pixels are converted to dp, e.g. 144 px at density 3.0
                // gives 48.
                int height = bottomView.isShown() ? bottomView.getHeight() : 0;
                if (height != lastHeight) {
                    lastHeight = height;
                    auInterface.changePaddingBottom(Math.round(height / v.getResources().getDisplayMetrics().density));
                }
            }
        });

        // Created early so the first voice input does not wait for it.
        createRecognizer();
        return v;
    }

    @Override
    public void onCreatedWebViewLayout(ViewGroup layoutContainer, WebView webView) {
        // Adds the menu and default URI plug-ins, fixes text zoom at 100 so system font scaling
        // does not change the page layout, then loads the conversation page.
        super.onCreatedWebViewLayout(layoutContainer, webView);
        mPlugInList.add(new MenuPlugin(this));
        mPlugInList.add(new DefaultUriPlugIn(this));
        mWebView.setId(R.id.conversation_webview);
        mWebView.setBackgroundColor(0xffe9eced);
        mWebView.setDefaultUserAgent("search");
        mWebView.getSettingsEx().setTextZoom(100);
        mWebView.loadUrl(ServerConfig.conversationPageUrl);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop, touches on the WebView toolbar also hide the keyboard.
            mWebView.setToolbarOnTouchListener(new KeyboardHider());
        }
    }

    @Override
    public void onDestroyView() {
        // Tears down the recognizer, the content view, queued handler work, the dialog and the
        // sound pool before the superclass destroys the view.
        if(speechRecognizer != null) {
            speechRecognizer.b();
        }

        if(contentView != null) {
            contentView.removeAllViews();
            contentView.release();
        }

        if(handler != null) {
            // A null token removes every message and runnable, including MSG_RESULT and the
            // delayed input steps, so none runs against released views.
            handler.removeCallbacksAndMessages(null);
        }
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        soundPool.release();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Logger.d("Voice", "void onPauseBtnClick()");
        super.onPause();
        if(handler != null) {
            // Stops the location refresh; onResume restarts it through getLocationThen(null).
            handler.removeMessages(MSG_LOCATION_TIMEOUT);
        }
    }

    @Override
    public void onResume() {
        // A microphone grant made while away is replayed before the page resumes.
        if(micPermissionRequester != null && micPermissionRequester.isGranted()) {
            onPermissionResult(micPermissionRequester.permission, true);
            micPermissionRequester.complete();
            micPermissionRequester = null;
        }

        super.onResume();

        if(contentView != null && contentView.needsReload()) {
            if(!contentView.isMainScreen()) {
                contentView.resetScreen(true, true);
            }
            // Clearing page-ready makes the next finishload rerun onPageReady's once-per-load
            // work.
            contentView.setPageReady(false);
            mWebView.reload();
        }

        getLocationThen(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(contentView != null) {
            contentView.onHostStart();
        }
        // Allows MSG_RESULT to open links again.
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Deferred work is cancelled so nothing queued fires after the screen returns.
        analysisPending = false;
        emptyHistoryPending = false;
        started = false;

        boolean activityFinishing = getActivity().isFinishing();
        boolean screenOff;

        // A screen turned off lets playback continue; leaving or finishing the screen stops it.
        if(!activityFinishing) {
            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                screenOff = !powerManager.isInteractive();
            } else {
                screenOff = !powerManager.isScreenOn();
            }
        } else {
            screenOff = false;
        }

        if(!screenOff) {
            if(state == State.CONTENT_READ) {
                contentView.stopReading();
            } else {
                stopPlayer();
            }
        }

        contentView.onHostStop();

        // Only voice inputs are cancelled: their INPUT entry stores VOICE_RECOG as parameter 0,
        // while typed inputs store TEXT and track inputs store none, so getParam(0) returns null.
        if(state == State.INPUT &&
                ConversationAUInterface.InputType.VOICE_RECOG.equals(state.getParam(0))) {
            onRecogEnd(RecogEndType.CANCEL);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(auInterface.isConversationUrl(url)) {
            auInterface.handleDeepLink(url);
        } else if("naverapp://finishload".equalsIgnoreCase(url)) {
            onPageReady();
        } else if(!processUrl(new StringBuffer(url))) {
            openInBrowser(url);
        }
        return true;
    }

    /** How a voice recognition ended. */
    enum RecogEndType {
        /**
         * UNAVAILABLE is ignored by onRecogEnd and gets no view reaction.
         */
        SUCCESS, FAIL, CANCEL, UNAVAILABLE
    }

    /** Actions that move the conversation from one state to another. */
    enum StateAction {
        ACTION_TO_IDLE, ACTION_HI, ACTION_EMPTY_HISTORY, ACTION_INPUT, ACTION_INPUT_CANCEL, ACTION_INPUT_DONE,
        ACTION_ANALSYS_READY, ACTION_READ, ACTION_READ_CANCEL
    }

    /**
     * States of the conversation and the actions each accepts. A state keeps the parameters and
     * the time of the transition that entered it.
     */
    enum State {
        /**
         * Example: IDLE accepts ACTION_INPUT, so a voice input goes IDLE to INPUT, but ANALYSIS
         * accepts only ACTION_TO_IDLE, so an input attempted during analysis is refused.
         */
        WAIT_IDLE(StateAction.ACTION_TO_IDLE, StateAction.ACTION_HI, StateAction.ACTION_READ),
        IDLE(StateAction.ACTION_TO_IDLE, StateAction.ACTION_HI, StateAction.ACTION_EMPTY_HISTORY, StateAction.ACTION_INPUT,
                StateAction.ACTION_INPUT_CANCEL, StateAction.ACTION_READ),
        WAIT_INPUT(StateAction.ACTION_INPUT, StateAction.ACTION_INPUT_CANCEL),
        INPUT(StateAction.ACTION_INPUT_DONE, StateAction.ACTION_INPUT_CANCEL, StateAction.ACTION_ANALSYS_READY),
        WAIT_ANALYSIS(StateAction.ACTION_ANALSYS_READY, StateAction.ACTION_INPUT_CANCEL),
        ANALYSIS(StateAction.ACTION_TO_IDLE),
        CONTENT_READ(StateAction.ACTION_READ_CANCEL, StateAction.ACTION_TO_IDLE, StateAction.ACTION_INPUT);

        private final StateAction[] accepted;
        /**
         * Set on every entry and shared by all uses of this constant.
         */
        private Object[] params;
        private long stateMills;

        State(StateAction... accepted) {
            this.accepted = accepted;
        }

        /**
         * Linear scan of the accepted actions, at most six.
         */
        boolean canAccept(StateAction action) {
            for (StateAction a : accepted) {
                if (a == action) {
                    return true;
                }
            }
            return false;
        }

        void setParam(Object... params) {
            this.params = params;
        }

        Object getParam(int index) {
            // An index past the stored parameters, or no parameters at all, gives null.
            return params != null && index < params.length ? params[index] : null;
        }

        void setStateMills(long mills) {
            // Time of the latest entry into this state, set by transition().
            this.stateMills = mills;
        }
    }

    /** Hides the keyboard when the page is touched. */
    class KeyboardHider implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                contentView.hideKeyboard();
            }
            // Returning false lets the touch still reach the WebView.
            return false;
        }
    }

    /**
     * Plays a prepared TTS stream. A forced read (alwayPlay, a content) ends in the next queued
     * content or back in IDLE; an answer ends by posting MSG_RESULT after readDelayMs. A playback
     * error ends the same way.
     */
    class PlayerListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {
        private final boolean alwayPlay;

        PlayerListener(boolean alwayPlay) {
            this.alwayPlay = alwayPlay;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // TTS may have been turned off while the answer was loading.
            if (!alwayPlay && !contentView.isTTSEnable()) {
                onCompletion(mp);
                return;
            }
            // Audio focus is requested only once playback really starts; stopPlayer abandons it
            // unless the state is INPUT.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            mp.start();
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The player is released first so playTts can run again for the next queued content.
            stopPlayer();
            if (!alwayPlay) {
                handler.sendEmptyMessageDelayed(MSG_RESULT, readDelayMs);
            } else if (state == State.CONTENT_READ) {
                if (contentView.hasPendingRead()) {
                    transition(StateAction.ACTION_READ_CANCEL, State.WAIT_IDLE);
                    contentView.processPendingRead();
                } else {
                    transition(StateAction.ACTION_READ_CANCEL, State.IDLE);
                }
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            onCompletion(mp);
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener, which was already run directly.
            return true;
        }
    }

    /** One line of the transition history kept for crash reports. */
    class StateLog {
        private final State state;
        private final StateAction action;
        private final String extra;
        /**
         * Captured when the entry is made, which is when transition() runs.
         */
        private final long time = System.currentTimeMillis();

        StateLog(State state, StateAction action, String extra) {
            this.state = state;
            this.action = action;
            this.extra = extra;
        }

        @Override
        public String toString() {
            // Example: "123 ACTION_HI -> WAIT_ANALYSIS"; the bracket part appears only when extra
            // is set.
            return time + " " + action + " -> " + state + (extra != null ? " (" + extra + ")" : "");
        }
    }
}
