package com.nhn.android.search.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.search.lab.feature.volume.VolumeKeySettingActivity;
import com.nhn.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchLabFragmentTest {

    private NaverLabActivity open(Intent intent) {
        NaverLabActivity activity = Robolectric.buildActivity(NaverLabActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void labScreenLoadsFeaturePageFromSetting() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NaverLabActivity.class)
                .putExtra("extra_detail", "NIGHT").putExtra("extra_from_setting", true);
        NaverLabActivity activity = open(intent);
        SearchLabFragment fragment = (SearchLabFragment) activity.getLabFragment();
        android.webkit.WebView webView = (android.webkit.WebView) fragment.getWebView();
        assertEquals(LabUrls.LAB_START_URL + "feature/NIGHT?from=setting#first", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void labSchemeTurnsFeaturesOnAndOpensSettings() {
        NaverLabActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), NaverLabActivity.class));
        SearchLabFragment fragment = (SearchLabFragment) activity.getLabFragment();
        WebView webView = fragment.getWebView();
        FeatureLabManager.getInstance().turnOffFeature(activity, "VOLUME");

        assertTrue(fragment.shouldOverrideUrlLoading(webView, "naverapp://naverlab?type=TURNON&target=VOLUME&version=8.0.0"));
        assertTrue(FeatureLabManager.getInstance().isTurnedOn("VOLUME"));

        assertTrue(fragment.shouldOverrideUrlLoading(webView, "naverapp://naverlab?type=SETTING&target=VOLUME&version=8.0.0&name=vol"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VolumeKeySettingActivity.class.getName(), started.getComponent().getClassName());

        assertTrue(fragment.shouldOverrideUrlLoading(webView, "naverapp://naverlab?type=TURNOFF&target=VOLUME&version=8.0.0"));
        assertFalse(FeatureLabManager.getInstance().isTurnedOn("VOLUME"));

        // A newer minimum version than the app's is refused.
        assertTrue(fragment.shouldOverrideUrlLoading(webView, "naverapp://naverlab?type=TURNON&target=VOLUME&version=9.0.0"));
        assertFalse(FeatureLabManager.getInstance().isTurnedOn("VOLUME"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Pages outside the lab open in the mini browser.
        assertTrue(fragment.shouldOverrideUrlLoading(webView, "https://other.example/page"));
        assertEquals(MiniWebBrowser.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
