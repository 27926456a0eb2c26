/*
 * Holds one bookmark as read from JSON: its folder id and name, plus the bookmark's url id, url
 * and title, all as strings.
 */
package com.nhn.android.search.dao.bookmark.filter;

import com.nhn.android.baseapi.annotation.JSonElement;

public class BookmarkEntry extends ResponseBase {
    @JSonElement(name = "folderId")
    public String folderId;

    @JSonElement(name = "folderName")
    public String folderName;

    @JSonElement(name = "urlId")
    public String urlId;

    @JSonElement(name = "url")
    public String url;

    @JSonElement(name = "title")
    public String title;
}
