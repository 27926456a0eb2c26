package com.nhn.android.search.ui.control;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Small balloon window of the given size; a tap on it goes to the click listener. gravity (the side
 * of its anchor, Gravity constants) is chosen by whoever shows it. outsideTouchable lets a touch
 * outside close it.
 */
public class BalloonPopup extends PopupWindow {
    public BalloonPopup(Activity activity, View.OnClickListener clickListener, int gravity, int width, int height,
            boolean outsideTouchable) {
        super(width, height);
        View balloon = new View(activity);
        balloon.setBackgroundColor(Color.argb(0xCC, 0x29, 0x30, 0x3D));
        balloon.setOnClickListener(clickListener);
        setContentView(balloon);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(outsideTouchable);
    }
}
