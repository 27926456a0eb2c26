/*
 * Copies one row of a cookie cursor into public fields. The constructor looks up each column index
 * once, and setData copies the current row, so one instance can be reused while the caller moves
 * the cursor. A column the cursor lacks gets index -1, and its field is then left null or 0.
 */
package com.nhn.webkit;

import android.database.Cursor;

/**
 * One row of a web engine's cookie database, read column by column from its cursor.
 */
public class CookieTable {

    public String host_key;
    public String name;
    public String value;
    public String path;
    public long expires_utc;
    public int secure;
    public int httponly;
    public int persistent;

    int mHostKey;
    int mName;
    int mValue;
    int mPath;
    int mExpires;
    int mSecure;
    int mHttpOnly;
    int mPersistent;

    public CookieTable(Cursor cursor) {
        mHostKey = cursor.getColumnIndex("host_key");
        mName = cursor.getColumnIndex("name");
        mValue = cursor.getColumnIndex("value");
        mPath = cursor.getColumnIndex("path");
        mExpires = cursor.getColumnIndex("expires_utc");
        // Uses the is_-prefixed column name when the cursor has it and otherwise the plain name;
        // if neither exists, the index is -1 and the field reads as 0.
        mSecure = cursor.getColumnIndex(cursor.getColumnIndex("is_secure") >= 0 ? "is_secure" : "secure");
        mHttpOnly = cursor.getColumnIndex(cursor.getColumnIndex("is_httponly") >= 0 ? "is_httponly" : "httponly");
        mPersistent = cursor.getColumnIndex(cursor.getColumnIndex("is_persistent") >= 0 ? "is_persistent" : "persistent");
    }

    /**
     * Reads whatever row the cursor points at now, so move the cursor before calling; columns
     * missing at construction time give null strings and 0 numbers.
     */
    public void setData(Cursor cursor) {
        host_key = (mHostKey >= 0) ? cursor.getString(mHostKey) : null;
        name = (mName >= 0) ? cursor.getString(mName) : null;
        value = (mValue >= 0) ? cursor.getString(mValue) : null;
        path = (mPath >= 0) ? cursor.getString(mPath) : null;
        expires_utc = (mExpires >= 0) ? cursor.getLong(mExpires) : 0;
        secure = (mSecure >= 0) ? cursor.getInt(mSecure) : 0;
        httponly = (mHttpOnly >= 0) ? cursor.getInt(mHttpOnly) : 0;
        persistent = (mPersistent >= 0) ? cursor.getInt(mPersistent) : 0;
    }
}
