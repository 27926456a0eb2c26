package com.nhn.android.search.dao.bookmark.filter;

/**
 * Response of the bookmark add call; callers read only the response code.
 */
public class AddBookmarkFilter extends ResponseBase {
}
