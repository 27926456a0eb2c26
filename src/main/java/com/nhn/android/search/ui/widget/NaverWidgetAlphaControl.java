/*
 * Settings screen that lets the user pick the home-screen widget's transparency with a seek bar,
 * and previews each choice by recolouring the panel background. onCreate calls initPanel, which
 * builds the title bar and panel, wires the buttons and restores the stored value. Every later
 * progress change maps the bar position to an alpha and repaints the panel through
 * getBackgroundColor and makeColorWithAlpha. Save writes the raw bar position to
 * SearchWidgetPreference and broadcasts the change before closing, while back and cancel close
 * without writing, so the preview never outlives the screen.
 */
package com.nhn.android.search.ui.widget;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.widget.tool.SearchWidgetPreference;
import com.nhn.android.widget.StackedViewActivity;

public class NaverWidgetAlphaControl extends StackedViewActivity  implements OnClickListener {

    private static String TAG = "NaverWidgetAlphaControl";

    private RelativeLayout panelLayout = null;
    private SeekBar alphaSeekBar = null;

    /**
     * Alpha byte (0 to 255) used only for the preview; it is derived from the bar position and
     * never stored.
     */
    private int alphaValue = 0;
    /**
     * Raw bar position last reported by the listener; this, not the alpha, is what save writes
     * back.
     */
    private int progressValue = 0;

    private void initPanel() {
        TitleBarLayout title = new TitleBarLayout(this);
        title.setTitleText("위젯 투명도 조절", 13);
        title.setLeftButton(true, new OnClickListener() {
            @Override
            public void onClick(View v) {
                NClickTracker.getInstance().sendClick("stt.wgtback");
                finish();
            }
        });

        // The panel and button layouts handed over here hold the container, the seek bar and the
        // save and cancel views looked up next, so those lookups come after this call.
        addEntry("WidgetAlphaControlPanel", title, LayoutInflater.from(this).inflate(R.layout.widget_alpha_control_panel, null), LayoutInflater.from(this)
                .inflate(R.layout.widget_alpha_control_buttons, null));

        panelLayout = (RelativeLayout) findViewById(R.id.widgetContainer);
        alphaSeekBar = (SeekBar) findViewById(R.id.widgetAlphaSeekBar);

        // 8.67 dp of side padding, converted to pixels for the current screen density.
        int add = ScreenInfo.dp2px(8.67f);
        panelLayout.setPadding(add, 0, add, 0);

        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        // The listener is attached before the stored value is applied, so the setProgress calls
        // below also reach onProgressChanged and fill progressValue. A save without touching the
        // bar then writes the same position back.
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);
        int savedWidgetAlpha = SearchWidgetPreference.getWidgetAlpha(this);
        // A negative stored value means nothing has been saved yet, and the bar then starts at
        // 100, the fully transparent end.
        if(savedWidgetAlpha >= 0) {
            alphaSeekBar.setProgress(savedWidgetAlpha);
            // Higher bar positions give lower alpha: 0 maps to 255 (opaque), 100 maps to 0, and 50
            // maps to 255 - 12750/100 = 128 through integer division.
            alphaValue = 255 - savedWidgetAlpha * 255 / 100;
            int bgColor = getBackgroundColor(alphaValue);

            panelLayout.setBackgroundColor(bgColor);
            // Forces the background drawable to redraw with the new colour.
            panelLayout.getBackground().invalidateSelf();
        } else {
            alphaValue = 0;
            alphaSeekBar.setProgress(100);
        }
    }

    /**
     * Returns Color.WHITE (opaque white, 0xFFFFFFFF) when the widget_background_color resource
     * cannot be found.
     */
    public int getBackgroundColor(int alphaValue) {
        int bgColor = Color.WHITE;
        int colorResourceId = getResources().getIdentifier("widget_background_color", "color", getPackageName());

        if(colorResourceId != 0) {
            // Only the RGB part of the resource colour survives, because makeColorWithAlpha
            // replaces its alpha with alphaValue.
            int rgb = getResources().getColor(colorResourceId);
            bgColor = makeColorWithAlpha(rgb, alphaValue);
        }

        Logger.d(TAG, "bgColor : " + bgColor);
        
        return bgColor;
    }

    private OnSeekBarChangeListener seekBarListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            progressValue = progress;
            // Same mapping as the restore path in initPanel, so reopening the screen shows the
            // same preview for the same stored position.
            alphaValue = 255 - progress * 255 / 100;
            int bgColor = getBackgroundColor(alphaValue);

            panelLayout.setBackgroundColor(bgColor);
            panelLayout.getBackground().invalidateSelf();
        }
    };

    /*
     * RGB24bit, add 8-bit Alpha channel
     */
    public int makeColorWithAlpha(final int argbColor, final int alpha) {
        String rgb = String.format("%08x", argbColor);
        String aa = String.format("%02x", alpha);

        if(rgb.length() > 2)
            rgb = "0" + rgb;
        if(aa.length() < 2)
            aa = "0" + aa;

        // Keeps the last six hex digits of the formatted colour, dropping its own alpha, and puts
        // the two alpha digits in front. For example, argbColor 0xFF336699 with alpha 128 gives
        // "#80336699". Callers pass alpha in 0 to 255, which formats to exactly two digits.
        return Color.parseColor("#" + aa + rgb.substring(rgb.length()-6));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.save:
            NClickTracker.getInstance().sendClick("stt.wgtsv");
            // Stores the 0 to 100 bar position, the same form that initPanel reads back and
            // converts to an alpha.
            SearchWidgetPreference.setWidgetAlpha(this, progressValue);

            // Broadcast the alpha change to the widgets
            sendBroadcast(new Intent("com.nhn.android.action.WIDGET_CHANGE_ALPHA"));
            finish();
            break;

        // Cancel leaves the stored setting as it was, since the preview only ever touched this
        // screen's panel.
        case R.id.cancel:
            NClickTracker.getInstance().sendClick("stt.wgtcnl");
            finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPanel();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
}
