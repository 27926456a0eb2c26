/*
 * Shared base for the home-screen search widget providers. It turns incoming broadcasts into hook
 * methods that subclasses override, builds the PendingIntents that widgets and the notification
 * bar attach to their views, and classifies a widget's size into layers. The hooks from
 * onPlainUpdate to onRankError do nothing here, and handleRankUpdate reports false. The branch
 * taken in onReceive, onEnabled and onUpdate depends on the runtime subclass, tested with
 * instanceof. Per-widget size history lives in SearchWidgetPreference under keys built from the
 * widget id, and calculateWidgetSize both reads and rewrites it.
 */
package com.nhn.android.search.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.nhn.android.log.Logger;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.widget.receiver.ReceiverRealTimeDataUpdate;
import com.nhn.android.search.ui.widget.service.RealtimeRankAPI;
import com.nhn.android.search.ui.widget.tool.WidgetProcessActivity;
import com.nhn.android.search.ui.widget.tool.SearchWidgetPreference;

/**
 * Super class for Widget
 */
public class NaverWidgetProvider extends AppWidgetProvider {
    /**
     * Builds a PendingIntent that opens WidgetProcessActivity. widgetType must not be null,
     * because its hash is used as the request code.
     */
    public static PendingIntent getActivityPendingIntent(int key, String widgetType) {
        Context context = SearchApplication.getAppContext();
        Intent intent = createWidgetIntent(context, key, widgetType);
        // PendingIntents match on request code and intent action, so each key gets its own entry.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing entry instead of making a
        // duplicate.
        return PendingIntent.getActivity(context, widgetType.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /*
     * broadcast to ReceiverRealTimeDataUpdate asking for a real time data update
     */
    public static PendingIntent getRealDataPendingIntent(String widgetType) {
        Context context = SearchApplication.getAppContext();
        Intent intent = new Intent(context, ReceiverRealTimeDataUpdate.class);
        intent.setAction("com.nhn.android.search.widget.action.REAL_DATA_UPDATE");
        if(widgetType != null) {
            intent.putExtra("widgetType", widgetType);
        }
        
        // Without a widget type the request code falls back to 0. FLAG_CANCEL_CURRENT cancels any
        // earlier matching PendingIntent, so only the newest one fires.
        int requestCode = widgetType != null ? widgetType.hashCode() : 0;
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static Intent createWidgetIntent(Context context, int key, String widgetType) {
        final Intent intent = new Intent(context, WidgetProcessActivity.class);
        // The numeric key travels as the action string, so 42000 becomes "42000", which also keeps
        // intents with different keys distinct.
        intent.setAction(String.valueOf(key));
        intent.putExtra("widgetType", widgetType);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is needed to start an activity from a non-activity context such as the
        // application context used by getActivityPendingIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public enum WIDGET_SIZE_TYPE {
        NONE, LAYER_1, LAYER_2, LAYER_3, LAYER_4,
    }

    /**
     * Maps a layer count to its size type: 0 gives NONE, 1 to 3 give the matching layer, 4 or more
     * give LAYER_4, and a negative count gives null.
     */
    private WIDGET_SIZE_TYPE getSizeTypeForLayer(int layer) {
        if(layer == 0)
            return WIDGET_SIZE_TYPE.NONE;
        else if(layer == 1)
            return WIDGET_SIZE_TYPE.LAYER_1;
        else if(layer == 2)
            return WIDGET_SIZE_TYPE.LAYER_2;
        else if(layer == 3)
            return WIDGET_SIZE_TYPE.LAYER_3;
        else if(layer >= 4)
            return WIDGET_SIZE_TYPE.LAYER_4;

        return null;
    }
    
    /**
     * Returns true, and records the widget as enabled under widgetHashCode, only when the system
     * reports at least one placed instance of widgetClass. Otherwise the stored flag is left
     * untouched.
     */
    private boolean markWidgetExists(Context context, Class widgetClass, int widgetHashCode) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, widgetClass));
        if(ids != null && ids.length > 0) {
            SearchWidgetPreference.setWidgetEnabled(context, widgetHashCode, true);
            return true;
        }
        
        return false;
    }

    /**
     * Works out how many layers fit in targetWidth by comparing it with the width and layer count
     * stored for this widget last time, then stores the new pair. Example: a stored width of 400
     * with 4 cells gives a cell of 100. A new width of 420 is within half a cell (50) and returns
     * LAYER_4 unchanged. A new width of 300 gives round(300 / 100) = 3, stores 300 and 3, and
     * returns LAYER_3.
     */
    public WIDGET_SIZE_TYPE calculateWidgetSize(Context context, int appWidgetId, int targetWidth) {
        int savedWidgetWidth = SearchWidgetPreference.getInt(context, "widgetid_" + appWidgetId, 0);
        int layer = 0;
        int cell = SearchWidgetPreference.getInt(context, "widgetcell_" + appWidgetId, 0);

        if(savedWidgetWidth > 0) {
            int difference = Math.abs(targetWidth - savedWidgetWidth);
            // A stored cell count of 0 is treated as 1, so the divisions below never divide by
            // zero.
            int cell_ = (cell > 0 ? cell : 1);
            // Within half a cell of the stored width the widget counts as unchanged, and the early
            // return leaves the stored values as they are.
            if(difference < (savedWidgetWidth / cell_ / 2)) {
                if(cell > 0) {
                    return getSizeTypeForLayer(cell);
                } else {
                    // With no stored cell count, this falls back to one layer per 100 units, so
                    // 250 rounds up to 3.
                    layer = Math.round((float) targetWidth / 100f);
                }
            } else {
                layer = Math.round((float) targetWidth / ((float) savedWidgetWidth / cell_));
            }
        } else {
            // First measurement for this widget: a positive width uses 100 units per layer, while
            // zero or less returns NONE without storing anything.
            if(targetWidth > 0)
                layer = Math.round((float) targetWidth / 100f);
            else
                return WIDGET_SIZE_TYPE.NONE;
        }

        // Reached only when the size changed or was first measured, so the next call compares
        // against this width and layer.
        SearchWidgetPreference.putInt(context, "widgetid_"+appWidgetId, targetWidth);
        SearchWidgetPreference.putInt(context, "widgetcell_"+appWidgetId, layer);

        return getSizeTypeForLayer(layer);
    }

    /**
     * Empty default hook, like the others down to onRankError; subclasses override the ones they
     * need.
     */
    public void onPlainUpdate(Context context) {

    }
    
    public void onWidgetIdsDeleted(Context context, int[] appWidgetIds) {

    }
    
    public void onLastWidgetRemoved(Context context) {
        
    }
    
    public void onEnabledExtra(Context context) {
        
    }

    public void onOrientationChanged(Context ctx) {

    }

    /**
     * By default this reports failure, and the subclasses' onRankError treats false as the cue to
     * clear the widget's state.
     */
    public boolean handleRankUpdate(Context context, AppWidgetManager widgetManager, int[] appWidgetIds, RealtimeRankAPI.ERROR error) {
        return false;
    }

    public void onRankLoaded(Context context, int appWidgetId, WIDGET_SIZE_TYPE sizeType, RealtimeRankAPI.ERROR error) {

    }

    public void onRankError(Context context, RealtimeRankAPI.ERROR error) {

    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Stays 0 below Jelly Bean, where the options bundle is not read.
        int height = 0;
        
        // OPTION_APPWIDGET_MIN_WIDTH,OPTION_APPWIDGET_MAX_WIDTH,
        // OPTION_APPWIDGET_MIN_HEIGHT,OPTION_APPWIDGET_MAX_HEIGHT
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            height = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        }
        
        // The maximum height, not a width, is what gets measured here. The view is then rebuilt
        // with no error through onRankLoaded.
        onRankLoaded(context, appWidgetId, calculateWidgetSize(context, appWidgetId, height), null);

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a usable context nothing is handled, not even the standard widget actions passed
        // on to super.
        if(context == null || context.getResources() == null)
            return;

        final String action = intent.getAction();

        if("com.nhn.android.search.widget.action.REALTIME_WIDGET_UPDATE".equals(action)) {
            Logger.d("NaverWidgetProvider", "ACTION_REALTIME_WIDGET_UPDATE");
            
            boolean allowWidgetStateChange = true;
            // The two more specific providers extend SearchWidgetProvider and must be tested
            // before it, or they would take its branch. Any other subclass keeps
            // allowWidgetStateChange true.
            if(this instanceof Search5x1WidgetProvider) {
                // When the widget is not yet marked enabled, the system is asked whether one is
                // actually placed, and the flag is set if so.
                if(SearchWidgetPreference.isWidgetEnabled(context, 34))
                    allowWidgetStateChange = true;
                else
                    allowWidgetStateChange = markWidgetExists(context, Search5x1WidgetProvider.class, 34);
            } else if(this instanceof SearchKeywordWidgetProvider) {
                if(SearchWidgetPreference.isWidgetEnabled(context, 35))
                    allowWidgetStateChange = true;
                else
                    allowWidgetStateChange = markWidgetExists(context, SearchKeywordWidgetProvider.class, 35);
            } else if(this instanceof SearchWidgetProvider) {
                if(SearchWidgetPreference.isWidgetEnabled(context, 33))
                    allowWidgetStateChange = true;
                else
                    allowWidgetStateChange = markWidgetExists(context, SearchWidgetProvider.class, 33);
            }
        
            // With no instance placed, the update is dropped, and the early return also skips
            // super.onReceive.
            if(!allowWidgetStateChange)
                return;
            
            // The error code comes from the "ERROR" extra, which defaults to 0 when missing.
            RealtimeRankAPI.ERROR error = RealtimeRankAPI.ERROR.getCode(intent.getIntExtra("ERROR", 0));
            onRankError(context, error);
        } else if("com.nhn.android.search.widget.action.ORIENTATION_CHANGED".equals(action)) {
            onOrientationChanged(context);
        } else if(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {
            // Option changes reach onAppWidgetOptionsChanged through super.onReceive
        }

        // AppWidgetProvider dispatches the standard widget actions to onUpdate, onDeleted,
        // onEnabled, onDisabled and onAppWidgetOptionsChanged. The custom actions above pass
        // through it unhandled.
        super.onReceive(context, intent);
    }

    @Override
    public void onDeleted(Context context, int[] widgetIds) {
        onWidgetIdsDeleted(context, widgetIds);
        
        super.onDeleted(context, widgetIds);
    }
    
    @Override
    public void onDisabled(Context context) {
        onLastWidgetRemoved(context);
        
        super.onDisabled(context);
    }
    
    @Override
    public void onEnabled(Context context) {
        String target = null;
        // Same subclass-first order as in onReceive, choosing the install tag sent below; target
        // stays null for any other subclass.
        if(this instanceof Search5x1WidgetProvider) {
            target = "w5b";
        } else if(this instanceof SearchKeywordWidgetProvider) {
            target = "w4k";
        } else if(this instanceof SearchWidgetProvider) {
            target = "w4b";
        }
        
        NClickTracker.getInstance().sendNestedClick("inst", target);
        
        super.onEnabled(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager widgetManager, int[] appWidgetIds) {
        // The three search providers refresh through handleRankUpdate with no error, and any other
        // subclass gets onPlainUpdate.
        if(this instanceof SearchWidgetProvider || this instanceof Search5x1WidgetProvider || this instanceof SearchKeywordWidgetProvider)
            handleRankUpdate(context, widgetManager, appWidgetIds, null);
        else
            onPlainUpdate(context);

        super.onUpdate(context, widgetManager, appWidgetIds);
    }

}
