package com.nhn.android.search.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nhn.android.search.proto.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The old launcher entry hands over to the home screen as a launcher start. */
@RunWith(RobolectricTestRunner.class)
public class SearchMainActivityTest {

    @Test
    public void forwardsToMainAsLauncherStart() {
        SearchMainActivity entry = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        Intent main = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("extra_launcher", false));
        assertTrue(entry.isFinishing());
    }
}
