/*
 * Injects a script that reads the page's localStorage search_history entry and passes it, with a
 * "Y" flag, to searchKeywordHistory.sendKeyword; it does nothing unless CountryFinder.isAbroad()
 * is true.
 */
package com.nhn.android.search.stats.abroadlogging;

import com.nhn.webkit.WebView;

public class KeywordHistoryScriptLoader {

	public static void injectKeywordScript(WebView webview) {
		if (CountryFinder.isAbroad() == false) {
			return;
		}

		String javascript = "javascript:function naverSearchKeywordHistory(){"
				+ "var success = \"Y\";"
				+ "var searchKeyword= \"\";"
				+ "try{"
				+ "searchKeyword = localStorage.getItem('search_history');"
				+ "searchKeywordHistory.sendKeyword(searchKeyword, success);"
				+ "}catch(err){}"
				+ "}naverSearchKeywordHistory();";

		AbroadStatsManager.evaluateScript(webview, javascript);
	}

}
