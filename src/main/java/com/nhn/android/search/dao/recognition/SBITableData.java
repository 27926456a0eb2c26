package com.nhn.android.search.dao.recognition;

import com.nhn.android.apptoolkit.databinder.db.TableData;
import com.nhn.android.search.ui.recognition.searchbyimage.SBISearchResult;

/**
 * One row of SBIListHistory. db_id is the save time, which the history screen deletes by.
 */
public class SBITableData extends TableData {

	public long db_id;

	public String id;

	public String url;

	public String title;

	public String image_url;

	public long date;

	public SBITableData() {
	}

	public SBITableData(SBISearchResult result, long date) {
		this.db_id = date;
		this.id = result.id;
		this.url = result.url;
		this.title = (result.keyword != null && result.keyword.length > 0) ? result.keyword[0] : null;
		this.image_url = result.imageUrl;
		this.date = date;
	}
}
