/*
 * Records apps by title, package name and PNG icon in the deletedapp_tbl table, reached through
 * the shared DbManager instance. insertDeletedApp creates the table on first use and replaces any
 * earlier row for the same package. queryDeletedApps returns a cursor ordered by id or title for
 * the adapter, and deleteByPackageName, dropTable and getCount serve its cleanup. The query,
 * insert, delete, create and lookup methods each run inside their own transaction and turn a
 * thrown exception into a printed trace and a false or null result.
 */
package com.nhn.android.search.appmanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.nhn.android.apptoolkit.DbManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DeletedAppTableManager {
    /**
     * Picks the ORDER BY clause in queryDeletedApps; anything but KoreanAlphabet, null included,
     * gives the _id order.
     */
    enum DeletedAppSortOrder {
        DeletedOrder,
        KoreanAlphabet
    }

    static final String TABLENAME = "deletedapp_tbl";
    /**
     * Name and SQL type pairs handed to DbManager.createTable; the adapter reads rows by the
     * title, packageName and icon names.
     */
    static final String[][] columns = {
            {
                    BaseColumns._ID, "INTEGER PRIMARY KEY"
            }, {
            "title", "STRING"
    }, {
            "packageName", "STRING"
    }, {
            "icon", "BLOB"
    }
    };


    private DbManager dbManager = DbManager.getInstance();

    /**
     * Returns a cursor over every row, or null when the table does not exist or the query throws.
     * KoreanAlphabet sorts by title ascending with the LOCALIZED collation; otherwise rows come
     * highest _id first. The caller owns the cursor and must close it.
     */
    Cursor queryDeletedApps(DeletedAppSortOrder orderby) {
        Cursor cursor = null;

        if (dbManager.isTableExist("deletedapp_tbl")) {
            dbManager.getDB().beginTransaction();
            try {
                String sortOrder = "_id COLLATE LOCALIZED DESC";
                if (orderby != null && orderby == DeletedAppSortOrder.KoreanAlphabet) {
                    sortOrder = "title COLLATE LOCALIZED ASC";
                }

                cursor = dbManager.selectByOrder("deletedapp_tbl", null, null, sortOrder);
                dbManager.getDB().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbManager.getDB().endTransaction();
            }
        }

        return cursor;
    }

    boolean hasTable() {
        return dbManager.isTableExist("deletedapp_tbl");
    }

    /**
     * Returns true when at least one row with this package name was removed; false when the table
     * is missing, nothing matched or the delete threw.
     */
    boolean deleteByPackageName(String packageName) {
        boolean deleted = false;

        if (hasTable()) {
            SQLiteDatabase database = dbManager.getDB();
            dbManager.getDB().beginTransaction();
            try {
                int ret = database.delete("deletedapp_tbl", "packageName=?",
                        new String[]{
                                packageName
                        });

                dbManager.getDB().setTransactionSuccessful();
                deleted = ret > 0 ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dbManager.getDB().endTransaction();
            }
        }

        return deleted;
    }

    /**
     * Writes one row for the package and returns true if the insert produced a row id. A null or
     * empty name or package returns false without touching the database.
     */
    boolean insertDeletedApp(String appName, String packageName, Bitmap icon) {
        boolean ret = false;
        if (!TextUtils.isEmpty(appName)) {
            if (!TextUtils.isEmpty(packageName)) {
                // The table only exists after the first insert, so readers must handle its
                // absence.
                if(!hasTable()) {
                    createDeletedAppTable();
                }
                // Deleting before inserting keeps at most one row per package through this method.
                if (containsPackage(packageName)) {
                    deleteByPackageName(packageName);
                }

                byte blob[] = null;

                // Only the starting buffer size, the raw four-bytes-per-pixel size: a 48 by 48
                // icon gives 48*48*4 = 9216 bytes, and the stream grows if the PNG needs more.
                int icon_capacity = icon != null ? icon.getWidth() * icon.getHeight() * 4 : 0;
                ByteArrayOutputStream byteArrayOutputStream = null;
                // A null, recycled or zero-size icon leaves blob null, so the row is stored
                // without an icon and the adapter shows none.
                if (icon != null &&
                        !icon.isRecycled() &&
                        icon.getWidth() != 0 &&
                        icon.getHeight() != 0) {
                    try {
                        byteArrayOutputStream = new ByteArrayOutputStream(icon_capacity);
                        icon.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        blob = byteArrayOutputStream.toByteArray();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if(byteArrayOutputStream != null) {
                                byteArrayOutputStream.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }

                ContentValues content = new ContentValues();
                content.put("title", appName);
                content.put("packageName", packageName);
                if (blob != null) {
                    content.put("icon", blob);
                }

                SQLiteDatabase database = dbManager.getDB();
                dbManager.getDB().beginTransaction();
                try {
                    long id = database.insert("deletedapp_tbl", null, content);
                    dbManager.getDB().setTransactionSuccessful();
                    // SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
                    ret = id != -1L ? true : false;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dbManager.getDB().endTransaction();
                }
            }
        }

        return ret;
    }

    /**
     * Returns true if the table already exists or was just created; false if creation failed or
     * threw.
     */
    boolean createDeletedAppTable() {
        boolean result = false;

        if(dbManager.isTableExist(TABLENAME)) {
            result = true;
        } else {
            ContentValues tableFields = new ContentValues();
            for (int i = 0; i < columns.length; ++i) {
                tableFields.put(columns[i][0], columns[i][1]);
            }

            dbManager.getDB().beginTransaction();
            try {
                result = dbManager.createTable(TABLENAME, tableFields);
                dbManager.getDB().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                dbManager.getDB().endTransaction();
            }
        }

        return result;
    }

    /**
     * Returns true only when a row with this package name exists; a missing table or a failed
     * query gives false. The finally block ends the transaction even on the early return.
     */
    public boolean containsPackage(String packageName) {

        if (!hasTable()) {
            return false;
        }

        SQLiteDatabase database = dbManager.getDB();
        dbManager.getDB().beginTransaction();
        try {
            Cursor cursor = database.query("deletedapp_tbl",
                    null,
                    "packageName=?",
                    new String[]{
                            packageName
                    },
                    null,
                    null,
                    null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                if (count > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbManager.getDB().endTransaction();
        }

        return false;
    }

    /**
     * Removes the whole table; queries return null until the next insertDeletedApp recreates it.
     */
    void dropTable() {
        dbManager.deleteTable("deletedapp_tbl");
    }

    /**
     * Row count, or 0 when the table has not been created.
     */
    public int getCount() {
        int ret;

        if (!hasTable()) {
            ret = 0;
        } else {
            ret = dbManager.getCount("deletedapp_tbl");
        }
        return ret;
    }
}
