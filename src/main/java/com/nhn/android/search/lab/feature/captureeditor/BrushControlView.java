/*
 * Shows five brush-size buttons and six colour buttons from an inflated layout, keeps one button
 * per group selected, and reports each pick through BrushControlListener. Each group uses parallel
 * arrays, so the button at index i maps to the value and click-log code at that same index. All
 * three constructors run initViews, which wires the listeners, marks the defaults and sets the
 * divider margins. A listener is supplied afterwards with setListener.
 */
package com.nhn.android.search.lab.feature.captureeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.stats.NClickTracker;

public class BrushControlView extends LinearLayout {

    private View rootView;

    private BrushControlListener listener;

    // 브러시 크기 배열
    private final int[] brushSizes = new int[]{6, 10, 14, 18, 22};
    /**
     * Sized from brushSizes so both arrays stay the same length; initViews fills slots 0 to 4 in
     * the same ascending order as brushSizes.
     */
    private View[] sizeButtons = new View[brushSizes.length];
    private final String[] sizeLogCodes = new String[]{"cap*d.lgt", "cap*d.reg", "cap*d.med", "cap*d.sbold", "cap*d.bold"};

    // 색상 선택 버튼들
    private final String[] colorLogCodes = new String[]{"cap*d.bck", "cap*d.red", "cap*d.org", "cap*d.grn", "cap*d.blu", "cap*d.pur"};
    /**
     * Sized from colorLogCodes; brushColors, built later in initViews, needs the same six entries
     * because click handling indexes all three arrays with one i.
     */
    private View[] colorButtons = new View[colorLogCodes.length];
    private int[] brushColors;

    public BrushControlView(Context context) {
        super(context);
        initViews(context);
    }

    public BrushControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BrushControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = layoutInflater.inflate(R.layout.capture_editor_brush_control, this);

        // Every slot must find its view: a missing id leaves null, and the listener loop below
        // then throws a NullPointerException.
        sizeButtons[0] = rootView.findViewById(R.id.btn_size_small);
        sizeButtons[1] = rootView.findViewById(R.id.btn_size_medium);
        sizeButtons[2] = rootView.findViewById(R.id.btn_size_large);
        sizeButtons[3] = rootView.findViewById(R.id.btn_size_xlarge);
        sizeButtons[4] = rootView.findViewById(R.id.btn_size_xxlarge);

        colorButtons[0] = rootView.findViewById(R.id.btn_color_black);
        colorButtons[1] = rootView.findViewById(R.id.btn_color_transparent);
        colorButtons[2] = rootView.findViewById(R.id.btn_color_red);
        colorButtons[3] = rootView.findViewById(R.id.btn_color_orange);
        colorButtons[4] = rootView.findViewById(R.id.btn_color_green);
        colorButtons[5] = rootView.findViewById(R.id.btn_color_blue);

        // 선택 리스너 등록
        for (View button : sizeButtons) {
            // sizeClickListener already holds its object here, because field initializers run
            // after super() and before the constructor calls initViews.
            button.setOnClickListener(sizeClickListener);
        }

        for (View button : colorButtons) {
            button.setOnClickListener(colorClickListener);
        }

        // default 선택
        sizeButtons[1].setSelected(true);
        // Defaults are only marked as selected (size 10 and colour slot 1); no listener is called,
        // and none could be, since setListener can only run after construction.
        colorButtons[1].setSelected(true);

        brushColors = new int[]{
                context.getResources().getColor(R.color.capture_editor_brush_black),
                context.getResources().getColor(R.color.capture_editor_brush_transparent),
                context.getResources().getColor(R.color.capture_editor_brush_red),
                context.getResources().getColor(R.color.capture_editor_brush_orange),
                context.getResources().getColor(R.color.capture_editor_brush_green),
                context.getResources().getColor(R.color.capture_editor_brush_violet)
        };

        // Each margin is a tenth of the screen width left after 85 dp: on a 1080 px screen at
        // density 3, (1080 - 255) * 0.1 = 82.5, truncated to 82 px. The cast requires the line's
        // parent to be a RelativeLayout.
        View line = findViewById(R.id.line_2);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) line.getLayoutParams();
        double percent = 0.1;
        int leftRightMargin = (int) ((ScreenInfo.getWidth(context) - ScreenInfo.dp2px(85)) * percent);
        params.leftMargin = leftRightMargin;
        params.rightMargin = leftRightMargin;
        line.setLayoutParams(params);
    }

    public void setListener(BrushControlListener listener) {
        this.listener = listener;
    }

    private final OnClickListener sizeClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Selects the tapped button and clears the others, giving a single selection. The size
            // at the same index goes to the listener if one is set, and the click is logged either
            // way.
            for (int i = 0; i < sizeButtons.length; i++) {
                if (sizeButtons[i] == view) {
                    sizeButtons[i].setSelected(true);
                    if (listener != null) {
                        listener.onBrushSizeChanged(brushSizes[i]);
                    }
                    NClickTracker.getInstance().sendClick(sizeLogCodes[i]);
                } else {
                    sizeButtons[i].setSelected(false);
                }
            }
        }
    };

    private final OnClickListener colorClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same single-selection walk as the size listener, passing brushColors[i] and logging
            // colorLogCodes[i] for the tapped index.
            for (int i = 0; i < colorButtons.length; i++) {
                if (colorButtons[i] == view) {
                    colorButtons[i].setSelected(true);
                    if (listener != null) {
                        listener.onBrushColorChanged(brushColors[i]);
                    }
                    NClickTracker.getInstance().sendClick(colorLogCodes[i]);
                } else {
                    colorButtons[i].setSelected(false);
                }
            }
        }
    };

    /**
     * onBrushSizeChanged receives an entry of brushSizes; onBrushColorChanged receives a colour
     * int read from resources.
     */
    public interface BrushControlListener {

        void onBrushSizeChanged(int size);

        void onBrushColorChanged(int color);
    }

}
