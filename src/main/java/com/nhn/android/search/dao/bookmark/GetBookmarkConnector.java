/*
 * Looks up a bookmark by its URL. The URL is posted as the url parameter to the get endpoint, with
 * a BookmarkEntry installed as the node filter so callers can read the parsed entry through
 * getNodeFilter.
 */
package com.nhn.android.search.dao.bookmark;

import com.nhn.android.apptoolkit.JSONDataConnectorListener;
import com.nhn.android.network.HttpRequestParam;
import com.nhn.android.search.dao.bookmark.filter.BookmarkEntry;

public class GetBookmarkConnector extends BookmarkConnector {

    public GetBookmarkConnector () {
        super();
        mRequestURL = mRequestURL + "/bookmark/get.nhn";
    }

    public boolean getBookmark(JSONDataConnectorListener listener, String referUrl) {
        HttpRequestParam param = new HttpRequestParam();

        param.add("url", referUrl);

        nodeFilter = new BookmarkEntry();
        setNodeFilter(nodeFilter);
        return super.openWithParams(param, listener);
    }
}
