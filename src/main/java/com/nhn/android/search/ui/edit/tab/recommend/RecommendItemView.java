package com.nhn.android.search.ui.edit.tab.recommend;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.nhn.android.search.dao.mainv2.PanelData;

/**
 * One panel in a recommendation list: its title, highlighted when it is recommended to add (on)
 * and grey when it is proposed for removal. order is its place in the list.
 */
public class RecommendItemView extends TextView {
    private PanelData data;
    private int order;

    public RecommendItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(24, 12, 24, 12);
    }

    public void setData(PanelData data) {
        this.data = data;
        setText(data.title);
    }

    public PanelData getData() {
        return data;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setOn(boolean on) {
        setSelected(on);
        setTextColor(on ? Color.WHITE : Color.DKGRAY);
        setBackgroundColor(on ? 0xFF00C73C : 0xFFE0E0E0);
    }
}
