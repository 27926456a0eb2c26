/*
 * Binds a response document to its status code, total count and list of FavoriteBookmark entries.
 * Each field is read from the path given in its annotation, and the list entries are built as
 * FavoriteBookmark objects.
 */
package com.nhn.android.search.shortcut;

import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.DataSetElement;

import java.util.ArrayList;

public class FavoriteBookmarkResult extends DataDoc {
	@DataElement(name="/code")
	public String code;	

	@DataElement(name="/result/totalCount")
	public int totalCount;

	@DataSetElement(cls=FavoriteBookmark.class, path="/result/favoriteBookmarkList")
	public ArrayList<FavoriteBookmark> bookmarks;
}
