/*
 * A text view that shows a PanelData title and works as a toggle: a tap flips its selected state
 * and reports the new state to the listener. The overridden setSelected paints it green with white
 * text when selected and grey with dark text otherwise, so the colours always follow the state.
 */
package com.nhn.android.search.proto.tutorial;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.search.dao.mainv2.PanelData;

/**
 * One recommended panel in the tutorial: shows the panel title and toggles its selection on tap.
 */
public class TutorialRecommendItemView extends TextView {

    public interface ItemListener {
        void onItemSelection(TutorialRecommendItemView item, boolean selected);
    }

    private PanelData data;
    private int order;
    private ItemListener listener;

    public TutorialRecommendItemView(Context context) {
        super(context);
        // 10 dp vertical and 20 dp horizontal padding; at density 2 that is 20 and 40 pixels.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad * 2, pad);
        setGravity(Gravity.CENTER);
        // Called here so the unselected colours apply from the start; the override already runs
        // during construction.
        setSelected(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is flipped first, so the listener receives the new value.
                setSelected(!isSelected());
                if (listener != null) {
                    listener.onItemSelection(TutorialRecommendItemView.this, isSelected());
                }
            }
        });
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setBackgroundColor(selected ? Color.rgb(0, 199, 60) : Color.rgb(238, 238, 238));
        setTextColor(selected ? Color.WHITE : Color.rgb(51, 51, 51));
    }

    public void setData(PanelData data) {
        this.data = data;
        // Null data leaves the text empty.
        setText(data != null ? data.title : null);
    }

    public PanelData getData() {
        return data;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }
}
