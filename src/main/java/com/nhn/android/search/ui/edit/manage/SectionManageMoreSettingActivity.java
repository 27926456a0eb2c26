/*
 * Shows a settings screen with a font-size step bar plus optional cover and font sections, and
 * saves the chosen step when the user leaves. onCreate inflates the layout, gives the size
 * controller its per-step click codes, then calls setupCoverSection and setupFontSection, each of
 * which hides its section when its conditions fail. The back key and the back button both go
 * through closeWithSave, which saves only a changed size and records the step in the static
 * lastFontStep. The next instance of this screen then starts the bar from that step. Returning
 * from the cover editor refreshes the cover name and icon.
 */
package com.nhn.android.search.ui.edit.manage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nhn.android.login.R;
import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.NaverLabActivity;
import com.nhn.android.search.lab.feature.cover.CoverManager;
import com.nhn.android.search.lab.feature.cover.NaverLabCoverEditActivity;
import com.nhn.android.search.lab.logging.FontBannerLog;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.edit.tab.SectionEditFontSizeController;
import com.nhn.android.system.SystemInfo;

/**
 * 더보기 설정 화면
 */
public class SectionManageMoreSettingActivity extends EffectActivity {

    ScrollView scrollView = null;
    boolean flag = false;

    // 글자크기 조절 컴포넌트
    SectionEditFontSizeController fontSizeController;

    // Cover edit section
    View coverEditView;
    /**
     * Assigned only in setupCoverSection on KitKat or later, so it stays null on older versions
     * and onActivityResult then skips the refresh.
     */
    TextView coverNameText;

    // Font setting section
    View fontSettingView;

    // 글자 크기 조절 이전 값을 기억하는 변수. -1은 기존 값을 유지
    public static int lastFontStep = -1;

    /** Font size controller 의 step 별 NClick code */
    public static final String[] fontSizeNClickCodes = {
            "hcf.fontsz1",
            "hcf.fontsz2",
            "hcf.fontsz3",
            "hcf.fontsz4",
            "hcf.fontsz5",
    };

    /**
     * Request code 1 ties this launch to the branch in onActivityResult that refreshes the cover
     * label.
     */
    private void openCoverEdit() {
        Intent intent = new Intent(this, NaverLabCoverEditActivity.class);
        startActivityForResult(intent, 1);
        NClickTracker.getInstance().sendClick("hcf.cover");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-empty digest replaces the label and shows the icon. An empty or null one hides the
        // icon but leaves the earlier text in place.
        if (requestCode == 1 && coverNameText != null) {
            String digest = CoverManager.getInstance().getDigest();
            if (!TextUtils.isEmpty(digest)) {
                coverNameText.setText(digest);
                findViewById(R.id.cover_icon).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.cover_icon).setVisibility(View.GONE);
            }
        }
    }

    /**
     * All three checks must pass: the device vendor check, web-engine support, and the FONT
     * feature being registered. Any false result hides the font section.
     */
    private boolean isFontSettingAvailable() {
        return (DeviceUtils.isSamsungDevice() || DeviceUtils.isLgDevice())
                && SystemInfo.canUseNaverWebEngine()
                && FeatureLabManager.getInstance().isRegistered("FONT");
    }

    /**
     * 변경사항을 저장하고 닫기
     */
    private void closeWithSave() {
        // 변경사항이 있는 경우만 저장
        if (fontSizeController.isFontSizeChanged()) {
            // 저장
            fontSizeController.saveFontSize();
            // 기억
            lastFontStep = fontSizeController.getCurrentStep();
        }

        // The save above runs before finish, and the transition override swaps the default exit
        // animation for a slide down.
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_down_out);
    }

    /**
     * Before KitKat the whole cover section is hidden, and coverEditView and coverNameText are
     * never assigned.
     */
    public void setupCoverSection() {
        if (DeviceUtils.isKitKatOrLater()) {
            coverEditView = findViewById(R.id.cover_edit_layout);
            coverEditView.setClickable(true);
            coverEditView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCoverEdit();
                }
            });

            coverNameText = (TextView) findViewById(R.id.cover_name_text);
            String digest = CoverManager.getInstance().getDigest();
            if (!TextUtils.isEmpty(digest)) {
                coverNameText.setText(digest);
            } else {
                // With no digest the icon is hidden and the label keeps its layout text.
                findViewById(R.id.cover_icon).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.section_cover).setVisibility(View.GONE);
        }
    }

    /**
     * When isFontSettingAvailable is false, the section is hidden and the method returns before
     * any listener is set or any log is sent.
     */
    public void setupFontSection() {
        View section_font = findViewById(R.id.section_font);
        if (!isFontSettingAvailable()) {
            section_font.setVisibility(View.GONE);
            return;
        }

        fontSettingView = findViewById(R.id.go_font_setting);
        fontSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SectionManageMoreSettingActivity.this, NaverLabActivity.class);
                intent.putExtra("extra_detail", "FONT");
                startActivity(intent);
                NClickTracker.getInstance().sendClick("hcf.nlab");
            }
        });

        section_font.setVisibility(View.VISIBLE);

        // The banner log goes out only when the section is actually made visible.
        FontBannerLog fontBannerLog = new FontBannerLog();
        LabLogManager.getInstance().send(fontBannerLog);
    }

    @Override
    protected boolean onBackKeyPressed() {
        // Routes the back key through closeWithSave, so a changed font size is saved the same way
        // as with the back button.
        closeWithSave();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.section_edit_more_setting_layout);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // 글자크기 조절 컴포넌트
        fontSizeController = (SectionEditFontSizeController) findViewById(R.id.font_size_bar);
        // Gives the controller its click codes; fontSizeNClickCodes holds five, one per step.
        fontSizeController.setNClicksCodeArray(fontSizeNClickCodes);

        // 설명 텍스트
        TextView descriptionText = (TextView) findViewById(R.id.more_setting_description);
        if (descriptionText != null) {
            descriptionText.setText(DeviceUtils.isKitKatOrLater()
                    ? R.string.more_setting_desc_new2 : R.string.more_setting_desc_new);
        }

        setupCoverSection();
        setupFontSection();

        // Setup back button
        View backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithSave();
                NClickTracker.getInstance().sendClick("hcf.back");
            }
        });

        // 저장된 글자 크기값이 있으면 저장된 값으로
        if (lastFontStep != -1) {
            // A step remembered from an earlier save replaces the controller's default. The value
            // -1 means nothing was saved, and the default is left alone.
            fontSizeController.setDefaultStep(lastFontStep);
        }

        // Status bar coloring needs Lollipop. The translucent flag is cleared and the
        // system-bar-background flag is added because setStatusBarColor only takes effect in that
        // combination.
        if (DeviceUtils.isLollipopOrLater()) {
            Window window = getWindow();
            // draw the status bar background, without FLAG_TRANSLUCENT_STATUS
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // finally change the color
            window.setStatusBarColor(SectionManageActivity.STATUS_BAR_COLOR);
        }
    }
}
