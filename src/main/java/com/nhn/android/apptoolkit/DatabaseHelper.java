/*
 * Opens the database through SQLiteOpenHelper and records what opening did. The open callbacks set
 * a created flag and the old and new versions, which can be read back once the database has been
 * opened.
 */
package com.nhn.android.apptoolkit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database "search.db" and remembers whether opening created it or changed its
 * version, so DbManager can tell its listener afterwards.
 */
class DatabaseHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "search.db";
    boolean mCreated = false;
    int mOldVersion;
    int mNewVersion;

    DatabaseHelper(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
        // Both versions start at the requested one, so equal values after opening mean no upgrade
        // or downgrade ran; e.g. asking for 3 on a version-3 file leaves 3 and 3.
        mOldVersion = version;
        mNewVersion = version;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        mCreated = true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mOldVersion = oldVersion;
        mNewVersion = newVersion;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        mOldVersion = oldVersion;
        mNewVersion = newVersion;
    }

    public boolean isCreated() {
        return mCreated;
    }

    public int getOldVersion() {
        return mOldVersion;
    }

    public int getNewVersion() {
        return mNewVersion;
    }
}
