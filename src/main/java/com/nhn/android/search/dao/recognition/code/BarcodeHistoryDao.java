/*
 * Stores scanned codes in one SQLite table keyed by scan time and reads them back by type.
 * createTable makes the full table when it is missing, upgradeTable adds the columns that older
 * tables lack, and the query and delete methods treat TYPE_ALL as no type filter.
 */
package com.nhn.android.search.dao.recognition.code;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nhn.android.search.AppHelper;

import java.util.List;

/**
 * Barcode and QR code scan history in the BarcodeHistory table. Item type 1 is a barcode and 2 a
 * QR code; type 3 (the "all" tab) stands for both.
 */
public class BarcodeHistoryDao {

	static final String TABLE_NAME = "BarcodeHistory";

	static final int TYPE_ALL = 3;

	/**
	 * The order BarcodeHistoryItem(Cursor) reads them in.
	 */
	static final String[] columns = {"original_data", "time", "type", "title", "data1", "data2", "thumbImageBinary"};

	public static void createTable() {
		AppHelper.getDb().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ " (time INTEGER PRIMARY KEY, type INTEGER, title TEXT, original_data TEXT, data1 TEXT, data2 TEXT, thumbImageBinary BLOB)");
	}

	/**
	 * Adds the columns that tables from database version 2 lack.
	 */
	public static void upgradeTable(SQLiteDatabase db) {
		// The limit of "1" keeps the query small; it is used only to read the table's column
		// names.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null, "1");
		String[] added = {"data1 TEXT", "data2 TEXT", "thumbImageBinary BLOB"};
		for (String column : added) {
			// The name is the part before the space, so "data1 TEXT" is checked as "data1";
			// columns that are already present are left alone.
			if (cursor.getColumnIndex(column.split(" ")[0]) < 0) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + column);
			}
		}
		cursor.close();
	}

	/**
	 * Newest first.
	 */
	public static BarcodeHistoryList getHistory(int type) {
		BarcodeHistoryList list = new BarcodeHistoryList();
		// TYPE_ALL selects every row; any other type, for example 1, becomes the filter type=1.
		String selection = (type == TYPE_ALL) ? null : "type=?";
		String[] args = (type == TYPE_ALL) ? null : new String[] {String.valueOf(type)};
		Cursor cursor = AppHelper.getDb().query(TABLE_NAME, columns, selection, args, null, null, "time DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(new BarcodeHistoryItem(cursor));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * The item is stamped with the current time, which is its key.
	 */
	public static boolean addItem(BarcodeHistoryItem item) {
		// Because time is the primary key and replace is used, a second item stamped in the same
		// millisecond replaces the first instead of failing.
		item.setDate(System.currentTimeMillis());
		ContentValues values = new ContentValues();
		values.put("time", item.time);
		values.put("type", item.type);
		values.put("title", item.title);
		values.put("original_data", item.original_data);
		values.put("data1", item.data1);
		values.put("data2", item.data2);
		values.put("thumbImageBinary", item.thumbImageBinary);
		// replace returns -1 on error, which becomes false.
		return AppHelper.getDb().replace(TABLE_NAME, null, values) != -1;
	}

	public static void delete(int type, List<BarcodeHistoryItem> items) {
		SQLiteDatabase db = AppHelper.getDb();
		// All the deletes commit together; if one throws, setTransactionSuccessful is skipped and
		// endTransaction rolls every delete back.
		db.beginTransaction();
		try {
			for (BarcodeHistoryItem item : items) {
				db.delete(TABLE_NAME, "time=?", new String[] {String.valueOf(item.time)});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static void deleteAll(int type) {
		// Type 3 empties the table; type 1 or 2 removes only the rows of that type.
		if (type == TYPE_ALL) {
			AppHelper.getDb().delete(TABLE_NAME, null, null);
		} else {
			AppHelper.getDb().delete(TABLE_NAME, "type=?", new String[] {String.valueOf(type)});
		}
	}
}
