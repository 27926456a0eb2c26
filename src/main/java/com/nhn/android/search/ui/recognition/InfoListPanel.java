/*
 * Vertical LinearLayout whose addItem appends each view below the last; both constructors force
 * vertical orientation, overriding any orientation set in XML.
 */
package com.nhn.android.search.ui.recognition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class InfoListPanel extends LinearLayout {
    public InfoListPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public InfoListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addItem(View item) {
        addView(item);
    }
}
