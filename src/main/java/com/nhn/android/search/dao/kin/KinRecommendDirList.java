/*
 * Asks the kin server which directories suit a question title and collects the answer as
 * KinDirectory objects. request builds the query from the user id and the encoded title. Each
 * parsed /dirInfos/dirInfo row that has a namePath is decoded and appended to directories, which
 * getDirectories returns as the same live Vector.
 */
package com.nhn.android.search.dao.kin;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.apptoolkit.ListConnectionHandler;
import com.nhn.android.apptoolkit.XPathColumnList;
import com.nhn.android.login.LoginManager;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Vector;

public class KinRecommendDirList extends KinBaseList {
    final String tableName = "KIN_DIR_TBL";
    String[] columns = new String[] {
            "dirId", "dirName", "namePath"
    };
    String defaultDirId = "0";
    String xpath = "/dirInfos/dirInfo";
    String namePath = null;

    /**
     * Never cleared in this class, so a second request on the same instance appends to the earlier
     * results.
     */
    Vector<KinDirectory> directories = new Vector<KinDirectory>();
    String listUrl = baseUrl + "/mobileapps/kin/getRecommendDirectoryList.xml";

    @Override
    void setFilterColumns() {
        super.setFilterColumns();
        XPathColumnList filterColumns = XPathColumnList.newInstance();
        // Each name is both the column key and its XPath under each dirInfo element.
        for (String column : columns) {
            filterColumns.addColumnXPath(column, column);
        }
        setXPathColumn(xpath, filterColumns);
    }

    @Override
    public boolean request(String title, ListConnectionHandler handler) {
        Object[] urlArgs = {
                listUrl, "userId="
                          + LoginManager.getInstance().getUserId() + "@naver.com",
                "title=" + URLEncoder.encode(title)
        };
        // The user id gets a fixed domain suffix. Title "a b" is encoded as "a+b".
        String newUrl = String.format("%s?%s&%s", urlArgs);

        setFilterColumns();

        return super.request(newUrl, handler);
    }

    public Vector<KinDirectory> getDirectories() {
        return directories;
    }

    public void onResult(int result, Object resultData) {
        super.onResult(result, resultData);
    }

    @Override
    protected boolean updateRow(DbRow column, DbRow item) {
        String dirId = column.getValue("dirId");
        String strNamePath = column.getValue("namePath");
        if (strNamePath != null) {
            // A form-encoded "A%3EB+C" decodes to "A>B C".
            namePath = URLDecoder.decode(strNamePath);
            // Only dirId and the decoded path are kept; name stays null, and KinDirectory.toString
            // gives the label from namePath.
            KinDirectory dir = new KinDirectory(dirId, null, namePath);
            directories.add(dir);
        }
        return super.updateRow(column, item);
    }
}
