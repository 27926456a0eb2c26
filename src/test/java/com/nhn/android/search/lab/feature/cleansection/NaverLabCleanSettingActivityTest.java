package com.nhn.android.search.lab.feature.cleansection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.nhn.android.search.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NaverLabCleanSettingActivityTest {

    @Test
    public void settingPageLoadsAndClosesThroughTheLabScheme() {
        NaverLabCleanSettingActivity activity = Robolectric.buildActivity(NaverLabCleanSettingActivity.class).setup().get();
        CleanSettingFragment fragment = (CleanSettingFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.clean_setting_container);
        assertNotNull(shadowOf((android.webkit.WebView) fragment.getWebView()).getLastLoadedUrl());

        assertFalse(fragment.shouldOverrideUrlLoading(fragment.getWebView(), "https://m.portal.example/clean"));
        assertTrue(fragment.shouldOverrideUrlLoading(fragment.getWebView(), "naverapp://naverlab?type=other"));
        assertFalse(activity.isFinishing());
        assertTrue(fragment.shouldOverrideUrlLoading(fragment.getWebView(), "naverapp://naverlab?type=CLOSE"));
        assertTrue(activity.isFinishing());
    }
}
