/*
 * Stores the home menu as PanelData rows in SQLite, together with web font, banner, promotion
 * banner and key/value main-data tables, and defines the server response types that fill them.
 * writeResponse puts a sync response either directly into the live menu table, which it clears
 * first, or into the staging table. mergeNewMenu then merges the staging rows into the live table
 * by code, removes rows older than the response timestamp and renumbers the order columns of the
 * TODAY category. The dirty and needsUpdate flags are copied to preferences, so a new MenuDao
 * starts from the stored values. NoticeWindow keeps a notice's display period in preferences and
 * compares it with the current time.
 */
package com.nhn.android.search.dao.mainv2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.databinder.DataDoc;
import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.DataPolicy;
import com.nhn.android.apptoolkit.databinder.DataSetElement;
import com.nhn.android.apptoolkit.databinder.db.CursorReader;
import com.nhn.android.apptoolkit.databinder.db.DbTable;
import com.nhn.android.log.Logger;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.R;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.preference.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/*
 * 홈 메뉴(PanelData), 폰트, 배너, 메인 데이터 테이블을 관리하는 DAO.
 * 새로 받은 메뉴는 new_home_menu_tbl35에 먼저 기록된 뒤 home_menu_tbl35에 병합된다.
 * 저장되는 메뉴의 키는 code 스트링이다.
*/
public class MenuDao
{
	/**
	 * getNameArray uses this field list to choose the PanelData columns that insertPanel and
	 * writeResponse write, and the code column is the primary key, so two rows can never share a
	 * code.
	 */
	public static DataPolicy menuPolicy = new DataPolicy(1, new String[] {"hasSub", "mLastVisitedId", "category", "mHighlight"}, "code PRIMARY KEY");
	/**
	 * mergeNewMenu uses this list to choose the columns it reads from the staging table. The order
	 * columns and mAttribute named here are the ones mergeNewMenu fills itself when dirty is
	 * false.
	 */
	static DataPolicy newMenuPolicy = new DataPolicy(1, new String[] {"category", "mLastVisitedId", "mOrderInCategory", "mOrderInVisiblesInCategory","isDefaultThumbnail", "mHighlight", "mAttribute"}, "code PRIMARY KEY");
	static DataPolicy fontPolicy = new DataPolicy(0, "code PRIMARY KEY");
	static DataPolicy bannerPolicy = new DataPolicy(0, "code PRIMARY KEY");
	/**
	 * Main data rows are keyed by their key column, so saveMainData's replace overwrites a row
	 * that has the same key.
	 */
	static DataPolicy mainDataPolicy = new DataPolicy(0, "key PRIMARY KEY");
	
	/**
	 * Set by markDirty when a menu's visibility changes, and restored from preferences in the
	 * constructor. While it is true, mergeNewMenu leaves the stored visible column of existing
	 * rows as it is.
	 */
	boolean dirty = false;
	
	/**
	 * Returns null for a null or empty array. Otherwise each code is quoted with sqlEscapeString
	 * and the results are joined with ", ", so {"a", "b'c"} becomes 'a', 'b''c'.
	 */
	private String joinQuoted(String[] codes) {
		String codeList = null;
		if (codes != null && codes.length != 0) {
			codeList = "";
			for (String code : codes) {
				if (codeList.length() > 0) {
					codeList += ", ";
				}
				codeList += DatabaseUtils.sqlEscapeString(code);
			}
		}
		return codeList;
	}
	
	/**
	 * Upgrades an existing table in place. The full-table query is opened only so its cursor can
	 * report which columns exist, and each of the four columns is added with ALTER TABLE only when
	 * it is missing, so existing rows keep their data. The method does nothing when the table does
	 * not exist.
	 */
	public static void addMissingColumns(SQLiteDatabase db, String tableName) {
		if (DbTable.isTableExist(db, tableName)) {
			Cursor cursor = db.query(tableName, null, null, null, null, null, null);
			if (cursor.getColumnIndex("badge") < 0) db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN badge STRING NULL");
			if (cursor.getColumnIndex("quickmenuIconUrl") < 0) db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN quickmenuIconUrl STRING NULL");
			if (cursor.getColumnIndex("createTime") < 0) db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN createTime INTEGER");
			if (cursor.getColumnIndex("mAttribute") < 0) db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN mAttribute INTEGER");
			cursor.close();
		}
	}
	
	/**
	 * The live menu table is upgraded rather than recreated when it already exists, which keeps
	 * the stored order and visibility. Any exception from any of the five steps makes the method
	 * return false.
	 */
	public static boolean createTables() {
		try {
			SQLiteDatabase db = AppHelper.getDb();
			if (DbTable.isTableExist(db, "home_menu_tbl35")) {
				addMissingColumns(db, "home_menu_tbl35");
			} else {
				DbTable.createTable(db, "home_menu_tbl35", PanelData.class, menuPolicy);
			}
			DbTable.createTable(db, "font_info_tbl35", WebFontInfo.class, fontPolicy);
			DbTable.createTable(db, "banner_info_tbl35", PanelBanner.class, bannerPolicy);
			DbTable.createTable(db, "promo_banner_info_tbl35", PromoBanner.class, bannerPolicy);
			DbTable.createTable(db, "main_data_info_tbl35", MainData.class, mainDataPolicy);
		} catch (Exception e) {
			return false;
		}
		return true;

	}
	
	/**
	 * The staging table is built with menuPolicy, so it has the same columns as the live table.
	 * When it already exists, it is upgraded and emptied, and a failure is sent to CrashReporter
	 * instead of being thrown.
	 */
	public static boolean resetNewMenu() {
		SQLiteDatabase db = AppHelper.getDb();
		if (!DbTable.isTableExist(db, "new_home_menu_tbl35")) {
			DbTable.createTable(db, "new_home_menu_tbl35", PanelData.class, menuPolicy);
		} else {
			try
			{
				addMissingColumns(db, "new_home_menu_tbl35");
				db.delete("new_home_menu_tbl35", null, null);
			}
			catch (Exception e)
			{
				CrashReporter.getInstance(AppHelper.getContext()).reportMessage(e.getMessage());
			}
		}	
		return false;
	}
	
	/**
	 * Rows are deleted but the tables are kept, so later writes do not need createTables again.
	 */
	public static void clearMenuTables() {
		SQLiteDatabase db = AppHelper.getDb();
		if (DbTable.isTableExist(db, "home_menu_tbl35")) {
			db.delete("home_menu_tbl35", null, null);
		}
		if (DbTable.isTableExist(db, "new_home_menu_tbl35")) {
			db.delete("new_home_menu_tbl35", null, null);
		}
	}

	// AppTab 변경과 상관없이 전체 메뉴를 다 불러옴
	public static List<PanelData> getAllMenus(){
		// The selection "1=1" matches every row. The list returned is never null: it is empty when
		// the query fails or finds nothing.
		String SELECT_ALL_MENU = AppHelper.getContext().getResources().getString(R.string.database__select__menu_all, "home_menu_tbl35", "1=1", "mOrderInCategory ASC");

	    Logger.d("hyogun", "getAllMenu query=" + SELECT_ALL_MENU);

		Cursor sc = null;
		try {
			sc = AppHelper.getDb().rawQuery(SELECT_ALL_MENU, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		final ArrayList<PanelData> panelDatas = new ArrayList<PanelData>();
		if (sc != null && sc.getCount() > 0) {
			sc.moveToFirst();
			try {
				CursorReader.getTable(sc, null, PanelData.class, panelDatas);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sc != null) {
			sc.close();
		}
		return panelDatas;
	}

	/**
	 * Builds a clause such as code IN ('a','b') from escaped codes and returns the number of rows
	 * that were deleted.
	 */
	public int deleteMenusByCode(List<String> codes) {
		SQLiteDatabase db = DbManager.getInstance().getDB();
		String where="";

		for (String code : codes) {		
			if (where.length() > 0) where += ",";
			where += DatabaseUtils.sqlEscapeString(code);
		}

		where="code IN ("+where+")";

		Logger.d("hyogun", where);
		return db.delete("home_menu_tbl35",where, null);
	}

	/**
	 * Copies each row of the cursor into its own ContentValues, and an empty cursor gives an empty
	 * list. The cursor ends past its last row and the caller has to close it.
	 */
	public ArrayList<ContentValues> cursorToContentValues(Cursor sc, String[] exceptFields) {
		ArrayList<ContentValues> crList = new ArrayList<>();
		if (sc.moveToFirst()) {
			do {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(sc, values);
				crList.add(values);
			} while (sc.moveToNext());
		}
		return crList;
	}

	/**
	 * Builds the WHERE clause step by step. For example, categories {"TODAY"}, onlyVisible true
	 * and exceptCodes {"x"} give tabCode IN ('TODAY') AND visible > 0 AND code NOT IN ( 'x'). The
	 * result is null, not an empty list, when no row matches or the query fails, and lastError
	 * records the failure.
	 */
	public ArrayList<PanelData> getMenuList(String[] categories, boolean onlyVisible, String[] exceptCodes) {
		String selection = "1=1";
		if (categories == null) {
			if (onlyVisible) {
				selection = "visible > 0";
			}
		} else {
			String categoryFilter = "";
			for (int i = 0; i < categories.length; i++) {
				if (categoryFilter.length() > 0) {
					categoryFilter += ",";
				}

                categoryFilter += DatabaseUtils.sqlEscapeString(categories[i]);
			}
			selection = String.format("tabCode IN (" + categoryFilter + ")");
			if (onlyVisible) {
				selection += " AND visible > 0";
			}
		}
		
		String exceptClause = joinQuoted(exceptCodes);
		// joinQuoted returns null for a null or empty array, so no NOT IN clause is added.
		if (TextUtils.isEmpty(exceptClause) == false) {
			selection = selection + " AND code NOT IN ( " + exceptClause + ")";
		}
		
		Cursor sc = null;

		try {
			sc = AppHelper.getDb().rawQuery(
				"SELECT * FROM home_menu_tbl35 WHERE " + selection +
				" ORDER BY mOrderInCategory ASC", null);
		} catch (Exception e) {
			lastError = "getMenuList::rawQuery " + e.getMessage();
			e.printStackTrace();
		}

		ArrayList<PanelData> panelDatas = null;
		if (sc != null && sc.getCount() > 0) {
			sc.moveToFirst();
			panelDatas = new ArrayList<PanelData>();
			try {
				CursorReader.getTable(sc, null, PanelData.class, panelDatas);
			} catch (Exception e) {
				lastError = "getMenuList::getTable " + e.getMessage();
				e.printStackTrace();
			}
		}
		if (sc != null) {
			sc.close();
		}
		return panelDatas;
	}

	/**
	 * Counts the visible rows per tabCode whose timestamp is at or after the given one. For each
	 * group found, it deletes every row in the table that is older than that timestamp, and the
	 * delete is not limited to the group's tab. The loop over getAllMenus only logs the timestamps
	 * of my-section menus and changes nothing.
	 */
	void deleteStaleMenus(long timestamp) {
		String countQuery = String.format("SELECT tabCode,COUNT(code) FROM %s WHERE visible > 0 AND timestamp>=%d GROUP BY tabCode", "home_menu_tbl35", timestamp);

		Cursor sc = AppHelper.getDb().rawQuery(countQuery, null);

		List<PanelData> panelDatas = getAllMenus();
		for (PanelData mPanelData : panelDatas) {
			if (mPanelData.isMySection())
				Logger.d("hyogun", "code=" + mPanelData.id() + "time="
						+ mPanelData.timestamp + ",newTime="
						+ timestamp + ", isSmall="
						+ (mPanelData.timestamp < timestamp));
		}

		if (sc.moveToFirst()) {
			do {
				// tabCode별 최신 메뉴 수
				int count = sc.getInt(1);
				if (1 > count) {
					Logger.d("", "Count= " + count);
					continue;
				}
				// 최신 메뉴가 있으면 이전 타임스탬프의 메뉴를 지운다.
				int deleteCount = AppHelper.getDb().delete("home_menu_tbl35", String.format("timestamp<%d", timestamp), null);
				Logger.d("", "Delet Count= " + deleteCount);
			} while (sc.moveToNext());

		}
		sc.close();
	}

	/**
	 * The table is dropped and created again, so fonts that are not in the list disappear. Each
	 * font is stamped with the given timestamp before it is converted with the three-name list.
	 */
	public void replaceFontInfo(long timestamp, Vector<WebFontInfo> fontInfoList) {
		DbTable.dropTable(AppHelper.getDb(), "font_info_tbl35");
		DbTable.createTable(AppHelper.getDb(), "font_info_tbl35", WebFontInfo.class, fontPolicy);

		for (int i = 0; i < fontInfoList.size(); i++) {
			fontInfoList.get(i).timestamp = timestamp;
			ContentValues values = DbTable.toContentValues(fontInfoList.get(i),
					new String[] { "code",
					"previewSize", "timestamp" });
			AppHelper.getDb().replace("font_info_tbl35", null,
					values);
			values.clear();
		}
	}
	
	/**
	 * A plain insert. With code as the primary key, an existing code makes insert return -1, and
	 * that result is not checked here. appendPanel calls this only after its update changed no
	 * row.
	 */
	public void insertPanel(PanelData panel) {
		ContentValues values = DbTable.toContentValues(panel, DbTable.getNameArray(PanelData.class, menuPolicy.mExceptField));
		Logger.d("hyogun", "insertPanel=" + values.toString());
		AppHelper.getDb().insert("home_menu_tbl35", null, values);
	}

	/**
	 * Each item is written with replace inside one transaction. An exception skips
	 * setTransactionSuccessful, so endTransaction rolls back the whole batch. A null vector writes
	 * nothing.
	 */
	public void saveMainData(Vector<MainData> datas) {
		SQLiteDatabase db = AppHelper.getDb();
		if (datas != null)
			try {
				db.beginTransaction();
				for (int i = 0; i < datas.size(); i++) {
					ContentValues values = datas.get(i).toContentValues();
					db.replace("main_data_info_tbl35", null, values);
					values.clear();
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				db.endTransaction();
			}
	}

	/**
	 * Preferences are written only when the value really changes.
	 */
	public void setDirty(boolean retval) {
		if (dirty != retval) {
			dirty = retval;
			AppPreferences.put(R.string.KEY_HMENU_DIRTY_REFRESH, dirty);
		}
	}

	/**
	 * Merges the staging table into the live table inside one transaction and returns true only
	 * when that transaction committed.
	 */
	public boolean mergeNewMenu(long timestamp, boolean remove) {
		boolean result = false;
		PanelCategory[] categories = new PanelCategory[] {todayCategory};
		// While dirty is true, only newly inserted menus take numbers from this counter, at 200,
		// 201 and so on. This places them after the existing menus until the renumbering loop at
		// the end compacts the order.
		int orderInCategory = 200;
		
		SQLiteDatabase db = AppHelper.getDb();
		// Read before the transaction and before any delete, so the attribute and visibility of
		// flagged menus survive even when remove clears the live table.
		Map<String, MenuFlags> flagmap = getMenuAttributes();
		Cursor sc = null;
		
		try {
			if (!dirty) {
				orderInCategory = 0;
			}
			db.beginTransaction();
			
			String where = null;
			
			if (remove) {
				db.delete("home_menu_tbl35", null, null);
			}
			
			String[] menuFields = DbTable.getNameArray(PanelData.class, newMenuPolicy.mExceptField);
			
			// A null where clause selects every staging row.
			sc = DbManager.getInstance().select("new_home_menu_tbl35", menuFields, where);
			if (sc != null && sc.getCount() > 0) {
				ArrayList<ContentValues> crList = cursorToContentValues(sc, menuFields);
				for (ContentValues values : crList) {
					String code = values.getAsString("code");
                    boolean visibility = values.getAsInteger("visible") > 0;
					// Removing visible means an update of an existing row keeps its stored
					// visibility unless the non-dirty branch puts a value back.
					values.remove("visible");
					if (!dirty) {
                        // Without user edits, merged rows are numbered 0, 1, 2 and so on in
                        // staging cursor order. A menu that has a positive stored mAttribute takes
                        // its stored visibility and attribute instead of the server's.
                        values.put("mOrderInCategory", (orderInCategory++));
						MenuFlags flag = flagmap.get(code);
						if (flag == null) {
							values.put("visible", visibility);
							values.put("mAttribute", 0);
						} else {
                            visibility = flag.visible;
                            values.put("visible", visibility);
                            values.put("mAttribute", flag.attribute);
                        }
					}
					
					Logger.d("UPDATE", "Update Code=" + code);
					// An update that changes zero rows means the code is new, so the row is
					// inserted instead. When dirty is false, the counter advances twice for such a
					// row: the fourth row gets 3 and then 4, and the next row starts at 5. The
					// renumbering loop closes these gaps.
					if (db.update("home_menu_tbl35", values, "code=?", new String[] { code }) == 0) {
						Logger.d("NEW", "NEW Code=" + code);
						values.put("mOrderInCategory", orderInCategory++);
						values.put("isDefaultThumbnail", false);
						values.put("visible", visibility);
						if ((int)db.insert("home_menu_tbl35", null, values) == -1) {
							Logger.d("NEW", "NEW FAILED Code=" + code);
							// Throwing here skips setTransactionSuccessful, so every change made
							// in this merge is rolled back.
							throw new SQLiteException("Failed to insert a row into MENU TABLE");
						}
					}
				}
				// Cleared and saved only when the staging table had rows to merge.
				needsUpdate = false;
				AppPreferences.put(R.string.KEY_HMENU_NEEDS_UPDATE, needsUpdate);
				sc.close();
			}
			// Runs inside the same transaction, so a failure here also undoes the merge.
			deleteStaleMenus(timestamp);

			// mOrderInVisiblesInCategory 를 재계산해서 업데이트 한다.
            for(PanelCategory category : categories) {
                // Renumbers the TODAY rows in their current mOrderInCategory order. The category
                // order becomes 0..n-1, and only visible rows get a consecutive visible order. For
                // example, visibility 1, 0, 1 gives orders 0, 1, 2 and visible orders 0, -1, 1.
                Cursor scCom = DbManager.getInstance().selectByOrder(
					"home_menu_tbl35",
					new String[] { "code,sequence,visible,mOrderInCategory,mOrderInVisiblesInCategory" } ,
					String.format("tabCode='%s'", category.code), "mOrderInCategory ASC");
				if (scCom != null) {
					int mInnerOrder = 0, mVisibleOrder = 0;
					if (scCom.moveToFirst()) {
						do {
							ContentValues values = new ContentValues();
							// category내의 순서를 업데이트한다.
							values.put("mOrderInCategory", mInnerOrder);

	                        // 보여지는 메뉴들끼리의 순서를 업데이트한다.
							if (scCom.getInt(2) > 0) {
								values.put("mOrderInVisiblesInCategory", mVisibleOrder++);
							} else {
								values.put("mOrderInVisiblesInCategory", -1);
							}

	                        AppHelper.getDb().update("home_menu_tbl35", values, "code=?", new String[]{scCom.getString(0)});
							mInnerOrder++;
						} while (scCom.moveToNext());
					}
					scCom.close();
				}
			}
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sc != null) {
				sc.close();
			}
			db.endTransaction();
			// The staging table is emptied after the transaction ends, whether the merge committed
			// or not.
			db.delete("new_home_menu_tbl35", null, null);
		}
		return result;
	}

	/**
	 * With remove true, the menus go straight into the cleared live table. Otherwise the staging
	 * table is reset before the transaction and filled for a later mergeNewMenu. Any exception,
	 * including one from a null menuList, rolls back the whole write and sets lastError.
	 */
	public boolean writeResponse(final MenuSyncResponse response, boolean remove) {
		String[] menuFields = DbTable.getNameArray(PanelData.class, menuPolicy.mExceptField);
		boolean result = false;

		final String tableName;
		if (remove) {
			tableName = "home_menu_tbl35";
		} else {
			tableName = "new_home_menu_tbl35";
			resetNewMenu();
		}

        final PanelCategory category = todayCategory;


		SQLiteDatabase db = AppHelper.getDb();
		try {
			db.beginTransaction();
			if (remove) {
				db.delete("home_menu_tbl35", null, null);
			}
			int sequence = 0;
			int visibleIndex = 0;
			
			PanelData mMenuInfo;


            // PanelData 추출
            for (int i = 0; i < response.menuList.size(); i++) {
				mMenuInfo = response.menuList.get(i);

                // Every menu is stamped with the TODAY category and the response timestamp, which
                // deleteStaleMenus later compares against.
                mMenuInfo.category = category;
				mMenuInfo.timestamp = response.timestamp;
                mMenuInfo.tabCode = category.code;

                // Sequence and mOrderInCategory both equal the list index. Only visible menus get
                // a consecutive visible order, so visibility true, false, true gives 0, -1, 1.
                mMenuInfo.sequence = sequence++;
				mMenuInfo.mOrderInCategory = i;
				if (mMenuInfo.visible) {
					mMenuInfo.mOrderInVisiblesInCategory = visibleIndex++;
				} else {
					mMenuInfo.mOrderInVisiblesInCategory = -1;
				}
				
				ContentValues values = DbTable.toContentValues(mMenuInfo, menuFields);
				Logger.d("hyogun", "writeTo=" + values.toString());
				if (db.insert(tableName, null, values) == -1) {
					lastError = "writeTo::insert";
					throw new SQLiteException("Failed to write cache data into NEW Table");
				}
				values.clear();
			}

			// font
			if (response.fontList != null) {
				for (int i = 0; i < response.fontList.size(); i++) {
					response.fontList.get(i).timestamp = response.timestamp;
					ContentValues values = DbTable.toContentValues(
							response.fontList.get(i), new String[] {
									"code",
									"previewSize",
									"timestamp" });
					db.replace("font_info_tbl35", null, values);
					values.clear();
				}

				// 이전 타임스탬프의 데이터 삭제
				AppHelper.getDb().delete("font_info_tbl35",
						String.format("timestamp<%d", response.timestamp), null);
			}

			// banner
			if (response.bannerList != null) {
				for (int i = 0; i < response.bannerList.size(); i++) {
					response.bannerList.get(i).timestamp = response.timestamp;
					ContentValues values = response.bannerList.get(i)
							.toContentValues();
					db.replace("banner_info_tbl35", null, values);
					values.clear();
				}

				// 이전 타임스탬프의 데이터 삭제
				int deleteCount = AppHelper.getDb().delete(
						"banner_info_tbl35",
						String.format("timestamp<%d", response.timestamp), null);
				Logger.d("BANNER", "delete = " + deleteCount);
			}

			// promo banner
			if (response.promoBannerList != null) {
				for (int i = 0; i < response.promoBannerList.size(); i++) {
					response.promoBannerList.get(i).timestamp = response.timestamp;
					ContentValues values = response.promoBannerList.get(i).toContentValues();
					db.replace("promo_banner_info_tbl35", null, values);
					values.clear();
				}

				// 이전 타임스탬프의 데이터 삭제
				int deleteCount = AppHelper.getDb().delete(
						"promo_banner_info_tbl35",
						String.format("timestamp<%d", response.timestamp), null);
				Logger.d("BANNER", "delete = " + deleteCount);
			}

			db.setTransactionSuccessful();
			result = true;
		} catch (SQLiteException e) {
			e.printStackTrace();
			lastError = "writeTo::insert1 " + e.getMessage();
		} catch (Exception e) {
			lastError = "writeTo::insert2 " + e.getMessage();
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return result;
	}
	
	/**
	 * 필터링된 메뉴 리스트
	 * categoryCodes	: 조회할 tabCode 목록
	 * floaters	: 목록 뒤에 덧붙일 패널
	 * exceptCodes	: 제외할 메뉴 code
	 */
	public PanelData[] getMenuArray(String[] categoryCodes, ArrayList<PanelData> floaters, String... exceptCodes) {
		// Hidden menus are included because onlyVisible is false. Floaters are changed in place so
		// their visible order continues after the stored menus: five menus followed by two
		// floaters gives the floaters 5 and 6.
		ArrayList<PanelData> menuList = getMenuList(categoryCodes, false, exceptCodes);
		if (menuList == null) {
			menuList = new ArrayList<PanelData>();
		}
		int base = menuList.size();
		if (floaters != null) {
			for (int i = 0; i < floaters.size(); i++) {
				floaters.get(i).mOrderInVisiblesInCategory = base + i;
			}
			menuList.addAll(floaters);
		}
		return menuList.toArray(new PanelData[0]);
	}
	
	/**
	 * The DAO is marked dirty before the update, even if no row has this code. The method returns
	 * whether a row changed.
	 */
	public boolean updateVisible(PanelData panel) {
		markDirty();
		ContentValues values = new ContentValues();
		values.put("visible", panel.visible);
		SQLiteDatabase db = AppHelper.getDb();
		return db.update("home_menu_tbl35", values, "code=?", new String[] { panel.code }) > 0;
	}
	
	/**
	 * Stores the panel's visibility; a panel without a row is inserted.
	 */
	public void appendPanel(PanelData panel) {
		ContentValues values = new ContentValues();
		values.put("visible", panel.visible);
		if (AppHelper.getDb().update("home_menu_tbl35", values, "code=?", new String[] { panel.code }) == 0) {
			insertPanel(panel);
		}
	}

	/**
	 * Marks every stored menu older than the given meta version as written at it. A row is never
	 * set back: a version not yet reloaded (0 until the manager reads the stored one) leaves the
	 * rows a meta response wrote as they are.
	 */
	public void updateTimestamp(long timestamp) {
		ContentValues values = new ContentValues();
		values.put("timestamp", timestamp);
		AppHelper.getDb().update("home_menu_tbl35", values, "timestamp<?", new String[] { String.valueOf(timestamp) });
	}

	/**
	 * Does not mark the DAO dirty. A positive mAttribute makes the row appear in
	 * getMenuAttributes, so mergeNewMenu keeps its flags.
	 */
	public boolean updateAttribute(PanelData panel) {
		ContentValues values = new ContentValues();
		values.put("mAttribute", panel.mAttribute);
		SQLiteDatabase db = AppHelper.getDb();
		return db.update("home_menu_tbl35", values, "code=?", new String[] { panel.code }) > 0;
	}
	
	public boolean isDirty() {
		return dirty;
	}
	
	public void markDirty() {
		if (!dirty) {
			dirty = true;
			AppPreferences.put(R.string.KEY_HMENU_DIRTY_REFRESH, dirty);
		}
	}

	/**
	 * Collects only rows with a positive mAttribute, keyed by code. Because code is the primary
	 * key, each code appears once.
	 */
	public Map<String, MenuFlags> getMenuAttributes() {
		Map<String, MenuFlags> codeAttrMap = new HashMap<String, MenuFlags>();
		Cursor sc = DbManager.getInstance().selectByOrder(
				"home_menu_tbl35",
				new String[] { "code", "mAttribute", "visible" },
				"mAttribute > 0",
				"mOrderInCategory ASC");
		if (sc != null && sc.getCount() > 0) {
			for (sc.moveToFirst(); !sc.isAfterLast(); sc.moveToNext()) {
				String code = sc.getString(0);
				int attr = sc.getInt(1);

                boolean visibility = (sc.getInt(2) > 0) ? true : false;

                codeAttrMap.put(code, new MenuFlags(this, attr, visibility));
			}
		}
		sc.close();
		return codeAttrMap;
	}
	
	/**
	 * This reader and the three that follow return an empty vector for an empty table or a failed
	 * query. They never return null.
	 */
	Vector<WebFontInfo> getFontInfos() {
		Vector<WebFontInfo> fontInfos = new Vector<WebFontInfo>();
		Cursor sc = null;
		try {
			sc = AppHelper.getDb().query("font_info_tbl35", null, null, null, null, null, null);
			if (sc != null && sc.moveToFirst()) {
				CursorReader.getTable(sc, null, WebFontInfo.class, fontInfos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sc != null) {
				sc.close();
			}
		}
		return fontInfos;
	}
	
	Vector<PanelBanner> getBanners() {
		Vector<PanelBanner> infos = new Vector<PanelBanner>();
		Cursor sc = null;
		try {
			sc = AppHelper.getDb().query("banner_info_tbl35", null, null, null, null, null, null);
			if (sc != null && sc.moveToFirst()) {
				CursorReader.getTable(sc, null, PanelBanner.class, infos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sc != null) {
				sc.close();
			}
		}
		return infos;
	}

	public Vector<PromoBanner> getPromoBanners() {
		Vector<PromoBanner> infos = new Vector<PromoBanner>();
		Cursor sc = null;
		try {
			sc = AppHelper.getDb().query("promo_banner_info_tbl35", null, null, null, null, null, null);
			if (sc != null && sc.moveToFirst()) {
				CursorReader.getTable(sc, null, PromoBanner.class, infos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sc != null) {
				sc.close();
			}
		}
		return infos;
	}

	public Vector<MainData> getMainData() {
		Vector<MainData> infos = new Vector<MainData>();
		Cursor sc = null;
		try {
			sc = AppHelper.getDb().query("main_data_info_tbl35", null, null, null, null, null, null);
			if (sc != null && sc.moveToFirst()) {
				CursorReader.getTable(sc, null, MainData.class, infos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sc != null) {
				sc.close();
			}
		}
		return infos;
	}

	/**
	 * Stored attribute and visibility of one menu, kept across a merge.
	 */
	static class MenuFlags {
		final int attribute;
		final boolean visible;

		MenuFlags(MenuDao dao, int attribute, boolean visible) {
			this.attribute = attribute;
			this.visible = visible;
		}
	}

	/**
	 * Binds only the menu list, at the same path that MenuSyncResponse uses.
	 */
	static class MenuListResponse extends DataDoc {
		@DataSetElement(annotatedType = 1, cls = PanelData.class, path = "/message/result/menuList/menu")
		public Vector<PanelData> menuList;

		public MenuListResponse() {
		}
	}

    /**
     * DataDoc binding fills each annotated field from its path in the response. dataChange has no
     * binding annotation.
     */
    public static class MenuSyncResponse extends DataDoc {
        @DataSetElement(annotatedType = 1, cls = PanelData.class, path = "/message/result/menuList/menu")
        public Vector<PanelData> menuList;

        @DataSetElement(cls = NewMenuItem.class, path = "/message/result/newMenuList/newMenu")
        public Vector<NewMenuItem> newMenuList;

        @DataSetElement(cls = WebFontInfo.class, name = "/message/result/fontList/font")
        public Vector<WebFontInfo> fontList;

        @DataSetElement(cls = PanelBanner.class, path = "/message/result/bannerList/banner")
        public Vector<PanelBanner> bannerList;

        @DataSetElement(cls = PromoBanner.class, path = "/message/result/promotionBannerList/promotionBanner")
        public Vector<PromoBanner> promoBannerList;

        @DataElement(name = "/message/result/menuRanking")
        public String menuRanking;

        @DataElement(name = "/message/result/tutoDefault")
        public String tutoDefault;

        @DataElement(name = "/message/result/timestamp")
        public long timestamp;

        @DataElement(name = "/message/result/homeRefreshTime")
        public long homeRefreshTime;

        @DataElement(name = "/message/result/homeResetTime")
        public long homeResetTime;

        @DataElement(name = "/message/result/gnbBadgeTimestamp")
        public long gnbBadgeTimestamp;

        @DataElement(name = "/message/result/code")
        public int resultCode;

        public int dataChange;

    }

	/**
	 * The code element is read relative to each newMenu node.
	 */
	public static class NewMenuItem
	{
		@DataElement(name="code")
		public String menuCode;
	}

	/**
	 * The initial values N and about:blank stay in place until binding or loadNotice sets the
	 * fields.
	 */
	public static class NoticeWindow extends DataDoc
	{
		@DataElement(name="/message/result/code")
		public int resultCode;
		
		@DataElement(name="/message/result/rest/expo")
		public String expo="N";
		
		@DataElement(name="/message/result/rest/url")
		public String url="about:blank";
		
		@DataElement(name="/message/result/rest/startTime")
		public String startTime;
		
		@DataElement(name="/message/result/rest/endTime")
		public String endTime;

		@DataSetElement(annotatedType = 1, cls = MainData.class, path = "/message/result/mainDataList/mainData")
		public Vector<MainData> mainDataList;

		/**
		 * The answer's main data (key -> value), for MenuPanelManager.updateMainData.
		 */
		public HashMap<String, String> getMainDataMap()
		{
			HashMap<String, String> map = new HashMap<String, String>();
			// A null list gives an empty map, and when a key repeats, the later value wins.
			for (int i = 0; mainDataList != null && i < mainDataList.size(); i++) {
				map.put(mainDataList.get(i).key, mainDataList.get(i).value);
			}
			return map;
		}
		
		/**
		 * After this, loadNotice returns null until a notice with expo Y is saved.
		 */
		public static void resetExpo()
		{
			AppPreferences.put(R.string.MENU_NOTICE_EXPO, "N");
		}

		/**
		 * Builds the notice from preferences rather than from a response. It returns null unless
		 * the stored expo equals Y, ignoring case.
		 */
		public static NoticeWindow loadNotice()
		{

			// 내부에 저장된 값
			String expo = AppPreferences.getString(R.string.MENU_NOTICE_EXPO);
			if(TextUtils.isEmpty(expo) || !expo.equalsIgnoreCase("Y")) return null;
			
			NoticeWindow noticeWindow = new NoticeWindow();
			noticeWindow.startTime = AppPreferences.getString(R.string.MENU_NOTICE_START_TIME);
			noticeWindow.endTime = AppPreferences.getString(R.string.MENU_NOTICE_END_TIME);
			noticeWindow.url = AppPreferences.getString(R.string.MENU_NOTICE_URL);
			noticeWindow.expo = AppPreferences.getString(R.string.MENU_NOTICE_EXPO);
			
			return noticeWindow;

		}
		
		// -1 : 기간 시작 전
		//  0 : 기간 중, 시간 정보 없음 또는 파싱 실패
		//  1 : 기간 종료 후 또는 노출 안 함
		public int checkPeriod()
		{
			if(expo.equals("N")) return 1;
			
			if(TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) return 0;
			
			// Locale.US keeps the digit parsing the same on every device locale, and the times are
			// read in the device's default time zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm", Locale.US);
			
			Date start;
			Date end;
			
			
			try
			{
				start = dateFormat.parse(this.startTime);
				end = dateFormat.parse(this.endTime);
				Date now = new Date(System.currentTimeMillis());
				
				if (now.after(start) && now.before(end))
				{
					return 0;
				}
				return now.before(start) ? -1 : 1;
			}
			catch(Exception e)
			{
			}
			
			return 0;
		}
		

		/**
		 * Stores the four values that loadNotice later reads back.
		 */
		public void saveNotice()
		{
			AppPreferences.put(R.string.MENU_NOTICE_START_TIME, startTime);
			AppPreferences.put(R.string.MENU_NOTICE_END_TIME, endTime);
			AppPreferences.put(R.string.MENU_NOTICE_URL, url);
			AppPreferences.put(R.string.MENU_NOTICE_EXPO, expo);
			
		}

	}

	/**
	 * The only category that writeResponse assigns and mergeNewMenu renumbers.
	 */
	public PanelCategory todayCategory = null;

	/**
	 * Dirty and needsUpdate state is restored from preferences. todayCategory is a fixed TODAY
	 * category, so every written menu gets tabCode TODAY.
	 */
	public MenuDao() {
		// Field initializers run before this body, so the stored preference values replace the
		// initial true of needsUpdate and false of dirty.
		needsUpdate = AppPreferences.getBoolean(R.string.KEY_HMENU_NEEDS_UPDATE);
		dirty = AppPreferences.getBoolean(R.string.KEY_HMENU_DIRTY_REFRESH);
		
		PanelCategory category = new PanelCategory();

		category.code = "TODAY";
		category.sequence = 0;
		category.attribute = 0;
		category.visible = true;
		category.title = "NONE";
		todayCategory = category;
	}

	/**
	 * mergeNewMenu clears this flag after merging staging rows.
	 */
	public boolean needsUpdate = true;
	public boolean editPending = false;
	/**
	 * Holds the message of the latest failure in getMenuList or writeResponse. Successful calls do
	 * not reset it.
	 */
	public String lastError="";
}
