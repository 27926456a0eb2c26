/*
 * Cancels the pending REAL_UI_UPDATE alarm whenever this receiver gets a broadcast, cancelling
 * both the alarm and the PendingIntent itself.
 */
package com.nhn.android.search.ui.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverRealTimeViewUpdate extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);		
		Intent alarmIntent = new Intent("com.nhn.android.search.widget.action.REAL_UI_UPDATE");
		// FLAG_NO_CREATE yields null when no matching PendingIntent exists, so nothing is created
		// just to be cancelled.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE);		
        if (sender != null) {
        	alarmManager.cancel(sender);
        	sender.cancel();
        }		
		
	}
}
