/*
 * Exercises the app database through the shared DbManager instance, both as AppHelper.initDb
 * prepares it and opened directly. The history test writes through JapaneseHistoryStore, while
 * each raw-table test creates its own table (T1, T2, T3), fills it from DbRow name/value pairs and
 * reads it back through a Cursor it closes. The last test imports a separate database file with
 * copyDB.
 */
package com.nhn.android.apptoolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.nhn.android.search.AppHelper;
import com.nhn.android.search.history.common.JapaneseHistoryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** The app database as AppHelper opens it, with the stores that write through DbManager and SqlStatementBuilder. */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    @Test
    public void openedDbHasTheAppTablesAndCompiledInsertsBindByColumnPosition() {
        // initDb runs first, so the singleton holds an open database that already has the app
        // tables.
        AppHelper.initDb(RuntimeEnvironment.getApplication());
        DbManager db = DbManager.getInstance();
        assertTrue(db.isTableExist("JapaneseHistory"));

        JapaneseHistoryStore store = JapaneseHistoryStore.getInstance();
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("data1", "k1");
        item.put("data2", "v2");
        item.put("time", "10");
        item.put("thumbnailPath", "/t.png");
        assertTrue(store.insertHistory(item));
        item.put("time", "20");
        item.put("data2", "v2b");
        store.insertHistory(item); // same key replaces

        ArrayList<HashMap<String, String>> list = store.getHistory(RuntimeEnvironment.getApplication());
        // After two inserts with the same key only one row is left, and it holds the second
        // insert's values.
        assertEquals(1, list.size());
        assertEquals("v2b", list.get(0).get("data2"));
        assertEquals("20", list.get(0).get("time"));
        assertEquals("/t.png", list.get(0).get("thumbnailPath"));
        // A column that the map never set reads back as an empty string, not null.
        assertEquals("", list.get(0).get("data3"));
    }

    @Test
    public void rowsAreCreatedInsertedAndSelectedWithQuotesKept() {
        AppHelper.initDb(RuntimeEnvironment.getApplication());
        DbManager db = DbManager.getInstance();
        android.content.ContentValues columns = new android.content.ContentValues();
        // Each value is the column's type declaration; name is the primary key.
        columns.put("name", "TEXT PRIMARY KEY");
        columns.put("value", "TEXT");
        assertTrue(db.createTable("T1", columns));

        DbRow row = new DbRow();
        // The single quote in the name has to survive insertion and selection intact.
        row.add("name", "a'b");
        row.add("value", "1");
        assertEquals(1, db.insert("T1", row));
        row = new DbRow();
        row.add("name", "a'b");
        row.add("value", "2");
        // insertOrIgnore with a key that already exists adds nothing: the count stays 1 and the
        // value stays "1".
        db.insertOrIgnore("T1", row);
        assertEquals(1, db.getCount("T1"));

        // A null selection returns every row.
        Cursor cursor = db.select("T1", new String[] {"value"}, null);
        cursor.moveToFirst();
        assertEquals("1", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void aNullLastValueIsStoredEmptyLikeTheOthers() {
        AppHelper.initDb(RuntimeEnvironment.getApplication());
        DbManager db = DbManager.getInstance();
        android.content.ContentValues columns = new android.content.ContentValues();
        columns.put("name", "TEXT PRIMARY KEY");
        columns.put("value", "TEXT");
        assertTrue(db.createTable("T2", columns));

        DbRow row = new DbRow();
        row.add("name", "a");
        // The last column is given a null value; it reads back as "" in the same way a missing
        // value does.
        row.add("value", null);
        assertEquals(1, db.insert("T2", row));

        Cursor cursor = db.select("T2", new String[] {"value"}, null);
        cursor.moveToFirst();
        assertEquals("", cursor.getString(0));
        cursor.close();
    }

    /** copyDB brings the rows of the named database into the app database's table of the same name. */
    @Test
    public void copyDbImportsTheNamedDatabase() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        DbManager db = DbManager.getInstance();
        // The database is opened directly here, without initDb.
        db.open(app);
        android.content.ContentValues columns = new android.content.ContentValues();
        columns.put("name", "TEXT PRIMARY KEY");
        columns.put("value", "TEXT");
        assertTrue(db.createTable("T3", columns));
        // A separate database file in the app's database folder holds the rows to import.
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("old.db"), null);
        old.execSQL("CREATE TABLE T3 (name TEXT PRIMARY KEY, value TEXT)");
        old.execSQL("INSERT INTO T3 VALUES ('a', '1')");
        old.execSQL("INSERT INTO T3 VALUES ('b', NULL)"); // e.g. a home menu item without thumbnailUrl
        old.execSQL("INSERT INTO T3 VALUES ('c', X'0102')"); // e.g. a barcode history thumbnail
        old.close();

        db.copyDB(app, "old.db");
        Cursor cursor = db.selectByOrder("T3", new String[] {"value"}, null, "name");
        // Read in name order, the copied rows are a, b and c: the text value stays "1", the NULL
        // stays null rather than becoming "", and the blob keeps its bytes.
        assertEquals(3, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("1", cursor.getString(0));
        cursor.moveToNext();
        assertTrue(cursor.isNull(0));
        cursor.moveToNext();
        assertArrayEquals(new byte[] {1, 2}, cursor.getBlob(0));
        cursor.close();
    }
}
