/*
 * Keeps music search results in the MusicHistory table, one row per track_id, with the schema
 * taken from MusicSearchResult. saveResult replaces any row for the same track, then trimHistory
 * keeps the 200 newest by scan_date. loadAll returns rows newest first; findByTrackId reads one
 * row and deleteByScanDates removes rows. Every method expects the table that createTable makes to
 * exist in the AppHelper database.
 */
package com.nhn.android.search.dao.musicsearch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.Toast;

import com.nhn.android.apptoolkit.databinder.db.CursorReader;
import com.nhn.android.apptoolkit.databinder.db.DbTable;
import com.nhn.android.log.Logger;
import com.nhn.android.search.AppHelper;

import java.util.ArrayList;

/**
 * 음악검색 Db Table
 */
public class MusicHistoryDb {

    /**
     * Column order here is the column order of the cursor that loadAll returns.
     */
    public static final String[] COLUMNS = new String[] { "track_id", "title",
            "artist", "rel_date", "album_image",
            "scan_date", "_id" };

    public static MusicSearchResult lastResult = null;

    public static void createTable() {
        // track_id is the primary key, so the replace in saveResult overwrites an earlier row for
        // the same track and adds no duplicate.
        DbTable.createTable(AppHelper.getDb(), "MusicHistory", MusicSearchResult.class, "track_id PRIMARY KEY", null);
    }

    public static MusicSearchResult findByTrackId(final String track_Id) {
        Cursor c = AppHelper.getDb()
                .query("MusicHistory", null, "track_id = ?", new String[] { track_Id }, null,
                        null, null);

        // Only the first matching row is read; the cursor is closed on both the found and the
        // not-found path.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();

            MusicSearchResult result = new MusicSearchResult();
            CursorReader.setData(result, c);
            c.close();
            return result;
        }

        if (c != null) {
            c.close();
        }
        return null;
    }

    public static void saveResult(final MusicSearchResult result) {
        ContentValues cv = DbTable.toContentValues(result, null, true);

        // replace returns -1 on failure. The dev toasts report the outcome, and the history is
        // trimmed in either case.
        long dbResponse = AppHelper.getDb().replace("MusicHistory", null, cv);

        if (dbResponse == -1) {
            Logger.e("ERROR", "Error in write");
            AppHelper.showDevToast("Error insert", Toast.LENGTH_LONG);
        } else {
            AppHelper.showDevToast("Success ", Toast.LENGTH_LONG);
        }

        trimHistory();

    }

    /**
     * 트랙의 앨범 이미지 주소를 갱신합니다.
     */
    public static void updateAlbumImage(String trackId, String albumImage) {

        ContentValues values = new ContentValues();
        values.put("album_image", albumImage);
        AppHelper.getDb().update("MusicHistory", values, "track_id = ?", new String[] { trackId });

    }

    public static void deleteByScanDates(ArrayList<Long> checkedIds) {
        SQLiteDatabase db = AppHelper.getDb();
        if (null == db) {
            return;
        }

        // A null or empty list deletes every row in the table, not none.
        if (null == checkedIds || checkedIds.size() <= 0) {
            db.execSQL(String.format("DELETE FROM %s", "MusicHistory"));
            return;
        }

        // One compiled statement is rebound for each value inside a single transaction. For [1000,
        // 2000] it runs twice and removes all rows with either scan_date.
        db.beginTransaction();
        SQLiteStatement binder = db.compileStatement(String.format("DELETE FROM %s WHERE %s=?", "MusicHistory",
                "scan_date"));

        if (null != binder) {
            final int SIZE = checkedIds.size();
            for (int i = 0; i < SIZE; ++i) {
                binder.bindLong(1, checkedIds.get(i).longValue());
                binder.execute();
            }
            binder.close();
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private static final int LIMIT_COUNT = 200;

    public static void trimHistory() {
        try {
            SQLiteDatabase db = AppHelper.getDb();
            // Deletes rows whose scan_date is not among the 200 largest; rows that share a kept
            // scan_date value survive, so more than 200 can remain. Errors are printed and
            // swallowed.
            db.execSQL(String.format(
                    "DELETE FROM %s WHERE %s NOT IN (SELECT %s FROM %s ORDER BY %s DESC LIMIT %d)",
                    "MusicHistory", "scan_date", "scan_date",
                    "MusicHistory", "scan_date", LIMIT_COUNT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Cursor loadAll() {

        Cursor c = AppHelper.getDb()
                .query("MusicHistory", COLUMNS, null, null, null, null, "scan_date DESC");

        // The loop only logs titles and leaves the cursor past the last row, so the caller must
        // move it before reading and must close it.
        c.moveToFirst();

        int count = c.getCount();

        for (int i = 0; i < count; i++) {
            String sname = c.getString(c.getColumnIndex("title"));
            if (sname != null) {
                Logger.d("TEST", sname);
            }

            c.moveToNext();
        }

        return c;
    }

}
