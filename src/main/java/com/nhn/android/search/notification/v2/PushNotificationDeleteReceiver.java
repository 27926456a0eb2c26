package com.nhn.android.search.notification.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushNotificationDeleteReceiver extends BroadcastReceiver {
	

	@Override
	public void onReceive(Context context, Intent intent) {
		String pData = null;
		String action = null;
		
		if (intent != null) {
			pData = intent.getDataString();    // 데이터 문자열을 키로 own pref에서 삭제
			action = intent.getAction();
		}
		
		// A data string takes priority. The action is checked only when there is no data string,
		// so a broadcast with data removes just that key.
		if (pData != null) {
			NotificationPrefs.removeKey(context, pData);
		} else {
			if (action != null) {               // 재부팅 및 패키지 갱신 될 경우 own pref를 clear한다.
				if (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
					NotificationPrefs.clearAll(context);
				}
			}
		}
		
	}

}
