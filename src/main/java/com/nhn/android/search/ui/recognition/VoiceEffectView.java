package com.nhn.android.search.ui.recognition;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.nhn.android.multimedia.recognition.voicecore.VoiceRecognitionGraph;
import com.nhn.android.search.R;
import com.nhn.android.search.ui.common.IntensityView;

/**
 * Screen of the voice recognition: back and mic buttons and the status text, with the pulsing
 * listening effect on the mic. It has no end effect, so showEndEffect always leaves the
 * finishing work to the caller.
 */
public class VoiceEffectView extends FrameLayout {
    private final MicPulseEffect effect;
    private VoiceRecognitionGraph graph;

    public VoiceEffectView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.voice_recognition_effect, this, true);
        effect = new MicPulseEffect(findViewById(R.id.btn_voice));
    }

    public MicPulseEffect getEffectController() {
        return effect;
    }

    /** 0: idle mode, the listening effect is off. */
    public void setEffectMode(int mode) {
        if (mode == 0) {
            effect.stopEffect();
        }
    }

    public void setVoiceRecongnitionGraph(VoiceRecognitionGraph graph) {
        this.graph = graph;
    }

    public void startListeningEffect() {
        effect.start();
    }

    public boolean showEndEffect(SoundRecogEffectController.EndType endType, IntensityView.IntensityCallback callback) {
        effect.stopEffect();
        return false;
    }

    public void resetEffect() {
        effect.stopEffect();
    }

    public void onStart() {
        if (graph == null) {
            effect.stopEffect();
        }
    }

    public void release() {
        effect.stopEffect();
        graph = null;
    }
}
