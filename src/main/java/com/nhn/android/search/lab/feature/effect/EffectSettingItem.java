/*
 * One row of the effect settings list, showing an effect's name, a preview image and a select
 * button the user toggles. bind must run before any click, since both click paths read the bound
 * effect. Tapping the row previews the effect. Tap effects play in a small Lottie view inside the
 * row, replacing the still image while they run; like effects are handed to the listener to play
 * elsewhere. Toggling the select button flips its selected state and reports the change to the
 * listener, and each action sends its tracking code.
 */
package com.nhn.android.search.lab.feature.effect;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.stats.NClickTracker;

public class EffectSettingItem extends LinearLayout implements OnClickListener {

    private View rootView;

    private TextView titleText;
    private ImageView previewImageView;
    private LottieAnimationView lottieView;
    /**
     * The select button. Its selected flag is the row's on/off state, which the settings screen
     * reads.
     */
    private View checkView;

    private EffectData effectData;

    private EffectSelectionListener listener;

    /**
     * Swaps the still preview for the animation while it plays, and swaps back when it ends.
     */
    private AnimatorListener animatorListener = new AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            previewImageView.setVisibility(GONE);
            lottieView.setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            previewImageView.setVisibility(VISIBLE);
            lottieView.setVisibility(GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public EffectSettingItem(Context context) {
        super(context);

        initView(context);
    }

    public EffectSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public EffectSettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    /**
     * Inflates into this layout. The row root and the select button both send their clicks to
     * onClick.
     */
    private void initView(Context context) {
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.lab_feature_effect_listitem, this);

        rootView.findViewById(R.id.layout_setting_item_root).setOnClickListener(this);
        checkView = rootView.findViewById(R.id.btn_effect_setting_item_select);
        checkView.setOnClickListener(this);

        previewImageView = (ImageView) rootView.findViewById(R.id.image_effect_preview);
        titleText = (TextView) rootView.findViewById(R.id.text_effect_name);

        // Uses a smaller title when the reported screen width is 480 or less.
        if (ScreenInfo.getWidth(context) <= 480) {
            titleText.setTextSize(12);
        }
    }

    public void bind(EffectData effectData, EffectSelectionListener selectionListener) {
        this.effectData = effectData;

        titleText.setText(effectData.getAnimationName());
        previewImageView.setImageResource(effectData.getPreviewImage());

        listener = selectionListener;

        // Only tap effects get an in-row animation view. For like effects lottieView stays unset,
        // and onClick never touches it for them.
        if (effectData.getEffectType() == 0) {
            lottieView = (LottieAnimationView) rootView.findViewById(R.id.lottie_animation_preview);
            // The in-row animation plays at 90% size.
            lottieView.setScaleX(0.9f);
            lottieView.setScaleY(0.9f);
            lottieView.setAnimation(effectData.getAnimationFile());
            lottieView.addAnimatorListener(animatorListener);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.layout_setting_item_root:

                // Tap effects preview inside the row. Like effects go to the listener, which in
                // EffectSettingActivity plays them full screen.
                if (effectData.getEffectType() == 0) {
                    lottieView.playAnimation();
                } else if (listener != null) {
                    listener.onEffectPreview(effectData);
                }

                NClickTracker.getInstance().sendClick(effectData.getPreviewNClick());

                break;
            case R.id.btn_effect_setting_item_select:

                // Without a listener the click does nothing, so the state never changes without
                // the screen's counters seeing it.
                if (checkView != null && listener != null) {
                    // The state is flipped first and then reported: if now selected,
                    // onEffectSelected runs and the on code is sent; otherwise onEffectDeselected
                    // runs and the off code is sent.
                    checkView.setSelected(!checkView.isSelected());

                    if (checkView.isSelected()) {
                        listener.onEffectSelected(effectData);

                        NClickTracker.getInstance().sendClick(effectData.getOnNClick());
                    } else {
                        listener.onEffectDeselected(effectData);

                        NClickTracker.getInstance().sendClick(effectData.getOffNClick());
                    }
                }

                break;

        }
    }

    /**
     * Callbacks a row uses: preview for like effects, and selected or deselected after each
     * toggle, with the new state already applied.
     */
    public interface EffectSelectionListener {
        void onEffectPreview(EffectData effectData);

        void onEffectSelected(EffectData effectData);

        void onEffectDeselected(EffectData effectData);
    }

}
