/*
 * Keeps int values in one private SharedPreferences file, opened with MODE_MULTI_PROCESS, behind
 * static helpers. Every helper first calls ensurePrefs and then uses the shared static handle.
 * Writes go through commit, so they finish synchronously and report whether they succeeded.
 */
package com.nhn.android.search.notification.v2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NotificationPrefs {
	/**
	 * Re-fetched on each call that passes a context, so changes from other processes are reloaded.
	 */
	private static SharedPreferences prefs = null;

	/**
	 * Returns 0 both for a missing key and when no handle exists, so callers cannot tell either
	 * case from a stored 0.
	 */
	public static int getInt(Context context, String key) {
		ensurePrefs(context);
		if (prefs != null) {
			return prefs.getInt(key, 0);
		}
		return 0;
	}

	/**
	 * Reopens the file whenever a context is given; a null context only reuses the handle already
	 * held.
	 */
	public static void ensurePrefs(Context context) {
		if (prefs == null || context != null) {
			prefs = context.getSharedPreferences("notification_pref", Context.MODE_PRIVATE
					| Context.MODE_MULTI_PROCESS);
		}

	}

	public static boolean putInt(Context context, String key, int value) {
		ensurePrefs(context);
		boolean result = false;
		if (prefs != null) {
			Editor editor = prefs.edit();
			editor.putInt(key, value);
			result = editor.commit();
			return result;
		}
		return result;
	}
	
	public static void clearAll(Context context) {
		ensurePrefs(context);
		if (prefs != null) {
			Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}
	}

	public static boolean removeKey(Context context, String key) {
		ensurePrefs(context);
		boolean result = false;
		if (prefs != null) {
			Editor editor = prefs.edit();
			editor.remove(key);
			result = editor.commit();
			return result;
		}
		return result;
	}

}
