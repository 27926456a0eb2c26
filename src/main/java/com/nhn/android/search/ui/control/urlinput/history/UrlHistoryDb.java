package com.nhn.android.search.ui.control.urlinput.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nhn.android.search.AppHelper;

/**
 * Database file of the URLs typed into the URL input: url (one row each), title, created_date and
 * is_visited. UrlHistoryStore serializes the calls. It counts as open once its file exists.
 */
class UrlHistoryDb {
    private static final String DB_NAME = "url_history.db";
    private static final String TABLE = "UrlHistory";

    private final Context context;
    private SQLiteDatabase db;

    UrlHistoryDb() {
        context = AppHelper.getContext();
        if (context.getDatabasePath(DB_NAME).exists()) {
            open();
        }
    }

    boolean isOpen() {
        return db != null && db.isOpen();
    }

    void open() {
        db = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, "
                        + "title TEXT, created_date INTEGER, is_visited INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /** A URL typed again replaces its row, so it counts as new and unvisited. */
    void insert(ContentValues values) {
        if (!values.containsKey("created_date")) {
            values.put("created_date", System.currentTimeMillis());
        }
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void updateColumn(String column, String value, String where) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update(TABLE, values, where, null);
    }

    boolean updateValues(String column, ContentValues values, String where) {
        return db.update(TABLE, values, where, null) > 0;
    }

    boolean delete(String where) {
        if (!isOpen()) {
            return false;
        }
        return db.delete(TABLE, where, null) > 0;
    }

    void deleteAll() {
        delete("1");
    }

    /** Newest first. */
    Cursor queryAll() {
        return db.query(TABLE, null, null, null, null, null, "created_date DESC");
    }

    /** Rows whose url holds value, newest first. */
    Cursor query(String value) {
        return db.query(TABLE, null, "url LIKE ?", new String[] { "%" + value + "%" }, null, null,
                "created_date DESC");
    }
}
