/*
 * Builds a settings screen in code: a title bar whose back button finishes the activity, and a
 * padded white panel holding one checkbox for the lab feature named CAPTURE. Title and panel are
 * shown together through addEntry of StackedViewActivity.
 */
package com.nhn.android.search.setup;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.widget.StackedViewActivity;

/**
 * 캡처 검색 설정: turns the screen-capture lab feature ("CAPTURE") on or off.
 */
public class SetupCaptureSearchActivity extends StackedViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StackedViewActivity.TitleBarLayout title = new StackedViewActivity.TitleBarLayout(this);
        title.setTitleText("캡처 검색", 13);
        title.setLeftButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        // 16 dp on all four sides.
        int pad = ScreenInfo.dp2px(16f);
        container.setPadding(pad, pad, pad, pad);

        CheckBox captureBox = new CheckBox(this);
        captureBox.setText("캡처 검색 사용");
        // The checkbox is set before the listener is attached, so the initial state is not written
        // back to FeatureLabManager.
        captureBox.setChecked(FeatureLabManager.getInstance().isTurnedOn("CAPTURE"));
        captureBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written at once; there is no separate save step.
                FeatureLabManager.getInstance().setFeatureEnabled(SetupCaptureSearchActivity.this, "CAPTURE", isChecked);
            }
        });
        container.addView(captureBox);

        addEntry("SetupCaptureSearchPanel", title, container, null);
    }
}
