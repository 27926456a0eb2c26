/*
 * Dispatches quick-menu broadcasts by action string. After boot it starts the quick-menu service,
 * and a bubble-count request calls QuickMenuController.refreshBubbleIfLoggedIn. An on/off update
 * writes false to the always-float preference, and a click-stats action forwards its code to
 * NClickTracker. Any other action, or a null intent, is ignored.
 */
package com.nhn.android.search.ui.widget.quickmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nhn.android.search.R;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;

public class QuickMenuBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent == null)
			return;
		String action = intent.getAction();

		if(Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			QuickMenuController.startQuickMenuService();
		} else if("com.nhn.android.search.ui.widget.quickmenu.ACTION_REQUEST_BUBBLE_COUNT".equals(action)) {
			QuickMenuController.refreshBubbleIfLoggedIn();
		} else if("com.nhn.android.search.ui.widget.quickmenu.ACTION_UPDATE_ONOFF_PREF".equals(action)) {
			// Only the stored preference changes here; nothing in this receiver stops the running
			// service.
			AppPreferences.put(R.string.key_always_float, false);
		} else if("com.nhn.android.search.ui.widget.quickmenu.ACTION_SEND_NCLICKS".equals(action)) {
    		String nClicksCode = intent.getStringExtra("extra_nclicks_code");
    		// Null or empty codes are dropped, so no click is sent for them.
    		if(!TextUtils.isEmpty(nClicksCode)) {
				NClickTracker.getInstance().sendClick(nClicksCode);
    		}
		}
	}

}
