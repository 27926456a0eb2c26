package com.nhn.android.search.lab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.nhn.android.search.ui.pages.SchemeProcessActivity;

import org.robolectric.Robolectric;

/**
 * The lab page as a user reaches it: the app's scheme (SAPP://LAB) opens the lab on a feature's
 * page, and the page then sends its requests (APP://LAB?type=..&target=..) to the lab fragment.
 */
public final class LabPage {
    public final NaverLabActivity activity;
    public final SearchLabFragment fragment;

    public LabPage(String target) {
        Intent scheme = new Intent(Intent.ACTION_VIEW,
                Uri.parse("naversearchapp://naverlab?version=3&type=go_detail&target=" + target));
        SchemeProcessActivity process = Robolectric.buildActivity(SchemeProcessActivity.class, scheme).create().get();
        Intent lab = shadowOf(process).getNextStartedActivity();
        assertEquals(target, lab.getStringExtra("extra_detail"));
        activity = Robolectric.buildActivity(NaverLabActivity.class, lab).setup().get();
        idle();
        fragment = (SearchLabFragment) activity.getLabFragment();
    }

    /** Opens the lab on the feature's page and sends TURNON for it. */
    public static LabPage turnOn(String target) {
        LabPage page = new LabPage(target);
        page.send("TURNON", target);
        return page;
    }

    public void send(String type, String target) {
        fragment.shouldOverrideUrlLoading(fragment.getWebView(),
                "naverapp://naverlab?type=" + type + "&target=" + target + "&version=8.0.0&name=" + target);
        idle();
    }

    /** The activity the page's last request started. */
    public Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
