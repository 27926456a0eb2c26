/*
 * Holds recommended panels, panels to remove, and an auto-apply flag together.
 */
package com.nhn.android.search.ui.edit.tab.recommend;

import com.nhn.android.search.dao.mainv2.PanelData;

import java.util.List;

public class RecommendSaveData {
    public List<PanelData> recommendList;
    public List<PanelData> toRemoveList;
    public boolean autoApply;
}
