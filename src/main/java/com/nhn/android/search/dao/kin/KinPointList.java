/*
 * Fetches the logged-in user's kin point total. request builds getPoint.xml?userId=<id>, sets the
 * XPath columns and opens the signed GET through KinBaseList. As rows are parsed, updateRow keeps
 * the last point value seen, which getPoint returns.
 */
package com.nhn.android.search.dao.kin;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.apptoolkit.ListConnectionHandler;
import com.nhn.android.apptoolkit.XPathColumnList;
import com.nhn.android.login.LoginManager;

public class KinPointList extends KinBaseList {
    final String tableName = "KIN_DIR_TBL";
    String[] columns = new String[] {
            "userId", "point"
    };
    String xpath = "/kin";

    int point = 0;
    String pointUrl = baseUrl + "/mobileapps/kin/getPoint.xml";

    @Override
    void setFilterColumns() {
        super.setFilterColumns();
        XPathColumnList filterColumns = XPathColumnList.newInstance();
        // Each column name serves both as the row key and as its XPath under /kin.
        for (String column : columns) {
            filterColumns.addColumnXPath(column, column);
        }
        setXPathColumn(xpath, filterColumns);
    }

    @Override
    public boolean request(String url, ListConnectionHandler handler) {
        // For user id "abc" the URL becomes baseUrl + "/mobileapps/kin/getPoint.xml?userId=abc";
        // the url argument is not used.
        Object[] urlArgs = {
                pointUrl, "userId="
                          + LoginManager.getInstance().getUserId()
        };
        String newUrl = String.format("%s?%s", urlArgs);

        setFilterColumns();

        return super.request(newUrl, handler);
    }

    public int getPoint() {
        return this.point;
    }

    public void onResult(int result, Object resultData) {
        super.onResult(result, resultData);
    }

    @Override
    protected void onUpdatedTable() {
        super.onUpdatedTable();
    }

    @Override
    protected boolean updateRow(DbRow row, DbRow cols) {
        String strPoint = row.getValue("point");
        // A row without a point keeps the earlier value, so point stays 0 until one arrives.
        if (strPoint != null) {
            point = Integer.parseInt(strPoint);
        }
        return super.updateRow(row, cols);
    }
}
