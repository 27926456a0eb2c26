/*
 * Builds the child-directory list request for one kin directory and turns each returned dirInfo
 * element into a KinDirectory. request sets up the column mapping and then hands the URL to the
 * base class, whose parsing calls updateRow once per row; each row that has a name is appended to
 * directories, which getDirectories returns as is.
 */
package com.nhn.android.search.dao.kin;

import android.text.TextUtils;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.apptoolkit.ListConnectionHandler;
import com.nhn.android.apptoolkit.XPathColumnList;

import java.util.Vector;

/**
 * Requests the child directories of one kin directory (the top level for a null id) and collects
 * them in directories. A directory whose depth is 0 has no children.
 */
public class KinDirChildConnection extends KinBaseList {
    String[] columns = new String[] {
            "dirId", "dirName", "depth"
    };
    /**
     * Sent as dirId when the caller passes null, which asks for the top level.
     */
    String rootDirId = "0";
    String xpath = "/dirInfos/dirInfo";

    Vector<KinDirectory> directories = new Vector<KinDirectory>();
    String listUrl = baseUrl + "/mobileapps/kin/getChildDirectoryList.xml";

    @Override
    void setFilterColumns() {
        super.setFilterColumns();
        // Each column is read from a child element of the same name under xpath, so the row keys
        // match the names updateRow asks for.
        XPathColumnList filterColumns = XPathColumnList.newInstance();
        for (String column : columns) {
            filterColumns.addColumnXPath(column, column);
        }
        setXPathColumn(xpath, filterColumns);
    }

    /**
     * @param dirId parent directory id, null for the top level
     */
    @Override
    public boolean request(String dirId, ListConnectionHandler handler) {
        // For example dirId "123" gives listUrl + "?dirId=123", and null gives "?dirId=0".
        String newUrl = listUrl + "?dirId=" + (dirId == null ? rootDirId : dirId);
        setFilterColumns();
        return super.request(newUrl, handler);
    }

    public Vector<KinDirectory> getDirectories() {
        return directories;
    }

    @Override
    protected boolean updateRow(DbRow column, DbRow item) {
        String dirName = column.getValue("dirName");
        // Rows without a dirName are not added to directories, but they still go to the base
        // class.
        if (dirName != null) {
            KinDirectory dir = new KinDirectory(column.getValue("dirId"), dirName, dirName);
            String depth = column.getValue("depth");
            if (!TextUtils.isEmpty(depth)) {
                try {
                    // The text is trimmed before parsing, so " 2 " gives 2; text that is not a
                    // number leaves depth as the constructor set it.
                    dir.depth = Integer.parseInt(depth.trim());
                } catch (NumberFormatException e) {
                }
            }
            // directories is never cleared here, so a second request on the same instance appends
            // to the first one's results.
            directories.add(dir);
        }
        return super.updateRow(column, item);
    }
}
