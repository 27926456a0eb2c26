/*
 * The same push screen as its parent, but with the popup layout and isFullScreen set to false.
 */
package com.nhn.android.search.notification.v2;

import com.nhn.android.search.R;

public class PushNotificationPopupActivity extends PushNotificationFullScreenActivity {
	
	
	@Override
	protected void setUpContentView() {
		isFullScreen = false;
        setContentView(R.layout.layout_message_push_noti_v2_popup);
	}
	
}
