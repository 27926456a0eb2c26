/*
 * Keeps a floating quick menu visible only while a home-screen app is in the foreground. A
 * repeating alarm sends a check action to this service every 10 seconds. Each check replaces the
 * polling thread, which for a bounded window posts one update per second to the main thread. Each
 * update shows the handle when the top package is a home app and resets the menu otherwise. Screen
 * on and off broadcasts start and stop the alarm, and installs reload the home-app list. Repeated
 * failures to read the top package lead to a usage-access check that can dismiss the menu.
 */
package com.nhn.android.search.ui.widget.quickmenu;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.stats.ClientInfoConfigurer;

import java.util.Iterator;
import java.util.List;

public class QuickMenuService extends Service {
	/**
	 * Top packages in this list are never counted as home, and they are checked before the home
	 * list.
	 */
	private static final String[] LOCK_SCREEN_PACKAGES = new String[]{
		"com.jiubang.goscreenlock",
		"com.campmobile.locker",
		"com.iconnect.app.lockscreen",
		"net.headnum.kream.mylocker",
		"com.lsh.kwj.secure.lock.screen",
	};

	/**
	 * Top packages in this list count as home even when they do not answer the home intent.
	 */
	private static final String[] EXCLUDED_PACKAGES = new String[] {
			"flipboard.boxer.app",
	};
	/**
	 * Polling windows in milliseconds. When a thread polls for its whole window, the first larger
	 * entry becomes the new window, for example 180000 becomes 300000. At 600000 no larger entry
	 * exists, so the window stays there.
	 */
	private static final long[] CHECK_INTERVALS = new long[] { 180000, 300000, 420000, 600000 };

	/**
	 * Read from the widget on the first home-foreground update; null means it has not been read
	 * yet.
	 */
	private Boolean initialStartUp = null;
	/**
	 * Current polling window; 0 or less makes checkTopActivity reload it from preferences.
	 */
	private long maxCheckTime = 0;
	private Handler handler = null;
	/**
	 * Only the thread this field points at may grow the window. stopForegroundCheck sets the field
	 * to null to detach a stopped thread.
	 */
	ForegroundCheckThread foregroundThread = null;

	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;
	private List<ResolveInfo> homeActivities;
	private PackageManager packageManager;
	private ScreenStateReceiver screenStateReceiver;
	private PackageAddedReceiver packageAddedReceiver;
	private AsyncTask<Void, Void, Long> topCheckTask = null;

	private QuickMenuWidget quickMenu;
	/**
	 * Counts consecutive failures to read the foreground package. It is static, so it outlives an
	 * instance, though onCreate resets it.
	 */
	private static int failCount = 0;

	/**
	 * Stops any earlier thread first so that only the newest one is referenced. Nothing starts
	 * while the screen is off.
	 */
	private void startForegroundCheck(long maxTime) {
		stopForegroundCheck();
		if(!ScreenInfo.isScreenOn(getApplicationContext()))
			return;
		foregroundThread = new ForegroundCheckThread(maxTime);
		foregroundThread.start();
	}

	class ForegroundCheckThread extends Thread {
		
		long maxTime = 180000;
		long elapsedTime = 0;
		/**
		 * Volatile because it is set from the main thread and read inside the polling loop.
		 */
		volatile boolean stopRequested = false;

		public ForegroundCheckThread(long maxTime) {
			super();
			this.maxTime = maxTime;
		}

		public void requestStop() {
			this.stopRequested = true;
		}

		@Override
		public void run() {
			boolean needToCheckForeground = true;
			// Each pass adds 1000 ms and posts one update, so a 180000 window gives about 180
			// updates.
			while(elapsedTime < maxTime) {
				// Screen-off ends polling without growing the window.
				if(!ScreenInfo.isScreenOn(getApplicationContext())) {
					needToCheckForeground = false;
					break;
				}
				if(stopRequested)
					break;
				elapsedTime += 1000;
				if(handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							updateQuickMenu();
						}
					});
				}
				try {
					sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			if(!needToCheckForeground)
				return;
			if(stopRequested)
				return;

			// Reached only when the full window ran with no stop request and no screen-off.
			if(elapsedTime >= maxTime && DeviceUtils.isLollipopMr1OrLater()) {
				for(int i = 0; i < CHECK_INTERVALS.length; i++) {
					if(maxTime < CHECK_INTERVALS[i]) {
						final long newMaxTime = CHECK_INTERVALS[i];
						if(handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// A thread replaced in the meantime must not start another
									// round of polling.
									if(foregroundThread != ForegroundCheckThread.this)
										return;
									maxCheckTime = newMaxTime;
									// Starts a new thread with the larger window right away, so
									// polling carries on without a gap.
									checkTopActivity();
								}
							});
						}
						// Saved so that a later service instance starts from the grown window
						// instead of the first entry.
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						pref.edit().putLong("quickmenu_topcheck_maxtime", newMaxTime).commit();	

						// A report is sent when the last entry is reached.
						if(i == CHECK_INTERVALS.length - 1)
							CrashReporter.getInstance(getApplicationContext()).reportMessage("QuickMenu. Reach to MAXTime! Change MaxTime to " + CHECK_INTERVALS[i] + "ms.");
						break;
					}
				}
			}
		}
	};

	private boolean isLockScreenPackage(String topPackageName) {
		for(String lockPackageId : LOCK_SCREEN_PACKAGES){
			if(lockPackageId.equals(topPackageName)){
				return true;
			}
		}
		return false;
	}

	private void stopForegroundCheck() {
		if(topCheckTask != null) {
			topCheckTask.cancel(true);
			topCheckTask = null;
		}
		if(foregroundThread != null) {
			foregroundThread.requestStop();
			foregroundThread = null;
		}
	}

	private boolean isExcludedPackage(String topPackageName) {
		for(String lockPackageId : EXCLUDED_PACKAGES){
			if(lockPackageId.equals(topPackageName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Each call replaces the running thread, so elapsed time starts again from zero. Devices that
	 * fail the DeviceUtils check always use a fixed 20-second window. On the others, the stored
	 * window defaults to 180000.
	 */
	private void checkTopActivity() {
		if(DeviceUtils.isLollipopMr1OrLater()) {
			if(maxCheckTime <= 0) {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				maxCheckTime = pref.getLong("quickmenu_topcheck_maxtime", CHECK_INTERVALS[0]);
			}
			startForegroundCheck(maxCheckTime);
		} else {
			startForegroundCheck(20000);
		}
	}

	/**
	 * Runs on the main thread through the handler. On the first home-foreground update, an initial
	 * start-up moves the widget to mode 3 once and clears the widget's flag so it is not repeated.
	 */
	private void updateQuickMenu() {
		if(isHomeForeground()) {
			quickMenu.showHandle();

			if(initialStartUp == null) {
				initialStartUp = quickMenu.isInitialStartUp();
			}
			if(initialStartUp) {
				initialStartUp = false;
				quickMenu.setIsInitialStartUp(false);
				quickMenu.setWidgetMode(3);
			}
		} else {
			quickMenu.reset();
		}
	}

    private boolean isHomeForeground() {
        boolean isHomeForeground = false;
        String topPackageName = QuickMenuUtils.getForegroundPackage(getApplicationContext());

        // A null top package counts as not home and adds one to the failure count.
        if (topPackageName == null) {
    		++failCount;
        	checkUsageStatsPermission();
		} else {
			failCount = 0;
			// Lock screen apps never count as the home screen.
			if(isLockScreenPackage(topPackageName)) {
				return false;
			}

			// Matches by package name only, against the list filled by loadHomeActivities.
			for (ResolveInfo homeApp : this.homeActivities) {
				final String packageName = homeApp.activityInfo.packageName;

				if(packageName.equals(topPackageName)){
		            isHomeForeground = true;
		            break;
		        }
		    }

			// Excluded packages are treated like the home screen.
			if(isExcludedPackage(topPackageName)) {
				isHomeForeground = true;
			}
        }

        return isHomeForeground;
    }
    
    /**
     * Acts only after three failures in a row. If the usage-stats op is not allowed, cannot be
     * read, or the device is below KitKat, it dismisses the menu and shows the notice. The counter
     * resets either way, so the next check comes after three more failures.
     */
    private void checkUsageStatsPermission() {
    	if(failCount >= 3) {
			boolean bAvailable = false;
			try {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					final AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
					if(appOps != null) {
						int mode = appOps.checkOpNoThrow("android:get_usage_stats", android.os.Process.myUid(), getPackageName());
						bAvailable = mode == AppOpsManager.MODE_ALLOWED;	
					}
				}
			} catch(Exception e) {}

			if(!bAvailable) {
				quickMenu.onDismiss();
				QuickMenuUtils.showNoticeOnce(getBaseContext());	
			}
			failCount = 0;
    	}
    }

	/**
	 * Lists the activities that answer the home intent; PackageAddedReceiver calls this again
	 * after each install.
	 */
	private void loadHomeActivities() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		this.homeActivities = this.packageManager.queryIntentActivities(intent, 0);
	}

	/**
	 * Also runs one check at once rather than waiting for the first alarm delivery.
	 */
	private void startAlarm() {
		this.alarmIntent = createCheckIntent();
		this.alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 10 * 1000 , this.alarmIntent);	// 10초 간격
		checkTopActivity();
	}

	/**
	 * When this instance never started the alarm, it rebuilds an equal PendingIntent with the same
	 * component, action and request code. Cancelling that intent still removes an alarm left by an
	 * earlier instance.
	 */
	private void stopAlarm() {
		if(alarmManager != null && alarmIntent != null) {
			this.alarmManager.cancel(this.alarmIntent);
		} else {
			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			am.cancel(createCheckIntent());
		}
		stopForegroundCheck();
	}

	private PendingIntent createCheckIntent() {
		Intent intent = new Intent(getApplicationContext(), QuickMenuService.class);
		intent.setAction("check_foreground_activity");
		// Same action, request code 0 and flags 0 on every call, so each result matches the alarm
		// already scheduled.
		return PendingIntent.getService(getApplicationContext(), 0, intent, 0);
	}

	private void initQuickMenu(){
		quickMenu = new QuickMenuWidget(getBaseContext());
		quickMenu.attachHandle();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Re-measures the display and passes the new size to the widget before it re-lays out.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if(quickMenu != null) {
			int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
			int height = getApplicationContext().getResources().getDisplayMetrics().heightPixels;

			quickMenu.onScreenSizeChanged(width, height); 
			quickMenu.refreshLayout();
		}		
	};

	@Override
	public void onCreate() {
		// If the widget fails to build, quickMenu stays null and onStartCommand tries again.
		try {
			initQuickMenu();
		} catch(Exception e) {
			// Widget creation errors are ignored here.
		}
		this.packageManager = getPackageManager();
		loadHomeActivities();
		this.alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		this.packageAddedReceiver = new PackageAddedReceiver();
		this.screenStateReceiver = new ScreenStateReceiver();

		// With the screen off, the alarm waits until ScreenStateReceiver sees screen-on.
		if(ScreenInfo.isScreenOn(getApplicationContext()))
			startAlarm();

		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);

		registerReceiver(this.screenStateReceiver, screenFilter);

		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addDataScheme("package");

		registerReceiver(this.packageAddedReceiver, packageFilter);

		// Polling threads check this for null before posting updates.
		handler = new Handler();	
		ClientInfoConfigurer.configureClient(this.getApplicationContext());
		failCount = 0;

	}

	@Override
	public void onDestroy() {
		if(quickMenu != null) {
			quickMenu.removeCurrentView();
		}
		if(this.screenStateReceiver != null) {
			unregisterReceiver(this.screenStateReceiver);
		}
		if(this.packageAddedReceiver != null) {
			unregisterReceiver(this.packageAddedReceiver);
		}
		stopAlarm();
		QuickMenuRegistry.reset();
		IconCacheManager.clearIconCache();
	}

	/**
	 * Every path returns START_STICKY. A restart with a null intent or a null action does nothing
	 * beyond keeping the service alive.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(getBaseContext() == null)
			return START_STICKY;

		if(intent == null)
			return START_STICKY;

		String action = intent.getAction();
		if(action == null)
			return START_STICKY;
		
		if(quickMenu == null)
			initQuickMenu();
		
		if(action.equals("check_foreground_activity")) {
			checkTopActivity();
		} else if(action.equals("finish_first_floating_widget_guide")) {
			int mode = quickMenu.getWidgetMode();
			if(mode == 3) {
				quickMenu.setWidgetMode(2);
			}
		} else if(action.equals("finish_second_floating_widget_guide")) {
			int mode = quickMenu.getWidgetMode();
			if(mode == 4) {
				quickMenu.setWidgetMode(2);
			}
		} else if(action.equals("com.nhn.android.search.ui.widget.quickmenu.ACTION_SET_BUBBLE")) {
			// A missing count defaults to 0, which is what each badge is set to.
			Bundle extras = intent.getExtras();
			int mailCount = extras.getInt("extra_set_bubble_mail", 0);
			int noteCount = extras.getInt("extra_set_bubble_note", 0);
			int notifyCount = extras.getInt("extra_set_bubble_notify", 0);

			quickMenu.setMenuItemBadge("Mail", mailCount);
			quickMenu.setMenuItemBadge("Note", noteCount);
			quickMenu.setMenuItemBadge("Notify", notifyCount);
		}
		return START_STICKY;
	}

	private class PackageAddedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A new install may add a home app, so the list is reloaded.
			if ((action != null) && action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				loadHomeActivities();
			}
		}
	}

	private class ScreenStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action == null)
				return;
			// Screen-on restarts the alarm and snaps the menu back to its current side. Screen-off
			// cancels the alarm and any polling.
			if(action.equals(Intent.ACTION_SCREEN_ON)) {
				startAlarm();
				if(quickMenu != null) {
					quickMenu.snapToCurrentSide();
					quickMenu.refreshLayout();
				}
			} else if(action.equals(Intent.ACTION_SCREEN_OFF)) {
				stopAlarm();
			}
		}
	}
}
