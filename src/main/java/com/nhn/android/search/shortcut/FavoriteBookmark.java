/*
 * Holds one bookmark's title and URL, bound from elements of the same names.
 */
package com.nhn.android.search.shortcut;

import com.nhn.android.apptoolkit.databinder.DataElement;

public class FavoriteBookmark {
	@DataElement(name="title")
	public String title;

	@DataElement(name="url")
	public String url;
}
