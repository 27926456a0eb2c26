/*
 * Manages one process-wide SQLite database through a helper object and offers table-level
 * operations on it. getInstance hands out a single lazily created instance. open builds the
 * helper, opens the database for writing and may run listener creation and upgrade callbacks.
 * Nearly every other public method reaches the database through getDB, which throws
 * IllegalStateException until open or copyDB has created the helper. SQL is built by joining the
 * given table, column and type strings. copyDB attaches a second database file and copies each of
 * its tables, row by row, into tables of the same name.
 */
package com.nhn.android.apptoolkit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.nhn.android.baseapi.NameValuePair;

import java.util.Iterator;
import java.util.Map;

public class DbManager {

    /**
     * File name handed to the helper; the file is resolved by the helper, not by this class.
     */
    private static final String DATABASE_NAME = "search.db";
    /**
     * Used as the schema version by copyDB in every case, and by open when no listener is set.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Singleton slot, filled on the first getInstance call and never reset here.
     */
    static DbManager mDbManager = null;
    /**
     * Class turned into the listener by createCallback; it needs a public no-argument constructor
     * and must implement DbManagerListener.
     */
    Class<?> clsCreatorCallback = null;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    DbManagerListener mListener;

    /**
     * Value getCount returns when it could not read a count.
     */
    public static final int ERROR_DB_NULL = -1;

    /**
     * open reads getVersion before it builds the helper. It calls onCreate when the helper reports
     * that it created the database, and onUpgrade when the helper's old and new versions differ.
     * Both can run in one call.
     */
    public interface DbManagerListener {
        int getVersion();
        void onCreate(SQLiteDatabase db);
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /**
     * Fields stay null until open or copyDB creates the helper, so getDB throws on a fresh
     * instance.
     */
    DbManager() {
        mDb = null;
        mDbHelper = null;
    }

    public static DbManager getInstance() {
        // Locking on the class keeps two threads that make the first call at the same time from
        // creating two instances.
        synchronized (DbManager.class) {
            if (mDbManager == null) {
                mDbManager = new DbManager();
            }
            return mDbManager;
        }
    }

    /**
     * 테이블을 카피합니다.
     * @param sourceTableName
     * @param destTableName
     */
    private void importTable(SQLiteDatabase db, String sourceTableName, String destTableName) {

        // 테이블의 칼럼 개수를 구하기 위함.
        String queryString = "SELECT * FROM " + sourceTableName;
        Cursor cursor = null;
        try {
            // Column names come from this cursor, so the destination table must have columns with
            // the same names.
            cursor = db.rawQuery(queryString, new String[]{});
            // On an empty source the count is 0 and the copy loop below never runs.
            cursor.moveToFirst();
            String[] columnNames = cursor.getColumnNames();

            StringBuilder arg = new StringBuilder();
            StringBuilder columns = new StringBuilder();

            arg.append("(");
            columns.append("(");
            for (int i = 0; i <columnNames.length; i++) {
                // Only the last column gets no trailing comma. For columns a, b, c this gives
                // "(a,b,c)" and "(?,?,?)".
                if ( columnNames.length-1 == i) {
                    arg.append("?");
                    columns.append(columnNames[i]);
                } else {
                    arg.append("?,");
                    columns.append(columnNames[i]);
                    columns.append(",");
                }

            }
            arg.append(")");
            columns.append(")");
            String args = arg.toString();
            String returnColumns = columns.toString();

            // Cursor 인덱스를 옮겨가면서 값을 복사한다.
            String sql = "INSERT OR REPLACE INTO "+ destTableName + returnColumns + " VALUES "+args;

            // Every insert runs in one transaction. If any insert throws, endTransaction runs
            // without setTransactionSuccessful and all rows from this call are rolled back.
            db.beginTransaction();
            try {
                while (cursor.getPosition() < cursor.getCount()) {
                    // A statement is compiled for each row and closed in the finally block, even
                    // when execute throws.
                    SQLiteStatement statement = db.compileStatement(sql);
                    try {
                        for (int i=0; i<columnNames.length; i++ ) {
                            // NULLs and BLOBs are bound as such; every other value is bound as text.
                            if (cursor.isNull(i)) {
                                // Statement bind indexes start at 1, while cursor column indexes
                                // start at 0, hence i+1.
                                statement.bindNull(i+1);
                            } else if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                                statement.bindBlob(i+1, cursor.getBlob(i));
                            } else {
                                // Number columns are bound as text, so the stored type follows the
                                // destination column's SQLite affinity.
                                statement.bindString(i+1, cursor.getString(i));
                            }
                        }
                        statement.execute();
                    } finally {
                        statement.close();
                    }

                    // The loop ends once the position passes the last row and equals the count.
                    cursor.moveToNext();
                }
                // Reached only when every row was inserted without an exception.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
        }


    }

    /**
     * Reads at most one row, only to learn the table's current column set. getColumnIndex gives -1
     * when the column is missing, and only then is ALTER TABLE run with "name type constraint". An
     * existing column is left as it is. Throws IllegalStateException if no helper exists yet.
     */
    public void addColumn(String tableName, String columnName, String dataType, String constraint){
        SQLiteDatabase sqLiteDatabase = getDB();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery("SELECT * from " + tableName +" LIMIT 1", null);

            if (cursor.getColumnIndex(columnName) != -1) {

            } else {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.execSQL("ALTER TABLE "+tableName+" ADD "+columnName
                            + " "+dataType+ " "+constraint);
                }
            }
        } finally {
            if (cursor!=null)
                cursor.close();
        }
    }

    /**
     * The helper reference is kept, so later getDB calls still go through the same helper.
     */
    public void close()
    {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }


    public void copyDB(Context context, String dbname) {

        // Replaces any helper made by open. It always uses DATABASE_VERSION and never calls the
        // listener.
        mDbHelper = new DatabaseHelper(context, DATABASE_VERSION);
        try {
            mDb = mDbHelper.getWritableDatabase();
        } catch (Exception e) {
            // On failure mDbHelper stays set but no table is copied.
            e.printStackTrace();
            // DB가 없으면, 카피할 수 없다.
            return;
        }

        /**
         * 테이블을 적용할 대상 DB(mDb)에 가져온다.
         */
        if (mDb != null) {
            Cursor cursor = null;
            try {
                // The database named dbname is attached as "src"; closing the helper detaches it.
                mDb.execSQL("ATTACH DATABASE ? AS src", new Object[] { context.getDatabasePath(dbname).getPath() });
                // Lists every table in the attached database, including the system tables skipped
                // below.
                String queryString = "SELECT * FROM src.sqlite_master WHERE type='table'";
                cursor = mDb.rawQuery(queryString,
                        new String[] {});

                cursor.moveToFirst();
                while (cursor.getPosition() < cursor.getCount()) {
                    String tableName = cursor.getString(cursor
                            .getColumnIndex("name"));

                    // android_metadata, sqlite_sequence 테이블은 복사안하게 한다.
                    if (!(tableName.equals("android_metadata") || tableName
                            .equals("sqlite_sequence"))) {
                        // Each table of dbname is copied into the table of the same name in mDb.
                        importTable(mDb, "src." + tableName, tableName);
                    }
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            mDbHelper.close();
        }
    }


    /**
     * For copyTable("a", "b") the SQL is "CREATE TABLE b AS SELECT * FROM a". SQLite copies column
     * names and rows but not keys or constraints. If b already exists, the error is caught and
     * false is returned. getDB runs outside the try, so an unopened manager throws.
     */
    public boolean copyTable(String dbTableName, String destTableName) {

        String sql = String.format("CREATE TABLE %s AS SELECT * FROM %s", destTableName, dbTableName);

        boolean isSuccess = false;
        SQLiteDatabase sqLiteDatabase = getDB();
        if ( sqLiteDatabase != null ) {
            try {
                sqLiteDatabase.execSQL(sql);
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }

        return isSuccess;
    }

    void createCallback()
    {
        // Any failure, including a class that does not implement DbManagerListener, is printed and
        // leaves mListener unchanged.
        if (clsCreatorCallback != null) {
            try {
                mListener = (DbManagerListener)clsCreatorCallback.getConstructor().newInstance((Object[]) null);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each key is a column name and each value must be a String type declaration; a non-String
     * value throws ClassCastException from the loop. For {id: "INTEGER", name: "TEXT"} the SQL is
     * "CREATE TABLE IF NOT EXISTS t (id INTEGER,name TEXT);", with columns in valueSet iteration
     * order. Returns false if execSQL or getDB throws.
     */
    public boolean createTable(String tablename, ContentValues columns) {
        boolean ret = true;
        String sql = "CREATE TABLE IF NOT EXISTS "+tablename;
        sql += " ";
        sql += "(";

        Iterator<Map.Entry<String, Object>> iter = columns.valueSet().iterator();
        while(iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();


            sql += entry.getKey();
            sql += " ";
            sql += (String) entry.getValue();

            if(iter.hasNext()) {
                sql += ",";
            }
        }
        sql += ");";

        try {
            SQLiteDatabase sqLiteDatabase = getDB();
            if ( sqLiteDatabase != null ) {
                sqLiteDatabase.execSQL(sql);
            } else {
                ret = false;
            }
        } catch(Exception e) {
            e.printStackTrace();
            ret = false;
        }

        return ret;
    }

    /**
     * mColumnName and mColumnType are read as parallel arrays up to size(). Any exception is
     * swallowed and false is returned.
     */
    public boolean createTable(String tablename, DbTableSchema columns) {
        boolean ret = false;

        String sql = "CREATE TABLE IF NOT EXISTS "+tablename;
        sql += " ";
        sql += "(";

        for ( int i = 0 ; i < columns.size() ; i++ ) {
            sql += columns.mColumnName[i];
            sql += " ";
            sql += columns.mColumnType[i];
            if( i != (columns.size()-1) ) {
                sql += ",";
            }
        }
        sql += ");";

        try {
            SQLiteDatabase sqLiteDatabase = getDB();
            if ( sqLiteDatabase != null ) {
                sqLiteDatabase.execSQL(sql);
                ret = true;
            }
        } catch(Exception e) {
        }

        return ret;
    }

    /**
     * Each pair gives a column name (mName) and its type declaration (mValue), in array order.
     * Exceptions are swallowed and false is returned.
     */
    public boolean createTable(String tablename, NameValuePair[] columns) {
        boolean ret = false;

        String sql = "CREATE TABLE IF NOT EXISTS "+tablename;
        sql += " ";
        sql += "(";

        for ( int i = 0 ; i < columns.length ; i++ ) {
            sql += columns[i].mName;
            sql += " ";
            sql += columns[i].mValue;
            if( i != (columns.length-1) ) {
                sql += ",";
            }
        }
        sql += ");";

        try {
            SQLiteDatabase sqLiteDatabase = getDB();
            if ( sqLiteDatabase != null ) {
                sqLiteDatabase.execSQL(sql);
                ret = true;
            }
        } catch(Exception e) {
        }

        return ret;
    }

    public void deleteTable(String tableName) {
        try {
            SQLiteDatabase sqLiteDatabase = getDB();
            if ( sqLiteDatabase != null ) {
                // A null where clause deletes every row but keeps the table and its schema, unlike
                // dropTable.
                sqLiteDatabase.delete(tableName, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dropTable(String tableName) {
        try {
            SQLiteDatabase sqLiteDatabase = getDB();
            if ( sqLiteDatabase != null ) {
                // IF EXISTS makes dropping a missing table a no-op instead of an error.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+tableName);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the row count, or ERROR_DB_NULL when no result row is read. There is no catch, so a
     * query error such as a missing table propagates to the caller.
     */
    public int getCount(String tableName) {
        int count = ERROR_DB_NULL;
        Cursor c = null;
        String sql = String.format("SELECT COUNT(*) FROM %s", tableName);
        SQLiteDatabase sqLiteDatabase = getDB();
        if ( sqLiteDatabase != null ) {
            try {
                c = sqLiteDatabase.rawQuery(sql, null);
                if ( c != null && c.moveToFirst() ) {
                    count = c.getInt(0);
                }
            } finally {
                if ( c != null )
                    c.close();
            }
        }
        return count;
    }

    public SQLiteDatabase getDB() {
        synchronized (this) {
            // Shortcut that always asks for a writable database. Both overloads lock on this
            // instance.
            return getDB(true);
        }
    }

    public SQLiteDatabase getDB(boolean writable) {
        synchronized (this) {
            if (mDbHelper != null) {
                SQLiteDatabase sqLiteDatabase = null;
                if(writable) {
                    sqLiteDatabase = mDbHelper.getWritableDatabase();
                }
                else {
                    sqLiteDatabase = mDbHelper.getReadableDatabase();
                }
                return sqLiteDatabase;
            }
            // Thrown when neither open nor copyDB has created the helper.
            throw new IllegalStateException("mDbHelper is null.");
        }
    }

    public long insert(String tableName, DbRow row) {
        // The plain insert uses replace semantics.
        return insertOrReplace(tableName, row);
    }

    /**
     * cmd supplies the conflict clause. The column list text comes from the row, and one
     * placeholder is added per value. A null value is bound as an empty string, not NULL. Returns
     * 1 when execSQL succeeds and 0 otherwise, never a row id.
     */
    public long insert(String tableName, String cmd, DbRow row) {

        int ret = 0;

        String columns = row.getColumnNames(",", "(", ")");

        String sql = cmd + " " + " INTO "+tableName + columns + " VALUES " + "(";
        int len=0;
        String value;
        Object[] bindArgs = new Object[Math.max(row.getLength(), 1)];

        // With 3 values, indexes 0 and 1 are bound here with "?,", and index 2 is bound after the
        // loop, giving "VALUES (?,?,?);".
        for ( ; len < row.getLength() -1 ; len++ ) {
            sql += "?,";

            value = row.getValue(len);
            bindArgs[len] = (value != null) ? value : "";

        }
        sql += "?";
        // The last value is bound the same way, with null as an empty string.
        value = row.getValue(len);
        bindArgs[len] = (value != null) ? value : "";
        sql += ");";

        try {
            SQLiteDatabase sqLiteDatabase = getDB();
            if ( sqLiteDatabase != null ) {
                sqLiteDatabase.execSQL(sql, bindArgs);
                ret = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        }

        return ret;
    }

    public long insertOrIgnore(String tableName, DbRow row) {
        // On a key clash the existing row stays and no error is raised, so the result is still 1.
        return insert(tableName, "INSERT OR IGNORE", row);
    }

    public long insertOrReplace(String tableName, DbRow row) {
        return insert(tableName, "INSERT OR REPLACE", row);
    }

    public boolean isTableExist(String tableName) {
        Cursor mCursor = null;
        boolean flag = false;
        // Counts sqlite_master entries of type table with this exact name inside a quoted literal,
        // so the result is greater than 0 only when the table exists.
        String mQuery = String.format("SELECT COUNT(*) FROM sqlite_master WHERE type='table' and name='%s'", tableName);
        // getDB is outside the try, so an unopened manager throws instead of returning false.
        SQLiteDatabase sqLiteDatabase = getDB();
        try {
            if ( sqLiteDatabase != null ) {
                mCursor = sqLiteDatabase.rawQuery(mQuery, null);
                if ( mCursor != null) {
                    mCursor.moveToFirst();
                    flag = (mCursor.getCount() > 0) ? mCursor.getInt(0) > 0 : false;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        finally{
            if ( mCursor != null ) {
                mCursor.close();
            }
        }
        return flag;
    }

    public int update() {
        return 0;
    }


    public DbManager open(Context context) throws SQLException{
        int version = DATABASE_VERSION;
        if(mListener != null) {
            // The listener's version is read before the helper exists so the helper opens with it.
            version = mListener.getVersion();
        }
        mDbHelper = new DatabaseHelper(context, version);

        try {
            // Every exception from opening or from the callbacks is printed and swallowed. this is
            // still returned, so a failed open is only noticed when later calls fail.
            mDb = mDbHelper.getWritableDatabase();
            if (mListener != null) {
                if ( mDbHelper.isCreated() ) {
                    mListener.onCreate(mDb);
                }
                int new_version = mDbHelper.getNewVersion();
                int old_version = mDbHelper.getOldVersion();

                if(old_version != new_version) {
                    mListener.onUpgrade(mDb, old_version, new_version);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public DbManager open(Context context, DbManagerListener listener) throws SQLException{
        // The listener is set before open so its getVersion decides the schema version.
        mListener = listener;
        return open(context);
    }

    public DbManager open(Context context, Class<?> callbackListener) throws SQLException
    {
        clsCreatorCallback = callbackListener;
        // If reflection fails, open continues with whatever listener was set before.
        createCallback();
        return open(context);
    }

    public Cursor select(String tableName, String[] columns, String where) {
        Cursor cursor = null;

        try {
            SQLiteDatabase sqLiteDatabase = getDB();
            if ( sqLiteDatabase != null ) {
                // where is passed as a raw selection with no bound arguments. Returns null on any
                // failure, including an unopened manager, and the caller owns and must close a
                // returned cursor.
                cursor = sqLiteDatabase.query(tableName, columns, where, null, null, null, null);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    public Cursor selectByOrder(String tableName, String[] columns, String where, String orderBy) {
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = getDB();
            if ( sqLiteDatabase != null ) {
                // Same as select, plus orderBy as the ORDER BY clause, for example "name DESC".
                cursor = sqLiteDatabase.query(tableName, columns, where, null, null, null, orderBy);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    public void setDBManagerListener(DbManagerListener listener)
    {
        // Takes effect on the next open call; copyDB never uses it.
        mListener = listener;
    }

    public boolean writeTableToXmlFile(String rootName, String tableName) {
        return false;
    }
}
