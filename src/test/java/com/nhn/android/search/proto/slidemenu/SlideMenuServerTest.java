package com.nhn.android.search.proto.slidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.search.notice.NoticeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The slide menu against the server stand-in: its favorite services come from the all-services
 * list, its pay panel from the signed-in user's pay member info, its notice badge from the aside
 * metadata.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class SlideMenuServerTest {

    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Opens the slide menu and lets its requests come back; returns it. */
    static SlideMenuActivity open() throws Exception {
        ShadowChoreographer.setPaused(true);
        SlideMenuActivity activity = Robolectric.buildActivity(SlideMenuActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 100; i++) {
            // Robolectric does not draw: the drawer's slide runs through computeScroll as a frame would
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
            Thread.sleep(20);
        }
        return activity;
    }

    /** The aside metadata's banners: the first shows at the slide menu's foot, its image from the stand-in, and opens its page. */
    @Test
    public void servedBannerShowsAndOpensItsPage() throws Exception {
        NoticeManager.reset(); // as in a new process: no aside metadata held from another test
        StubServerApplication.server.addBanner(0x3366CC, "https://event.example/spring");
        StubServerApplication.server.addBanner(0xCC6633, "https://event.example/summer");
        SlideMenuActivity menu = open();

        Bitmap image = ((BitmapDrawable) ((ImageView) menu.findViewById(R.id.slide_menu_banner_image)).getDrawable()).getBitmap();
        assertEquals(0xFF3366CC, image.getPixel(10, 10));
        menu.findViewById(R.id.slide_menu_banner).performClick();
        Intent page = shadowOf(menu).getNextStartedActivity();
        assertTrue(String.valueOf(page), page.getDataString().startsWith("https://event.example/spring"));
    }

    @Test
    public void servicesPayPointsAndNoticeBadgeComeFromTheServer() throws Exception {
        StubServerApplication.server.addService("MAIL", "Mail", null, true);
        StubServerApplication.server.addService("CAFE", "Cafe", null, true);
        StubServerApplication.server.addService("MAP", "Map", "com.example.map", false);
        StubServerApplication.server.setPayMember("payer1", 3200);
        StubServerApplication.server.addNotice("12", "1", "Maintenance", "Tonight", null);

        // signed out (the mistake for the pay panel): asked to agree, no member info fetched
        SlideMenuActivity menu = open();
        String shown = texts(menu.findViewById(R.id.favorite_list));
        assertTrue(shown, shown.contains("Mail|") && shown.contains("Cafe|") && !shown.contains("Map|"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.slide_menu_npay_agreement_layout).getVisibility());
        assertFalse(StubServerApplication.server.received().toString().contains("getPayMemberInfo"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.slide_menu_notice_badge).getVisibility());

        // a pay member: the points
        StubServerApplication.signIn("payer1");
        menu = open();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.slide_menu_npay_point_area).getVisibility());
        assertEquals("3,200", ((TextView) menu.findViewById(R.id.slide_menu_npay_point_value)).getText().toString());

        // not a member yet: asked to join
        StubServerApplication.signIn("visitor2");
        menu = open();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.slide_menu_npay_register_area).getVisibility());
        assertEquals("Join the pay service", ((TextView) menu.findViewById(R.id.slide_menu_npay_register_hint)).getText().toString());
    }
}
