/*
 * Overlay that plays Lottie touch effects: a small tap animation centered on a touch point, and a
 * full-size like animation. It loads the enabled effects from the store at construction and again
 * whenever reloadEffects or replay is called. Each play picks one effect at random from the
 * matching list, and does nothing while that list is empty.
 */
package com.nhn.android.search.lab.feature.effect;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.nhn.android.baseui.ScreenInfo;

import java.util.List;
import java.util.Random;

public class EffectOverlayView extends RelativeLayout {

    private LottieAnimationView effectAnimationView;
    private LottieAnimationView backgroundAnimationView;

    private List<EffectData> tapEffects;
    private List<EffectData> likeEffects;

    /**
     * This is half of a 90dp box. Subtracting it from the touch point centers the tap animation
     * there; for example, on a 3x screen halfSize is 135px, so a touch at (300, 500) moves the
     * view to (165, 365).
     */
    private final int halfSize = ScreenInfo.dp2px(45);
    private final float scale = 0.7f;

    public EffectOverlayView(Context context) {
        super(context);

        initViews(context);
    }

    private void positionAnimation(float x, float y) {
        effectAnimationView.setTranslationX(x - halfSize);
        effectAnimationView.setTranslationY(y - halfSize);
    }

    private void pickTapAnimation() {
        // nextInt(size) gives an index from 0 to size-1. playAt checks for an empty list before
        // calling this, because nextInt(0) throws.
        EffectData tapEffect = tapEffects.get(new Random().nextInt(tapEffects.size()));
        if (tapEffect != null) {
            effectAnimationView.setAnimation(tapEffect.getAnimationFile());
        }
    }

    private void pickLikeAnimation() {
        EffectData likeEffect = likeEffects.get(new Random().nextInt(likeEffects.size()));
        if (likeEffect != null) {
            backgroundAnimationView.setAnimation(likeEffect.getAnimationFile());
        }
    }

    public void playBackground() {
        if (likeEffects.size() == 0) {
            return;
        }
        // Clears whatever drawable the view held before the new like animation is set.
        backgroundAnimationView.setImageDrawable(null);
        pickLikeAnimation();
        backgroundAnimationView.playAnimation();
    }

    public void playAt(float x, float y) {
        if (tapEffects.size() == 0) {
            return;
        }
        pickTapAnimation();
        // Position is applied after the animation is chosen and before it starts playing.
        positionAnimation(x, y);
        effectAnimationView.playAnimation();
    }

    protected void initViews(Context context) {
        effectAnimationView = new LottieAnimationView(context);
        effectAnimationView.setScaleX(scale);
        effectAnimationView.setScaleY(scale);

        backgroundAnimationView = new LottieAnimationView(context);
        backgroundAnimationView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // In a RelativeLayout, later children draw above earlier ones, so the full-size view added
        // second sits over the tap view.
        addView(effectAnimationView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(backgroundAnimationView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Fills both lists so the first play call has data to read.
        reloadEffects();
    }

    /**
     * Called when the screen shows again: takes up selections changed in the meantime.
     */
    public void replay() {
        reloadEffects();
    }

    public void reloadEffects() {
        // Reads the current preferences, so selections saved in the settings screen take effect
        // after this call.
        tapEffects = new EffectDataStore().loadTapEffects();
        likeEffects = new EffectDataStore().loadLikeEffects();
    }

}
