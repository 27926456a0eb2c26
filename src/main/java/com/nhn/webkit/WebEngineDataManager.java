/*
 * Copies cookie and Local Storage data between the SQLite files of different web engine profiles.
 * Index 0 of the path arrays is the Android webview profile, index 1 the XWalk profile and index 2
 * the content shell profile, and the active engine's type code selects among them. Cookie rows are
 * read through CookieTable and rebuilt as Set-Cookie style strings. backupCookie stores these
 * strings in a private cookieBackup.db for restoreCookies to replay later, while syncCookie pushes
 * them straight into CookieManager. Local storage sync copies the ItemTable of one fixed
 * .localstorage file from a source folder into a target folder, replacing whatever the target
 * held.
 */
package com.nhn.webkit;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.nhn.android.log.Logger;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class WebEngineDataManager {
    /**
     * Reported by hasCustomErrorPage; nothing in this class sets it.
     */
    public static boolean mClearPageOnError = false;
    public static String mUrlLog = " none";

    static final String BACKUP_COOKIES ="CookieTable" ;


    public static boolean hasCustomErrorPage() {
        return mClearPageOnError;
    }

    /**
     * The path arrays below are built from this value once, at class initialisation, so
     * reassigning DATA_PATH later does not change them.
     */
    public static String DATA_PATH = "/data/data/com.nhn.android.search";

    /**
     * Order matters: index 0 Android webview, 1 XWalk, 2 content shell, matching WebEngine type
     * codes 0 and 1.
     */
    public static String[] LSTORAGE_PATH = { DATA_PATH+"/app_webview/Local Storage",  DATA_PATH+"/app_xwalkcore/Default/Local Storage", DATA_PATH+"/app_content_shell/content_shell/Local Storage"};
    public static String[] COOKIE_PATH = {DATA_PATH+"/app_webview/Cookies", DATA_PATH+"/app_xwalkcore/Default/Cookies", DATA_PATH+"/app_content_shell/Cookies"};

    @SuppressLint("NewApi")
    public static int copyTable(Context context, SQLiteDatabase src, String table, SQLiteDatabase dest, boolean update) {
        if (isTableExist(src, table)) {
            Cursor curTable = src.rawQuery("SELECT * FROM " + table + ";", null);
            String[] columns = curTable.getColumnNames();
            curTable.moveToFirst();

            while (curTable.isAfterLast() == false) {
                ContentValues values = new ContentValues(columns.length);

                for (int i = 0; i < columns.length; i++) {
                    // encrypted_value is never copied, so the destination row gets that column's
                    // default.
                    if (columns[i].equals("encrypted_value")) continue;
                    switch (curTable.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            values.put(columns[i], curTable.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            values.put(columns[i], curTable.getString(i));
                            break;
                        // NULL columns are left out of the ContentValues, so dest applies its own
                        // default rather than an explicit NULL.
                        case Cursor.FIELD_TYPE_NULL:
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            values.put(columns[i], curTable.getBlob(i));
                            break;
                    }
                }

                dest.insert(table, null, values);
                curTable.moveToNext();
            }
            curTable.close();
        }
        return 0;
    }

    static void closeLocalStorageDB(SQLiteDatabase src, SQLiteDatabase dest) {
        if (src != null && src.isOpen()) src.close();
        if (dest != null && dest.isOpen()) dest.close();
    }

    /**
     * Lists table names from sqlite_master. The result is an empty array when the database has no
     * tables.
     */
    static String[] enumateTables(SQLiteDatabase db) {
        ArrayList<String> tables = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                tables.add(c.getString(c.getColumnIndex("name")));
                c.moveToNext();
            }
        }
        c.close();
        return tables.toArray(new String[0]);
    }

    /**
     * Rebuilds cookieBackup.db from the active engine's cookie store, keeping one (url, cookie
     * string) row per persistent cookie. The String returned is the empty initial value; the
     * output lives in the database.
     */
    public static String backupCookie(Context context) {
        String sync_cookie = "";
        SQLiteDatabase cookiebackup = context.openOrCreateDatabase("cookieBackup.db", Context.MODE_PRIVATE, null);
        cookiebackup.execSQL("CREATE TABLE IF NOT EXISTS "+BACKUP_COOKIES+" " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, value TEXT )");
        // Old backup rows are wiped first, so each call replaces the previous backup rather than
        // appending to it.
        cookiebackup.delete(BACKUP_COOKIES, null, null);

        SQLiteDatabase dbCookie =null;
        boolean chromiumMode = false;
        // For example, type 1 selects COOKIE_PATH[1], the app_xwalkcore/Default/Cookies file.
        int gen = WebEngine.getEngineType();
        String cookiePath = WebEngineDataManager.COOKIE_PATH[gen];
        // Before KitKat the Android engine's cookies are read from webviewCookiesChromium.db in
        // the app's database folder. chromiumMode then also admits non-persistent rows that carry
        // a positive expiry.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && !WebEngine.isNaverWebView()) {
            dbCookie  = context.openOrCreateDatabase("webviewCookiesChromium.db", Context.MODE_PRIVATE, null);
            chromiumMode = true;
        } else {
            // openOrCreateDatabase creates an empty file if the path is missing. The later SELECT
            // then fails with no cookies table, and the catch below ends the backup with nothing
            // stored.
            dbCookie  = context.openOrCreateDatabase(cookiePath, Context.MODE_PRIVATE, null);
            String[] tables = enumateTables(dbCookie);
            Log.d("",tables.length +"");
        }

        if(dbCookie != null ) {
            Cursor curCookies = null;
            try {
            curCookies = dbCookie.rawQuery("SELECT * FROM cookies;", null);
            curCookies.moveToFirst();

            // One CookieTable instance is created from the cursor and refilled by setData for each
            // row.
            CookieTable cookie = new CookieTable(curCookies);

            while (curCookies.isAfterLast() == false) {
                cookie.setData(curCookies);
                // Session cookies are skipped unless chromiumMode is set and expires_utc is above
                // 0.
                if (cookie.persistent == 1 || (chromiumMode == true && cookie.expires_utc>0) ) {
                    StringBuffer sb = new StringBuffer(4096);
                    String url = null;

                    sb.append(cookie.name);
                    sb.append('=');
                    sb.append(cookie.value);
                    sb.append("; expires=");

                    // SVC_LIST ignores its stored expiry and gets 1825 days (five years) from now.
                    if(cookie.name.equals("SVC_LIST")) sb.append(getExpire(1825)); //365*5
                    else sb.append(getExpireFromGregorianMill(cookie.expires_utc/1000));

                    if (cookie.host_key.startsWith(".")) {
                        sb.append("; domain=");
                        sb.append(cookie.host_key);
                        sb.append("; path=");
                        sb.append(cookie.path);
                        url = "http://m"+ cookie.host_key;
                    } else {
                        url = "http://"+ cookie.host_key;
                        sb.append("; path=/");
                    }
                    if (cookie.secure > 0) sb.append("; secure");
                    if (cookie.httponly > 0) sb.append("; httpOnly");
                    // A failing insert for one cookie is logged and the loop goes on to the next
                    // row.
                    try {
                        String cstrData = sb.toString();
                        ContentValues values = new ContentValues();
                        values.put("key", url);
                        values.put("value", cstrData);
                        cookiebackup.insert(BACKUP_COOKIES, null, values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                curCookies.moveToNext();
            }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
            if (curCookies != null) curCookies.close();
            dbCookie.close();
            cookiebackup.close();
            }
        }
        return sync_cookie;
    }

    /**
     * Clears CookieManager, then sets every (key url, value) row saved by backupCookie, and
     * empties the backup table only after all rows are replayed. An exception part-way leaves the
     * backup rows in place.
     */
    public static void restoreCookies(Context context) {
        try {
            CookieManager.getInstance().removeAllCookie();
            SQLiteDatabase cookiebackup = context.openOrCreateDatabase("cookieBackup.db", Context.MODE_PRIVATE, null);
            Cursor cCookie = cookiebackup.rawQuery("SELECT * FROM "+BACKUP_COOKIES, null);
            cCookie.moveToFirst();

            int keyIdx = cCookie.getColumnIndex("key");
            int valueIdx = cCookie.getColumnIndex("value");

            while (!cCookie.isAfterLast()) {
                String key = cCookie.getString(keyIdx);
                String value = cCookie.getString(valueIdx);
                CookieManager.getInstance().setCookie(key, value);
                cCookie.moveToNext();
            }
            cCookie.close();
            cookiebackup.delete(BACKUP_COOKIES, null, null);
            cookiebackup.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects comma-separated entries, each holding a Base64 URL and a Base64 cookie string
     * separated by one space. An empty string returns before any cookie is cleared, and an entry
     * without a space throws ArrayIndexOutOfBoundsException.
     */
    public static void restoreCookies2(String data) {
        if (data.length() == 0) return;

        CookieManager.getInstance().removeAllCookie();
        String[] cookies = data.split(",");
        for (String cookie : cookies) {
            String[] cstr = cookie.split(" ");
            String url = new String(Base64.decode(cstr[0], Base64.NO_WRAP));
            String cstrData = new String(Base64.decode(cstr[1], Base64.NO_WRAP));
            Log.e("AAAAA", "COOKIE:" + url);
                CookieManager.getInstance().setCookie(url, cstrData);
        }
    }

    /**
     * Adds days to the current time and formats the result in GMT, for example "Mon, 05-Jan-2015
     * 10:00:00 GMT". The value is narrowed with an (int) cast.
     */
    public static String getExpire(long days) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar cCal = GregorianCalendar.getInstance();
        cCal.setTime(new Date());
        cCal.add(Calendar.DATE, (int) days);
        return dateFormat.format(cCal.getTime()) + " GMT";
    }

    /**
     * Treats d as milliseconds, builds a date from it and subtracts 369 years. So d = 0 formats as
     * 01-Jan-1601 00:00:00 GMT, and a value 369 years long lands on 1970.
     */
    public static String getExpireFromGregorianMill(long d) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar cCal = GregorianCalendar.getInstance();
        cCal.setTime(new Timestamp(d));
        cCal.add(Calendar.YEAR, -369);
        return dateFormat.format(cCal.getTime()) + " GMT";
    }

    /**
     * Imports from the other engine: (type+1)%2 maps Android (0) to XWalk path 1 and XWalk (1) to
     * Android path 0. Cookies are synced first, then local storage, and any exception is logged
     * and stops the rest.
     */
    static public void syncAll(Context context){
        try {
            //cross sync

            int gen =(WebEngine.getEngineType()+1)%2;
            String cookiePath = WebEngineDataManager.COOKIE_PATH[gen];
            syncCookie(context, cookiePath);
            syncLocalStorage(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Always reads cookies from the content shell profile (index 2) and copies its local storage
     * into the active engine's folder.
     */
    static public void syncAllWIthHiggs(Context context){
        try {
            //cross sync from higgs.
            String cookiePath = WebEngineDataManager.COOKIE_PATH[2];
            syncCookie(context, cookiePath);
            syncLocalStorage(context, LSTORAGE_PATH[2], LSTORAGE_PATH[WebEngine.getEngineType()]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all cookies, then sets each persistent cookie from the given database file. This
     * method has no catch, so query failures propagate to the caller once the finally block has
     * closed the cursor and database.
     */
    static public void syncCookie(Context context, String cookiePath){
        CookieManager.getInstance().removeAllCookie();
        SQLiteDatabase db = context.openOrCreateDatabase(cookiePath, Context.MODE_PRIVATE, null);

        if(db != null ) {
            Cursor curCookies = null;
            try {
            curCookies = db.rawQuery("SELECT * FROM cookies;", null);
            curCookies.moveToFirst();

            CookieTable cookie = new CookieTable(curCookies);
            while (curCookies.isAfterLast() == false) {
                cookie.setData(curCookies);

                // Unlike backupCookie there is no chromiumMode branch, so only rows with
                // persistent == 1 are taken.
                if (cookie.persistent == 1 ) {
                    StringBuffer sb = new StringBuffer(4096);
                    String url = null;

                    sb.append(cookie.name);
                    sb.append('=');
                    sb.append(cookie.value);
                    sb.append("; expires=");

                    if(cookie.name.equals("SVC_LIST")) sb.append(getExpire(1825)); //365*5
                    else sb.append(getExpireFromGregorianMill(cookie.expires_utc/1000));

                    if (cookie.host_key.startsWith(".")) {
                        sb.append("; domain=");
                        sb.append(cookie.host_key);
                        sb.append("; path=");
                        sb.append(cookie.path);
                        url = "http://m"+ cookie.host_key;
                    } else {
                        url = "http://"+ cookie.host_key;
                        sb.append("; path=/");
                    }

                    if(cookie.secure > 0 ) sb.append("; secure");
                    if(cookie.httponly > 0 ) sb.append("; httpOnly");

                    String cstrData = sb.toString();

                    Log.e("COOKIE", url);

                    CookieManager.getInstance().setCookie(url, cstrData);
                    // Sync runs after every cookie rather than once at the end.
                    CookieSyncManager.getInstance().sync();
                }
                curCookies.moveToNext();
            }
            } finally {
            if (curCookies != null) curCookies.close();
            db.close();
            }

            // Pauses 500 ms after the database is closed, before syncAll goes on to local storage.
            try { //wait db closed
                Thread.sleep(500);} catch (Exception e) { e.printStackTrace(); }
        }
    }
    /**
     * From KitKat on, copies from the other engine's fixed folder into the active one's. Below
     * KitKat it uses the app database folders "Local Storage" and "Default/Local Storage", copying
     * Android to XWalk when the non-Android engine is active and XWalk to Android otherwise.
     */
    static public void syncLocalStorage(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            syncLocalStorage(context, LSTORAGE_PATH[(WebEngine.getEngineType()+1)%2], LSTORAGE_PATH[WebEngine.getEngineType()]);
        } else {
            File localstorage_WebView = context.getDatabasePath("Local Storage");
            File localstorage_XWalk = context.getDatabasePath("Default");
            if(WebEngine.isNaverWebView()){
                syncLocalStorage(context, localstorage_WebView.getAbsolutePath(), localstorage_XWalk.getAbsolutePath()+"/Local Storage");
            } else {
                syncLocalStorage(context, localstorage_XWalk.getAbsolutePath()+"/Local Storage", localstorage_WebView.getAbsolutePath());
            }
        }
    }


    /**
     * Direction is source index 1 (XWalk) to target index 0 (Android webview); the two methods
     * below copy 0 to 1 and 2 to 1.
     */
    static public void syncLocalStorage_XWalkToNative(Context context) {
        syncLocalStorage(context, LSTORAGE_PATH[1], LSTORAGE_PATH[0]);
    }
    static public void syncLocalStorage_NativeToXWalk(Context context) {
        syncLocalStorage(context, LSTORAGE_PATH[0], LSTORAGE_PATH[1]);
    }
    static public void syncLocalStorage_HiggsToXWalk(Context context) {
        syncLocalStorage(context, LSTORAGE_PATH[2], LSTORAGE_PATH[1]);
    }
    /**
     * Counts sqlite_master rows with this table name. A query exception yields false instead of
     * propagating.
     */
    public static boolean isTableExist(SQLiteDatabase db, String tblName) {
        String query = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' and name=?";
        boolean isTableExist = false;
        try {
            Cursor c = db.rawQuery(query, new String[] { tblName });

            if (c != null) {
                if (c.moveToFirst() && c.getCount() > 0) {
                    int cnt = c.getInt(0);
                    if (cnt > 0) {
                        isTableExist = true;
                    }
                }
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isTableExist;
    }



    /**
     * Returns the first child path containing keyword and ending in ".localstorage", or null.
     * listFiles returns null when root is not a readable directory, which finds nothing.
     */
    public static String findFile(String root, String keyword) {
        File rootFile = new File(root);
        String result = null;
        File[] children = rootFile.listFiles();
        if (children == null) {
            return result;
        }
        for(File child : children) {
            String childPath = child.getPath();
            if(childPath.indexOf(keyword)!=-1 && childPath.endsWith(".localstorage")) {
                return child.getPath();
            }

        }
        return result;
    }
    public static void syncLocalStorage2(Context context){
        findFile("", "web.portal.example");
    }
    /**
     * Copies only the one fixed .localstorage file. Nothing happens unless it exists under
     * srcFolder. mkdirs returns false when the folder already exists, and that result is not acted
     * on.
     */
    static public void syncLocalStorage(Context context, String srcFolder, String targetFolder){
        String localName = "https_web.portal.example_0.localstorage";
            String pathLocalStorage = srcFolder +"/"+ localName;
            if(new File(pathLocalStorage).exists()) {
                String pathLocalStorage2 = targetFolder +"/"+ localName;
                boolean modeLocal = new File(targetFolder).mkdirs();

                // Both files are opened before the ItemTable check, so the target file is created
                // even when the copy is then abandoned.
                SQLiteDatabase dbLocalFrom = context.openOrCreateDatabase(pathLocalStorage, Context.MODE_PRIVATE, null);
                SQLiteDatabase dbLocalTo = context.openOrCreateDatabase(pathLocalStorage2, Context.MODE_PRIVATE, null);

                // A source without ItemTable closes both databases and leaves the target's
                // existing rows untouched.
                if(isTableExist(dbLocalFrom, "ItemTable") == false) {
                    closeLocalStorageDB(dbLocalFrom, dbLocalTo);
                    return;
                }

                dbLocalTo.execSQL("CREATE TABLE IF NOT EXISTS ItemTable (key TEXT UNIQUE ON CONFLICT REPLACE, value BLOB NOT NULL ON CONFLICT FAIL)");
                // The where clause "1" deletes every row, so after the copy the target mirrors the
                // source exactly.
                dbLocalTo.delete("ItemTable", "1", null);

                String prefix = "INSERT OR REPLACE INTO ItemTable(key,value) VALUES(?,?); ";
                String key=null;
                byte[] value = null;

                //select
                Cursor curTable = dbLocalFrom.rawQuery("SELECT * FROM ItemTable;", null);
                curTable.moveToFirst();
                while (curTable.isAfterLast() == false) {
                    key = curTable.getString(0);
                    value = curTable.getBlob(1);
                    try {
                        // Each value is logged as text. A failure to log is caught so that it
                        // cannot stop the copy.
                        Logger.d("HHTP", new String(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The statement is compiled and closed once per row. Each executeInsert
                    // commits on its own because no transaction is open.
                    SQLiteStatement st1= dbLocalTo.compileStatement(prefix);
                    st1.bindString(1, key);
                    st1.bindBlob(2, value);
                    st1.executeInsert();
                    st1.close();

                    curTable.moveToNext();
                }
                curTable.close();
            closeLocalStorageDB(dbLocalFrom, dbLocalTo);
        }
    }
}
