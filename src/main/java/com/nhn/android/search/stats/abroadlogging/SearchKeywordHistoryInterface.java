/*
 * Page bridge, annotated for both platform and xwalk web views, that stores keyword history
 * through AbroadStatsManager.saveSearchKeyword.
 */
package com.nhn.android.search.stats.abroadlogging;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.nhn.android.log.Logger;

public class SearchKeywordHistoryInterface {

	@JavascriptInterface
	@org.xwalk.core.JavascriptInterface
	public void sendKeyword(String keyword, String success) {

		// Empty or null keywords, and any flag other than "Y", leave the stored list unchanged.
		if (TextUtils.isEmpty(keyword)) {
			return;
		}

		if ("Y".equals(success)) {
			Logger.d("SearchKeywordHistoryInterface", keyword);
			AbroadStatsManager.saveSearchKeyword(keyword);
		}

	}
}
