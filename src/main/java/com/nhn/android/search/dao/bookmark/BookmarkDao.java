package com.nhn.android.search.dao.bookmark;

/**
 * Bookmark store handle of the URL input screen. Its users only create it and test it for null;
 * the bookmark data itself goes through the bookmark connectors.
 */
public class BookmarkDao {
}
