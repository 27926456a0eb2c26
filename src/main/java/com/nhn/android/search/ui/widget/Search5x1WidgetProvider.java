/*
 * 5x1 search widget that reuses SearchWidgetProvider's view building and rank handling with its
 * own layout, enabled-flag key 34 and statistics tag w5b. Views are built for one widget id when
 * ranks load, or for every placed instance when enabled. Real-time updating starts only on a
 * request made while the flag is off. clearWidgetState reverses it by clearing the flag,
 * cancelling both real-time alarms and stopping the service. That happens when the last instance
 * is removed or when a rank update fails.
 */
package com.nhn.android.search.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.nhn.android.search.R;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.widget.receiver.ReceiverRealTimeDataUpdate;
import com.nhn.android.search.ui.widget.service.RealtimeRankAPI;
import com.nhn.android.search.ui.widget.tool.SearchWidgetPreference;
import com.nhn.android.search.ui.widget.tool.WidgetAlarmManager;

public class Search5x1WidgetProvider extends SearchWidgetProvider {
    @Override
    public void onRankLoaded(Context context, int appWidgetId, WIDGET_SIZE_TYPE sizeType, RealtimeRankAPI.ERROR error) {
        // Builds the 5x1 layout for the given size type and error with the inherited
        // buildLayerViews, binds click intents, then pushes the result to this single widget id.
        RemoteViews template = buildLayerViews(context, sizeType, new RemoteViews(context.getPackageName(), R.layout.widget_search_5x1), error);
        bindClickIntents(context, template);
        updateWidget(context, appWidgetId, template);
    }

    /**
     * Updates every placed instance of this provider at once, since it targets the provider
     * component rather than one id.
     */
    public void updateWidget(Context context, RemoteViews template) {
        ComponentName searchWidget = new ComponentName(context, Search5x1WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(searchWidget, template);
    }

    @Override
    public void onRankError(Context context, RealtimeRankAPI.ERROR error) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, Search5x1WidgetProvider.class);

        int[] ids = manager.getAppWidgetIds(provider);

        // A false result from the rank update counts as failure and turns off real-time updating
        // for this widget.
        if(!handleRankUpdate(context, manager, ids, error)) {
            clearWidgetState(context);
        }
    }

    @Override
    public void onEnabledExtra(Context context) {
        RemoteViews template = new RemoteViews(context.getPackageName(), R.layout.widget_search_5x1);
        bindClickIntents(context, template);
        updateWidget(context, template);
    }

    @Override
    public void startRealtimeUpdate(Context context, RemoteViews template) {
        // Guarded by the enabled flag, so repeated calls do nothing until clearWidgetState turns
        // it off again. The flag is set before the data request goes out.
        boolean widgetEnabled = SearchWidgetPreference.isWidgetEnabled(context, 34);
        if(!widgetEnabled) {
            SearchWidgetPreference.setWidgetEnabled(context, 34, true);

            ReceiverRealTimeDataUpdate.sendDataUpdate(context);

            enableRealtimeFlags(context);
            resetRankIndex(context);
        }
    }

    @Override
    public void onLastWidgetRemoved(Context context) {
        NClickTracker.getInstance().sendNestedClick("del", "w5b");
        // Removal is logged first, then the same teardown as a failed rank update runs.
        clearWidgetState(context);
    }

    @Override
    public void clearWidgetState(Context context) {
        SearchWidgetPreference.setWidgetEnabled(context, 34, false);
        WidgetAlarmManager.removeRealTimeUIAlarm(context, false);
        WidgetAlarmManager.removeRealTimeDataAlarm(context, false);
        stopRealtimeService(context);
    }
}
