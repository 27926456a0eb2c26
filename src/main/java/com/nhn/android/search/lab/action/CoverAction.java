/*
 * Lab action for the "COVER" key. Its one-time preparation, done only while the feature is still
 * off, clears any stored covers and sets a preference flag for the special logo; executing it goes
 * to the main screen.
 */
package com.nhn.android.search.lab.action;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.feature.cover.CoverManager2;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.common.MainNavigator;

public class CoverAction extends LabAction {
    @Override
    public String getKey() {
        return "COVER";
    }

    @Override
    void prepare(Context context) {
        // cover가 켜져 있지 않을때만
        if (!FeatureLabManager.getInstance().isTurnedOn(getKey())) {
            // 1. 가지고 있는 커버의 갯수를 구한다.
            if (CoverManager2.getCoverCount(context) > 0) {
                // 2. 커버를 clear 한다.
                CoverManager2.clearCovers();
            }

            // 커버 특수 로고 처리
            AppPreferences.getInstance().putFlag("keyLabCoverShowSpecialLogo");
        }
    }

    @Override
    public void execute(Context context) {
        // The context must be an Activity here, as it is cast without a check.
        MainNavigator.goToMain((Activity) context);
    }

    boolean shouldPrepare() {
        return true;
    }
}
