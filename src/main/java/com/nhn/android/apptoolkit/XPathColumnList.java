package com.nhn.android.apptoolkit;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps element paths of a list response to the column names of a table: addColumnXPath(column,
 * xpath), then getColumn(xpath) gives the column.
 */
public class XPathColumnList {
    String mTableName;
    final Map<String, String> mColumns = new LinkedHashMap<String, String>();

    public static XPathColumnList newInstance() {
        return new XPathColumnList();
    }

    public void create(String tableName) {
        mTableName = tableName;
        mColumns.clear();
    }

    public void addColumnXPath(String column, String xpath) {
        mColumns.put(xpath, column);
    }

    public String getColumn(String xpath) {
        return mColumns.get(xpath);
    }

    public String[] getColumns() {
        return mColumns.values().toArray(new String[mColumns.size()]);
    }

    public String getTableName() {
        return mTableName;
    }
}
