/*
 * Reads and writes widget settings in one private SharedPreferences file named by PREF_NAME, which
 * each call opens afresh. Generic int, long and string helpers sit beside a stored alpha value and
 * per-widget enabled flags. isWidgetEnabled and setWidgetEnabled map a numeric widget id to its
 * own boolean key. isAnyWidgetEnabled folds several of those reads into one answer, which
 * WidgetAlarmManager checks before it cancels its alarms. Every write goes through commit, so each
 * write finishes synchronously before the method returns.
 */
package com.nhn.android.search.ui.widget.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.nhn.android.log.Logger;

public class SearchWidgetPreference {

    public static final String PREF_NAME = null;

    /**
     * Returns commit's result: true once the value is written to persistent storage, false if that
     * write fails or no preferences object is returned.
     */
    public static boolean putInt(Context context, String key, int value) {
        boolean result = false;
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            result = editor.commit();
        }

        return result;
    }

    /**
     * The caller's defValue comes back unchanged when no preferences object is returned or the key
     * is absent; getString follows the same rule.
     */
    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            defValue = sp.getInt(key, defValue);
        }
        return defValue;
    }
    
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            defValue = sp.getString(key, defValue);
        }

        return defValue;
    }

    /**
     * -1 stands for "no alpha stored". It is returned both for a missing key and when no
     * preferences object is available, so callers must treat it as unset.
     */
    public static int getWidgetAlpha(Context context) {
    	SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    	int value = -1;
    	 if (sp != null) {
    		 value = sp.getInt("widget_alpha", -1);
    	 }
         return value;
    }
    
    public static void setWidgetAlpha(Context context, int value) {
    	SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    	String key = "widget_alpha";
    	if (sp != null) {
    		SharedPreferences.Editor editor = sp.edit();
    		try {
    			editor.putInt(key, value);
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    		}
    		editor.commit();
    	}
    }

    
    /**
     * Ids 18, 19, 21, 22, 23, 33, 34 and 35 each read their own key. Any other id, for example 20,
     * takes the default branch and yields false.
     */
    public static boolean isWidgetEnabled(Context context, int widgetId) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        boolean enabled = false;
        switch (widgetId) {
        case 18:
            enabled = sp.getBoolean("key_pwe_widget_enable", false);
			break;
        case 19:
            enabled = sp.getBoolean("key_search_widget_enable", false);
			break;
        case 21:
            enabled = sp.getBoolean("key_simple_5x1_widget_enable", false);
			break;
        case 22:
            enabled = sp.getBoolean("key_pwe_5x2_widget_enable", false);
			break;
        case 23:
            enabled = sp.getBoolean("key_search_5x2_widget_enable", false);
			break;
		case 33:
			enabled = sp.getBoolean("key_search_solid_widget_enable", false);
			break;
		case 34:
			enabled = sp.getBoolean("key_search_green_widget_enable", false);
			break;
		case 35:
			enabled = sp.getBoolean("key_search_white_widget_enable", false);
			break;
		default:
			break;
        }
        return enabled;
    }

    public static void setWidgetEnabled(Context context, int widgetId, boolean enable) {
            // Locking on the class serialises concurrent calls to this method so their edits and
            // commits do not interleave; the read methods take no lock.
            synchronized (SearchWidgetPreference.class) {
            SharedPreferences.Editor ed = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
            switch (widgetId) {
                case 18:
                    ed.putBoolean("key_pwe_widget_enable", enable);
					break;

                case 19:
                    ed.putBoolean("key_search_widget_enable", enable);
					break;
                case 21:
                    ed.putBoolean("key_simple_5x1_widget_enable", enable);
					break;
                case 22:
                    ed.putBoolean("key_pwe_5x2_widget_enable", enable);
					break;
                case 23:
                    ed.putBoolean("key_search_5x2_widget_enable", enable);
					break;

				case 33:
					ed.putBoolean("key_search_solid_widget_enable", enable);
					break;
				case 34:
					ed.putBoolean("key_search_green_widget_enable", enable);
					break;
				case 35:
					ed.putBoolean("key_search_white_widget_enable", enable);
					break;
			}
            // For an unrecognised id the editor holds no change, so this commit writes nothing.
            ed.commit();
        }
    }

    /**
     * Returns false only when every checked id reads false. The ids read are 18, 19, 22, 23, 33,
     * 34 and 35; id 21 is not read here, so a widget enabled only under 21 still gives false.
     */
    public static boolean isAnyWidgetEnabled(Context context) {
        boolean enable = true;

        // The && chain stops at the first enabled id, so later keys are read only while all
        // earlier ones are false.
        if (!isWidgetEnabled(context, 18)
                && !isWidgetEnabled(context, 19)
				&& !isWidgetEnabled(context, 22)
				&& !isWidgetEnabled(context, 23)
				&& !isWidgetEnabled(context, 33)
				&& !isWidgetEnabled(context, 34)
				&& !isWidgetEnabled(context, 35)) {
            enable = false;
        }

        Logger.d("SearchWidgetSharedPreference", "checkRealTimeKeywordAlarmManager result : " + enable);

        return enable;
    }

    /**
     * Same contract as putInt: false when no preferences object is returned or the commit fails.
     */
    public static boolean putLong(Context context, String key, long value) {
        boolean result = false;
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            result = editor.commit();
        }

        return result;
    }
    
    /**
     * Removing an absent key leaves the file as it was; the commit still runs and its result is
     * discarded.
     */
    public static void remove(Context context, String key) {
    	SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    	
        if (sp != null) {
        	SharedPreferences.Editor editor = sp.edit();
        	editor.remove(key);
        	editor.commit();
        }
    }
}
