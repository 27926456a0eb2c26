/*
 * Edits an existing bookmark by posting its id, title, URL, and old and new folder ids to the
 * update endpoint, after installing an UpdateBookmarkFilter as the node filter. The request runs
 * through BookmarkConnector.openWithParams as a POST carrying the login cookie.
 */
package com.nhn.android.search.dao.bookmark;

import com.nhn.android.apptoolkit.JSONDataConnectorListener;
import com.nhn.android.network.HttpRequestParam;
import com.nhn.android.search.dao.bookmark.filter.UpdateBookmarkFilter;

public class UpdateBookmarkConnector extends BookmarkConnector {

    public UpdateBookmarkConnector() {
        super();
        mRequestURL = mRequestURL + "/bookmark/update.nhn";
    }

    public boolean updateBookmark(JSONDataConnectorListener listener, int urlId, String title, String url, int oldFolderId, int newFolderId) {
        HttpRequestParam param = new HttpRequestParam();

        param.add("urlId", urlId);
        param.add("title", title);
        param.add("url", url);
        param.add("oldFolderId", oldFolderId);
        param.add("newFolderId", newFolderId);

        nodeFilter = new UpdateBookmarkFilter();
        setNodeFilter(nodeFilter);
        return super.openWithParams(param, listener);
    }
}
