package com.nhn.android.search.ui.recognition.opticalbaseui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Guide popup shown over the camera screen. The anchor view is its content; a tap on it or
 * outside closes the popup. front places it at the top of the screen, otherwise at the center.
 */
public class FocusPopup {
    private final PopupWindow popup;
    private final boolean front;

    public FocusPopup(Activity activity, View anchor, boolean front) {
        this.front = front;
        popup = new PopupWindow(anchor, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        anchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    public void open(View parent) {
        popup.showAtLocation(parent, front ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : Gravity.CENTER, 0, 0);
    }

    public boolean isOpen() {
        return popup.isShowing();
    }

    public void close() {
        popup.dismiss();
    }
}
