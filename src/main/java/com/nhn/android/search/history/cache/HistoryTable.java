package com.nhn.android.search.history.cache;

import android.database.sqlite.SQLiteDatabase;

/**
 * Visited pages: url, title, favicon, touch icon URL, first and last visit time. Newest first.
 */
class HistoryTable extends HistoryStoreTable {

    HistoryTable() {
        super("history", "last_visited_date DESC");
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS history (url TEXT PRIMARY KEY, title TEXT, favicon BLOB, "
                + "touch_icon_url TEXT, created_date INTEGER, last_visited_date INTEGER)");
    }
}
