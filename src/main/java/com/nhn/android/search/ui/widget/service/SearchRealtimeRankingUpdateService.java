/*
 * Cycles the widget through the cached keywords by advancing a shared index every five seconds and
 * broadcasting REALTIME_WIDGET_UPDATE so the widget redraws. A Handler created on the main thread
 * runs rotateTask, which reschedules itself after each completed step. A start command with
 * isUIStop true stops the cycle, and any other start command restarts it. Ticks stop while
 * ReceiverRealTimeDataUpdate.updating is set, and a tick with no cached keywords requests a fetch
 * instead; a screen-off event also stops rotation.
 */
package com.nhn.android.search.ui.widget.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.nhn.android.search.ui.widget.receiver.ReceiverRealTimeDataUpdate;
import com.nhn.android.search.ui.widget.tool.SearchWidgetPreference;

public class SearchRealtimeRankingUpdateService extends Service {

	private final int CHANGE_PERIOD = 5 * 1000;

	private Handler handler = null;
	private ScreenStateReceiver screenReceiver;

	/**
	 * Position in ReceiverRealTimeDataUpdate.keywords of the keyword shown; -1 means none yet, so
	 * the next tick moves to 0. The receiver resets it after new data.
	 */
	public static int rotateIndex = -1;
	/**
	 * When the cache is empty it also broadcasts a data update request, which starts a fetch
	 * unless one is already running.
	 */
	private boolean hasCachedKeywords(Context context) {
		if (ReceiverRealTimeDataUpdate.hasKeywords()) {
			return true;
		} else {
			requestDataUpdate(context);
			return false;
		}
	}

	private void requestDataUpdate(Context context) {
		Intent intent = new Intent("com.nhn.android.search.widget.action.REAL_DATA_UPDATE");
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private boolean isWidgetEnabled() {
		return SearchWidgetPreference.isAnyWidgetEnabled(getApplicationContext());
	}

	private Runnable rotateTask = new Runnable() {
		@Override
		public void run() {
			rotateKeyword();
		}
	};

	public void rotateKeyword() {

		// 1. data update 중에는 처리하지 않는다.
		if (ReceiverRealTimeDataUpdate.updating)
			return;

		// 2. 데이터가 없을 경우도 호출 하지 않는다.
		final Context context = getApplicationContext();
		context.getApplicationInfo();
		boolean hasData = hasCachedKeywords(getApplicationContext());

		if (!hasData) {
			return;
		}

		// 3. Action 호출 한다.

		rotateIndex++;
		// Wraps around, e.g. with 10 keywords index 9 goes to 10 and is reset to 0.
		if (rotateIndex >= ReceiverRealTimeDataUpdate.keywords.size()) {
			rotateIndex = 0;
		}


		Intent intent = new Intent("com.nhn.android.search.widget.action.REALTIME_WIDGET_UPDATE");
		intent.setPackage(context.getPackageName());
		getApplicationContext().sendBroadcast(intent);

		// A null handler after stopRotation ends the loop. An early return above also ends it, so
		// only a later start command restarts rotation.
		if (handler != null)
			handler.postDelayed(rotateTask, CHANGE_PERIOD);

	}


	/**
	 * Does nothing when no widget is enabled. Removing queued ticks before posting keeps repeated
	 * start commands from running two loops, and the first change comes five seconds later.
	 */
	public void startRotation() {
		if (!isWidgetEnabled())
			return;
		if (handler == null) {
			handler = new Handler();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler.postDelayed(rotateTask, CHANGE_PERIOD);
		}
	}

	/**
	 * With the handler gone, a rotateKeyword call already running will not reschedule itself.
	 */
	public void stopRotation() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		boolean isUIStop = false;
		if (intent != null) {
			isUIStop = intent.getBooleanExtra("isUIStop", false);
		}

		if (isUIStop) {
			stopRotation();
		} else {
			startRotation();

		}

		// START_STICKY lets the system recreate the service after it is killed; onStartCommand
		// then gets a null intent, which counts here as a start.
		return Service.START_STICKY;
	}

	@Override
	public void onCreate() {
		if (handler == null) {
			handler = new Handler();
		}

		screenReceiver = new ScreenStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Registered per service instance and unregistered in onDestroy.
		registerReceiver(screenReceiver, filter);

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (screenReceiver != null)
			unregisterReceiver(screenReceiver);

		stopRotation();

		super.onDestroy();
	}

	private class ScreenStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action == null) {
				return;
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) { // 화면 켜짐.
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) { // 화면 꺼짐.
				// Screen on does nothing here, so rotation resumes only when a new start command
				// arrives.
				stopRotation();

			}
		}
	}

}
