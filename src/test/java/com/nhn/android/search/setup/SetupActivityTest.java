package com.nhn.android.search.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.nhn.android.search.R;
import com.nhn.android.search.lab.NaverLabActivity;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.setup.control.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    private static SetupActivity open() {
        SetupActivity activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    /** The settings screen opens with its panels; the quick search bar toggle is stored, broadcast and shown again. */
    @Test
    public void opensPanelsAndStoresQuickSearchBarToggle() {
        SetupActivity activity = open();
        assertTrue(activity.findViewById(R.id.setup_search) instanceof SearchSetupPanel);
        assertTrue(activity.findViewById(R.id.setup_push) instanceof PushSetupPanel);
        assertTrue(activity.findViewById(R.id.setup_etc) instanceof EtcSetupPanel);
        assertTrue(activity.findViewById(R.id.setup_browser) instanceof BrowserSetupPanel);

        CheckBoxPreference bar = (CheckBoxPreference) activity.findViewById(R.id.search_use_quicksearchbar);
        assertFalse(bar.checkBox.isChecked());
        bar.checkBox.performClick();
        assertTrue(AppPreferences.getInstance().isQuickSearchBarEnabled());
        assertEquals("com.nhn.android.search.widget.action.NOTIBAR_INSTALL", lastBroadcast());

        CheckBoxPreference again = (CheckBoxPreference) open().findViewById(R.id.search_use_quicksearchbar);
        assertTrue(again.checkBox.isChecked());
        again.checkBox.performClick();
        assertFalse(AppPreferences.getInstance().isQuickSearchBarEnabled());
        assertEquals("com.nhn.android.search.widget.action.NOTIBAR_REMOVE", lastBroadcast());
    }

    /** The app update notice is on by default; turning it off and on is stored and on re-registers it. */
    @Test
    public void appUpdateToggleIsStoredAndReregistered() {
        CheckBoxPreference update = (CheckBoxPreference) open().findViewById(R.id.setup_push_option_auto_update_app);
        assertTrue(update.checkBox.isChecked());

        update.checkBox.performClick();
        assertFalse(AppPreferences.getInstance().isNotiAppUpdateEnabled());

        update.checkBox.performClick();
        assertTrue(AppPreferences.getInstance().isNotiAppUpdateEnabled());
        assertEquals("com.nhn.android.action.NOTI_APP_REGISTER", lastBroadcast());
    }

    /** A title cell hands its click to the panel, which opens its screen. */
    @Test
    public void labTitleOpensLab() {
        SetupActivity activity = open();
        View lab = activity.findViewById(R.id.setup_etc_lab_title);
        assertEquals(View.VISIBLE, lab.getVisibility());
        lab.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NaverLabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("extra_from_setting", false));
    }
}
