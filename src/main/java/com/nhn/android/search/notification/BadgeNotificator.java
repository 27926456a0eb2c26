/*
 * Lazily created singleton that passes badge changes on to registered listeners.
 * broadcastBadgeEvent records the count, notifies the count listeners and sends a system
 * broadcast, while broadcastPushBadgeEvent only notifies the event listeners. Both listener lists
 * are filled through the add methods.
 */
package com.nhn.android.search.notification;

import android.content.Context;
import android.content.Intent;

import com.nhn.android.log.Logger;

import java.util.ArrayList;

public class BadgeNotificator {
	private static BadgeNotificator instance = null;

	private BadgeNotificator() {}
	
    private ArrayList<BadgeCountListener> badgeCountListeners = new ArrayList<BadgeCountListener>();
    private ArrayList<BadgeEventListener> badgeEventListeners = new ArrayList<BadgeEventListener>();
    
    /**
     * Last count passed to broadcastBadgeEvent; it is 0 until the first broadcast.
     */
    public static int badgeCount = 0;
	
	public interface BadgeCountListener {
		public void onBadgeCountChanged(int count);
	}
	
	public interface BadgeEventListener {
		public void onBadgeEvent();
	}

	/**
	 * Creation is synchronized on the class so two threads cannot build separate instances.
	 */
	public static BadgeNotificator getInstance(){
		synchronized (BadgeNotificator.class) {
			if(instance==null){
				instance = new BadgeNotificator();
			}
		}
		
		return instance;
	}
    
    /**
     * The context is used only for logging; no count is stored and no broadcast is sent.
     */
    public void broadcastPushBadgeEvent( Context context ) {
	    Logger.d("BadgeNotificator", "broadcastBadgeEvent:Push");
	    Logger.d("BadgeNotificator", "getComponentName().getPackageName() : " + context.getPackageName());
		for (BadgeEventListener listener : badgeEventListeners) {
			listener.onBadgeEvent();
		}
    }
	
	public void broadcastBadgeEvent( Context context, int count ) {
	
	    Logger.d("BadgeNotificator", "broadcastBadgeEvent");
	    Logger.d("BadgeNotificator", "getComponentName().getPackageName() : " + context.getPackageName());
	    Logger.d("BadgeNotificator", "badgeCount : " + count);

        badgeCount = count;

		for (BadgeCountListener listener : badgeCountListeners) {
			listener.onBadgeCountChanged(count);
		}

		// The broadcast carries the count, this app's package and a fixed activity class name, so
		// a receiver can match the badge to that component.
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", "com.nhn.android.search.ui.pages.SearchHomePage");
		context.sendBroadcast(intent);
	}

	public void addBadgeCountListener(BadgeCountListener listener) {
		// Duplicates are detected by reference, so the same listener object is added at most once
		// and notified once per event.
		for (BadgeCountListener badgeListener : badgeCountListeners) {
			if(badgeListener==listener)
				return;
		}
		badgeCountListeners.add(listener);	
	}
	
	public void addBadgeEventListener(BadgeEventListener listener) {
		for (BadgeEventListener badgeListener : badgeEventListeners) {
			if(badgeListener==listener)
				return;
		}
		
		badgeEventListeners.add(listener);	
	}	
	
	/**
	 * Removing a listener that was never added leaves the list unchanged.
	 */
	public void removeBadgeCountListener(BadgeCountListener listener) {
		badgeCountListeners.remove(listener);
	}
	
	public void removeBadgeEventListener(BadgeEventListener listener) {
		badgeEventListeners.remove(listener);
	}	
	
}
