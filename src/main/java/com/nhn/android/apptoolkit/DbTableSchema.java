package com.nhn.android.apptoolkit;

/**
 * The columns of a table in order: names and SQL types as parallel arrays.
 */
public class DbTableSchema {
    public String mTableName;
    public String[] mColumnName;
    public String[] mColumnType;
    int mSize = 0;

    public DbTableSchema(String tableName, int columnCount) {
        mTableName = tableName;
        mColumnName = new String[columnCount];
        mColumnType = new String[columnCount];
    }

    /**
     * Adds the next column; more columns than the count given to the constructor throw.
     */
    public void add(String name, String type) {
        mColumnName[mSize] = name;
        mColumnType[mSize] = type;
        mSize++;
    }

    public int size() {
        return mSize;
    }
}
