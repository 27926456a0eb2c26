/*
 * Keeps the realtime ranking keywords in static state and drives the widget's fetch cycle. A
 * REAL_DATA_UPDATE broadcast sets the updating flag, asks the widget to redraw, re-arms the data
 * alarm, starts the fetch service and tells the rotation service to stop. The fetch service
 * answers with REALTIME_DATA_FINISH. An error code there clears the flag and forwards the code to
 * the widget; with no error code, the new keywords and time are stored, saved to preferences and
 * rotation restarts. Screen events cancel or re-arm the alarms, and the static keywords,
 * keywordTime and updating fields are also read by the rotation service.
 */
package com.nhn.android.search.ui.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.widget.service.RealtimeRankAPI;
import com.nhn.android.search.ui.widget.service.SearchExtendDataUpdateService;
import com.nhn.android.search.ui.widget.service.SearchRealtimeRankingUpdateService;
import com.nhn.android.search.ui.widget.tool.SearchWidgetPreference;
import com.nhn.android.search.ui.widget.tool.WidgetAlarmManager;

import java.util.ArrayList;
import java.util.Collections;

public class ReceiverRealTimeDataUpdate extends BroadcastReceiver {

	private static ReceiverRealTimeDataUpdate instance = null;

	/**
	 * Set when a fetch starts and cleared when a finish broadcast arrives, whether it carries an
	 * error or data; while true, further update requests start no new fetch and rotation ticks are
	 * skipped.
	 */
	public static boolean updating = false;

	/**
	 * Shared with the rotation service, which indexes into it; it is created lazily by addKeywords
	 * or loadKeywords and afterwards cleared and refilled rather than replaced.
	 */
	public static ArrayList<String> keywords = null;
	/**
	 * Static, so the dynamic screen on/off registration in onReceive happens once per process.
	 */
	private static boolean registered = false;
	/**
	 * Time label of the current keyword set, saved beside the keywords and restored by
	 * loadKeywords.
	 */
	public static String keywordTime = null;
	
	/**
	 * Success path for a finish broadcast: replaces the cache with the extras, saves it, and
	 * resets the rotation index to -1 so the next tick shows keyword 0. It then clears the flag
	 * and starts the rotation service with isUIStop false to resume cycling.
	 */
	private void handleRankingIntent(Context context, Intent intent) {
		ArrayList<String> keywords = intent.getStringArrayListExtra("RealtimeRanking");

		String keywordTime = intent.getStringExtra("RealtimeRankingTime");
		addKeywords(keywords);
		setKeywordTime(keywordTime);
		saveKeywords(context);
		SearchRealtimeRankingUpdateService.rotateIndex = -1;
		
		// Must be cleared before rotation resumes, because rotateKeyword returns early while a
		// fetch is marked in progress.
		updating = false;
		
		Intent rtIntent = new Intent( context, SearchRealtimeRankingUpdateService.class);
		rtIntent.putExtra("isUIStop", false);
		context.startService(rtIntent);
	}
	
	public static void setKeywordTime(String time) {
		keywordTime = time;
	}	

	/**
	 * Replaces the list's contents rather than appending; a null argument leaves an empty list, so
	 * hasKeywords then reports false.
	 */
	public static void addKeywords(ArrayList<String> words) {
		if (keywords == null) {
			keywords = new ArrayList<String>();
		}

		clearKeywords();
		if (words != null)
			keywords.addAll(words);
	}

	public static boolean hasKeywords() {
		if (keywords != null && keywords.size() > 0) {
			return true;
		}
		return false;
	}

	public static void clearKeywords() {
		if (keywords != null) {
			keywords.clear();
		}
	}

	/**
	 * Restores the cache from preferences, making each comma-separated token one entry, e.g.
	 * "a,b,c" gives three keywords; a missing or empty string leaves the list empty, and the saved
	 * time is applied only when non-empty.
	 */
	public static void loadKeywords(Context context) {

		if (keywords == null) {
			keywords = new ArrayList<String>();
		}

		clearKeywords();
		String keywords_saved = SearchWidgetPreference.getString(context, "key_realtime_keyword", null);
		if (keywords_saved != null && keywords_saved.length() > 0) {
			String[] token = keywords_saved.split(",");
			Collections.addAll(keywords, token);
		}
		
		String time_saved = SearchWidgetPreference.getString(context, "key_realtime_keyword_time", null);
		if (!TextUtils.isEmpty(time_saved))
			keywordTime = time_saved;
	}


	/**
	 * The package restriction keeps the broadcast inside this app; it comes back into onReceive,
	 * which starts a fetch unless one is already running.
	 */
	public static void sendDataUpdate(Context context) {
		Intent intent = new Intent("com.nhn.android.search.widget.action.REAL_DATA_UPDATE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("send", "send");
		context.sendBroadcast(intent);
		
	}
		
	/**
	 * Joins keywords with commas in the form loadKeywords splits, e.g. [a, b, c] becomes "a,b,c"
	 * with no trailing comma. With a null or empty list nothing is written but commit still runs,
	 * so the earlier saved set stays. Returns commit's result, or true when no preferences object
	 * was returned.
	 */
	public boolean saveKeywords(Context context) {
		boolean result = true;
		SharedPreferences pref = context.getSharedPreferences(SearchWidgetPreference.PREF_NAME, Context.MODE_PRIVATE);

		if (pref != null) {
			Editor editor = pref.edit();
			if (keywords != null && keywords.size() > 0) {
				String keys = "";
				int size = keywords.size();
				for (int i = 0; i < size - 1; i++) {
					keys += (keywords.get(i) + ",");
				}
				keys += keywords.get(size - 1);
				editor.putString("key_realtime_keyword", keys);
				editor.putString("key_realtime_keyword_time", keywordTime);
			}
			result = editor.commit();
		}
		return result;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Registered on the application context, so screen events keep arriving after this
		// receiver instance's onReceive returns.
		if (!registered) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			context.getApplicationContext().registerReceiver(this, filter);
			registered = true;
		}
		String action = intent.getAction();
		if ("com.nhn.android.search.widget.action.REAL_DATA_UPDATE".equals(action)) {

			Logger.d("ReceiverRealTimeDataUpdate", "ACTION_REALTIME_DATA_UPDATE");
			// Only a request made while idle starts a fetch; repeated requests skip the redraw,
			// alarm reset and service starts, though click tracking below still runs.
			if (!updating) {
				Logger.d("ReceiverRealTimeDataUpdate", "startService start");
				updating = true;
				Intent widgetIntent = new Intent("com.nhn.android.search.widget.action.REALTIME_WIDGET_UPDATE");
				widgetIntent.setPackage(context.getPackageName());
				context.sendBroadcast(widgetIntent);
				WidgetAlarmManager.removeRealTimeDataAlarm(context, true);
				WidgetAlarmManager.setRealTimeDataAlarm(context);
				Intent rtIntent = new Intent(context, SearchExtendDataUpdateService.class);
				context.startService(rtIntent);

				// isUIStop true tells the rotation service to stop cycling while the fetch is in
				// flight.
				Intent ruIntent = new Intent(context, SearchRealtimeRankingUpdateService.class);
				ruIntent.putExtra("isUIStop", true);
				context.startService(ruIntent);
				
			}
			// Only broadcasts with a non-empty widgetType extra are tracked; sendDataUpdate sets
			// no such extra.
			String type = intent.getStringExtra("widgetType");
			if(!TextUtils.isEmpty(type))
				NClickTracker.getInstance().sendNestedClick( "rtkr",  type);
		} else if ("com.nhn.android.search.widget.action.REALTIME_DATA_FINISH".equals(action)) {
			Logger.d("ReceiverRealTimeDataUpdate", "ACTION_REALTIME_DATA_FINISH");
			
			WidgetAlarmManager.removeRealTimeUIAlarm(context, true);

			// A missing ERROR extra reads as 0, which getCode maps to null and so means success;
			// codes 1 to 4 select the error branch.
			int error = intent.getIntExtra("ERROR", 0);
			RealtimeRankAPI.ERROR result = RealtimeRankAPI.ERROR.getCode(error);
			if (result != null) {
				switch (result) {

				case ERROR_TS:
				case ERROR_SERVER:
				case ERROR_DATA:
				case ERROR_NETWORK:
				default:

					// Every error value takes this path: clearing the flag lets a later request
					// fetch again, and the widget gets the raw code.
					updating = false;
					Intent uiIntent = new Intent("com.nhn.android.search.widget.action.REALTIME_WIDGET_UPDATE");
					uiIntent.setPackage(context.getPackageName());
					uiIntent.putExtra("ERROR", error);
					context.sendBroadcast(uiIntent);
					break;
				}

			} else {
				// update alarm
				WidgetAlarmManager.setRealTimeUIAlarm(context);
				
				// process intent
				handleRankingIntent(context, intent);
			}

			
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			Logger.d("ReceiverRealTimeDataUpdate", "ACTION_SCREEN_OFF");
			// The data alarm is re-armed when the screen turns on; the UI alarm is only set again
			// after the next successful fetch.
			WidgetAlarmManager.removeRealTimeDataAlarm(context, true);
			WidgetAlarmManager.removeRealTimeUIAlarm(context, true);

		} else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
			Logger.d("ReceiverRealTimeDataUpdate", "ACTION_USER_PRESENT");
			// Waking the screen refreshes at once and resets the data alarm only when at least one
			// widget is enabled.
			if(SearchWidgetPreference.isAnyWidgetEnabled(context)) {
				sendDataUpdate(context);
				WidgetAlarmManager.removeRealTimeDataAlarm(context, true);
				WidgetAlarmManager.setRealTimeDataAlarm(context);
			}

		}
	}
}
