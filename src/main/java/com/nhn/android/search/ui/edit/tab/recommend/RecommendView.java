/*
 * Shows two wrapping grids of panel items, one for recommended panels and one for panels to
 * remove, built as RecommendItemView children. Callers store the lists with the setters and then
 * call fillDelayed, which rebuilds both grids on the view's message queue; clearLists empties
 * them. The title and the to-remove heading are exposed so callers can animate or restyle them.
 */
package com.nhn.android.search.ui.edit.tab.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.PanelData;

import java.util.List;

public class RecommendView extends RelativeLayout {

    TextView titleView;
    View toRemoveTitleView;

    FlexboxLayout recommendLayout;
    FlexboxLayout toRemoveLayout;
    List<PanelData> recommendData;
    List<PanelData> toRemoveData;

    public RecommendView(Context context) {
        super(context);
        initViews();
    }

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.recommend_view, null);

        recommendLayout = (FlexboxLayout) view.findViewById(R.id.recommend_panel_layout);
        toRemoveLayout = (FlexboxLayout) view.findViewById(R.id.toremove_panel_layout);
        titleView = (TextView) view.findViewById(R.id.recommend_title_text);
        toRemoveTitleView = view.findViewById(R.id.to_remove_title);
        // Alpha 0 hides the heading while keeping its layout space, so it can be faded in later
        // without moving anything.
        toRemoveTitleView.setAlpha(0);

        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void clearLists() {
        if (recommendLayout != null) {
            recommendLayout.removeAllViews();
        }
        if (toRemoveLayout != null) {
            toRemoveLayout.removeAllViews();
        }
    }

    /**
     * The lists are read when the runnable runs, so setters called before the delay ends still
     * take effect.
     */
    public void fillDelayed(long delayMillis) {
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                fillLists();
            }
        }, delayMillis);
    }

    private void fillLists() {
        fillLayout(recommendLayout, recommendData, true);
        fillLayout(toRemoveLayout, toRemoveData, false);
    }

    /**
     * Clears first so repeated fills do not duplicate items. Order counts only non-null entries:
     * for [A, null, B], A gets 0 and B gets 1. Recommended items are created on and to-remove
     * items off.
     */
    private void fillLayout(FlexboxLayout layout, List<PanelData> data, boolean on) {
        if (layout != null) {
            layout.removeAllViews();
            if (data != null) {
                int order = 0;
                for (PanelData each : data) {
                    if (each != null) {
                        RecommendItemView recommendItemView = new RecommendItemView(getContext());
                        recommendItemView.setData(each);
                        recommendItemView.setOrder(order);
                        recommendItemView.setOn(on);
                        layout.addView(recommendItemView);
                        order++;
                    }
                }
            }
        }
    }

    /**
     * Subtracts 10dp from the current margin, so each call shrinks it further. The cast requires
     * the title's parent to be a LinearLayout.
     */
    public void shrinkTitleMargin() {
        if (titleView != null) {
            ((LinearLayout.LayoutParams) titleView.getLayoutParams()).topMargin -= ScreenInfo.dp2px(10);
        }
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public View getToRemoveTitle() { return toRemoveTitleView; }

    /**
     * Stores the list reference only; nothing is drawn until fillDelayed runs.
     */
    public void setRecommendArray(List<PanelData> recommendData) {
        this.recommendData = recommendData;
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setToRemoveArray(List<PanelData> toRemoveData) {
        this.toRemoveData = toRemoveData;
    }

}
