/*
 * Sets the button's label from one integer state. For 0 to 99 it also paints a translucent bar
 * over the left part of its width, drawn before the normal button drawing so the label stays on
 * top.
 */
package com.nhn.android.search.appdownloader2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 앱 목록의 설치 버튼. 상태값: -1 다운로드, -2 업데이트, -3 실행, -4 유료, 100 설치,
 * 0~99 는 다운로드 진행률(누르면 취소).
 */
public class ProgressButton extends Button {

    private int buttonState = -1;
    private final Paint progressPaint = new Paint();

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(Color.parseColor("#6600c73c"));
        // The constructor goes through setButtonState, so the first label comes from the same
        // switch as every later update.
        setButtonState(-1);
    }

    public int getButtonState() {
        return buttonState;
    }

    public void setButtonState(int state) {
        buttonState = state;
        // Any value not listed here falls to the percent label, including values above 100 or
        // below -4, so -5 shows as "-5%".
        switch (state) {
            case -1:
                setText("받기");
                break;
            case -2:
                setText("업데이트");
                break;
            case -3:
                setText("실행");
                break;
            case -4:
                setText("유료");
                break;
            case 100:
                setText("설치");
                break;
            default:
                setText(state + "%");
                break;
        }
    }

    public void setButtonEnable(boolean enable) {
        setEnabled(enable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar covers state/100 of the width, so 40 on a 200-pixel button fills 0 to 80. Values
        // outside 0 to 99 draw no bar, and calling super afterwards keeps the text above it.
        if (buttonState >= 0 && buttonState < 100) {
            canvas.drawRect(0, 0, getWidth() * buttonState / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
