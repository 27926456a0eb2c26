/*
 * Edits the gesture stroke style: a color radio group and three sliders, for stroke alpha,
 * uncertain alpha and thickness, change fields that onCreate first fills from
 * GestureManager.loadStyle through restoreStyle. Slider drags and color picks redraw a
 * GesturePreviewLayout sample, and releasing a slider or picking a color re-applies the fields to
 * a live GestureOverlayView the user can draw on to try the style. OK saves the fields with
 * GestureManager.saveStyle, sends a GestureStyleLog and finishes with RESULT_OK; close finishes
 * without saving. Most interactions also send a click code through NClickTracker.
 */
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
import android.os.Build.VERSION_CODES;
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
import com.nhn.android.search.R;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.EffectActivity;

public class GestureStyleSettingActivity extends EffectActivity {
    /**
     * Alphas are percents, as blendColor reads them.
     */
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
    /**
     * Slider drawable for the chosen color, set by restoreStyle.
     */
    private int progressDrawableRes;
    private GestureStyle savedStyle;
    private Gesture lastGesture;
    private OnSeekBarChangeListener seekBarListener;
    private OnCheckedChangeListener colorChangeListener;

    /**
     * Every style field starts at -1, meaning not yet set; restoreStyle fills them in onCreate and
     * saveStyle swaps any left at -1 for the default.
     */
    public GestureStyleSettingActivity() {
        this.alpha = -1;
        this.uncertainAlpha = -1;
        this.thickness = -1.0F;
        this.strokeColor = -1;
        this.uncertainColor = -1;
        this.colorResId = -1;
        this.progressDrawableRes = R.drawable.gesture_slider_green;
        this.savedStyle = null;
        this.lastGesture = null;
        // One listener serves all three sliders and tells them apart by view id.
        this.seekBarListener = new OnSeekBarChangeListener() {
            // fromUser is ignored, so programmatic setProgress changes are handled the same as
            // drags.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch(seekBar.getId()) {
                    case R.id.gesture_style_uncertain_alpha:
                        GestureStyleSettingActivity.this.uncertainAlpha = progress;
                        // The uncertain alpha slider previews the sample in the uncertain color,
                        // the alpha slider below in the stroke color.
                        GestureStyleSettingActivity.this.applyPreviewColor(GestureStyleSettingActivity.this.blendColor(GestureStyleSettingActivity.this.uncertainAlpha, GestureStyleSettingActivity.this.colorResId));
                        break;
                    case R.id.gesture_style_alpha:
                        GestureStyleSettingActivity.this.alpha = progress;
                        GestureStyleSettingActivity.this.applyPreviewColor(GestureStyleSettingActivity.this.blendColor(GestureStyleSettingActivity.this.alpha, GestureStyleSettingActivity.this.colorResId));
                        break;
                    case R.id.gesture_style_thickness:
                        GestureStyleSettingActivity.this.thickness = (float)progress;
                        GestureStyleSettingActivity.this.applyPreviewThickness(GestureStyleSettingActivity.this.thickness);
                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // The listener is cleared before cancel, because cancelling calls onAnimationEnd
                // and the fade-in listener from showPreview would then start a fade-out.
                GestureStyleSettingActivity.this.previewLayout.animate().setListener(null).cancel();
                // The preview stays fully shown while the finger is on the slider and hides on
                // release.
                GestureStyleSettingActivity.this.previewLayout.setAlpha(1.0F);
                GestureStyleSettingActivity.this.previewLayout.setVisibility(View.VISIBLE);
                GestureStyleSettingActivity.this.guideText.setVisibility(View.GONE);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The live overlay takes the new values only on release, not while dragging.
                GestureStyleSettingActivity.this.updateGestureView();
                GestureStyleSettingActivity.this.previewLayout.setVisibility(View.GONE);
                switch(seekBar.getId()) {
                    case R.id.gesture_style_uncertain_alpha:
                        NClickTracker.getInstance().sendClick("skt.precslider");
                        break;
                    case R.id.gesture_style_alpha:
                        NClickTracker.getInstance().sendClick("skt.ingcslider");
                        break;
                    case R.id.gesture_style_thickness:
                        NClickTracker.getInstance().sendClick("skt.thickcslider");
                }

            }
        };
        // Each color case sets the resource, fades in the preview, swaps the slider drawables and
        // sends its click code; an unknown id falls back to green.
        this.colorChangeListener = new OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId) {
                    case R.id.gesture_style_color_green:
                        GestureStyleSettingActivity.this.colorResId = R.color.gesture_stroke_green;
                        GestureStyleSettingActivity.this.showPreview(R.color.gesture_stroke_green);
                        GestureStyleSettingActivity.this.setSliderDrawables(R.drawable.gesture_slider_green);
                        NClickTracker.getInstance().sendClick("skt.green");
                        break;
                    case R.id.gesture_style_color_black:
                        GestureStyleSettingActivity.this.colorResId = R.color.gesture_stroke_black;
                        GestureStyleSettingActivity.this.showPreview(R.color.gesture_stroke_black);
                        GestureStyleSettingActivity.this.setSliderDrawables(R.drawable.gesture_slider_black);
                        NClickTracker.getInstance().sendClick("skt.black");
                        break;
                    case R.id.gesture_style_color_red:
                        GestureStyleSettingActivity.this.colorResId = R.color.gesture_stroke_red;
                        GestureStyleSettingActivity.this.showPreview(R.color.gesture_stroke_red);
                        GestureStyleSettingActivity.this.setSliderDrawables(R.drawable.gesture_slider_red);
                        NClickTracker.getInstance().sendClick("skt.red");
                        break;
                    case R.id.gesture_style_color_yellow:
                        GestureStyleSettingActivity.this.colorResId = R.color.gesture_stroke_yellow;
                        GestureStyleSettingActivity.this.showPreview(R.color.gesture_stroke_yellow);
                        GestureStyleSettingActivity.this.setSliderDrawables(R.drawable.gesture_slider_yellow);
                        NClickTracker.getInstance().sendClick("skt.yellow");
                        break;
                    case R.id.gesture_style_color_blue:
                        GestureStyleSettingActivity.this.colorResId = R.color.gesture_stroke_blue;
                        GestureStyleSettingActivity.this.showPreview(R.color.gesture_stroke_blue);
                        GestureStyleSettingActivity.this.setSliderDrawables(R.drawable.gesture_slider_blue);
                        NClickTracker.getInstance().sendClick("skt.blue");
                        break;
                    case R.id.gesture_style_color_purple:
                        GestureStyleSettingActivity.this.colorResId = R.color.gesture_stroke_purple;
                        GestureStyleSettingActivity.this.showPreview(R.color.gesture_stroke_purple);
                        GestureStyleSettingActivity.this.setSliderDrawables(R.drawable.gesture_slider_purple);
                        NClickTracker.getInstance().sendClick("skt.purple");
                        break;
                    default:
                        GestureStyleSettingActivity.this.colorResId = R.color.gesture_stroke_green;
                        GestureStyleSettingActivity.this.showPreview(R.color.gesture_stroke_green);
                        GestureStyleSettingActivity.this.setSliderDrawables(R.drawable.gesture_slider_green);
                        NClickTracker.getInstance().sendClick("skt.green");
                }

                // Runs after every case so the live overlay picks up the new color at once.
                GestureStyleSettingActivity.this.updateGestureView();
            }
        };
    }

    /**
     * Recomputes strokeColor and uncertainColor from the alphas and the color resource, so those
     * two fields are current only after this runs; with no overlay they keep their old values.
     */
    private void updateGestureView() {
        if(this.gestureView != null) {
            this.strokeColor = this.blendColor(this.alpha, this.colorResId);
            this.uncertainColor = this.blendColor(this.uncertainAlpha, this.colorResId);
            this.gestureView.setGestureColor(this.strokeColor);
            this.gestureView.setUncertainGestureColor(this.uncertainColor);
            this.gestureView.setGestureStrokeAngleThreshold(0.0F);
            // 100 dp here against 80 dp in GestureManager.applyStyle, so a trial stroke must be
            // longer before it counts as a gesture; the squareness threshold is not set on this
            // overlay.
            this.gestureView.setGestureStrokeLengthThreshold(ScreenInfo.dp2px(100.0F));
            this.gestureView.setGestureStrokeWidth(this.thickness);
        }

    }

    private void applyPreviewThickness(float thickness) {
        // A thickness of 0 is drawn as width 1 instead of Paint's hairline; while thickness is
        // dragged the sample uses the uncertain color.
        this.previewLayout.setStrokeWidth(thickness == 0.0F?1.0F:thickness);
        this.previewLayout.setStrokeColor(this.blendColor(this.uncertainAlpha, this.colorResId));
        this.previewLayout.invalidate();
    }

    private void applyPreviewColor(int color) {
        // Unlike applyPreviewThickness, a thickness of 0 is passed through as is.
        this.previewLayout.setStrokeWidth(this.thickness);
        this.previewLayout.setStrokeColor(color);
        this.previewLayout.invalidate();
    }

    /**
     * Reads the fields in saveStyle's order: the color resource, the alpha, the uncertain alpha,
     * the stroke color, the uncertain color and the thickness. A null or incomplete style gets the
     * same defaults as GestureManager.loadStyle.
     */
    private void restoreStyle(GestureStyle style) {
        if(style != null && style.isComplete()) {
            this.colorResId = style.getColorResId();
            this.alpha = style.getAlpha();
            this.uncertainAlpha = style.getUncertainAlpha();
            this.strokeColor = style.getStrokeColor();
            this.uncertainColor = style.getUncertainColor();
            this.thickness = style.getStrokeWidth();
        } else {
            this.colorResId = R.color.gesture_stroke_green;
            this.alpha = 100;
            this.uncertainAlpha = 13;
            this.strokeColor = GestureManager.GESTURE_COLOR;
            this.uncertainColor = GestureManager.GESTURE_UNCERTAIN_COLOR;
            this.thickness = 12.0F;
        }

        if(this.alphaSeekBar != null) {
            this.alphaSeekBar.setProgress(this.alpha);
        }

        if(this.uncertainAlphaSeekBar != null) {
            this.uncertainAlphaSeekBar.setProgress(this.uncertainAlpha);
        }

        if(this.thicknessSeekBar != null) {
            // The cast truncates, so a stored width of 12.5 shows as 12.
            this.thicknessSeekBar.setProgress((int)this.thickness);
        }

        if(this.colorGroup != null) {
            int checkedId;
            // An unknown resource checks green and uses the green drawable but leaves colorResId
            // unchanged, so that value is still what gets saved.
            switch(this.colorResId) {
                case R.color.gesture_stroke_green:
                    checkedId = R.id.gesture_style_color_green;
                    this.progressDrawableRes = R.drawable.gesture_slider_green;
                    break;
                case R.color.gesture_stroke_black:
                    checkedId = R.id.gesture_style_color_black;
                    this.progressDrawableRes = R.drawable.gesture_slider_black;
                    break;
                case R.color.gesture_stroke_red:
                    checkedId = R.id.gesture_style_color_red;
                    this.progressDrawableRes = R.drawable.gesture_slider_red;
                    break;
                case R.color.gesture_stroke_yellow:
                    checkedId = R.id.gesture_style_color_yellow;
                    this.progressDrawableRes = R.drawable.gesture_slider_yellow;
                    break;
                case R.color.gesture_stroke_blue:
                    checkedId = R.id.gesture_style_color_blue;
                    this.progressDrawableRes = R.drawable.gesture_slider_blue;
                    break;
                case R.color.gesture_stroke_purple:
                    checkedId = R.id.gesture_style_color_purple;
                    this.progressDrawableRes = R.drawable.gesture_slider_purple;
                    break;
                default:
                    checkedId = R.id.gesture_style_color_green;
                    this.progressDrawableRes = R.drawable.gesture_slider_green;
            }

            // In onCreate the color listener is attached after restoreStyle, so this check sends
            // no click and starts no preview.
            this.colorGroup.check(checkedId);
            this.setSliderDrawables(this.progressDrawableRes);
        }

    }

    /**
     * Takes a resource argument rather than reading colorResId, and draws the sample with the
     * uncertain alpha.
     */
    private void showPreview(int resColor) {
        // Hiding and cancelling both kinds of animation first stops an earlier fade from running
        // over the new one.
        this.previewLayout.setVisibility(View.GONE);
        Animation previewAnim = this.previewLayout.getAnimation();
        if(previewAnim != null) {
            previewAnim.cancel();
        }

        this.previewLayout.animate().cancel();
        this.previewLayout.setStrokeWidth(this.thickness);
        this.previewLayout.setStrokeColor(this.blendColor(this.uncertainAlpha, resColor));
        this.previewLayout.invalidate();
        // Opacity is set to 0 before showing so the sample does not flash at full strength before
        // the fade-in begins.
        this.previewLayout.setAlpha(0.0F);
        this.previewLayout.setVisibility(View.VISIBLE);
        // Fade the preview in, then out again
        this.previewLayout.animate().alpha(1.0F).setDuration(500L).setListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // animate() returns the same animator, so the empty listener replaces this one;
                // without it the fade-out's end would call this again and start another fade-out.
                GestureStyleSettingActivity.this.previewLayout.animate().alpha(0.0F).setDuration(500L).setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animation) {
                    }
                });
            }
        }).start();
        // No code in this class makes the guide text visible again once it is hidden here or at a
        // slider or stroke start.
        this.guideText.setVisibility(View.GONE);
    }

    private void saveStyle() {
        GestureManager manager = GestureManager.getInstance();
        // Each field still at -1 takes the default loadStyle also uses, e.g. an unset alpha saves
        // as 100.
        int color = this.colorResId == -1?R.color.gesture_stroke_green:this.colorResId;
        int alphaValue = this.alpha == -1?100:this.alpha;
        int una = this.uncertainAlpha == -1?13:this.uncertainAlpha;
        int sc = this.strokeColor == -1?GestureManager.GESTURE_COLOR:this.strokeColor;
        int uc = this.uncertainColor == -1?GestureManager.GESTURE_UNCERTAIN_COLOR:this.uncertainColor;
        float thickness = this.thickness == -1.0F?12.0F:this.thickness;
        manager.saveStyle(color, alphaValue, una, sc, uc, thickness);

        try {
            GestureStyleLog log = new GestureStyleLog();
            // The log uses the raw fields, not the defaults above; if colorResId were still -1 the
            // color lookup would throw, and the catch drops only the log since the style is
            // already saved.
            log.setStyle(this.getResources().getColor(this.colorResId), this.alpha, this.uncertainAlpha, this.thickness);
            LabLogManager.getInstance().send(log);
        } catch (Exception e) {
        }

    }

    /**
     * Three separate Drawables are loaded because a drawable keeps one set of bounds and state,
     * and each slider needs its own.
     */
    private void setSliderDrawables(int drawableRes) {
        Drawable shade1 = this.getResources().getDrawable(drawableRes);
        Drawable shade2 = this.getResources().getDrawable(drawableRes);
        Drawable shade3 = this.getResources().getDrawable(drawableRes);
        if(shade1 != null) {
            Rect bounds;
            if(this.alphaSeekBar != null) {
                // The old drawable's bounds are copied onto the new one so it keeps the slider's
                // current track size.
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
        // Percent to 0-255, truncated: alpha 13 gives 13 / 100 * 255 = 33.15, so 33; alpha 100
        // gives 255.
        int a = (int)((float)alpha / 100.0F * 255.0F);
        if(color != 0) {
            int resColor = this.getResources().getColor(color);
            // Only the red, green and blue bytes of the resource color are kept; its own alpha is
            // replaced.
            return Color.argb(a, resColor >> 16 & 255, resColor >> 8 & 255, resColor & 255);
        } else {
            return -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lab_gesture_style_setting);
        this.alphaSeekBar = (SeekBar)this.findViewById(R.id.gesture_style_alpha);
        this.uncertainAlphaSeekBar = (SeekBar)this.findViewById(R.id.gesture_style_uncertain_alpha);
        this.thicknessSeekBar = (SeekBar)this.findViewById(R.id.gesture_style_thickness);
        this.gestureView = (GestureOverlayView)this.findViewById(R.id.gesture_style_overlay);
        this.colorGroup = (RadioGroup)this.findViewById(R.id.gesture_style_color_group);
        this.hintText = (TextView)this.findViewById(R.id.gesture_style_hint_text);
        this.okButton = (ImageView)this.findViewById(R.id.gesture_style_ok);
        this.closeButton = (ImageView)this.findViewById(R.id.gesture_style_close);
        this.previewLayout = (GesturePreviewLayout)this.findViewById(R.id.gesture_style_preview);
        this.guideText = (TextView)this.findViewById(R.id.gesture_style_guide_text);
        // The preview shows only while a slider is held or a color fades in, and the hint only
        // from a stroke start.
        this.previewLayout.setVisibility(View.GONE);
        this.hintText.setVisibility(View.GONE);
        this.okButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NClickTracker.getInstance().sendClick("skt.ok");
                GestureStyleSettingActivity.this.saveStyle();
                // Close sets no result, so only this path reports RESULT_OK to the caller.
                GestureStyleSettingActivity.this.setResult(RESULT_OK);
                GestureStyleSettingActivity.this.finish();
            }
        });
        this.closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                NClickTracker.getInstance().sendClick("skt.close");
                GestureStyleSettingActivity.this.finish();
            }
        });
        // setSplitTrack exists from API 21; false draws the track continuous under the thumb
        // instead of split around it.
        if(VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            this.alphaSeekBar.setSplitTrack(false);
            this.uncertainAlphaSeekBar.setSplitTrack(false);
            this.thicknessSeekBar.setSplitTrack(false);
        }

        this.alphaSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.uncertainAlphaSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.thicknessSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        // The slider listeners are already attached, so restoreStyle's progress changes run
        // onProgressChanged and redraw the hidden preview with the restored values.
        this.savedStyle = GestureManager.getInstance().loadStyle();
        this.restoreStyle(this.savedStyle);
        // Applies the restored style to the live overlay before any interaction.
        this.updateGestureView();
        // Attached only after restoreStyle so its check call sends no color click.
        this.colorGroup.setOnCheckedChangeListener(this.colorChangeListener);
        // Enabled directly, not through GestureManager.attach, so the lab feature flag and the
        // stopped flag do not affect this overlay.
        this.gestureView.setEnabled(true);
        // Recognition does nothing here; a finished stroke only updates the hint and lastGesture.
        this.gestureView.addOnGesturePerformedListener(new OnGesturePerformedListener() {
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
            }
        });
        this.gestureView.addOnGesturingListener(new OnGesturingListener() {
            public void onGesturingStarted(GestureOverlayView overlay) {
                // Swaps the hint set at stroke start for the drawing hint once the overlay decides
                // the stroke is a gesture.
                GestureStyleSettingActivity.this.hintText.setText(R.string.gesture_style_hint_drawing);
            }

            public void onGesturingEnded(GestureOverlayView overlay) {
            }
        });
        this.gestureView.addOnGestureListener(new OnGestureListener() {
            public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
                // The hint fades in over 200 ms from full transparency; clearAnimation stops a
                // view animation, while animate() takes over any running property fade.
                GestureStyleSettingActivity.this.hintText.setAlpha(0.0F);
                GestureStyleSettingActivity.this.hintText.setVisibility(View.VISIBLE);
                GestureStyleSettingActivity.this.hintText.clearAnimation();
                GestureStyleSettingActivity.this.hintText.animate().alpha(1.0F).setDuration(200L).setListener(null);
                GestureStyleSettingActivity.this.hintText.setText(R.string.gesture_style_hint_started);
                GestureStyleSettingActivity.this.guideText.setVisibility(View.GONE);
            }

            public void onGesture(GestureOverlayView overlay, MotionEvent event) {
            }

            public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
                GestureStyleSettingActivity.this.hintText.clearAnimation();
                // The hint fades out but stays VISIBLE, so the next stroke only needs to fade it
                // in again.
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
