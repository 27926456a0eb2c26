/*
 * Runs the music recognition screen. The mic button starts or cancels listening through a
 * MusicRecongnitionGraph, and a SoundRecogEffectController serves as both the root view and the
 * visual effect. Starting first asks for mic permission, then creates, inits and starts a graph
 * wired to the shared callback listener. Stopping detaches and clears that graph, then waits for
 * the end effect before re-enabling the mic button and running an optional follow-up. Four
 * parallel tables give the text, color, size and sub-text that showState applies, and the
 * destroyed flag, set in onDestroyView, makes later callbacks skip view work.
 */
package com.nhn.android.search.ui.recognition;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.TextView;

import com.nhn.android.apptoolkit.databinder.DefaultDataBinder;
import com.nhn.android.login.LoginManager;
import com.nhn.android.multimedia.recognition.music.MusicRecongnitionGraph;
import com.nhn.android.search.R;
import com.nhn.android.search.cookie.SearchErrorMessages;
import com.nhn.android.search.dao.musicsearch.MusicSearchDoc;
import com.nhn.android.search.music.FPrint2;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.IntensityView;
import com.nhn.android.system.RuntimePermissions;

import java.io.ByteArrayInputStream;
import java.util.Timer;

public class MusicRecognitionFragment  extends RecognitionFragment {
    /**
     * The state values index the four tables below, so each table must keep exactly four entries
     * in this order.
     */
    private static final int STATE_READY = 0;
    private static final int STATE_CLICKED = 1;
    private static final int STATE_ENDED = 2;
    private static final int STATE_ERROR = 3;
    /**
     * A zero id hides the main text in showState; every entry here is non-zero.
     */
    static final int[] messageIds = {
            R.string.music_ready_message,
            R.string.music_clicked_message,
            R.string.music_ended_message,
            R.string.music_error_message
    };
    /**
     * Only the clicked state uses a darker color; the other states share the lighter gray.
     */
    static final int[] messageColors = {
            0xffaaaaaa,
            0xff2c2c2c,
            0xffaaaaaa,
            0xffaaaaaa
    };
    /**
     * Applied as dip sizes by showState; the error state uses the smaller size.
     */
    static final float[] messageTextSizes = {
            27f,
            27f,
            27f,
            25f
    };
    /**
     * A zero id hides the sub text, so the ready and ended states show no sub message.
     */
    static final int[] subMessageIds = {
            0,
            R.string.music_clicked_submessage,
            0,
            R.string.music_error_submessage
    };
    /**
     * Set by startRecognition; stopRecognition sets it back to null once a run has been stopped.
     */
    MusicRecongnitionGraph recognitionGraph = null;

    Timer timeoutTimer = null;
    Timer endTimer = null;

    /**
     * Becomes true only after start succeeds; it blocks a second start and decides whether the mic
     * button cancels or starts.
     */
    boolean recognizing = false;
    boolean paused = false;
    boolean destroyed = false;
    boolean fromNaveri = false;
    SoundRecogEffectController effectController = null;
    private TextView subTextView, mainTextView;
    private View micButton;
    private String searchQuery = null;
    /**
     * Posted by showState for the clicked state, so two seconds later the text switches to the
     * ended state and the effect is reset.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            showEffect(false);
            showState(STATE_ENDED);
            mainTextView.setEnabled(true);

        }
    };
    /**
     * The one listener attached to every new graph; stopRecognition detaches it before clearing
     * the graph.
     */
    final MusicRecognitionCallback listener = new MusicRecognitionCallback(this);

    /**
     * If permission is denied, the host activity is finished instead of starting.
     */
    void requestMicPermission() {
        RuntimePermissions.requestMic(getActivity(), new RuntimePermissions.RequestPermissionListener() {
            @Override
            public void onPermissionResult(boolean granted) {
                if (granted) {
                    startRecognition();
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    void showState(int state) {
        if (destroyed) {
            return;
        }

        // Cancelling the pending hide keeps any state shown within two seconds of the clicked
        // state from being overwritten by the ended state.
        mainTextView.removeCallbacks(hideRunnable);
        // STATE_CLICKED 메시지는 2초간만 보여준다
        if(state == STATE_CLICKED){
            mainTextView.postDelayed(hideRunnable, 2000);
        }

        // state must be 0 to 3, or the table lookups throw ArrayIndexOutOfBoundsException.
        int mid = messageIds[state];
        int smid = subMessageIds[state];
        if (mid == 0) {
            mainTextView.setVisibility(View.GONE);
        } else {
            mainTextView.setText(mid);
            mainTextView.setVisibility(View.VISIBLE);
        }
        if (smid == 0) {
            subTextView.setVisibility(View.GONE);
        } else {
            subTextView.setText(smid);
            subTextView.setVisibility(View.VISIBLE);
        }
        mainTextView.setTextColor(messageColors[state]);
        mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageTextSizes[state]);
    }


    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
        super.onPermissionResult(requestCode, granted);
        if (granted) {
            // Any granted request, whatever its code, restarts listening through the permission
            // check.
            restartListening();
        }
    }

    @Override
    public void onViewClicked(View view) {
        Intent i = new Intent(getActivity(), MusicSearchHistoryActivity.class);
        startActivity(i);
        NClickTracker.getInstance().sendClick("msc.history");
    }

    /**
     * Runs startEffect at once and returns when nothing is being recognized. Otherwise the graph is
     * stopped, detached from the listener, cleared, and the reference dropped.
     */
    void stopRecognition(SoundRecogEffectController.EndType type, Runnable startEffect) {
        // With no active run, the follow-up runs at once and the state text is left unchanged.
        if (!recognizing || recognitionGraph == null) {
            if (startEffect != null) {
                startEffect.run();
            }
            return;
        }
        // Detaching the listener right after stop means clear cannot trigger further callbacks
        // into this fragment.
        recognitionGraph.stop();
        recognitionGraph.setListener(null);
        recognitionGraph.clear();
        recognizing = false;

        // Only CANCEL and FAIL change the text; other end types leave it for the caller.
        if (type == SoundRecogEffectController.EndType.CANCEL) {
            showState(STATE_READY);
        } else if (type == SoundRecogEffectController.EndType.FAIL) {
            showState(STATE_ERROR);
        }

        // The mic button stays disabled until the end effect finishes, so a click cannot start a
        // new graph during the animation.
        micButton.setEnabled(false);
        // If an end animation runs, the follow-up and re-enabling happen in onIntensityEnded;
        // otherwise the branch below does them at once.
        boolean wasEffect = stopEffect(type, new IntensityView.IntensityCallback() {
            @Override
            public void onIntensityEnded() {
                if (startEffect != null) {
                    startEffect.run();
                }
                // The follow-up still runs after the view is destroyed, but the button is not
                // touched.
                if (destroyed) {
                    return;
                }

                micButton.setEnabled(true);
            }
        });
        if (!wasEffect) {
            if (startEffect != null) {
                startEffect.run();
            }
            micButton.setEnabled(true);
        }
        recognitionGraph = null;
    }

    /**
     * Feeds the keyword bytes, in the platform default charset, as a stream into a data binder
     * with blocking mode set; the result fills a MusicSearchDoc through DataBinderCallback, and
     * any exception is only printed.
     */
    public void searchMusic(String keywords) {
        try {
            DefaultDataBinder dataBinder = new DefaultDataBinder(0);
            dataBinder.getDataProfile().mBlockingMode = true;

            DataBinderCallback callback = new DataBinderCallback(this);
            ByteArrayInputStream in = new ByteArrayInputStream(keywords.getBytes());

            MusicSearchDoc doc = new MusicSearchDoc();
            dataBinder.open(in, doc, callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showEffect(boolean show) {
        if (!destroyed) {
            effectController.setState(0);
        }
    }

    /**
     * Returns false without touching the controller once destroyed; when no end effect starts, the
     * effect is cancelled instead. endTimer is cancelled and cleared in every case.
     */
    boolean stopEffect(SoundRecogEffectController.EndType type, IntensityView.IntensityCallback callback) {
        boolean wasEffect = false;
        if (!destroyed) {
            wasEffect = effectController.stopEffect(type, callback);
            if (!wasEffect) {
                effectController.cancelEffect();
            }
        }
        if (endTimer != null) {
            endTimer.cancel();
            endTimer = null;
        }
        return wasEffect;
    }

    /**
     * Returns quietly if the fragment is being removed, is detached, or is already recognizing.
     */
    void startRecognition() {
        if (isRemoving()) {
            return;
        }
        FragmentActivity parent = getActivity();
        if (parent == null) {
            return;
        }

        if (recognizing) {
            return;
        }

        // 현재 로그인 유저 세팅
        String uid = LoginManager.getInstance().getUserId();

        // If newInstance returns null, nothing is shown or started.
        recognitionGraph = MusicRecongnitionGraph.newInstance();
        if (recognitionGraph != null) {
            showState(STATE_READY);
            effectController.setSoundRecongnitionGraph(recognitionGraph);

            recognitionGraph.setListener(listener);
            // The login user id is passed on only when non-empty.
            if (uid != null && uid.length() > 0) {
                recognitionGraph.mUserID = uid;
            }

            boolean initOk = recognitionGraph.init();
            if (initOk) {
                int code = recognitionGraph.start();
                // 0xFFFFFFFF is -1 as an int; that result from start is treated as unsupported.
                if (code != 0xFFFFFFFF) {
                    recognizing = true;
                    showEffect(recognizing);
                    startEffect();
                } else {
                    recognitionGraph.cancel();
                    SearchErrorMessages.showToast(parent, SearchErrorMessages.unsupportedMessage);
                    // recognizing is still false here, so stopRecognition takes its early path and
                    // recognitionGraph stays set.
                    stopRecognition(SoundRecogEffectController.EndType.CANCEL, null);
                    showState(STATE_ERROR);
                }
            } else {
                recognitionGraph.cancel();
                // An init failure shows a library-load toast while FPrint2 is not loaded, and a
                // network toast otherwise.
                if (!FPrint2.mIsLoaded) {
                    SearchErrorMessages.showToast(parent, SearchErrorMessages.libraryLoadErrorMessage);
                } else {
                    SearchErrorMessages.showToast(parent, SearchErrorMessages.networkErrorMessage);
                }
                stopRecognition(SoundRecogEffectController.EndType.CANCEL, null);
                showState(STATE_ERROR);
            }
        }
    }

    /**
     * Always goes through the permission request, which starts recognition once it is granted.
     */
    void restartListening() {
        requestMicPermission();
    }

    void startEffect() {
        effectController.startEffect();
    }

    /**
     * Needs an attached activity; vibrates for 500 ms.
     */
    void vibrate() {
        FragmentActivity parent = getActivity();
        Vibrator v = (Vibrator) parent.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2002 is passed up to the host, which then finishes; other results are
        // ignored.
        if (resultCode == 2002) {
            getActivity().setResult(resultCode);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The argument is set by RecognitionActivity only when it was opened with the naveri flag.
        if (arguments != null && arguments.containsKey("arg_from_naveri")) {
            fromNaveri = arguments.getBoolean("arg_from_naveri");
        }

        Intent intent = getActivity().getIntent();
        searchQuery = intent.getStringExtra("sm");

        // The controller is the returned root view, and the texts and buttons are looked up inside
        // it.
        effectController = new SoundRecogEffectController(getActivity());
        subTextView = (TextView) effectController.findViewById(R.id.startTextSub);
        mainTextView = (TextView) effectController.findViewById(R.id.startTextMain);
        micButton = effectController.findViewById(R.id.mic);


        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recognizing) {
                    stopRecognition(SoundRecogEffectController.EndType.CANCEL, null);
                } else {
                    restartListening();
                }
            }
        });
        // A self-rescheduling handler: every 2100 ms it fades the main text out and back in over
        // 1700 ms, starting immediately.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0 && !destroyed) {
                    if (mainTextView != null) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(mainTextView, "alpha", 1.0f, 0.0f, 1.0f);
                        animator.setInterpolator(new CycleInterpolator(1));
                        animator.setDuration(1700);
                        animator.start();
                    }
                    // Re-posting here keeps the loop going; once destroyed is true this branch is
                    // skipped and the loop ends.
                    msg.getTarget().sendEmptyMessageDelayed(0, 2100);
                }
                return false;
            }
        }).sendEmptyMessage(0);

        View closeButton = effectController.findViewById(R.id.close);
        // Close disables both buttons and cancels recognition; the activity finishes in the
        // follow-up, either at once or after the end effect.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity parent = getActivity();
                if (parent == null || parent.isFinishing()) {
                    return;
                }

                effectController.setState(1);
                micButton.setEnabled(false);
                stopRecognition(SoundRecogEffectController.EndType.CANCEL, new Runnable() {
                    @Override
                    public void run() {
                        showState(STATE_READY);
                        closeButton.setEnabled(true);
                        parent.finish();
                    }
                });
                closeButton.setEnabled(false);
            }
        });
        View historyButton = effectController.findViewById(R.id.history);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MusicSearchHistoryActivity.class);
                startActivity(intent);
            }
        });


        return effectController;
    }

    @Override
    public void onDestroyView() {
        // Set first so that callbacks fired during teardown skip view work.
        destroyed = true;

        if (recognitionGraph != null) {
            recognitionGraph.stop();
        }
        if (effectController != null) {
            effectController.removeAllViews();
            effectController.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // A running recognition is cancelled on every pause, and resuming does not restart it; the
        // user must tap the mic again.
        stopRecognition(SoundRecogEffectController.EndType.CANCEL, null);
        paused = true;

        super.onPause();
    }

    @Override
    public void onResume() {
        paused = false;

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On each start, the effect resumes and the text resets to the ready state.
        if (effectController != null) {
            effectController.resumeEffect();
            showState(STATE_READY);
        }
    }
}
