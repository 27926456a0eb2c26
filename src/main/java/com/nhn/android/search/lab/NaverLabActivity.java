/*
 * Hosts the lab screen. On a fresh creation it adds the lab fragment, passing it the URL, detail
 * and from-settings flag from the launching intent; after recreation it finds the restored
 * fragment again. The turned-on-features cookie is synced on every create and cleared on destroy,
 * unless this instance is handing over to a relaunch started from onNewIntent. Back presses go to
 * the fragment first.
 */
package com.nhn.android.search.lab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.nhn.android.search.R;
import com.nhn.android.search.lab.feature.effect.FeatureGatedEffectOverlayView;
import com.nhn.android.search.ui.common.EffectActivity;

public class NaverLabActivity extends EffectActivity {


    /**
     * Set in onCreate on a fresh start, or in onRestoreInstanceState after recreation.
     */
    private SearchLabFragment labFragment;

    // Set when this instance hands over to a relaunched one, which then owns the lab cookie.
    private boolean relaunching;

    public Fragment getLabFragment() {
        return labFragment;
    }

    @Override
    protected void updateEffect() {
        // The effect view is created once and added full-size (MATCH_PARENT) on the first call;
        // later calls only replay it.
        if (effectAttached) {
            effectView.replay();
        } else {
            if (effectView == null) {
                effectView = new FeatureGatedEffectOverlayView(this);
            }
            ((ViewGroup) getWindow().getDecorView()).addView(effectView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            effectAttached = true;
        }
    }


    /**
     * Only delegates; results are left to the superclass.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns whether the fragment consumed the back press with its own back navigation.
     */
    @Override
    protected boolean onBackKeyPressed() {
        if (labFragment.goBackIfPossible()) {
            return  true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lab_main);
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            labFragment = new SearchLabFragment();


            Intent intent = getIntent();
            // Missing extras give null strings and false.
            if (intent != null) {
                labFragment.setLoadParams(intent.getStringExtra("extra_url"),
                        intent.getStringExtra("extra_detail"),
                        intent.getBooleanExtra("extra_from_setting", false)
                );
            }

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.listFrame, labFragment);
            ft.commit();
        }

        // Runs on every create, recreation included, so the cookie matches the saved turned-on
        // list while the screen is open.
        FeatureLabManager.getInstance().syncTurnedOnCookie();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Skipped during a relaunch, so this instance's destroy does not expire the cookie the new
        // instance has set.
        if (!relaunching) {
            FeatureLabManager.getInstance().clearLabCookie();
        }

    }

    /**
     * Restarts with the new intent instead of reusing this instance, so the fresh instance reads
     * the new extras in onCreate.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        relaunching = true;
        startActivity(newIntent);
        finish();
    }

    /**
     * Re-attaches the reference to the fragment the manager restored, which onBackKeyPressed
     * relies on.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        labFragment = (SearchLabFragment) fm.findFragmentById(R.id.listFrame);
    }

}
