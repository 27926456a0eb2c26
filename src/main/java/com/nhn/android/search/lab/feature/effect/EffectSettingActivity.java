/*
 * Settings screen where the user turns each effect on or off and previews it. On create it reads
 * the saved selection, marks each effect's row, and counts the total and selected effects per
 * type. Row callbacks and the select-all box keep those counters and the labels in step. Confirm
 * reads the selected state back from every row's select button, saves it, clears the first-run
 * default flag, sends a lab log, and finishes with RESULT_OK. Cancel finishes without saving. What
 * gets saved comes from the rows' selected flags, not from the counters.
 */
package com.nhn.android.search.lab.feature.effect;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nhn.android.search.R;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.EffectActivity;

import java.util.ArrayList;
import java.util.List;

public class EffectSettingActivity extends EffectActivity {

    /**
     * Created in onCreate before setupViews, which reads from it.
     */
    private EffectDataStore dataStore;

    private TextView tapCountText;
    private TextView likeCountText;
    private CheckBox allCheckBox;
    private LottieAnimationView animationView;

    /**
     * Number of all effects, used to decide whether the select-all box shows as checked.
     */
    private int totalCount;

    /**
     * Per-type totals and selected counts. setupViews builds them; after that only row callbacks
     * and select-all change them.
     */
    private int tapTotal;
    private int likeTotal;

    private int tapSelected;
    private int likeSelected;

    /**
     * Receives events from every row. Only like-type rows forward previews here, because tap rows
     * preview inside themselves.
     */
    private EffectSettingItem.EffectSelectionListener itemListener = new EffectSettingItem.EffectSelectionListener() {

        @Override
        public void onEffectPreview(EffectData data) {

            // Plays the chosen like effect in the shared full-screen view, after clearing the old
            // drawable.
            if (data != null && data.getAnimationFile() != null) {
                animationView.setImageDrawable(null);
                animationView.setAnimation(data.getAnimationFile());
                animationView.playAnimation();
            }

        }

        @Override
        public void onEffectDeselected(EffectData data) {
            // Each toggle moves one counter by one; for example, turning off one of three selected
            // tap effects makes the tap label show 2.
            if (data.getEffectType() == 0) {
                tapSelected--;
            } else if (data.getEffectType() == EffectData.TYPE_LIKE) {
                likeSelected--;
            }
            updateCounts();
        }

        @Override
        public void onEffectSelected(EffectData data) {
            if (data.getEffectType() == 0) {
                tapSelected++;
            } else if (data.getEffectType() == EffectData.TYPE_LIKE) {
                likeSelected++;
            }
            updateCounts();
        }
    };

    /**
     * Keeps the preview view visible only while an animation runs, and sets it to GONE between
     * previews.
     */
    private AnimatorListener animatorListener = new AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            animationView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animationView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private void setupViews() {
        setContentView(R.layout.lab_feature_effect_setting);

        allCheckBox = (CheckBox) findViewById(R.id.btn_setting_effect_select_all);
        tapCountText = (TextView) findViewById(R.id.text_effect_selected_count);
        likeCountText = (TextView) findViewById(R.id.text_effect_selected_count_like);
        animationView = (LottieAnimationView) findViewById(R.id.lottie_animation_view);
        animationView.addAnimatorListener(animatorListener);

        // A copy of the stored selection, tap effects first, then like effects. The contains check
        // below matches by constant.
        List<EffectData> selected = new ArrayList<>(dataStore.getSelectedEffects());

        EffectData[] effectDataList = EffectData.values();
        for (EffectData data : effectDataList) {
            // Each constant's settingViewId must name an EffectSettingItem in this layout, because
            // the cast and the lookups below depend on it.
            EffectSettingItem item = (EffectSettingItem) findViewById(data.getSettingViewId());
            if (selected.contains(data)) {
                item.findViewById(R.id.btn_effect_setting_item_select).setSelected(true);
                if (data.getEffectType() == 0) {
                    tapTotal++;
                    tapSelected++;
                } else if (data.getEffectType() == EffectData.TYPE_LIKE) {
                    likeTotal++;
                    likeSelected++;
                }
            } else {
                item.findViewById(R.id.btn_effect_setting_item_select).setSelected(false);

                if (data.getEffectType() == 0) {
                    tapTotal++;
                } else if (data.getEffectType() == EffectData.TYPE_LIKE) {
                    likeTotal++;
                }
            }
            // The select state is set before bind, and the row reads that state on its next click.
            item.bind(data, itemListener);
            totalCount++;
        }

        // Shows the starting counts and checks select-all when every effect is on, for example 3
        // of 3 tap and 6 of 6 like.
        updateCounts();
    }

    private void saveSettings() {

        List<EffectData> data = new ArrayList<>();

        EffectData[] effectDataList = EffectData.values();
        for (EffectData effectData : effectDataList) {
            View view = findViewById(effectData.getSettingViewId());
            // Selection is read from the views, so changes from both select-all and single-row
            // toggles are included.
            if (view.findViewById(R.id.btn_effect_setting_item_select).isSelected()) {
                data.add(effectData);
            }
        }

        dataStore.saveSelectedEffects(data);

        // The default flag reads true until the first save turns it off. It is cleared before the
        // logger is built, so any log from this save reports false.
        boolean lab_effect_default = AppPreferences.getInstance().getBoolean("keyLabEffectDefault", true);

        if (lab_effect_default) {
            AppPreferences.getInstance().putValue("keyLabEffectDefault", false);
        }

        // The logger reads the just-saved sets from preferences, so it must come after
        // saveSelectedEffects.
        EffectSettingLogger logger = new EffectSettingLogger();

        LabLogManager.getInstance().send(logger);

    }

    private void updateCounts() {

        tapCountText.setText(String.valueOf(tapSelected));
        likeCountText.setText(String.valueOf(likeSelected));

        // Select-all shows checked exactly when every effect is selected.
        allCheckBox.setChecked(totalCount == (tapSelected + likeSelected));
    }

    @Override
    protected void updateEffect() {

    }

    /**
     * Takes a View so it can serve as a click handler for the screen's buttons. Cancel leaves the
     * stored selection unchanged.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_setting_effect_cancel:
                finish();
                NClickTracker.getInstance().sendClick("efp.close");
                break;
            case R.id.btn_setting_effect_confirm:
                saveSettings();

                setResult(Activity.RESULT_OK);

                finish();

                NClickTracker.getInstance().sendClick("efp.ok");
                break;
            case R.id.btn_setting_effect_select_all:
                EffectData[] effectDataList = EffectData.values();
                for (EffectData effectData : effectDataList) {
                    // The checkbox has already toggled by the time this runs, so every row's
                    // select button copies its new state.
                    findViewById(effectData.getSettingViewId()).findViewById(R.id.btn_effect_setting_item_select)
                            .setSelected(allCheckBox.isChecked());
                }

                if (allCheckBox.isChecked()) {
                    // The counters jump straight to the totals or to zero, because setting the
                    // rows here fires no per-row callbacks.
                    tapSelected = tapTotal;
                    likeSelected = likeTotal;

                    NClickTracker.getInstance().sendClick("efp.allon");
                } else {
                    tapSelected = 0;
                    likeSelected = 0;

                    NClickTracker.getInstance().sendClick("efp.alloff");
                }

                updateCounts();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataStore = new EffectDataStore();

        setupViews();
    }

}
