/*
 * Posts a new bookmark (title, URL and target folder id) to the add endpoint. It first installs an
 * AddBookmarkFilter as the node filter, then returns whatever BookmarkConnector.openWithParams
 * returns.
 */
package com.nhn.android.search.dao.bookmark;

import com.nhn.android.apptoolkit.JSONDataConnectorListener;
import com.nhn.android.network.HttpRequestParam;
import com.nhn.android.search.dao.bookmark.filter.AddBookmarkFilter;

public class AddBookmarkConnector extends BookmarkConnector {

    public AddBookmarkConnector () {
        super();
        mRequestURL = mRequestURL + "/bookmark/add.nhn";
    }

    public boolean addBookmark(JSONDataConnectorListener listener, String title, String url, int folderId) {
        HttpRequestParam param = new HttpRequestParam();

        param.add("title", title);
        param.add("url", url);
        param.add("folderId", folderId);

        nodeFilter = new AddBookmarkFilter();
        setNodeFilter(nodeFilter);
        return super.openWithParams(param, listener);
    }
}
