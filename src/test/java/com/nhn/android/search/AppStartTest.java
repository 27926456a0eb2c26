/*
 * Drives two launches in one test through the launcher intent, against AppStart's server data. The
 * first launch must start TutorialActivity. The test taps its start tab and records which topics
 * begin selected. AppStart.chooseTopics then clicks SPORTS and WEATHER and confirms, and the test
 * expects MainActivity with the tutorial extra. The second launch, in the same install, must go
 * straight to MainActivity, whose pager pages are checked for the chosen panels and their loaded
 * URLs.
 */
package com.nhn.android.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.proto.SectionView;
import com.nhn.android.search.proto.tutorial.TutorialActivity;
import com.nhn.android.search.ui.pages.SearchHomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start against the server stand-in (AppStart's data): the launcher intent leads to the
 * tutorial on a first install, which offers the stand-in's topics with its default choice on; the
 * user's choice (SPORTS off, WEATHER on) ends on the home screen, and the next launch goes straight
 * to the home screen with the chosen panels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.Start.class)
public class AppStartTest {

    @Test
    public void launcherShowsTutorialOnFirstRunThenHomeWithPanels() throws Exception {
        // With the choreographer paused, frames advance only as AppStart.idle steps the looper
        // clock, so the tutorial's endless animations cannot keep the looper busy.
        ShadowChoreographer.setPaused(true);

        Intent next = startedBy(AppStart.open(launcherIntent()));
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        Activity tutorial = AppStart.open(next);
        tutorial.findViewById(R.id.tutoStartTab).performClick();
        // Two seconds of frames let the scene change after the start tap finish before the topic
        // items are read.
        AppStart.idle(2);
        List<String> on = new ArrayList<String>();
        for (String code : new String[] { "NEWS", "ENT", "SPORTS", "WEATHER", "SHOPPING", "CARS" }) {
            if (AppStart.topic(tutorial.getWindow().getDecorView(), code).isSelected()) {
                on.add(code);
            }
        }
        // Only the first three of the server's six topics begin selected, in server order;
        // clicking SPORTS and WEATHER later turns the first off and the second on.
        assertEquals(Arrays.asList("NEWS", "ENT", "SPORTS"), on);
        AppStart.chooseTopics(tutorial);
        Intent home = startedBy(tutorial);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.hasExtra("extra_tutorial"));
        AppStart.open(home);

        // The same install keeps the saved choice, so this launch must skip the tutorial.
        next = startedBy(AppStart.open(launcherIntent()));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity main = AppStart.open(next);
        ViewPager pager = (ViewPager) main.findViewById(R.id.section_pager);
        Set<String> panels = new HashSet<String>();
        // Only pages the pager has already created are visited, and each one's WebView must have
        // loaded its own panel's url.
        for (int i = 0; i < pager.getChildCount(); i++) {
            SectionView page = (SectionView) pager.getChildAt(i);
            panels.add(page.getPanel().id());
            assertEquals(page.getPanel().url, page.getWebView().getUrl());
        }
        // NEWS and ENT remain from the default, SPORTS is dropped and WEATHER added; a Set makes
        // page order irrelevant.
        assertEquals(new HashSet<String>(Arrays.asList("NEWS", "ENT", "WEATHER")), panels);
        String received = StubServerApplication.server.received().toString();
        assertTrue(received.contains("GET /mobileapps/main/meta.xml"));
        // the tutorial's taps are click-logged
        assertTrue(received.contains("GET http://l.m.search.example/c?SOU&act=click&a=hct.start&"));
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SearchHomePage.class.getName());
    }

    /**
     * Fails with the activity's class name when it started nothing, instead of a
     * NullPointerException on the intent later.
     */
    private static Intent startedBy(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getClass().getSimpleName() + " started nothing", next);
        return next;
    }
}
