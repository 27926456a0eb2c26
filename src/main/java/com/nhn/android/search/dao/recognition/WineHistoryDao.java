/*
 * Reads and deletes wine-scan history kept in two tables: WineListHistory holds the summary rows
 * and WineContentHistory the detailed rows, and deletion matches rows in both by scan_date.
 * queryList returns summaries newest scan first, queryContent returns the detail rows for one wine
 * id, and deleteByScanDates clears matching rows from both tables. Returned cursors are already on
 * their first row, or null when AppHelper has no database.
 */
package com.nhn.android.search.dao.recognition;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.nhn.android.apptoolkit.databinder.db.DbTable;
import com.nhn.android.search.AppHelper;

import java.util.List;
import java.util.Vector;

public class WineHistoryDao {
	/**
	 * Column set for the summary list; contentColumns below is the wider set read for the detail
	 * view.
	 */
	public static final String listColumns[] = {"id", "did", "k_title", "nation_title", "area_title", "thumbnail_url", "_id", "scan_date", "last_select_year"};
	public static final String contentColumns[] = {"id", "did", "k_title", "e_title", "type_title", "use_title", "sugar_title", "nation_title", "area_title", "producer_title", "amount_title", "vintage_int", "price_int", "breed_l", "alchol", "degree", "food_list", "taste_list", "score", "importer", "thumbnail_url", "image_url", "outlink_url", "cp_logo_url", "_id", "scan_date"};
	
	/*
	 * 와인 scan 결과 리스트 query 
	 */
	public static Cursor queryList() {
		SQLiteDatabase db = AppHelper.getDb();
		Cursor cursor = null;
		if (db!=null) {
			cursor = db.query("WineListHistory", listColumns, null, null, null, null, "scan_date DESC");
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	/*
	 * 와인 scan 결과 상세 query
	 */
	public static Cursor queryContent(String wineId, int selectYear) {
		SQLiteDatabase db = AppHelper.getDb();
		Cursor cursor = null;
		if (db!=null) {
			// selectYear picks the sort order: for example 2010 orders rows by vintage_int with
			// the newest vintage first, while 0 orders them by ascending _id.
			if (selectYear>200) { // 200년 이상까지 켜놓을테니 다른쪽으로 꺼야된다.
				cursor = db.query("WineContentHistory", contentColumns, "id = ?", new String[] { wineId }, null, null, "vintage_int DESC");			
			} else {// 오래된게 __id가 작다.
				cursor = db.query("WineContentHistory", contentColumns, "id = ?", new String[] { wineId }, null, null, "_id ASC");
			}
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public static boolean exists() {
		SQLiteDatabase db = AppHelper.getDb();
		return DbTable.isTableExist(db, "WineContentHistory");
	}
	

	public static Vector<WineInfoData> cachedWines = null;
	
	/*
	 * 와인 scan 결과 list/contents 2가지 테이블 삭제 - 주의!! 
	 */
	public static void deleteByScanDates(List<Long> scanDates) {
		// 삭제해야할게 있는지 먼저 조사한다음. 먼가 있으면 삭제한다. 
		if (!exists())
			return ;
		
		// The early return above checks only WineContentHistory, yet rows are removed from both
		// tables below.
		SQLiteDatabase db = AppHelper.getDb();
		if (db==null) { // 없음 그만두자 
			return ;
		}

		// The same scan dates are removed from WineListHistory and then from WineContentHistory,
		// each in its own transaction, so the list deletes are committed before the content
		// deletes start.
		if (scanDates!=null && scanDates.size()>0) {
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement(String.format("DELETE FROM %s WHERE scan_date=?", "WineListHistory"));
			if (stmt!=null) {
				for (int i=0, len=scanDates.size(); i<len; ++i) {
					stmt.bindLong(1, scanDates.get(i));
					stmt.execute();
				}
				stmt.close();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			
			db.beginTransaction();
			stmt = db.compileStatement(String.format("DELETE FROM %s WHERE scan_date=?", "WineContentHistory"));
			if (stmt!=null) {
				for (int i=0, len=scanDates.size(); i<len; ++i) {
					stmt.bindLong(1, scanDates.get(i));
					stmt.execute();
				}
				stmt.close();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} else {
			// A null or empty list empties both tables entirely.
			db.execSQL(String.format("DELETE FROM %s", "WineListHistory"));
			db.execSQL(String.format("DELETE FROM %s", "WineContentHistory"));
		}
	}
	
}
