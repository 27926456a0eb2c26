/*
 * Runs one rank fetch per start request on the IntentService worker thread and answers with a
 * REALTIME_DATA_FINISH broadcast to this package. It records the attempt time first. With no
 * connectivity it reports ERROR_NETWORK at once; otherwise it hands off to RealtimeRankAPI, whose
 * callback broadcasts the keywords and time, or the error code. Because fetchRank only enqueues,
 * onHandleIntent returns before the response, and the finish broadcast comes later from the
 * Retrofit callback.
 */
package com.nhn.android.search.ui.widget.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.log.Logger;
import com.nhn.android.search.ui.widget.tool.SearchWidgetPreference;

import java.util.ArrayList;
import java.util.Date;

public class SearchExtendDataUpdateService extends IntentService{

	public SearchExtendDataUpdateService() {
		super("SearchExtendDataUpdateService");
		Logger.d("SearchExtendDataUpdateService", "SearchExtendDataUpdateService init");
	}
	
	public SearchExtendDataUpdateService( String name) {
		super(name);
		Logger.d("SearchExtendDataUpdateService", "SearchExtendDataUpdateService name");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d("SearchExtendDataUpdateService", "SearchExtendDataUpdateService onCreate");
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d("SearchExtendDataUpdateService", "SearchExtendDataUpdateService onDestroy");
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.d("SearchExtendDataUpdateService", "onHandleIntent");
		// Written before the connectivity check, so a failed attempt still counts as the last
		// update time.
		SearchWidgetPreference.putLong(getApplicationContext(), "key_date_update_last_time", (new Date().getTime()));

		final Context context = getApplicationContext();
		if (NetworkState.checkConnectivity(context, false, null) == false) {
			Logger.e("SearchExtendDataUpdateService", "NetworkState.checkConnectivity(context, false, null) == false");
			//네트워크 연결 문제
			Intent uiIntent = new Intent("com.nhn.android.search.widget.action.REALTIME_DATA_FINISH");
			uiIntent.setPackage(context.getPackageName());
			uiIntent.putExtra("ERROR", RealtimeRankAPI.ERROR.ERROR_NETWORK.getCode());
			context.sendBroadcast(uiIntent);
			return;
		}
					
		try{
			RealtimeRankAPI.fetchRank(new RankCallback() {
				
				@Override
				public void onSuccess(ArrayList<String> keywords, String keywordTime) {
					Intent uiIntent = new Intent("com.nhn.android.search.widget.action.REALTIME_DATA_FINISH");
					uiIntent.setPackage(context.getPackageName());
					
					// The success broadcast has no ERROR extra, which the receiver reads as 0 and
					// treats as success; keywords are attached only when non-empty.
					if (keywords != null && keywords.size() > 0) {
						uiIntent.putStringArrayListExtra("RealtimeRanking", keywords);
						uiIntent.putExtra("RealtimeRankingTime", keywordTime);
					} 
					context.sendBroadcast(uiIntent);
				}
				
				@Override
				public void onError(RealtimeRankAPI.ERROR error) {
					Intent uiIntent = new Intent("com.nhn.android.search.widget.action.REALTIME_DATA_FINISH");
					uiIntent.setPackage(context.getPackageName());
					// The receiver maps this code, 1 to 4, back with ERROR.getCode.
					uiIntent.putExtra("ERROR", error.getCode());
					context.sendBroadcast(uiIntent);
					
				}
			});
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	
}
