/*
 * Checks the guide shown when a messenger app is missing: setup shows a LineGuideDialog, its
 * install button starts the app downloader with a store link and the package to auto-start and
 * then finishes the guide, and its close button finishes without starting anything.
 */
package com.nhn.android.search.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.nhn.android.search.R;
import com.nhn.android.search.appdownloader2.AppDownloaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The share target's guide for a missing messenger app: install starts the app downloader for it,
 * close just ends the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class LineGuideActivityTest {

    @Test
    public void installStartsDownloaderAndCloseOnlyFinishes() {
        LineGuideActivity guide = Robolectric.buildActivity(LineGuideActivity.class).setup().get();
        // The dialog is taken from Robolectric's record of the latest shown dialog, not from the
        // activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LineGuideDialog && dialog.isShowing());
        dialog.findViewById(R.id.line_install_btn).performClick();
        Intent download = shadowOf(guide).getNextStartedActivity();
        assertEquals(AppDownloaderActivity.class.getName(), download.getComponent().getClassName());
        // The same package id appears twice: inside the store link and as the app to launch after
        // installation.
        assertEquals("market://details?id=jp.naver.line.android", download.getStringExtra("installUrl"));
        assertEquals("jp.naver.line.android", download.getStringExtra("AUTO_START"));
        assertTrue(guide.isFinishing());

        // A fresh activity is built because the first is already finishing; the latest dialog now
        // belongs to this one.
        guide = Robolectric.buildActivity(LineGuideActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.line_close_btn).performClick();
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(guide.isFinishing());
    }
}
