/*
 * Hosts CleanSettingFragment in the naverlab_clean_setting layout and routes the back key to the
 * WebView history of that fragment.
 */
package com.nhn.android.search.lab.feature.cleansection;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nhn.android.search.R;
import com.nhn.android.search.ui.common.EffectActivity;

public class NaverLabCleanSettingActivity extends EffectActivity {


	/**
	 * 설정화면 프라그먼트.
	 */
	private CleanSettingFragment cleanSettingFragment;

	@Override
	protected boolean onBackKeyPressed() {
		// Reports true only when the WebView went back one page, so the back key is consumed while
		// there is page history left.
		return cleanSettingFragment.goBackIfPossible();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.naverlab_clean_setting);

		FragmentManager fm = getSupportFragmentManager();
		cleanSettingFragment = (CleanSettingFragment) fm.findFragmentById(R.id.clean_setting_container);
		// After a recreation the FragmentManager restores the fragment into the container on its
		// own, so a new one is added only when none is found; this avoids stacking two copies.
		if (cleanSettingFragment == null) {
			cleanSettingFragment = new CleanSettingFragment();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.clean_setting_container, cleanSettingFragment);
			ft.commit();
		}
	}
}
