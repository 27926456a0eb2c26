package com.nhn.android.search.proto.slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;

import com.nhn.android.login.LoginManager;
import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.preference.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The stand-alone slide menu: it opens its drawer by itself after resuming, with the menu sections
 * built in, and back closes the drawer, which ends the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideMenuActivityTest {

    @Test
    public void drawerOpensOnResumeAndBackClosesIt() {
        ShadowChoreographer.setPaused(true);
        SlideMenuActivity activity = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View menu = activity.findViewById(R.id.slide_menu_container);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(menu));
        assertNotNull(menu.findViewById(R.id.favorite_list));
        assertNotNull(menu.findViewById(R.id.slide_menu_content));

        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(menu));
        assertTrue(activity.isFinishing());
    }

    /** A sign-in while the profile banner is switched off leaves the banner hidden. */
    @Test
    public void signInKeepsSwitchedOffAvatarBannerHidden() throws Exception {
        ShadowChoreographer.setPaused(true);
        AppPreferences.getInstance().putString("keyAvatarBannerOn", "off");
        SlideMenuActivity activity = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
        settle((DrawerLayout) activity.findViewById(R.id.drawer_layout));
        StubServerApplication.signIn("reader1");
        LoginManager.getInstance().sendLoginEvent("reader1");
        View banner = (View) activity.findViewById(R.id.slide_menu_avatar_banner_title).getParent();
        assertEquals(View.GONE, banner.getVisibility());
    }

    /** Robolectric does not draw, so the drawer's slide is driven through computeScroll as a frame would. */
    private static void settle(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }
}
