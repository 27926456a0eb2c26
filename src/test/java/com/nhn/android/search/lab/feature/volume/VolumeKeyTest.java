/*
 * Tests the volume-key lab feature, where VolumeKeyHandler turns volume-key presses into actions
 * chosen by the short- and long-press settings of VolumeKeySettingManager. It acts only while the
 * VOLUME feature is on. The handler helper overrides the refresh hooks and installs a callback, so
 * each outcome appends a tag to the shared actions list. The tests then compare that list's string
 * form. setUp fixes the short setting to SCROLL and the long one to TOP_BOTTOM, and the setting
 * screen writes its radio choices back when it pauses.
 */
package com.nhn.android.search.lab.feature.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.nhn.android.search.R;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.NaverLabActivity;
import com.nhn.android.search.lab.feature.volume.VolumeKeySettingManager.VolumeKeySetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VolumeKeyTest {

    private Context context;
    /**
     * Both the refresh overrides and the callback append here, so one list records the order of
     * every action; JUnit's new instance per test starts it empty.
     */
    private final List<String> actions = new ArrayList<String>();

    /** The key handler as a screen holds it, with the screen's actions recorded. */
    private VolumeKeyHandler handler() {
        // volumeUp and volumeDown are the refresh hooks; REFRESH_MULTIPAGE reaches them instead of
        // the callback.
        VolumeKeyHandler handler = new VolumeKeyHandler() {
            @Override
            protected void volumeUp() {
                actions.add("refreshUp");
            }

            @Override
            protected void volumeDown() {
                actions.add("refreshDown");
            }
        };
        // The callback is a field set directly; short, top-bottom and page actions all arrive
        // through it.
        handler.callback = new VolumeKeyActions() {
            public void onVolumeUpShort() { actions.add("upShort"); }
            public void onVolumeDownShort() { actions.add("downShort"); }
            public void onVolumeUpTopBottom() { actions.add("upTopBottom"); }
            public void onVolumeDownTopBottom() { actions.add("downTopBottom"); }
            public void onVolumeUpPage() { actions.add("upPage"); }
            public void onVolumeDownPage() { actions.add("downPage"); }
        };
        return handler;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        VolumeKeySettingManager.setShortSetting(VolumeKeySetting.SCROLL);
        VolumeKeySettingManager.setLongSetting(VolumeKeySetting.TOP_BOTTOM);
    }

    @Test
    public void keysActOnlyWhileTheFeatureIsOn() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // With the feature off, the handler returns false and records nothing, so the key event is
        // not consumed.
        FeatureLabManager.getInstance().setFeatureEnabled(context, "VOLUME", false);
        VolumeKeyHandler handler = handler();
        assertFalse(handler.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        assertTrue(actions.isEmpty());

        FeatureLabManager.getInstance().setFeatureEnabled(context, "VOLUME", true);
        // Trace of the expected list: SCROLL gives downShort then upShort, PAGE gives downPage,
        // and REFRESH_MULTIPAGE calls volumeUp, which adds refreshUp.
        assertTrue(handler.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        assertTrue(handler.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, down));
        VolumeKeySettingManager.setShortSetting(VolumeKeySetting.PAGE);
        assertTrue(handler.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        VolumeKeySettingManager.setShortSetting(VolumeKeySetting.REFRESH_MULTIPAGE);
        assertTrue(handler.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, down));
        // After a long press, key up runs the long-press setting's action.
        assertTrue(handler.onKeyLongPress(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        assertTrue(handler.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        assertEquals("[downShort, upShort, downPage, refreshUp, downTopBottom]", actions.toString());

        // Other keys are left alone.
        assertFalse(handler().onKeyDown(KeyEvent.KEYCODE_BACK, down));
    }

    @Test
    public void aTapScrollsAndAHeldKeyRunsTheLongActionOnRelease() {
        FeatureLabManager.getInstance().setFeatureEnabled(context, "VOLUME", true);
        // The handler is attached to a real lab activity, so events pass through dispatchKeyEvent
        // as on a device.
        NaverLabActivity screen = Robolectric.buildActivity(NaverLabActivity.class).setup().get();
        screen.addVolumeListener(handler());
        int key = KeyEvent.KEYCODE_VOLUME_DOWN;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            // Each down and up pair counts as a tap; the down runs the short action once, and the
            // up adds nothing.
            screen.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, key, 0));
            screen.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, key, 0));
        }
        assertEquals("[downShort, downShort]", actions.toString());

        // Held: the first repeat marks the long press, and the release runs the long action.
        screen.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, key, 0));
        // A repeat count of 1 at t+500 with FLAG_LONG_PRESS is how a held key is reported. The
        // expected list shows this repeat still adds a downShort before the long press is marked.
        screen.dispatchKeyEvent(new KeyEvent(t, t + 500, KeyEvent.ACTION_DOWN, key, 1, 0, -1, 0, KeyEvent.FLAG_LONG_PRESS));
        // The release adds downTopBottom, taking the list from 4 to 5 entries.
        screen.dispatchKeyEvent(new KeyEvent(t, t + 600, KeyEvent.ACTION_UP, key, 0));
        assertEquals("[downShort, downShort, downShort, downShort, downTopBottom]", actions.toString());
    }

    @Test
    public void settingScreenStoresChoicesOnPause() {
        FeatureLabManager.getInstance().setFeatureEnabled(context, "VOLUME", true);
        // setup runs create, start and resume; pause is called separately so the save can be
        // observed.
        ActivityController<VolumeKeySettingActivity> controller = Robolectric.buildActivity(VolumeKeySettingActivity.class).setup();
        VolumeKeySettingActivity activity = controller.get();
        RadioGroup longGroup = (RadioGroup) activity.findViewById(R.id.keyLabVolumeKeyLongSettingRadio);
        // Long2 is checked because setUp stored TOP_BOTTOM as the long setting.
        assertEquals(R.id.keyLabVolumeKeyLong2, longGroup.getCheckedRadioButtonId());

        longGroup.check(R.id.keyLabVolumeKeyLong3);
        ((RadioGroup) activity.findViewById(R.id.keyLabVolumeKeyShortSettingRadio)).check(R.id.keyLabVolumeKeyShort5);
        // Choices are stored only at pause: Long3 reads back as PAGE and Short5 as NOT_USE.
        controller.pause();
        assertEquals(VolumeKeySetting.PAGE, VolumeKeySettingManager.getLongSetting());
        assertEquals(VolumeKeySetting.NOT_USE, VolumeKeySettingManager.getShortSetting());
        // The lab page is told the choices through the feature's reporter.
        assertEquals("선택 안 함/이전/다음", FeatureLabManager.getInstance().getFeature("VOLUME").getReporter().getStatus(activity));
        // A stored value out of range reads as NOT_USE.
        assertEquals(VolumeKeySetting.NOT_USE, VolumeKeySetting.getSetting(9));
    }
}
