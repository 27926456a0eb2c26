/*
 * Holds one bookmark folder read from JSON: its id, its name and its bookmark count, with the
 * count kept as a string.
 */
package com.nhn.android.search.dao.bookmark.filter;

import com.nhn.android.baseapi.annotation.JSonElement;

public class BookmarkFolder extends ResponseBase {
    @JSonElement(name = "folderId")
    public String folderId;

    @JSonElement(name = "folderName")
    public String folderName;

    @JSonElement(name = "bookmarkCount")
    public String bookmarkCount;
}
