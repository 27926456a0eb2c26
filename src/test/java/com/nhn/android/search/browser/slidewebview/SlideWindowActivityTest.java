package com.nhn.android.search.browser.slidewebview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.nhn.android.search.browser.ShadowWebIconDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class SlideWindowActivityTest {

    @Test
    public void menuKeyWithTheToolbarShownLeavesTheWindowOpen() {
        Intent intent = new Intent().putExtra("EXTRA_URL", "http://m.example.com/");
        SlideWindowActivity activity = Robolectric.buildActivity(SlideWindowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // the toolbar is shown, which clears its key listener
        activity.showToolbar();
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertFalse(activity.isFinishing());
    }
}
