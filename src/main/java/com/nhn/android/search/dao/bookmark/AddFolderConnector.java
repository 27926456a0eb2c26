/*
 * Creates a bookmark folder by posting its name to the folder add endpoint. A BookmarkFolder
 * filter is installed as the node filter before the shared POST in openWithParams, so
 * getNodeFilter returns it afterwards.
 */
package com.nhn.android.search.dao.bookmark;

import com.nhn.android.apptoolkit.JSONDataConnectorListener;
import com.nhn.android.network.HttpRequestParam;
import com.nhn.android.search.dao.bookmark.filter.BookmarkFolder;

public class AddFolderConnector extends BookmarkConnector {

    public AddFolderConnector () {
        super();
        mRequestURL = mRequestURL + "/folder/add.nhn";
    }

    public boolean addFolder(JSONDataConnectorListener listener, String folderName) {
        HttpRequestParam param = new HttpRequestParam();

        param.add("folderName", folderName);

        nodeFilter = new BookmarkFolder();
        setNodeFilter(nodeFilter);
        return super.openWithParams(param, listener);
    }
}
