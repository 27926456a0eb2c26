/*
 * A plain centered text view on a light grey background that shows the title of the PanelData it
 * is given.
 */
package com.nhn.android.search.proto.tutorial;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.nhn.android.search.dao.mainv2.PanelData;

/**
 * One panel of a backup in the tutorial's restore scene: shows the panel title.
 */
public class TutorialBackupItemView extends TextView {

    private PanelData data;
    private int order;

    public TutorialBackupItemView(Context context) {
        super(context);
        // 8 dp vertical and 16 dp horizontal padding; at density 2 that is 16 and 32 pixels.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad * 2, pad);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(238, 238, 238));
        setTextColor(Color.rgb(51, 51, 51));
    }

    public void setData(PanelData data) {
        this.data = data;
        // Null data leaves the text empty.
        setText(data != null ? data.title : null);
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
