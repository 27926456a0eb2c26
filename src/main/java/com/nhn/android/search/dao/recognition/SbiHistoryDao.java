/*
 * Stores image-search results as rows of the SBIListHistory table and reads them back newest
 * first. createTable defines the table from SBITableData's fields with db_id as primary key,
 * saveResult writes one row per result, queryAll returns a cursor over every row, and deleteByIds
 * removes chosen rows or, given no ids, the whole table. Each method fetches the database from
 * AppHelper itself, so the class keeps no state of its own between calls.
 */
package com.nhn.android.search.dao.recognition;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.nhn.android.apptoolkit.databinder.db.ColumnSelector;
import com.nhn.android.apptoolkit.databinder.db.DbTable;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.ui.recognition.searchbyimage.SBISearchResult;

import java.util.List;

public class SbiHistoryDao {
	
	/**
	 * Column list passed both to the query in queryAll and to the ContentValues conversion in
	 * saveResult, so the two stay in step.
	 */
	public static final String columns[] = {
		"db_id", "id", "url", "title", "image_url", 
		"date"};
	
	/*
	 * sbi history data query
	 */
	public static Cursor queryAll() {
		SQLiteDatabase db = AppHelper.getDb();
		Cursor cursor = null;
		// Returns null when AppHelper has no database; otherwise the cursor is already on its
		// first row, so callers can read row 0 without calling moveToFirst.
		if (db!=null) {
			cursor = db.query("SBIListHistory", columns, null, null, null, null, "date DESC");
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/*
	 *	saving sbi-result to sqlite 
	 */
	public static void saveResult(SBISearchResult sbiResults, long date) {
		if (sbiResults == null)
			return ;
		
		SBITableData sbiTable = new SBITableData(sbiResults, date);
		ContentValues values = DbTable.toContentValues(sbiTable, columns);	
		final SQLiteDatabase db = AppHelper.getDb();
		// replace inserts the row, and an existing row with the same db_id is overwritten rather
		// than duplicated.
		db.replace("SBIListHistory", null, values);
	}
	
	/*
	 *  sbi result 삭제
	 */
	public static void deleteByIds(List<Long> ids) {
		SQLiteDatabase db = AppHelper.getDb();
		if (db==null) {
			return ;
		}
		// A null or empty list is not a no-op: it falls to the else branch and deletes every row
		// in the table.
		if (ids!=null && ids.size()>0) {
			// All single-row deletes run in one transaction, with one compiled statement rebound
			// to each id in turn.
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement(String.format("DELETE FROM %s WHERE db_id=?", "SBIListHistory"));
			if (stmt!=null) {
				for (int i=0, len=ids.size(); i<len; ++i) {
					stmt.bindLong(1, ids.get(i));
					stmt.execute();
				}
				stmt.close();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} else {
			db.execSQL(String.format("DELETE FROM %s", "SBIListHistory"));
		}
	}
			
	public static boolean exists() {
		SQLiteDatabase db = AppHelper.getDb();
		return DbTable.isTableExist(db, "SBIListHistory");
	}
	
	public static void createTable() {
		SQLiteDatabase db = AppHelper.getDb();
		ColumnSelector cols = new ColumnSelector(null);
		DbTable.createTable(db, "SBIListHistory", SBITableData.class, "db_id PRIMARY KEY", cols);		
	}
}
