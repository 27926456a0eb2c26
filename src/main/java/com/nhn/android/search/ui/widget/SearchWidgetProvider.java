/*
 * Renders the search home-screen widget and its realtime keyword ranking. A rank update or error
 * reaches handleRankUpdate, which sizes each widget id and calls onRankLoaded. onRankLoaded builds
 * a base layout, buildLayerViews wraps it for the size layer, applyRankingState fills in an error
 * panel or the current keyword, and bindClickIntents attaches pending intents before
 * AppWidgetManager receives the view. State is shared through static fields of
 * ReceiverRealTimeDataUpdate and SearchRealtimeRankingUpdateService and a preference flag under
 * key 33. startRealtimeUpdate sets that flag and schedules alarms, and clearWidgetState clears it
 * again.
 */
package com.nhn.android.search.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.nhn.android.search.R;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.widget.receiver.ReceiverRealTimeDataUpdate;
import com.nhn.android.search.ui.widget.service.RealtimeRankAPI;
import com.nhn.android.search.ui.widget.service.SearchRealtimeRankingUpdateService;
import com.nhn.android.search.ui.widget.tool.SearchWidgetPreference;
import com.nhn.android.search.ui.widget.tool.WidgetAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Methods that pick an operation code use instanceof on this, so the same code serves
 * Search5x1WidgetProvider and SearchKeywordWidgetProvider with their own codes.
 */
public class SearchWidgetProvider extends NaverWidgetProvider {

   /**
    * Does nothing, so plain update callbacks leave the widget as it is; views are pushed only
    * through onRankLoaded.
    */
   @Override
   public void onPlainUpdate(Context context) {
   }

   /**
    * Empty, and onOrientationChanged only delegates here, so an orientation change redraws
    * nothing.
    */
   @Override
   public void onEnabledExtra(Context context) {
   }

   /**
    * The preference flag makes this run once: the data request, alarm reset and index reset happen
    * only on the first call after clearWidgetState set the flag to false, and later calls do
    * nothing.
    */
   public void startRealtimeUpdate(Context context, RemoteViews views) {
      if(!SearchWidgetPreference.isWidgetEnabled(context, 33)) {
         SearchWidgetPreference.setWidgetEnabled(context, 33, true);
         ReceiverRealTimeDataUpdate.sendDataUpdate(context);
         // Replaces the data alarm first, then resetRankIndex replaces the UI alarm and sets
         // rotateIndex to -1. With index -1, buildRankingView returns null and applyRankingState
         // shows the loading state until the index moves on.
         this.enableRealtimeFlags(context);
         this.resetRankIndex(context);
      }
   }

   @Override
   public void onLastWidgetRemoved(Context context) {
      // Sends a tracking event before the shared realtime state is torn down.
      NClickTracker tracker = NClickTracker.getInstance();
      tracker.sendNestedClick("del", "w4b");
      clearWidgetState(context);
   }

   /**
    * Returns the view to push. For LAYER_2 to LAYER_4 it is a new widget_small whose container
    * holds the given base view, and applyRankingState is called with bUpdatingState false, so a
    * non-null error still ends in clearWidgetState.
    */
   public RemoteViews buildLayerViews(Context context, WIDGET_SIZE_TYPE widgetType, RemoteViews remoteViews, RealtimeRankAPI.ERROR error) {
      RemoteViews copyView = null;
      // NONE and LAYER_1 return the given view unchanged with no ranking applied; larger layers
      // wrap it in widget_small and reveal progressively more frames.
      if(widgetType != WIDGET_SIZE_TYPE.NONE && widgetType != WIDGET_SIZE_TYPE.LAYER_1) {
         if(widgetType == WIDGET_SIZE_TYPE.LAYER_2) {
            copyView = new RemoteViews(context.getPackageName(), R.layout.widget_small);
            // Clears the container before adding, so it holds only the passed base view and no
            // children the layout defines.
            copyView.removeAllViews(R.id.flWidgetContainer);
            copyView.addView(R.id.flWidgetContainer, remoteViews);
            // LAYER_2 hides the realtime frame but still calls applyRankingState, so the ranking
            // item is filled and startRealtimeUpdate runs. handleRankUpdate likewise counts
            // LAYER_2 as realtime use.
            copyView.setViewVisibility(R.id.ll_realtime_small_frame, View.GONE);
            this.applyRankingState(context, copyView, false, error);
         } else if(widgetType == WIDGET_SIZE_TYPE.LAYER_3) {
            copyView = new RemoteViews(context.getPackageName(), R.layout.widget_small);
            copyView.removeAllViews(R.id.flWidgetContainer);
            copyView.addView(R.id.flWidgetContainer, remoteViews);
            copyView.setViewVisibility(R.id.ll_realtime_small_frame, View.VISIBLE);
            copyView.setViewVisibility(R.id.large_frame, View.VISIBLE);
            copyView.setViewVisibility(R.id.rll_bottom_button, View.GONE);
            copyView.setViewVisibility(R.id.download_btn, View.GONE);
            this.applyRankingState(context, copyView, false, error);
         } else if(widgetType == WIDGET_SIZE_TYPE.LAYER_4) {
            copyView = new RemoteViews(context.getPackageName(), R.layout.widget_small);
            copyView.removeAllViews(R.id.flWidgetContainer);
            copyView.addView(R.id.flWidgetContainer, remoteViews);
            copyView.setViewVisibility(R.id.ll_realtime_small_frame, View.VISIBLE);
            copyView.setViewVisibility(R.id.large_frame, View.VISIBLE);
            copyView.setViewVisibility(R.id.rll_bottom_button, View.VISIBLE);
            copyView.setViewVisibility(R.id.download_btn, View.VISIBLE);
            this.applyRankingState(context, copyView, false, error);
         }
      } else {
         copyView = remoteViews;
      }

      return copyView;
   }

   /**
    * Returns null when no keywords can be loaded or rotateIndex is negative, and applyRankingState
    * treats null as loading. Otherwise it assumes rotateIndex lies within the keyword list; for
    * example, index 0 shows the first keyword with rank "1".
    */
   public RemoteViews buildRankingView(Context context, RemoteViews remoteview) {
      RemoteViews results = new RemoteViews(context.getPackageName(), R.layout.widget_small_item);
      results.setViewVisibility(R.id.ll_item_frame, View.VISIBLE);
      results.setViewVisibility(R.id.data_error, View.GONE);
      // Loads keywords lazily into the static list shared with ReceiverRealTimeDataUpdate, so
      // later builds reuse it.
      if(!ReceiverRealTimeDataUpdate.hasKeywords()) {
         ReceiverRealTimeDataUpdate.loadKeywords(context);
      }

      if(ReceiverRealTimeDataUpdate.keywords != null && ReceiverRealTimeDataUpdate.keywords.size() > 0) {
         if(SearchRealtimeRankingUpdateService.rotateIndex < 0) {
            results = null;
         } else {
            String keyword = ReceiverRealTimeDataUpdate.keywords.get(SearchRealtimeRankingUpdateService.rotateIndex);
            results.setTextViewText(R.id.real_time_keyword, keyword);
            results.setTextViewText(R.id.real_time_ranking, "" + (SearchRealtimeRankingUpdateService.rotateIndex + 1));
            // Picks the same operation code as bindClickIntents: w5b for the 5x1 provider, w4k for
            // the keyword provider, w4b otherwise.
            String oper = this instanceof Search5x1WidgetProvider?"w5b":(this instanceof SearchKeywordWidgetProvider?"w4k":"w4b");
            Intent rankerIntent = this.createWidgetIntent(context, 43001, oper);
            // The keyword goes in the intent data and the 1-based rank in the Rank extra, which
            // gives the activity both values.
            rankerIntent.setData(Uri.parse(keyword));
            rankerIntent.putExtra("Rank", SearchRealtimeRankingUpdateService.rotateIndex + 1);
            // FLAG_CANCEL_CURRENT makes each rebuild replace the previous intent for this request
            // code with the current keyword and rank.
            results.setOnClickPendingIntent(R.id.ll_item_frame, PendingIntent.getActivity(context, this.hashCode(), rankerIntent, PendingIntent.FLAG_CANCEL_CURRENT));
         }
      } else {
         results = null;
      }

      return results;
   }

   @Override
   public void onRankError(Context context, RealtimeRankAPI.ERROR error) {
      // Only widget ids registered to this exact component are queried, even when a subclass runs
      // this. A false result means no widget is in a realtime layer, so the alarms and flag are
      // cleared.
      AppWidgetManager manager = AppWidgetManager.getInstance(context);
      ComponentName provider = new ComponentName(context, SearchWidgetProvider.class);
      if(!this.handleRankUpdate(context, manager, manager.getAppWidgetIds(provider), error)) {
         this.clearWidgetState(context);
      }

   }

   /**
    * Renders each id and returns true if at least one is LAYER_2, LAYER_3 or LAYER_4. For ids {5,
    * 9} sized LAYER_1 and LAYER_3, both are rendered and true is returned. An empty array returns
    * false without rendering.
    */
   @Override
   public boolean handleRankUpdate(Context context, AppWidgetManager manager, int[] ids, RealtimeRankAPI.ERROR error) {
      boolean bUsedForRealtime = false;
      if(ids.length == 0) {
         bUsedForRealtime = false;
      } else {
         int count = ids.length;

         for(int i = 0; i < count; ++i) {
            int wId = ids[i];
            WIDGET_SIZE_TYPE aType = null;
            int maxHeight = 0;
            // Widget options exist only from Jelly Bean on. Older devices pass a max height of 0
            // to calculateWidgetSize.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
               Bundle options = manager.getAppWidgetOptions(wId);
               maxHeight = options.getInt("appWidgetMaxHeight");
            }

            aType = this.calculateWidgetSize(context, wId, maxHeight);
            this.onRankLoaded(context, wId, aType, error);
            if(aType == WIDGET_SIZE_TYPE.LAYER_2 || aType == WIDGET_SIZE_TYPE.LAYER_3 || aType == WIDGET_SIZE_TYPE.LAYER_4) {
               bUsedForRealtime = true;
            }
         }
      }

      return bUsedForRealtime;
   }

   /**
    * Parses the server time with a numeric zone offset such as +0900 and reformats it with a
    * 12-hour clock and an AM/PM marker in the US locale, followed by a fixed suffix. Empty input
    * or a parse failure returns null, and the caller passes that as the status text.
    */
   public String formatDate(String dateStr) {
      String results = null;
      if(!TextUtils.isEmpty(dateStr)) {
         try {
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ssZ");
            SimpleDateFormat widget_format = new SimpleDateFormat("yyyy.MM.dd hh:mm:ss aa 기준", Locale.US);
            Date d = serverFormat.parse(dateStr);
            results = widget_format.format(d);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return results;
   }

   /**
    * An error shows the error panel and then forces bUpdatingState to true, so the error path also
    * runs clearWidgetState and stops realtime updates. Without an error and with bUpdatingState
    * false, the current item is drawn and startRealtimeUpdate is called.
    */
   public void applyRankingState(Context context, RemoteViews widgetView, boolean bUpdatingState, RealtimeRankAPI.ERROR error) {
      if(error != null) {
         widgetView.setViewVisibility(R.id.rl_loading, View.INVISIBLE);
         widgetView.setViewVisibility(R.id.rl_item, View.VISIBLE);
         widgetView.setViewVisibility(R.id.real_time_status, View.VISIBLE);
         // Removes any earlier item so the error view replaces it instead of stacking.
         widgetView.removeAllViews(R.id.rl_item);
         RemoteViews errorView = new RemoteViews(context.getPackageName(), R.layout.widget_small_item);
         if(errorView != null) {
            errorView.setViewVisibility(R.id.ll_item_frame, View.GONE);
            errorView.setViewVisibility(R.id.data_error, View.VISIBLE);
            // Only ERROR_NETWORK gets its own message; ERROR_TS, ERROR_SERVER and ERROR_DATA share
            // one, and any other value keeps the layout's default text.
            switch(error) {
				case ERROR_TS:
					errorView.setTextViewText(R.id.error_message_line1, "일시적 오류로 최신 정보를 제공할 수 없습니다.");
					break;
				case ERROR_SERVER:
					errorView.setTextViewText(R.id.error_message_line1, "일시적 오류로 최신 정보를 제공할 수 없습니다.");
					break;
				case ERROR_DATA:
					errorView.setTextViewText(R.id.error_message_line1, "일시적 오류로 최신 정보를 제공할 수 없습니다.");
					break;
				case ERROR_NETWORK:
					errorView.setTextViewText(R.id.error_message_line1, "인터넷 접속 상태를 확인해주세요.");
					break;
				default:
					break;
            }

            widgetView.addView(R.id.rl_item, errorView);
            // Blanks the status line so no timestamp is shown next to an error.
            widgetView.setTextViewText(R.id.real_time_status, "");
         }
         bUpdatingState = true;
      }

      if(!bUpdatingState) {
         // While a data fetch is in progress the loading panel hides the item and the timestamp.
         if(ReceiverRealTimeDataUpdate.updating) {
            widgetView.setViewVisibility(R.id.rl_loading, View.VISIBLE);
            widgetView.setViewVisibility(R.id.rl_item, View.INVISIBLE);
            widgetView.setViewVisibility(R.id.real_time_status, View.INVISIBLE);
         } else {
            widgetView.setViewVisibility(R.id.rl_loading, View.INVISIBLE);
            widgetView.setViewVisibility(R.id.rl_item, View.VISIBLE);
            widgetView.setViewVisibility(R.id.real_time_status, View.VISIBLE);
         }

         // Rebuilds run repeatedly on the same container, so clearing it keeps exactly one item
         // view.
         widgetView.removeAllViews(R.id.rl_item);
         RemoteViews itemView = this.buildRankingView(context, widgetView);
         if(itemView != null) {
            widgetView.addView(R.id.rl_item, itemView);
            widgetView.setTextViewText(R.id.real_time_status, this.formatDate(ReceiverRealTimeDataUpdate.keywordTime));
         } else {
            widgetView.setViewVisibility(R.id.rl_loading, View.VISIBLE);
            widgetView.setViewVisibility(R.id.rl_item, View.INVISIBLE);
            widgetView.setViewVisibility(R.id.real_time_status, View.INVISIBLE);
         }

         this.startRealtimeUpdate(context, widgetView);
      } else {
         this.clearWidgetState(context);
      }

   }

   /**
    * Removing before setting leaves one scheduled data alarm rather than duplicates after repeated
    * calls.
    */
   public void enableRealtimeFlags(Context context) {
      WidgetAlarmManager.removeRealTimeDataAlarm(context, true);
      WidgetAlarmManager.setRealTimeDataAlarm(context);
   }

   public void resetRankIndex(Context context) {
      WidgetAlarmManager.removeRealTimeUIAlarm(context, true);
      WidgetAlarmManager.setRealTimeUIAlarm(context);
      SearchRealtimeRankingUpdateService.rotateIndex = -1;
   }

   /**
    * Stops the service only when no widget flag remains enabled. It stops it by sending a start
    * command with the isUIStop extra, which the service handles.
    */
   public void stopRealtimeService(Context context) {
      if(!SearchWidgetPreference.isAnyWidgetEnabled(context)) {
         Intent intent = new Intent(context, SearchRealtimeRankingUpdateService.class);
         intent.putExtra("isUIStop", true);
         context.startService(intent);
      }

   }

   public void clearWidgetState(Context context) {
      // The flag is cleared before stopRealtimeService checks isAnyWidgetEnabled, so that check
      // already sees this widget as disabled.
      SearchWidgetPreference.setWidgetEnabled(context, 33, false);
      WidgetAlarmManager.removeRealTimeUIAlarm(context, false);
      WidgetAlarmManager.removeRealTimeDataAlarm(context, false);
      this.stopRealtimeService(context);
   }

   @Override
   public void onOrientationChanged(Context context) {
      this.onEnabledExtra(context);
   }

   @Override
   public void onDeleted(Context context, int[] appWidgetIds) {
      int count = appWidgetIds.length;
      for(int i = 0; i < count; ++i) {
         int id = appWidgetIds[i];
         // Drops the per-id preference entries, so id 12 removes "widgetid_12" and
         // "widgetcell_12", before the base class handles deletion.
         SearchWidgetPreference.remove(context, "widgetid_" + id);
         SearchWidgetPreference.remove(context, "widgetcell_" + id);
      }

      super.onDeleted(context, appWidgetIds);
   }

   public void updateWidget(Context context, int wId, RemoteViews updateView) {
      AppWidgetManager manager = AppWidgetManager.getInstance(context);
      // updateAppWidget replaces the widget's whole view with updateView, so every visibility and
      // click binding must already be set on it.
      manager.updateAppWidget(wId, updateView);
   }

   @Override
   public void onRankLoaded(Context context, int wId, WIDGET_SIZE_TYPE widgetType, RealtimeRankAPI.ERROR error) {
      // For NONE and LAYER_1 this base view is pushed as it is, so it also receives the click
      // bindings.
      RemoteViews baseView = new RemoteViews(context.getPackageName(), R.layout.widget_main_item);
      RemoteViews results = this.buildLayerViews(context, widgetType, baseView, error);
      this.bindClickIntents(context, results);
      this.updateWidget(context, wId, results);
   }

   /**
    * Each button gets its own request code, so the pending intents stay separate. Before Jelly
    * Bean only the logo, search box and voice targets are bound, and both voice views share code
    * 42000.
    */
   public void bindClickIntents(Context context, RemoteViews widgetView) {
      String oper = "w4b";
      if(this instanceof Search5x1WidgetProvider) {
         oper = "w5b";
      } else if(this instanceof SearchKeywordWidgetProvider) {
         oper = "w4k";
      }

      widgetView.setOnClickPendingIntent(R.id.widget_logo, this.getActivityPendingIntent(40000, oper));
      widgetView.setOnClickPendingIntent(R.id.widget_search_box, this.getActivityPendingIntent(41000, oper));
      widgetView.setOnClickPendingIntent(R.id.widget_voice, this.getActivityPendingIntent(42000, oper));
      widgetView.setOnClickPendingIntent(R.id.widget_voice_icon, this.getActivityPendingIntent(42000, oper));
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         widgetView.setOnClickPendingIntent(R.id.menu_search_btn, this.getActivityPendingIntent(44000, oper));
         widgetView.setOnClickPendingIntent(R.id.menu_contacts_btn, this.getActivityPendingIntent(44001, oper));
         widgetView.setOnClickPendingIntent(R.id.menu_screenshot_btn, this.getActivityPendingIntent(44002, oper));
         widgetView.setOnClickPendingIntent(R.id.menu_camera_btn, this.getActivityPendingIntent(44003, oper));
         widgetView.setOnClickPendingIntent(R.id.menu_timer_btn, this.getActivityPendingIntent(44004, oper));
         widgetView.setOnClickPendingIntent(R.id.rl_bottom_button_tap1, this.getActivityPendingIntent(45000, oper));
         widgetView.setOnClickPendingIntent(R.id.rl_bottom_button_tap2, this.getActivityPendingIntent(45001, oper));
         widgetView.setOnClickPendingIntent(R.id.rl_bottom_button_tap3, this.getActivityPendingIntent(45002, oper));
         widgetView.setOnClickPendingIntent(R.id.rl_bottom_button_tap4, this.getActivityPendingIntent(45003, oper));
         widgetView.setOnClickPendingIntent(R.id.rl_bottom_button_tap5, this.getActivityPendingIntent(45004, oper));
         widgetView.setOnClickPendingIntent(R.id.update_btn, this.getActivityPendingIntent(46001, oper));
         widgetView.setOnClickPendingIntent(R.id.calendar_btn, this.getActivityPendingIntent(46002, oper));
         widgetView.setOnClickPendingIntent(R.id.buaci_btn, this.getActivityPendingIntent(46003, oper));
         widgetView.setOnClickPendingIntent(R.id.news_btn, this.getActivityPendingIntent(46004, oper));
         widgetView.setOnClickPendingIntent(R.id.down_btn, this.getActivityPendingIntent(460014, oper));
         widgetView.setOnClickPendingIntent(R.id.folder_btn, this.getActivityPendingIntent(46006, oper));
         widgetView.setOnClickPendingIntent(R.id.auto_btn, this.getActivityPendingIntent(46007, oper));
         widgetView.setOnClickPendingIntent(R.id.secret_mode_btn, this.getActivityPendingIntent(460015, oper));
         widgetView.setOnClickPendingIntent(R.id.wifi_btn, this.getActivityPendingIntent(460013, oper));
         widgetView.setOnClickPendingIntent(R.id.media_player_btn, this.getActivityPendingIntent(460012, oper));
         // Refresh uses a separate pending intent from getRealDataPendingIntent instead of an
         // activity request code.
         widgetView.setOnClickPendingIntent(R.id.widget_realtime_refresh, this.getRealDataPendingIntent(oper));
      }

   }
}
