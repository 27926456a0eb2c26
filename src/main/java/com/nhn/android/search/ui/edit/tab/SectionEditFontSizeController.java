/*
 * Provides a font size picker: a seek bar with five steps, each mapped to an entry of the font
 * list from MenuPanelManager, plus preview texts resized to that entry's preview size.
 * Construction inflates the layout, wires the seek bar and picks the starting step. Dragging
 * updates only the previews, and releasing snaps the bar to a whole step. The step captured at
 * start is the baseline for isFontSizeChanged, and saveFontSize writes the chosen entry's code
 * back to MenuPanelManager.
 */
package com.nhn.android.search.ui.edit.tab;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.WebFontInfo;

import java.util.List;

public class SectionEditFontSizeController extends RelativeLayout {

    protected View contentView = null;

    protected SeekBar fontSizeSeekBar = null;

    protected TextView fontPreviewText = null;

    /**
     * Step captured at initialisation or through setDefaultStep, and compared with the bar's
     * current step to detect a change.
     */
    protected int defaultStep = 0;

    /**
     * Last step committed through setFontSizeStep; it is not updated while the thumb is being
     * dragged.
     */
    protected int currentStep = 0;

    protected List<WebFontInfo> fontInfoList = null;

    protected String[] nClicksCodes;
    protected TextView ncontentPreviewText;
    protected TextView economyPreviewText;

    /**
     * Progress runs from 0 to 400, so integer division by 100 gives the step: progress 250
     * previews step 2 during the drag and, on release, snaps the bar back to 200.
     */
    protected OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
            SectionEditFontSizeController.this.setFontSizeStep(seekBar.getProgress() / 100);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            SectionEditFontSizeController.this.setPreviewFontSizeWithStep(progress / 100);
        }
    };
    /**
     * Returns null when no array was set or the index falls outside it, instead of throwing.
     */
    private String getNClicksCode(int index) {
        return (this.nClicksCodes != null && index >= 0 && index < this.nClicksCodes.length) ? this.nClicksCodes[index] : null;
    }

    /**
     * A negative argument means use the index of the current font info in the list. If that entry
     * is absent, indexOf yields -1, which setFontSizeStep ignores. The baseline is stored only
     * after the bar has been moved.
     */
    protected void initFontSizeStep(int stepFont) {
        this.fontInfoList = MenuPanelManager.getInstance().getFontSizes();
        if (stepFont < 0)
            stepFont = this.fontInfoList.indexOf(MenuPanelManager.getInstance().getCurrentFontInfo());
        setFontSizeStep(stepFont);
        this.defaultStep = stepFont;
    }

    protected void init(Context context, int defaultFontStep) {
        // In the layout editor only the layout is inflated, skipping the manager lookups and the
        // seek bar wiring.
        if (isInEditMode()) {
            contentView = View.inflate(context, R.layout.sectionedit_fontsize_controller, null);
            addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            contentView = View.inflate(context, R.layout.sectionedit_fontsize_controller, null);

            ncontentPreviewText = (TextView) contentView.findViewById(R.id.ncontent);
            economyPreviewText = (TextView) contentView.findViewById(R.id.economy);

            setFontSizeSeekBar((SeekBar) contentView.findViewById(R.id.fontsize));

            // Must follow setFontSizeSeekBar, since setting the step moves that seek bar.
            initFontSizeStep(defaultFontStep);
            addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public boolean isFontSizeChanged() {
        boolean changed;
        if (this.defaultStep != getFontSizeStep()) {
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

    /**
     * Returns false without saving when the bar's step has no list entry or the entry is null.
     */
    public boolean saveFontSize() {
        int stepFont = getFontSizeStep();
        if (stepFont >= 0 && stepFont < this.fontInfoList.size()) {
            WebFontInfo webFontInfo = this.fontInfoList.get(stepFont);
            if (webFontInfo != null) {
                MenuPanelManager.getInstance().setFontSizeCodeFromEdit(webFontInfo.code);
                return true;
            }
        }

        return false;
    }

    public void showFontPreview() {
        // Call this before setFontPreview, which needs fontPreviewText.
        contentView.findViewById(R.id.title_bottom_margin).setVisibility(View.GONE);

        fontPreviewText = (TextView) contentView.findViewById(R.id.font_preview);
        fontPreviewText.setVisibility(View.VISIBLE);
        ((LinearLayout.LayoutParams) fontSizeSeekBar.getLayoutParams()).bottomMargin = ScreenInfo.dp2px(21.0F);
    }

    public int getCurrentStep() {
        return currentStep;
    }

    // Each font size step spans 100 units of seek bar progress.
    protected int getFontSizeStep() {
        return fontSizeSeekBar.getProgress() / 100;
    }

    public void setDefaultStep(int defaultStep) {
        setFontSizeStep(defaultStep);
        this.defaultStep = defaultStep;
    }

    public void setFontPreview(Typeface typeface) {
        fontPreviewText.setTypeface(typeface);
    }

    protected void setFontSizeSeekBar(SeekBar seekBar) {
        fontSizeSeekBar = seekBar;
        if (fontSizeSeekBar != null) {
            // Five steps of 100 progress units each, covering 0 to 400.
            fontSizeSeekBar.setMax(400);
            fontSizeSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
            fontSizeSeekBar.setOnTouchListener(new OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Stops enclosing views, such as a scrolling parent, from intercepting
                            // the drag until the finger lifts.
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;

                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    // Forwards the event so the seek bar still handles it itself; returning true
                    // consumes it.
                    v.onTouchEvent(event);
                    return true;
                }
            });
        }
    }

    /**
     * Negative steps are ignored. The preview is set explicitly because setProgress notifies the
     * listener only when the progress actually changes.
     */
    protected void setFontSizeStep(int fontSizeStep) {
        if (fontSizeStep >= 0) {
            fontSizeSeekBar.setProgress(fontSizeStep * 100);
            setPreviewFontSizeWithStep(fontSizeStep);
            currentStep = fontSizeStep;
        }
    }

    public void setNClicksCodeArray(String[] codes) {
        nClicksCodes = codes;
    }

    /**
     * Size is in dip. Each preview is skipped while null, and fontPreviewText stays null until
     * showFontPreview runs.
     */
    protected void setPreviewFontSize(float size) {
        if (ncontentPreviewText != null)
            ncontentPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        if (economyPreviewText != null)
            economyPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        if (fontPreviewText != null)
            fontPreviewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Out-of-range steps or null entries leave the previews unchanged.
     */
    protected void setPreviewFontSizeWithStep(int fontSizeStep) {
        if (fontSizeStep >= 0 && fontSizeStep < fontInfoList.size()) {
            WebFontInfo webFontInfo = fontInfoList.get(fontSizeStep);
            if (webFontInfo != null) {
                setPreviewFontSize(webFontInfo.previewSize);
            }
        }
    }

    public SectionEditFontSizeController(Context context) {
        super(context);
        this.init(context, -1);
    }

    public SectionEditFontSizeController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, -1);
    }

    public SectionEditFontSizeController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, -1);
    }

    /**
     * The other constructors pass -1, which selects the current font from MenuPanelManager.
     */
    public SectionEditFontSizeController(Context context, int defaultFontStep) {
        super(context);
        this.init(context, defaultFontStep);
    }
}
