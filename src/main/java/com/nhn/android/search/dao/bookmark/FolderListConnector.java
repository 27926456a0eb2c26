/*
 * Fetches the user's bookmark folders. open installs a plain ResponseBase filter, responses are
 * read from the /result node, and updateRow turns each row it is given into a
 * BookmarkFolderActivity.Folder added to the list that getFolders returns. The list is created
 * once and never cleared, so repeated opens on one instance add to it.
 */
package com.nhn.android.search.dao.bookmark;

import android.text.TextUtils;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.apptoolkit.JSONDataConnectorListener;
import com.nhn.android.search.dao.bookmark.filter.ResponseBase;
import com.nhn.android.search.shortcut.BookmarkFolderActivity;

import java.util.ArrayList;
import java.util.List;

public class FolderListConnector extends BookmarkConnector {

    private List<BookmarkFolderActivity.Folder> folders;

    public FolderListConnector() {
        super();
        mRequestURL = mRequestURL + "/folder/list.nhn";
        mRootJPath = "/result";
        folders = new ArrayList<BookmarkFolderActivity.Folder>();
    }

    public List<BookmarkFolderActivity.Folder> getFolders() {
        return folders;
    }

    @Override
    public boolean open(final JSONDataConnectorListener handler) {
        nodeFilter = new ResponseBase();
        setNodeFilter(nodeFilter);

        return super.open(handler);
    }


    @Override
    protected boolean updateRow(DbRow row, DbRow childRow) {

        String folderId = row.getValue("folderId");
        String folderName = row.getValue("folderName");
        String count = row.getValue("bookmarkCount");

        // Rows missing any field are skipped, and a non-numeric id or count drops the row. For
        // example, folderId "3", folderName "Work" and bookmarkCount "12" give Folder(3, "Work",
        // 12).
        if (!TextUtils.isEmpty(folderId) && !TextUtils.isEmpty(folderName) && !TextUtils.isEmpty(count)) {
            try {
                BookmarkFolderActivity.Folder folder = new BookmarkFolderActivity.Folder(Integer.valueOf(folderId), folderName, Integer.valueOf(count));
                folders.add(folder);
            } catch (NumberFormatException e) {
            }
        }

        return true;
    }
}
