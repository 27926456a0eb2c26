package com.nhn.android.search.ui.recognition;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.nhn.android.multimedia.recognition.music.MusicRecongnitionGraph;
import com.nhn.android.search.R;
import com.nhn.android.search.ui.common.IntensityView;

/**
 * Screen of the music recognition: mic, close and history buttons and the two status texts, with
 * the pulsing listening effect on the mic. It has no end effect, so stopEffect always leaves the
 * finishing work to the caller.
 */
public class SoundRecogEffectController extends FrameLayout {

    /** How a recognition ended. */
    public enum EndType {
        SUCCESS, FAIL, CANCEL
    }

    private final MicPulseEffect effect;
    private MusicRecongnitionGraph graph;
    private boolean paused = false;

    public SoundRecogEffectController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.music_recognition_effect, this, true);
        effect = new MicPulseEffect(findViewById(R.id.mic));
    }

    /** 0: ready; 1: closing, which stops the effect. */
    public void setState(int state) {
        if (state == 1) {
            effect.stopEffect();
        }
    }

    public void setSoundRecongnitionGraph(MusicRecongnitionGraph graph) {
        this.graph = graph;
    }

    public void startEffect() {
        paused = false;
        effect.start();
    }

    /** Resumes the effect that onStop-like cancelling left, if recognition still runs. */
    public void resumeEffect() {
        if (paused && graph != null) {
            startEffect();
        }
    }

    /** Returns true only when an end effect will call the callback later; none is played here. */
    public boolean stopEffect(EndType type, IntensityView.IntensityCallback callback) {
        paused = false;
        effect.stopEffect();
        return false;
    }

    public void cancelEffect() {
        paused = effect.isRunning();
        effect.stopEffect();
    }

    public void release() {
        effect.stopEffect();
        graph = null;
    }
}
