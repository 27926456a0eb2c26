/*
 * Lab action for the "TODAY" key that keeps the default of no preparation and, when executed from
 * an Activity, goes to the main screen.
 */
package com.nhn.android.search.lab.action;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.search.ui.common.MainNavigator;

/**
 * TODAY 기능의 action.
 * 
 */
public class TodayAction extends LabAction {
    @Override
    public String getKey() {
        return "TODAY";
    }

    /**
     * 메인 화면으로 이동한다.
     */
    @Override
    public void execute(Context context) {
        // Any other context, including null, is ignored.
        if (context != null && context instanceof Activity) {
            MainNavigator.goToMain((Activity) context);
        }
    }
}
