package com.nhn.android.search.lab.feature.gesture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGestureListener;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.GestureOverlayView.OnGesturingListener;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.EffectActivity;

/**
 * Edits a copy of the shared gesture style and previews it live. It writes to GestureManager only
 * when OK is tapped; close discards the edits.
 */
public class GestureStyleSettingActivity extends EffectActivity {
    private int alpha;
    private int uncertainAlpha;
    private float thickness;
    private int strokeColor;
    private int uncertainColor;
    private int colorResId;
    private SeekBar alphaSeekBar;
    private SeekBar uncertainAlphaSeekBar;
    private SeekBar thicknessSeekBar;
    private GestureOverlayView gestureView;
    private RadioGroup colorGroup;
    private TextView hintText;
    private ImageView okButton;
    private ImageView closeButton;
    private GesturePreviewLayout previewLayout;
    private TextView guideText;
    private int progressDrawableRes;
    private GestureTouchInfo savedStyle;
    private Gesture lastGesture;
    private OnSeekBarChangeListener seekBarListener;
    private OnCheckedChangeListener colorChangeListener;

    /**
     * -1 marks a value that was never loaded. saveStyle replaces any field still at -1 with the
     * default.
     */
    public GestureStyleSettingActivity() {
        this.alpha = -1;
        this.uncertainAlpha = -1;
        this.thickness = -1.0F;
        this.strokeColor = -1;
        this.uncertainColor = -1;
        this.colorResId = -1;
        this.progressDrawableRes = 2130838542;
        this.savedStyle = null;
        this.lastGesture = null;
        this.seekBarListener = new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The alpha bars' progress is used as a percent by blendColor. Only the preview
                // follows every tick; the real gesture view is updated when the drag ends.
                switch(seekBar.getId()) {
                    case 2131624755:
                        GestureStyleSettingActivity.this.uncertainAlpha = progress;
                        GestureStyleSettingActivity.this.applyPreviewColor(GestureStyleSettingActivity.this.blendColor(GestureStyleSettingActivity.this.uncertainAlpha, GestureStyleSettingActivity.this.colorResId));
                        break;
                    case 2131624757:
                        GestureStyleSettingActivity.this.alpha = progress;
                        GestureStyleSettingActivity.this.applyPreviewColor(GestureStyleSettingActivity.this.blendColor(GestureStyleSettingActivity.this.alpha, GestureStyleSettingActivity.this.colorResId));
                        break;
                    case 2131624758:
                        GestureStyleSettingActivity.this.thickness = (float)progress;
                        GestureStyleSettingActivity.this.applyPreviewThickness(GestureStyleSettingActivity.this.thickness);
                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // The preview is visible only while a slider is dragged.
                GestureStyleSettingActivity.this.previewLayout.animate().setListener(null).cancel();
                GestureStyleSettingActivity.this.previewLayout.setAlpha(1.0F);
                GestureStyleSettingActivity.this.previewLayout.setVisibility(0);
                GestureStyleSettingActivity.this.guideText.setVisibility(8);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the final values to the overlay once per drag, then hides the preview.
                GestureStyleSettingActivity.this.updateGestureView();
                GestureStyleSettingActivity.this.previewLayout.setVisibility(8);
                switch(seekBar.getId()) {
                    case 2131624755:
                        NClickTracker.getInstance().sendClick("skt.precslider");
                        break;
                    case 2131624757:
                        NClickTracker.getInstance().sendClick("skt.ingcslider");
                        break;
                    case 2131624758:
                        NClickTracker.getInstance().sendClick("skt.thickcslider");
                }

            }
        };
        this.colorChangeListener = new OnCheckedChangeListener() {
            // Each option sets the color resource, flashes the preview and swaps the slider
            // drawables. An unknown id falls back to the first option. This table must stay in
            // step with the reverse mapping in restoreStyle.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId) {
                    case 2131624748:
                        GestureStyleSettingActivity.this.colorResId = 2131493007;
                        GestureStyleSettingActivity.this.showPreview(2131493007);
                        GestureStyleSettingActivity.this.setSliderDrawables(2130838542);
                        NClickTracker.getInstance().sendClick("skt.green");
                        break;
                    case 2131624749:
                        GestureStyleSettingActivity.this.colorResId = 2131493008;
                        GestureStyleSettingActivity.this.showPreview(2131493008);
                        GestureStyleSettingActivity.this.setSliderDrawables(2130838543);
                        NClickTracker.getInstance().sendClick("skt.black");
                        break;
                    case 2131624750:
                        GestureStyleSettingActivity.this.colorResId = 2131493009;
                        GestureStyleSettingActivity.this.showPreview(2131493009);
                        GestureStyleSettingActivity.this.setSliderDrawables(2130838544);
                        NClickTracker.getInstance().sendClick("skt.red");
                        break;
                    case 2131624751:
                        GestureStyleSettingActivity.this.colorResId = 2131493010;
                        GestureStyleSettingActivity.this.showPreview(2131493010);
                        GestureStyleSettingActivity.this.setSliderDrawables(2130838545);
                        NClickTracker.getInstance().sendClick("skt.yellow");
                        break;
                    case 2131624752:
                        GestureStyleSettingActivity.this.colorResId = 2131493011;
                        GestureStyleSettingActivity.this.showPreview(2131493011);
                        GestureStyleSettingActivity.this.setSliderDrawables(2130838546);
                        NClickTracker.getInstance().sendClick("skt.blue");
                        break;
                    case 2131624753:
                        GestureStyleSettingActivity.this.colorResId = 2131493012;
                        GestureStyleSettingActivity.this.showPreview(2131493012);
                        GestureStyleSettingActivity.this.setSliderDrawables(2130838547);
                        NClickTracker.getInstance().sendClick("skt.purple");
                        break;
                    default:
                        GestureStyleSettingActivity.this.colorResId = 2131493007;
                        GestureStyleSettingActivity.this.showPreview(2131493007);
                        GestureStyleSettingActivity.this.setSliderDrawables(2130838542);
                        NClickTracker.getInstance().sendClick("skt.green");
                }

                GestureStyleSettingActivity.this.updateGestureView();
            }
        };
    }

    /**
     * Recomputes both colors from the alpha percents and colorResId, which overwrites any loaded
     * strokeColor and uncertainColor. The minimum stroke length here is 100dp, versus 80dp in
     * GestureManager.applyStyle.
     */
    private void updateGestureView() {
        if(this.gestureView != null) {
            this.strokeColor = this.blendColor(this.alpha, this.colorResId);
            this.uncertainColor = this.blendColor(this.uncertainAlpha, this.colorResId);
            this.gestureView.setGestureColor(this.strokeColor);
            this.gestureView.setUncertainGestureColor(this.uncertainColor);
            this.gestureView.setGestureStrokeAngleThreshold(0.0F);
            this.gestureView.setGestureStrokeLengthThreshold(ScreenInfo.dp2px(100.0F));
            this.gestureView.setGestureStrokeWidth(this.thickness);
        }

    }

    private void applyPreviewThickness(float thickness) {
        // A zero thickness is drawn as 1px so the preview stays visible. The gesture view still
        // receives 0.
        this.previewLayout.setStrokeWidth(thickness == 0.0F?1.0F:thickness);
        this.previewLayout.setStrokeColor(this.blendColor(this.uncertainAlpha, this.colorResId));
        this.previewLayout.invalidate();
    }

    private void applyPreviewColor(int color) {
        this.previewLayout.setStrokeWidth(this.thickness);
        this.previewLayout.setStrokeColor(color);
        this.previewLayout.invalidate();
    }

    /**
     * Reads the fields in saveStyle's order: downX is the color resource, downY the alpha, upX the
     * uncertain alpha, upY the stroke color, direction the uncertain color and threshold the
     * thickness. A null or incomplete style gets the same defaults as GestureManager.loadStyle.
     */
    private void restoreStyle(GestureTouchInfo style) {
        if(style != null && style.isComplete()) {
            this.colorResId = style.getDownX();
            this.alpha = style.getDownY();
            this.uncertainAlpha = style.getUpX();
            this.strokeColor = style.getUpY();
            this.uncertainColor = style.getDirection();
            this.thickness = style.getThreshold();
        } else {
            this.colorResId = 2131493007;
            this.alpha = 100;
            this.uncertainAlpha = 13;
            this.strokeColor = GestureManager.GESTURE_COLOR;
            this.uncertainColor = GestureManager.GESTURE_UNCERTAIN_COLOR;
            this.thickness = 12.0F;
        }

        // seekBarListener is already attached in onCreate, so each setProgress also redraws the
        // preview through onProgressChanged.
        if(this.alphaSeekBar != null) {
            this.alphaSeekBar.setProgress(this.alpha);
        }

        if(this.uncertainAlphaSeekBar != null) {
            this.uncertainAlphaSeekBar.setProgress(this.uncertainAlpha);
        }

        if(this.thicknessSeekBar != null) {
            // The thickness is truncated for the bar: 12.7 shows as 12, while the field keeps 12.7
            // until the bar moves.
            this.thicknessSeekBar.setProgress((int)this.thickness);
        }

        if(this.colorGroup != null) {
            int checkedId;
            // Maps the color resource to a radio id and a slider drawable. An unknown stored id
            // selects the first option.
            switch(this.colorResId) {
                case 2131493007:
                    checkedId = 2131624748;
                    this.progressDrawableRes = 2130838542;
                    break;
                case 2131493008:
                    checkedId = 2131624749;
                    this.progressDrawableRes = 2130838543;
                    break;
                case 2131493009:
                    checkedId = 2131624750;
                    this.progressDrawableRes = 2130838544;
                    break;
                case 2131493010:
                    checkedId = 2131624751;
                    this.progressDrawableRes = 2130838545;
                    break;
                case 2131493011:
                    checkedId = 2131624752;
                    this.progressDrawableRes = 2130838546;
                    break;
                case 2131493012:
                    checkedId = 2131624753;
                    this.progressDrawableRes = 2130838547;
                    break;
                default:
                    checkedId = 2131624748;
                    this.progressDrawableRes = 2130838542;
            }

            this.colorGroup.check(checkedId);
            this.setSliderDrawables(this.progressDrawableRes);
        }

    }

    /**
     * Cancels any running fade, so a quick second tap starts again from alpha 0. The preview fades
     * in over 500ms, then out over 500ms. It stays VISIBLE at alpha 0 afterwards.
     */
    private void showPreview(int resColor) {
        this.previewLayout.setVisibility(8);
        Animation previewAnim = this.previewLayout.getAnimation();
        if(previewAnim != null) {
            previewAnim.cancel();
        }

        this.previewLayout.animate().cancel();
        this.previewLayout.setStrokeWidth(this.thickness);
        this.previewLayout.setStrokeColor(this.blendColor(this.uncertainAlpha, resColor));
        this.previewLayout.invalidate();
        this.previewLayout.setAlpha(0.0F);
        this.previewLayout.setVisibility(View.VISIBLE);
        // Fade the preview in, then out again
        this.previewLayout.animate().alpha(1.0F).setDuration(500L).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                GestureStyleSettingActivity.this.previewLayout.animate().alpha(0.0F).setDuration(500L).setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                    }
                });
            }
        }).start();
        this.guideText.setVisibility(8);
    }

    /**
     * Fills any -1 field with the default used by GestureManager.loadStyle. The argument order
     * must match GestureManager.saveStyle.
     */
    private void saveStyle() {
        GestureManager manager = GestureManager.getInstance();
        int color = this.colorResId == -1?2131493007:this.colorResId;
        int alphaValue = this.alpha == -1?100:this.alpha;
        int una = this.uncertainAlpha == -1?13:this.uncertainAlpha;
        int sc = this.strokeColor == -1?GestureManager.GESTURE_COLOR:this.strokeColor;
        int uc = this.uncertainColor == -1?GestureManager.GESTURE_UNCERTAIN_COLOR:this.uncertainColor;
        float thickness = this.thickness == -1.0F?12.0F:this.thickness;
        manager.saveStyle(color, alphaValue, una, sc, uc, thickness);

        try {
            GestureStyleLog log = new GestureStyleLog();
            // Uses the raw fields. If colorResId is -1, getColor throws and the catch drops the
            // log entry; the style is already saved.
            log.setStyle(this.getResources().getColor(this.colorResId), this.alpha, this.uncertainAlpha, this.thickness);
            LabLogManager.getInstance().send(log);
        } catch (Exception e) {
        }

    }

    /**
     * Each seek bar gets its own instance because a Drawable keeps its own bounds and level. The
     * old bounds are copied, so the new track draws in place before the next layout.
     */
    private void setSliderDrawables(int dableRes) {
        Drawable shade1 = this.getResources().getDrawable(dableRes);
        Drawable shade2 = this.getResources().getDrawable(dableRes);
        Drawable shade3 = this.getResources().getDrawable(dableRes);
        if(shade1 != null) {
            Rect bounds;
            if(this.alphaSeekBar != null) {
                bounds = this.alphaSeekBar.getProgressDrawable().getBounds();
                this.alphaSeekBar.setProgressDrawable(shade1);
                this.alphaSeekBar.getProgressDrawable().setBounds(bounds);
            }

            if(this.uncertainAlphaSeekBar != null) {
                bounds = this.uncertainAlphaSeekBar.getProgressDrawable().getBounds();
                this.uncertainAlphaSeekBar.setProgressDrawable(shade2);
                this.uncertainAlphaSeekBar.getProgressDrawable().setBounds(bounds);
            }

            if(this.thicknessSeekBar != null) {
                bounds = this.thicknessSeekBar.getProgressDrawable().getBounds();
                this.thicknessSeekBar.setProgressDrawable(shade3);
                this.thicknessSeekBar.getProgressDrawable().setBounds(bounds);
            }
        }

    }

    // Applies an alpha given in percent (0-100) to the color resource; -1 if no resource
    public int blendColor(int alpha, int color) {
        // Converts the percent to 0-255 with truncation: 100 gives 255, 50 gives 127, 13 gives 33.
        // The resource color's own alpha is discarded.
        int a = (int)((float)alpha / 100.0F * 255.0F);
        if(color != 0) {
            int resColor = this.getResources().getColor(color);
            return Color.argb(a, resColor >> 16 & 255, resColor >> 8 & 255, resColor & 255);
        } else {
            return -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2130903211);
        this.alphaSeekBar = (SeekBar)this.findViewById(2131624757);
        this.uncertainAlphaSeekBar = (SeekBar)this.findViewById(2131624755);
        this.thicknessSeekBar = (SeekBar)this.findViewById(2131624758);
        this.gestureView = (GestureOverlayView)this.findViewById(2131624743);
        this.colorGroup = (RadioGroup)this.findViewById(2131624747);
        this.hintText = (TextView)this.findViewById(2131624745);
        this.okButton = (ImageView)this.findViewById(2131624172);
        this.closeButton = (ImageView)this.findViewById(2131624151);
        this.previewLayout = (GesturePreviewLayout)this.findViewById(2131624746);
        this.guideText = (TextView)this.findViewById(2131624744);
        this.previewLayout.setVisibility(8);
        this.hintText.setVisibility(8);
        this.okButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NClickTracker.getInstance().sendClick("skt.ok");
                GestureStyleSettingActivity.this.saveStyle();
                // -1 is Activity.RESULT_OK.
                GestureStyleSettingActivity.this.setResult(-1);
                GestureStyleSettingActivity.this.finish();
            }
        });
        this.closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NClickTracker.getInstance().sendClick("skt.close");
                GestureStyleSettingActivity.this.finish();
            }
        });
        if(VERSION.SDK_INT >= 21) {
            // setSplitTrack exists from API 21. false draws the track under the thumb instead of
            // leaving a gap.
            this.alphaSeekBar.setSplitTrack(false);
            this.uncertainAlphaSeekBar.setSplitTrack(false);
            this.thicknessSeekBar.setSplitTrack(false);
        }

        this.alphaSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.uncertainAlphaSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.thicknessSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.savedStyle = GestureManager.getInstance().loadStyle();
        this.restoreStyle(this.savedStyle);
        this.updateGestureView();
        // Attached after restoreStyle, so the initial check() does not send a click or start the
        // preview animation.
        this.colorGroup.setOnCheckedChangeListener(this.colorChangeListener);
        this.gestureView.setEnabled(true);
        this.gestureView.addOnGesturePerformedListener(new OnGesturePerformedListener() {
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
            }
        });
        this.gestureView.addOnGesturingListener(new OnGesturingListener() {
            public void onGesturingStarted(GestureOverlayView overlay) {
                GestureStyleSettingActivity.this.hintText.setText(2131166183);
            }

            public void onGesturingEnded(GestureOverlayView overlay) {
            }
        });
        this.gestureView.addOnGestureListener(new OnGestureListener() {
            // The hint fades in on each new stroke, and the guide text is hidden once drawing
            // starts.
            public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
                GestureStyleSettingActivity.this.hintText.setAlpha(0.0F);
                GestureStyleSettingActivity.this.hintText.setVisibility(View.VISIBLE);
                GestureStyleSettingActivity.this.hintText.clearAnimation();
                GestureStyleSettingActivity.this.hintText.animate().alpha(1.0F).setDuration(200L).setListener(null);
                GestureStyleSettingActivity.this.hintText.setText(2131166184);
                GestureStyleSettingActivity.this.guideText.setVisibility(8);
            }

            public void onGesture(GestureOverlayView overlay, MotionEvent event) {
            }

            public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
                GestureStyleSettingActivity.this.hintText.clearAnimation();
                GestureStyleSettingActivity.this.hintText.animate().alpha(0.0F).setDuration(200L).setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                    }
                });
                GestureStyleSettingActivity.this.lastGesture = overlay.getGesture();
                NClickTracker.getInstance().sendClick("skt.preview");
            }

            public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
            }
        });
    }
}
