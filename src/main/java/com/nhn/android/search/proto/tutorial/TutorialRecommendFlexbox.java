/*
 * Shows recommended panels as selectable TutorialRecommendItemViews and writes the user's picks
 * back to MenuPanelManager. setDataList and setOnList supply the items and the preselected set
 * before populateViews builds the views. Each item's selection change is reported through
 * RecommendFlexboxListener, where getOnCount gives the current number selected. applyToPanelData
 * later walks the children in view order, sets visibility and order on the manager's own panel
 * objects, and reports whether the selection differs from the preselected list.
 */
package com.nhn.android.search.proto.tutorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;

import java.util.List;

public class TutorialRecommendFlexbox extends FlexboxLayout {

    public interface RecommendFlexboxListener {
        void onRecommendChanged(TutorialRecommendFlexbox view);
    }

    private List<PanelData> dataList;
    private List<PanelData> selectedList;

    private RecommendFlexboxListener listener;

    /**
     * Forwards every item toggle without details, so the listener has to query the box itself, for
     * example through getOnCount.
     */
    private TutorialRecommendItemView.ItemListener itemListener = new TutorialRecommendItemView.ItemListener() {
        @Override
        public void onItemSelection(TutorialRecommendItemView item, boolean selected) {
            if (listener != null) {
                listener.onRecommendChanged(TutorialRecommendFlexbox.this);
            }
        }
    };

    public TutorialRecommendFlexbox(Context context) {
        super(context);
    }

    public TutorialRecommendFlexbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void populateViews() {

        removeAllViews();

        if (dataList == null)
            return;

        int order = 0;
        // Null entries are skipped without using up an order number. For example, [A, null, B]
        // gives A order 0 and B order 1.
        for (PanelData data : dataList) {

            if (data == null) {
                continue;
            }

            TutorialRecommendItemView v = new TutorialRecommendItemView(getContext());
            v.setData(data);
            v.setOrder(order);
            v.setListener(itemListener);

            // Without a selected list, items keep their default selection state.
            if (selectedList != null) {
                v.setSelected(selectedList.contains(data));
            }

            addView(v);
            order++;
        }
    }

    /**
     * Ids of selected panels are appended to serverIds in view order when the list is non-null;
     * the return value is true when any panel's shown state differs from its membership in
     * selectedList.
     */
    public boolean applyToPanelData(List<String> serverIds) {
        int childCount = getChildCount();
        boolean listChanged = false;

        int order = 0;

        boolean instanceChanged = false;

        MenuPanelManager panelManager = MenuPanelManager.getInstance();

        for (int i = 0; i < childCount; i++) {

            View v = getChildAt(i);

            if (!(v instanceof TutorialRecommendItemView))
                continue;

            TutorialRecommendItemView item = (TutorialRecommendItemView) v;

            PanelData data = item.getData();

            // 추천 목록에 패널이 없는 경우
            if (data == null) {
                continue;
            }

            String id = data.id();
            PanelData check = panelManager.findPanel(id);

            // This is a reference comparison: a manager copy that is equal but distinct still
            // counts as changed, and it only leads to the warning after the loop.
            if (data != check) {
                instanceChanged = true;
            }

            // 패널 매니저에 없는 패널이라면 설정하지 않는다.
            if (check == null)
                continue;

            boolean shown = item.isSelected();
            // Reaching this line needs setOnList to have supplied a non-null list, because
            // contains is called on it directly. OR-ing with the previous value keeps any earlier
            // change.
            listChanged = (shown != selectedList.contains(data)) || listChanged;

            if (shown && serverIds != null) {
                serverIds.add(id);
            }

            check.setVisible(shown);
            // Order increases only for panels found in the manager, so skipped children leave no
            // gaps. For example, with children A, missing, B, A gets 0 and B gets 1.
            check.setOrderInCategory(order++);
        }

        if (instanceChanged) {
            CrashReporter.getInstance(AppHelper.getContext()).reportWarning("[InstanceChanged] on RecommendFlexbox > applyToPanelData()");
        }

        return listChanged;
    }

    public int getOnCount() {
        int childCount = getChildCount();

        int onCount = 0;
        for (int i = 0; i < childCount; i++) {

            View v = getChildAt(i);
            if (!(v instanceof TutorialRecommendItemView))
                continue;

            // Only item views are counted, and the count uses each view's own selected state.
            if (v.isSelected()) {
                onCount++;
            }
        }

        return onCount;
    }

    public void setDataList(List<PanelData> list) {
        this.dataList = list;
    }

    public void setListener(RecommendFlexboxListener listener) {
        this.listener = listener;
    }

    /**
     * The list is kept by reference. It drives both the initial selection in populateViews and the
     * change detection in applyToPanelData.
     */
    public void setOnList(List<PanelData> defaultList) {
        selectedList = defaultList;
    }
}
