package com.nhn.android.search.notice;

import com.nhn.android.apptoolkit.databinder.DataElement;

/**
 * One entry of the notice banner list: its image and the page it opens.
 */
public class NoticeBanner {

	@DataElement(name = "imageUrl")
	public String imageUrl;

	@DataElement(name = "url")
	public String url;
}
