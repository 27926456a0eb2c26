/*
 * Checks the effect settings screen's select-all checkbox, its selected-count label, and what
 * confirming stores in EffectDataStore.
 */
package com.nhn.android.search.lab.feature.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nhn.android.search.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectSettingActivityTest {

    @Test
    public void selectAllThenConfirmStoresTheSelection() {
        EffectSettingActivity activity = Robolectric.buildActivity(EffectSettingActivity.class).setup().get();
        CheckBox all = (CheckBox) activity.findViewById(R.id.btn_setting_effect_select_all);
        // The box's starting state isn't known, so it is first brought to checked. The following
        // click then always clears it and gives a count of 0.
        if (!all.isChecked()) {
            all.performClick(); // select everything
        }
        all.performClick(); // then clear everything
        assertEquals("0", ((TextView) activity.findViewById(R.id.text_effect_selected_count)).getText().toString());

        all.performClick();
        // Checking all again shows a count of only the TYPE_TAP effects, so the expected number is
        // counted from EffectData and not taken from values().length.
        int taps = 0;
        for (EffectData data : EffectData.values()) {
            taps += data.getEffectType() == EffectData.TYPE_TAP ? 1 : 0;
        }
        assertEquals(String.valueOf(taps), ((TextView) activity.findViewById(R.id.text_effect_selected_count)).getText().toString());

        activity.findViewById(R.id.btn_setting_effect_confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Confirming stores every effect as selected, while loadTapEffects returns only the
        // TYPE_TAP ones, which matches the label's count.
        assertEquals(EffectData.values().length, new EffectDataStore().getSelectedEffects().size());
        assertEquals(taps, new EffectDataStore().loadTapEffects().size());
    }
}
