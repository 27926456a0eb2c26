/*
 * Wraps one table of a SQLite database through one lazily built open helper, which creates both
 * the history and favorite-site tables on first open. Each subclass fixes the table name and sort
 * order, and each instance keeps its own handle, set by open(). The single-row update, insert and
 * delete return false while that handle is unset, whereas insertAll, updateAll and save open it
 * themselves first.
 */
package com.nhn.android.search.history.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nhn.android.search.SearchApplication;

/**
 * One table of the browsing history database ("history.db"), opened on demand. Selections come
 * from HistoryDatabaseManager as ready SQL where-clauses.
 */
abstract class HistoryStoreTable {

    private static final String DB_NAME = "history.db";
    private static final int DB_VERSION = 1;

    /**
     * Static, so every table instance shares one helper and therefore one database file.
     */
    private static SQLiteOpenHelper helper;

    /**
     * Null until open() runs; it stays non-null after the database is closed, which is why
     * needsReopen also asks isOpen().
     */
    private SQLiteDatabase db;

    private final String tableName;

    private final String orderBy;

    HistoryStoreTable(String tableName, String orderBy) {
        this.tableName = tableName;
        this.orderBy = orderBy;
    }

    /**
     * Synchronized so that two threads opening tables at once build only one helper; onCreate runs
     * once per new database and creates both tables, whichever table opens first.
     */
    private static synchronized SQLiteOpenHelper getHelper() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(SearchApplication.getAppContext(), DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    HistoryTable.createTable(db);
                    HistoryIndexTable.createTable(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper;
    }

    public void open() {
        // getWritableDatabase can create the file and run onCreate, so the first call does disk
        // work on the calling thread.
        db = getHelper().getWritableDatabase();
    }

    /**
     * Tells only whether open() has run; a handle closed elsewhere still counts as open here.
     */
    public boolean isOpen() {
        return db != null;
    }

    public boolean needsReopen() {
        return db == null || !db.isOpen();
    }

    public void reopen() {
        db = null;
        open();
    }

    /**
     * Reopens only when the handle is missing or closed, so it can be called before each use.
     */
    public void refresh() {
        if (needsReopen()) {
            reopen();
        }
    }

    public boolean update(String column, long value, String selection) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return update(values, selection);
    }

    public boolean update(String column, byte[] value, String selection) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return update(values, selection);
    }

    public boolean update(String column, String value, String selection) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return update(values, selection);
    }

    /**
     * Success means at least one row matched; a selection that matches nothing returns false, the
     * same as an unopened table.
     */
    private boolean update(ContentValues values, String selection) {
        if (!isOpen()) {
            return false;
        }
        return db.update(tableName, values, selection, null) > 0;
    }

    public boolean insert(ContentValues values) {
        if (!isOpen()) {
            return false;
        }
        // insert returns -1 on failure, for example for a second row with a url already present,
        // since url is the primary key of both tables.
        return db.insert(tableName, null, values) != -1;
    }

    public boolean delete(String selection) {
        if (!isOpen()) {
            return false;
        }
        return db.delete(tableName, selection, null) > 0;
    }

    public void deleteAll() {
        if (isOpen()) {
            db.delete(tableName, null, null);
        }
    }

    /**
     * Counts by running the full sorted query, so its cost grows with the table; the cursor is
     * closed even if getCount throws.
     */
    public int getCount() {
        Cursor cursor = query();
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns every row and column in the subclass's order; the caller owns the cursor and must
     * close it.
     */
    public Cursor query() {
        return db.query(tableName, null, null, null, null, null, orderBy);
    }

    /**
     * Inserts every row in one transaction; returns how many went in.
     */
    public int insertAll(ContentValues[] valuesList) {
        if (!isOpen()) {
            open();
        }
        int count = 0;
        // A failed row is skipped, not rolled back: given three rows where one repeats an existing
        // url, the other two are committed and 2 is returned.
        db.beginTransaction();
        try {
            for (ContentValues values : valuesList) {
                if (db.insert(tableName, null, values) != -1) {
                    count++;
                }
            }
            // Marking success before endTransaction commits the batch; if an exception leaves the
            // loop first, endTransaction rolls back every row.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /**
     * Updates each row found by its "url" value, in one transaction. True when all were found.
     */
    public boolean updateAll(ContentValues[] valuesList) {
        if (!isOpen()) {
            open();
        }
        boolean all = true;
        db.beginTransaction();
        try {
            for (ContentValues values : valuesList) {
                // A row that matches nothing clears the flag but does not stop the loop, so the
                // other rows are still updated and committed.
                if (db.update(tableName, values, "url = ?", new String[] { values.getAsString("url") }) <= 0) {
                    all = false;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return all;
    }

    /**
     * Updates the row of the url; when there is none and insertIfMissing is set, inserts it.
     */
    public boolean save(String url, ContentValues values, boolean insertIfMissing) {
        if (!isOpen()) {
            open();
        }
        // The update runs first, so an existing row keeps the columns that values lacks; only when
        // no row matched does the insert add one, and it takes its url from values, not from the
        // url argument.
        if (db.update(tableName, values, "url = ?", new String[] { url }) > 0) {
            return true;
        }
        return insertIfMissing && db.insert(tableName, null, values) != -1;
    }
}
