/*
 * Carries the outcome of a rank fetch: the keywords with their time, or one error value.
 */
package com.nhn.android.search.ui.widget.service;

import java.util.ArrayList;

public interface RankCallback {

	public void onSuccess(ArrayList<String> keywords, String keywordTime);
	public void onError(RealtimeRankAPI.ERROR error);
}
