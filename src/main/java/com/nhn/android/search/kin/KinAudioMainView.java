/*
 * Custom layout that inflates the recording screen's level meter, tiles a noise bitmap behind it,
 * and lets the recorder show the input level and a blinking indicator. setLevel turns one of
 * several overlay views on by level, and setBlinking starts or clears a blink animation on the
 * erase image.
 */
package com.nhn.android.search.kin;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nhn.android.search.R;

public class KinAudioMainView extends LinearLayout {

    int levels[] = new int[10];
    int level = 0;

    View rootView = null;

    public KinAudioMainView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout as children and returns this view, so
        // rootView refers to this layout itself.
        rootView = inflater.inflate(R.layout.kin_audio_view, this, true);

        setTileBackground(rootView.findViewById(R.id.background));
    }

    public KinAudioMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.kin_audio_view, this, true);

        setTileBackground(rootView.findViewById(R.id.background));
    }

    /**
     * Shows at most one overlay: 1 shows level_3, 2 shows level_4, 3 shows level_5, and 4 or more
     * shows the focuser. A value of 0 or below hides all four.
     */
    public void setLevel(int value) {
        level = value;
        if (level >= 4) {
            findViewById(R.id.focuser).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.focuser).setVisibility(INVISIBLE);
        }

        if (level == 3) {
            findViewById(R.id.level_5).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.level_5).setVisibility(INVISIBLE);
        }

        if (level == 2) {
            findViewById(R.id.level_4).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.level_4).setVisibility(INVISIBLE);
        }

        if (level == 1) {
            findViewById(R.id.level_3).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.level_3).setVisibility(INVISIBLE);
        }

        invalidate();
    }

    public void setBlinking(boolean blink) {
        // Does nothing if the layout has no erase view. Clearing first makes the blink restart
        // from the beginning when it is already running.
        ImageView erase = (ImageView) findViewById(R.id.erase);
        if (erase == null) {
            return;
        }

        if (blink) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_blink);
            animation.setInterpolator(new LinearInterpolator());
            erase.clearAnimation();
            erase.startAnimation(animation);

            erase.setVisibility(View.VISIBLE);
        } else {
            erase.clearAnimation();
            erase.setVisibility(View.INVISIBLE);
        }
    }

    void setTileBackground(View background) {
        // Casts to BitmapDrawable so the bitmap can repeat on both axes instead of stretching.
        BitmapDrawable bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.search_result_bg_noise);
        bitmap.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        background.setBackgroundDrawable(bitmap);
    }

    final KinAudioState state = new KinAudioState(this);

}
