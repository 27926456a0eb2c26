package com.nhn.android.search.ui.widget.quickmenu;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-screen overlay of the second quick-menu guide. Key releases go to the listener set with
 * setOnKeyEventFromHome, as in CircularLayout.
 */
public class QuickMenuGuide2Layout extends CircularLayout {

    public QuickMenuGuide2Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
