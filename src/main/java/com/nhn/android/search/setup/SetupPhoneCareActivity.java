/*
 * Shows the smartphone management screen: a title bar with a back button that logs "stm.back" and
 * closes, over a PhoneCarePanel. The panel is refreshed on each onResume, so it reflects changes
 * made while the screen was hidden.
 */
package com.nhn.android.search.setup;

import android.os.Bundle;
import android.view.View;

import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.widget.StackedViewActivity;

/**
 * 스마트폰 관리
 */
public class SetupPhoneCareActivity extends StackedViewActivity {

    PhoneCarePanel phoneCareView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StackedViewActivity.TitleBarLayout title = new StackedViewActivity.TitleBarLayout(this);
        title.setTitleText("스마트폰 관리", 13);
        title.setLeftButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NClickTracker.getInstance().sendClick("stm.back");
                finish();
            }
        });


        phoneCareView = new PhoneCarePanel(this);
        addEntry("SetupPhoneCarePanel", title, phoneCareView, null);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if(phoneCareView != null) phoneCareView.refresh();
    }


}
