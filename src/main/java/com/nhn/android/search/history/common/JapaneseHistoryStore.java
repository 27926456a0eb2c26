/*
 * Keeps search history rows in a SQLite table of eleven text fields, a time and a thumbnail path,
 * behind a lazily created single instance. getHistory reads every row newest first into string
 * maps keyed data1 to data11, time and thumbnailPath. insertHistory writes such a map back and
 * then trims the table to the 100 newest rows, while deleteHistory removes rows by time or clears
 * the table. Each of these three runs inside synchronized(this), so their reads, writes and trims
 * on the one instance do not interleave. createTable creates the table from the same schema.
 */
package com.nhn.android.search.history.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.DbTableSchema;
import com.nhn.android.apptoolkit.SimpleUtility;
import com.nhn.android.apptoolkit.SqlStatementBuilder;
import com.nhn.android.search.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * JapaneseHistory 테이블의 검색 히스토리
 */
public class JapaneseHistoryStore {

    static final String TABLE_NAME = "JapaneseHistory";

    /**
     * Column order matters: getHistory reads by index and insertHistory binds by position, both
     * assuming data1 to data11, then time, then thumbImagePath. data1 is the primary key.
     */
    static DbTableSchema schema = null;
    static {
        schema = new DbTableSchema(TABLE_NAME, 13);
        schema.add("data1", "TEXT PRIMARY KEY");
        schema.add("data2", "TEXT");
        schema.add("data3", "TEXT");
        schema.add("data4", "TEXT");
        schema.add("data5", "TEXT");
        schema.add("data6", "TEXT");
        schema.add("data7", "TEXT");
        schema.add("data8", "TEXT");
        schema.add("data9", "TEXT");
        schema.add("data10", "TEXT");
        schema.add("data11", "TEXT");
        schema.add("time", "INT");
        schema.add("thumbImagePath", "TEXT");
    }

    static JapaneseHistoryStore instance = null;

    public static JapaneseHistoryStore getInstance() {
        if (instance == null) {
            instance = new JapaneseHistoryStore();
        }
        return instance;
    }

    public ArrayList<HashMap<String, String>> getHistory(Context context) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        String[] columns = {
            "*"
        };
        synchronized (this) {
            Cursor cursor = null;
            try {
                // Selects all columns ordered by time descending; a null cursor yields an empty
                // list.
                cursor = DbManager.getInstance().selectByOrder(
                        TABLE_NAME, columns, null, "time DESC");
                if (null == cursor) {
                    return list;
                }
                cursor.moveToFirst();
                int size = cursor.getCount();
                for (int i = 0; i < size; ++i) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // Indices 0 to 10 become keys data1 to data11 and index 11 becomes the time as
                    // a decimal string. Index 12 holds the thumbnail path, stored under the key
                    // thumbnailPath rather than the column name.
                    for (int j = 0; j < 11; ++j) {
                        String itemName = String.format("data%d", j + 1);
                        String itemValue = cursor.getString(j);
                        map.put(itemName, itemValue);
                    }
                    long itemValue = cursor.getLong(11);
                    map.put("time", String.valueOf(itemValue));
                    map.put("thumbnailPath", cursor.getString(12));
                    list.add(map);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                // Any failure, including running out of memory on a large table, is printed, and
                // the rows gathered so far are still returned.
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * A null or empty list clears the whole table. Otherwise each time value deletes every row
     * with that exact time, all in one transaction, so an exception midway rolls back the earlier
     * deletes.
     */
    public void deleteHistory(ArrayList<Long> timeList) {
        synchronized (this) {
            try {
                SQLiteDatabase db = DbManager.getInstance().getDB();
                if (null == timeList || timeList.size() <= 0) {
                    AppHelper.getDb()
                            .delete(TABLE_NAME, null, null);
                } else {
                    DbManager.getInstance().getDB()
                            .beginTransaction();
                    try {
                        Iterator<Long> iterator = timeList.iterator();
                        while (iterator.hasNext()) {
                            db.delete(TABLE_NAME, "time=?", new String[] {
                                iterator.next().toString()
                            });
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true once the row is written, even if the trim that follows fails. With INSERT OR
     * REPLACE, a map whose data1 matches an existing row replaces that row.
     */
    public boolean insertHistory(HashMap<String, String> map) {
        synchronized (this) {
            Cursor cursor = null;
            boolean result = false;
            try {
                SQLiteDatabase db = DbManager.getInstance().getDB();
                SQLiteStatement statement = SqlStatementBuilder.compile(db,
                        "INSERT OR REPLACE", schema);
                try {
                    for (int i = 1; i < 12; ++i) {
                        String key = String.format("data%d", i);
                        // Each field is passed through getNotNullString before binding.
                        String value = SimpleUtility.getNotNullString(map.get(key));
                        statement.bindString(i, value);
                    }
                    String value = map.get("time");
                    // A missing or non-numeric time throws here; the catch below then returns
                    // false and skips the trim.
                    statement.bindLong(12, Long.parseLong(value));
                    value = map.get("thumbnailPath");
                    statement.bindString(13, SimpleUtility.getNotNullString(value));

                    statement.execute();
                } finally {
                    statement.close();
                }
                result = true;
                // LIMIT "100,1" skips the 100 newest rows and returns the 101st. Deleting every
                // row with a time at or below it leaves at most 100 rows, so with 101 rows the
                // oldest goes, and with 100 or fewer the cursor is empty and nothing is deleted.
                int historySize = 100;
                cursor = DbManager
                        .getInstance()
                        .getDB()
                        .query(TABLE_NAME, new String[] {
                            "time"
                        }, null, null, null, null,
                                "time DESC",
                                Integer.toString(historySize) + "," + 1);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    db = DbManager.getInstance().getDB();
                    db.delete(TABLE_NAME, "time <= ?", new String[] {
                        cursor.getString(0)
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != cursor) {
                cursor.close();
            }
            return result;
        }
    }

    /**
     * Creates the JapaneseHistory table from the same schema used for inserts.
     */
    public void createTable() {
        DbManager.getInstance().createTable(TABLE_NAME, schema);
    }

}
