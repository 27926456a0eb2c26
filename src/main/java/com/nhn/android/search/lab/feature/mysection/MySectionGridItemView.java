package com.nhn.android.search.lab.feature.mysection;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One cell of the preset grid: shows the preset's title and keeps the preset for the click
 * listener.
 */
public class MySectionGridItemView extends TextView {
    private MySectionItem data;

    public MySectionGridItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setSingleLine(true);
    }

    /**
     * A null item, like a padding cell, shows an empty cell.
     */
    public void setData(MySectionItem item) {
        data = item;
        setText(item != null && item.title != null ? item.title : "");
    }

    public MySectionItem getData() {
        return data;
    }
}
