package com.nhn.android.search.history.cache;

import android.database.sqlite.SQLiteDatabase;

/**
 * Favorite sites: url, title, touch icon URL, dominant colour and display order (highest first).
 */
class HistoryIndexTable extends HistoryStoreTable {

    HistoryIndexTable() {
        super("history_index", "order_num DESC");
    }

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS history_index (url TEXT PRIMARY KEY, title TEXT, "
                + "touch_icon_url TEXT, dominent_color INTEGER, order_num INTEGER DEFAULT 0)");
    }
}
