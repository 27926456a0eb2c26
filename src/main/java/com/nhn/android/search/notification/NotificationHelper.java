/*
 * Builds and posts one fixed-id notification listing apps with updates, and can collapse the
 * status bar panel through reflection. The single shared instance is created lazily by
 * getInstance. showNotification uses splitAppList to shorten the name list into the ticker and
 * body text, with the total count in the title. The notification opens the app downloader on its
 * second tab, and an action button opens the setup screen.
 */
package com.nhn.android.search.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.appdownloader2.AppDownloaderActivity;
import com.nhn.android.search.setup.SetupActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class NotificationHelper {


	private static NotificationHelper instance = null;

	private Context context = null;

	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * building an instance.
	 */
	public static NotificationHelper getInstance() {
		if (instance == null) {
			synchronized (NotificationHelper.class) {
				if (instance == null) {
					instance = new NotificationHelper();
				}
			}
		}
		return instance;
	}

	private NotificationHelper() {
	}

	/**
	 * Keeps at most the first two names, then appends a suffix with the count of the rest, e.g.
	 * ["A","B","C","D"] gives "A, B" plus the suffix for 2, ["A"] gives "A", and an empty list
	 * gives "".
	 */
	public String splitAppList(ArrayList<String> appNames){
		StringBuilder appListSplit = new StringBuilder();

		for(int i=0;i<2 && i<appNames.size();i++){
			appListSplit.append(appNames.get(i));
			// The separator is added only after the first name, and only when a second name
			// follows it.
			if(i<1 && i<appNames.size()-1)
				appListSplit.append(", ");
		}

		if(appNames.size()>2)
			appListSplit.append(" 외 "+(appNames.size()-2)+"개");
		Logger.d("NotificationHelper","appListSplit="+appListSplit.toString());
		return appListSplit.toString();
	}
	
	public void showNotification(Context context,ArrayList<String> appNames)
	{
		long when = System.currentTimeMillis();	
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = new Intent(context, AppDownloaderActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("noti_from", true);
		intent.putExtra("tab_index", 1);
		// FLAG_UPDATE_CURRENT with the fixed request code 3000 means a later call refreshes the
		// extras of the existing PendingIntent instead of keeping the old ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context,3000, intent,  PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The title format receives the full count, not just the two names shown in the text.
		String contentTitle = String.format(context.getString(R.string.appdownloader_update_noti_title),appNames.size());
		String appListText = splitAppList(appNames);
		
		Intent setupIntent = new Intent(context, SetupActivity.class);
		setupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		setupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setupIntent.putExtra("update_set_click", true);
		// Built from the application context rather than the caller's context, and used only by
		// the action button added below.
		PendingIntent setPendingIntent = PendingIntent.getActivity(SearchApplication.getAppContext(), 3000000, setupIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
				
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.statusicon);
		builder.setTicker(appListText);
	    builder.setWhen(when);
	    builder.setContentIntent(contentIntent);
	    builder.setAutoCancel(true);
	    builder.setContentTitle(contentTitle);
	    builder.setContentText(appListText);
	    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.noti_icon));
		builder.addAction(R.drawable.noti_set,"알림 설정",setPendingIntent);
		// The fixed id 31005 makes each call replace the previous update notification instead of
		// stacking a new one.
		notificationManager.notify(31005, builder.build());
	}
	
	private static final String collapseMethodName;
	
	static {
		// Above Jelly Bean the hidden status bar method is named collapsePanels, and on older
		// releases it is collapse, so the name is chosen once at class load.
		collapseMethodName = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ? "collapsePanels" : "collapse";
	}
	
    public void  collapseStatusBar(Context context)
    {
        try
        {
            // Every step is reflective, so a missing service, class or method, or a denied call,
            // ends in the catch and is only logged.
            Object statusBarService = context.getSystemService("statusbar");
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            Method collapse = statusBarManager.getMethod(collapseMethodName);
            collapse.invoke(statusBarService);
        }
        catch (Exception e)
        {
            Logger.e("STATUSBAR", "Failed to collapse status panel: " + e);
        }   
    }
	
}
