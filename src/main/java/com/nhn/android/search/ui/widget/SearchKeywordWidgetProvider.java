/*
 * Keyword search widget that reuses SearchWidgetProvider's view building and rank handling with
 * its own layout, enabled-flag key 35 and statistics tag w4k. Ranks loading rebuild the view for
 * one widget id, while onEnabledExtra pushes a bare layout with click intents to every placed
 * instance. startRealtimeUpdate switches real-time updating on only while the flag is off.
 * clearWidgetState undoes it by clearing the flag, cancelling both real-time alarms and stopping
 * the service. It runs when the last instance goes away or when handleRankUpdate reports failure.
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

public class SearchKeywordWidgetProvider extends SearchWidgetProvider {
    @Override
    public void onRankLoaded(Context context, int appWidgetId, WIDGET_SIZE_TYPE sizeType, RealtimeRankAPI.ERROR error) {
        // Builds the keyword layout for the given size type and error with the inherited
        // buildLayerViews, binds click intents, then pushes the result to one widget id.
        RemoteViews template = buildLayerViews(context, sizeType, new RemoteViews(context.getPackageName(), R.layout.widget_search_keyword), error);
        bindClickIntents(context, template);
        updateWidget(context, appWidgetId, template);
    }

    /**
     * Targets the provider component, so every placed keyword widget receives the same views.
     */
    public void updateWidget(Context context, RemoteViews template) {
        ComponentName searchWidget = new ComponentName(context, SearchKeywordWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(searchWidget, template);
    }

    @Override
    public void onRankError(Context context, RealtimeRankAPI.ERROR error) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, SearchKeywordWidgetProvider.class);

        int[] ids = manager.getAppWidgetIds(provider);

        // Every placed id is handed to the rank update together, and a false result tears down
        // real-time updating.
        if(!handleRankUpdate(context, manager, ids, error)) {
            clearWidgetState(context);
        }
    }

    @Override
    public void onEnabledExtra(Context context) {
        RemoteViews template = new RemoteViews(context.getPackageName(), R.layout.widget_search_keyword);
        bindClickIntents(context, template);
        updateWidget(context, template);
    }
    
    @Override
    public void startRealtimeUpdate(Context context, RemoteViews template) {
        // Runs the start-up steps only when the flag is off, setting it first, so further calls
        // are ignored until clearWidgetState clears it.
        boolean widgetEnabled = SearchWidgetPreference.isWidgetEnabled(context, 35);
        if(!widgetEnabled) {
            SearchWidgetPreference.setWidgetEnabled(context, 35, true);

            ReceiverRealTimeDataUpdate.sendDataUpdate(context);

            enableRealtimeFlags(context);
            resetRankIndex(context);
        }
    }

    @Override
    public void onLastWidgetRemoved(Context context) {
        NClickTracker.getInstance().sendNestedClick("del", "w4k");
        // Logs the removal before the shared teardown in clearWidgetState.
        clearWidgetState(context);
    }
    
    @Override
    public void clearWidgetState(Context context) {
        SearchWidgetPreference.setWidgetEnabled(context, 35, false);
        WidgetAlarmManager.removeRealTimeUIAlarm(context, false);
        WidgetAlarmManager.removeRealTimeDataAlarm(context, false);
        stopRealtimeService(context);
    }
}
