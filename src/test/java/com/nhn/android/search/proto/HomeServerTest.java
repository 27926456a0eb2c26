package com.nhn.android.search.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.ui.edit.MenuFixture;
import com.nhn.android.search.ui.edit.tab.recommend.RecommendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The home against the server stand-in: the special logo of the day (and its image) on the cover,
 * the rest panel while its period lasts, the main data its answer carries, the unread counts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class HomeServerTest {

    static final long HOUR = 3600000;

    static MainActivity openHome() throws Exception {
        ShadowChoreographer.setPaused(true);
        AppPreferences.setBoolean(R.string.pref_key_home_enabled, (Boolean) true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return main;
    }

    static boolean restPanelShown() {
        for (PanelData panel : MenuPanelManager.getInstance().getVisiblePanels()) {
            if (panel.url != null && panel.url.equals(StubServerApplication.server.getBaseUrl() + "/rest")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logoOfTheDayAndRestPanelInTheirPeriod() throws Exception {
        long now = System.currentTimeMillis();
        StubServerApplication.server.addLogo(0x2DB400, now - HOUR, now + 24 * HOUR);
        StubServerApplication.server.setRestPanel(now - HOUR, now + 2 * HOUR);
        MainActivity home = openHome();

        Drawable logo = ((ImageView) home.findViewById(R.id.cover_text_logo)).getDrawable();
        Bitmap image = ((BitmapDrawable) logo).getBitmap();
        assertEquals(200, image.getWidth());
        assertEquals(0xFF2DB400, image.getPixel(10, 10));
        assertTrue(StubServerApplication.server.received().toString().contains("GET /image/2DB400_200x60.png"));
        // the next start restores the panels with the rest panel the server announced
        MenuPanelManager.getInstance().restoreState(false);
        MenuPanelManager.getInstance().resetVisiblePanels();
        assertTrue(restPanelShown());
    }

    @Test
    public void noLogoOrRestPanelOutsideTheirPeriod() throws Exception {
        long now = System.currentTimeMillis();
        StubServerApplication.server.addLogo(0x2DB400, now - 48 * HOUR, now - 24 * HOUR);
        StubServerApplication.server.setRestPanel(now - 3 * HOUR, now - HOUR);
        openHome();

        assertFalse(StubServerApplication.server.received().toString().contains("GET /image/"));
        // the next start restores the panels with the rest panel the server announced
        MenuPanelManager.getInstance().restoreState(false);
        MenuPanelManager.getInstance().resetVisiblePanels();
        assertFalse(restPanelShown());
    }

    /** A shown logo the server stops listing gives the default logo on the next start, not a crash. */
    @Test
    public void expiredLogoGivesDefaultLogoOnNextStart() throws Exception {
        long now = System.currentTimeMillis();
        StubServerApplication.server.addLogo(0x2DB400, now - HOUR, now + 24 * HOUR);
        openHome();
        StubServerApplication.server.endLogos(now);
        final int before = StubServerApplication.server.received().size();
        // the image of the logo shown last comes late: after the fresh list, which no longer has it
        SearchApplication.getRequestQueue().stop();
        MainActivity next = openHome();
        assertTrue(StubServerApplication.server.receivedSince(before).toString().contains("GET /mobileapps/main/logo.xml"));
        SearchApplication.getRequestQueue().start();
        StubServerApplication.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StubServerApplication.server.receivedSince(before).toString().contains("GET /image/2DB400_200x60.png");
            }
        });
        MainActivityTest.idle(2);

        Drawable logo = ((ImageView) next.findViewById(R.id.cover_text_logo)).getDrawable();
        assertFalse(logo instanceof BitmapDrawable && ((BitmapDrawable) logo).getBitmap().getPixel(10, 10) == 0xFF2DB400);
    }

    /** The rest panel's answer carries the main data: the recommend button offers the unused section, apply hides it. */
    @Test
    public void recommendButtonOffersTheServersUnusedSection() throws Exception {
        StubServerApplication.server.setMainData("unusedMenuList", "ENT");
        StubServerApplication.server.setMainData("usedMenuList", "SPORTS");
        MainActivity home = openHome();
        assertEquals("[NEWS, ENT, SPORTS]", MenuFixture.storedVisibleCodes().toString());

        // the recommend screen's fade to its apply runs on frames
        ShadowChoreographer.setPaused(false);
        home.findViewById(R.id.home_recommend_btn).performClick();
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(recommend.isFinishing());
        recommend.findViewById(R.id.recommendPanelApply).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertTrue(recommend.isFinishing());
        assertEquals("[SPORTS, NEWS]", MenuFixture.storedVisibleCodes().toString());
    }

    /** A signed-in home start shows the user's unread count (commcast) in the menu's profile. */
    @Test
    public void signedInHomeShowsUnreadCount() throws Exception {
        StubServerApplication.server.setUnread("reader1", "commcast", 7);
        StubServerApplication.signIn("reader1");
        MainActivity home = openHome();

        TextView count = (TextView) home.findViewById(R.id.noti_count_text);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("7", count.getText().toString());
    }
}
