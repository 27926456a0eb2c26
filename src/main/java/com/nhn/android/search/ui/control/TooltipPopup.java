/*
 * Shows a line of text in a full-width, wrap-height popup at a given window position. The
 * constructor builds one inflated view and one PopupWindow, and every later show and dismiss call
 * reuses them.
 */
package com.nhn.android.search.ui.control;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nhn.android.search.R;

public class TooltipPopup {
    Context context;
    View contentView;
    PopupWindow popup;
    boolean cancelable;
    int gravity;

    public TooltipPopup(Context context, int gravity, boolean cancelable) {
        this.context = context;
        this.gravity = gravity;
        this.cancelable = cancelable;
        LayoutInflater inflater = LayoutInflater.from(context);

        contentView = inflater.inflate(R.layout.tooltip, null);
        popup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Because the popup is not touchable, it takes no touch events.
        popup.setTouchable(false);
    }

    public void dismiss() {
        // The guard makes a dismiss on a hidden popup do nothing.
        if (popup.isShowing()) popup.dismiss();
    }

    public boolean show(View anchor, int x, int y, int duration, String text) {
        // 단일 방향 정렬일 때는 가로 위치를 0으로 맞춘다
        switch (gravity) {
        case Gravity.LEFT:
        case Gravity.RIGHT:
        case Gravity.TOP:
        case Gravity.BOTTOM:
            x = 0;
        }

        ((TextView)contentView.findViewById(R.id.tooltip_text)).setText(text);
        // The popup is shown with Gravity.TOP, then update moves it to x and y; passing -1 keeps
        // the current width and height. The method always returns true.
        popup.showAtLocation(anchor, Gravity.TOP, x, y);
        popup.update(x, y, -1, -1);
        return true;
    }
}
