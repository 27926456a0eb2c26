/*
 * Builds one TutorialBackupItemView for each PanelData in the list given to setDataList, with a
 * zero-based order taken from list position. setDataList must come before populateViews; each
 * populate clears the children and rebuilds them, and a null list leaves the box empty.
 */
package com.nhn.android.search.proto.tutorial;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.flexbox.FlexboxLayout;
import com.nhn.android.search.dao.mainv2.PanelData;

import java.util.List;

public class TutorialBackupFlexbox extends FlexboxLayout {

    private List<PanelData> dataList;

    public TutorialBackupFlexbox(Context context) {
        super(context);
    }

    public TutorialBackupFlexbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void populateViews() {

        removeAllViews();

        if (dataList == null)
            return;

        int order = 0;
        for (PanelData data : dataList) {
            TutorialBackupItemView v = new TutorialBackupItemView(getContext());
            v.setData(data);
            v.setOrder(order);

            addView(v);
            order++;
        }
    }

    public void setDataList(List<PanelData> list) {
        this.dataList = list;
    }
}
