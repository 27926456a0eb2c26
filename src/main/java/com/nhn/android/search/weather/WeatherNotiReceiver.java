/*
 * Routes the weather notification's system and app broadcasts to static methods of
 * WeatherNotiManager and WeatherNotifier, one branch per action string. Boot, connectivity, time
 * zone, update, wake-up and package-replaced handling run only while weather notifications are
 * enabled. Dismiss, click, retry and the two global-page actions run whatever that setting is.
 */
package com.nhn.android.search.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.nhn.android.log.Logger;

public class WeatherNotiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		Logger.d("Weather_d", "WeatherNotiReceiver.onReceive  " + intent.getAction());

		// Actions are compared with equals on this string, so a null action would throw.
		if (action == null) {
			return;
		}

		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {

			if (WeatherNotiManager.isUseWeatherNoti()) {

				// The last-update mark is reset before the wake-ups are rescheduled. If the
				// notification is non-clearable, a forced refresh follows.
				WeatherNotiManager.resetLastUpdated();
				WeatherNotiManager.scheduleWakeUps(context);

				if (WeatherNotiManager.isNoClear()) {
					WeatherNotiManager.requestUpdate(context, true);
				}
			}

		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
		    
            // 날씨 업데이트 네트워크 오류 복귀
			if (WeatherNotiManager.isUseWeatherNoti()
					&& WeatherNotiManager.getLastCode() == -1) {
				// Retries only after a failed update (last code -1), and only once an active
				// network reports connected, so a disconnect broadcast does nothing.
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetInfo = connectivityManager
						.getActiveNetworkInfo();
				if (activeNetInfo != null && activeNetInfo.isConnected()) {
					WeatherNotiManager.onNotiRetry(context, intent);
				}
			}

		} else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
			// 시간대가 변경되면 업데이트
			if (WeatherNotiManager.isUseWeatherNoti()) {
				WeatherNotiManager.onNotiRetry(context, intent);
			}
		} else if (action.equals("com.nhn.android.search.action.WEATHER_NOTI_UPDATE")) {
			if (WeatherNotiManager.isUseWeatherNoti()) {
				WeatherNotiManager.onNotiRetry(context, intent);
			}
		} else if (action.equals("com.nhn.android.search.action.WEATHER_NOTI_WAKEUP")) {

			if (WeatherNotiManager.isUseWeatherNoti()) {

				// The retry count travels as the data URI's scheme-specific part. It stays -1 when
				// there is no URI or the part is not an integer; for example a part of "2" gives
				// 2.
				Uri intentUri = intent.getData();
                int retryCount = -1;

                try {

                    if (intentUri != null) {
                        String strPart = intentUri.getSchemeSpecificPart();
                        retryCount = Integer.parseInt(strPart);
                    }
                } catch (NumberFormatException e) {

                }

				WeatherNotiManager.onNotiWakeUp(context, retryCount);
			}

		} else if (action.equals("com.nhn.android.search.action.WEATHER_NOTI_WAKEUP_SHOW")) {
			if (WeatherNotiManager.isUseWeatherNoti()) {
				WeatherNotiManager.onNotiWakeUpShow(context, intent);
			}

		} else if (action.equals("com.nhn.android.search.action.WEATHER_NOTI_DISMISS")) {
			// 노티 제거
			WeatherNotiManager.onNotiDismiss(context, intent);

		} else if (action.equals("com.nhn.android.search.action.WEATHER_NOTI_CLICK")) {
			// 노티 클릭
			WeatherNotiManager.onNotiClick(context, intent);

		} else if (action.equals("com.nhn.android.search.action.WEATHER_NOTI_RETRY")) {
			// 업데이트 오류 복귀 안내 
			WeatherNotiManager.cancelUpdate(context);
		} else if (action.equals("com.nhn.android.search.action.WEATHER_NOTI_GLOBAL_CLICK")) {
			// Opens the page for the global code carried in the extra. The notification setting is
			// not checked here.
			WeatherNotifier.openWeatherPage(context,intent.getStringExtra("extra_global_code"));
		} else if (action.equals("com.nhn.android.search.action.WEATHER_NOTI_GLOBAL_REPOSITION")) {
		    WeatherNotifier.openAdjoinedWeatherPage(context,intent.getStringExtra("extra_global_code"));
		} else if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
			
			Logger.d("UserDataBackupManager", "weather pref check");
			
			// Upgrade bookkeeping runs before the enabled check, so it happens even when
			// notifications are off.
			WeatherNotiManager.onAfterUpgrade(context);
			if (WeatherNotiManager.isUseWeatherNoti()) {
				WeatherNotiManager.scheduleWakeUps(context);
				
				if (WeatherNotiManager.isNoClear()) {
					WeatherNotiManager.requestUpdate(context, true);
				}
			}
			
		}

	}
}
