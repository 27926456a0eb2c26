/*
 * Hosts a full-screen RecommendPanel and reacts to its listener callbacks. Selecting or dismissing
 * opens SectionManageActivity, and closing finishes. Applying saves the panel order through
 * RecommendManager, shows a toast and finishes. Selection, closing and the back key send a click
 * report with the panel's to-remove panel ids, while applying sends a report filled by
 * RecommendManager. On Lollipop and later the status bar colour is set at creation and changed
 * again when applying.
 */
package com.nhn.android.search.ui.edit.tab.recommend;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.R;
import com.nhn.android.search.stats.AppReportSender;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.edit.EditToast;
import com.nhn.android.search.ui.edit.manage.SectionManageActivity;

public class RecommendActivity extends EffectActivity {

    private static final int statusBarColor = Color.parseColor("#999999");

    RecommendPanel recommendView = null;

    /**
     * Finishes after starting so this screen is not left behind SectionManageActivity.
     */
    private void openSectionManage() {
        Intent intent = new Intent(this, SectionManageActivity.class);
        intent.putExtra("extra_from_main", true);
        startActivity(intent);
        finish();
    }

    /**
     * Null reports are dropped, and each report uses a fresh sender.
     */
    private void logStats(AppReportSender.AppReportData reportData) {
        if (reportData != null) {
            AppReportSender sender = new AppReportSender();
            sender.sendReport(reportData);
        }
    }

    RecommendPanel.RecommendPanelListener listener = new RecommendPanel.RecommendPanelListener() {

        @Override
        public void onSelect(RecommendPanel panel) {
            openSectionManage();
            logRecommendClick(panel, "sl");
        }

        @Override
        public void onApply(RecommendPanel panel, boolean showProgress) {
            // The panel passes its progress flag here; the mode is the panel's own.
            boolean nsMode = panel.isNewsMode();
            AppReportSender.AppReportData reportData = new AppReportSender.AppReportData();
            reportData.nsMode = nsMode;
            reportData.appType = "ap";

            // In news mode RecommendManager fills the report itself; otherwise the panel's current
            // list is applied in order.
            if (nsMode) {
                RecommendManager.applyPanelsForReport(reportData);
            } else {
                RecommendManager.applyPanelOrder(panel.getRecommendDataList(), reportData);
            }

            if (DeviceUtils.isLollipopOrLater()) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.recommend_title_bg_color));
            }

            EditToast.show(RecommendActivity.this, null);
            // finish only schedules teardown, so the report is still sent after it.
            finish();
            logStats(reportData);
        }

        @Override
        public void onClose(RecommendPanel panel) {
            finish();
            logRecommendClick(panel, "cn");
        }

        @Override
        public void onDismiss(RecommendPanel panel) {
            openSectionManage();
        }
    };

    /**
     * Does nothing for a null panel. appType is the click code, such as "sl" for select or "cn"
     * for close.
     */
    private void logRecommendClick(RecommendPanel recommendView, String appType) {
        if (recommendView != null) {
            AppReportSender.AppReportData reportData = new AppReportSender.AppReportData();
            reportData.nsMode = recommendView.isNewsMode();
            reportData.removedPanels = reportData.panelIds(recommendView.getToRemoveDataList());
            reportData.appType = appType;
            logStats(reportData);
        }
    }

    @Override
    protected boolean onBackKeyPressed() {
        // Back counts as a close, so it is reported with the same "cn" code as onClose.
        logRecommendClick(recommendView, "cn");
        return super.onBackKeyPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DeviceUtils.isLollipopOrLater()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusBarColor);
        }

        // Data is loaded before the listener is attached, and the panel starts hidden.
        recommendView = new RecommendPanel(this);
        recommendView.loadData();
        recommendView.setVisibility(View.GONE);
        recommendView.setListener(listener);

        // addContentView layers the panel over the window's content at full size.
        addContentView(recommendView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

}
