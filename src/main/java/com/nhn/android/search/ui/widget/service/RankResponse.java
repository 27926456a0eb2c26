/*
 * Gson target for the rank JSON, holding a rank time and groups of keyword entries. Gson fills
 * these fields by name, so they must match the JSON keys.
 */
package com.nhn.android.search.ui.widget.service;

import java.util.ArrayList;
import java.util.List;

public class RankResponse {

	
	public String rankTime;
	
	public List<RankGroup> rankList = new ArrayList<RankResponse.RankGroup>();

	public String getRankTime() {
		return rankTime;
	}
	
	public List<RankGroup> getRankList() {
		return rankList;
	}

	public class RankGroup {

		
		public List<RankKeyword> keywords;
		
		
		public List<RankKeyword> getKeywords() {
			return keywords;
		}


		public class RankKeyword {
			public String keyword;
			
			public String getKeyword() {
				return keyword;
			}

		}
	

	}

}
