package com.nhn.android.search.dao.bookmark.filter;

/**
 * Response of the bookmark update call; callers read only the response code.
 */
public class UpdateBookmarkFilter extends ResponseBase {
}
