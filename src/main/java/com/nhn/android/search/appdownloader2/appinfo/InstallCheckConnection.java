/*
 * Requests an install-check summary list from a configured service and caches each parsed appInfo
 * element as a row of "installcheck_tbl". initialize recreates the table and sets a request
 * handler, requestInstallCheck sets the column mapping and opens the URL, updateRow stores each
 * parsed row, and queryInstallCheck returns a cursor over the cached rows. Unlike the other rows,
 * "_id" is only in the schema and is never read from the response.
 */
package com.nhn.android.search.appdownloader2.appinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.XPathColumnList;
import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.dao.DefaultRequestHandler;

public class InstallCheckConnection extends ListConnection {

    static final String[] columnNames =
            {"serviceCode", "packageName", "lastVersion", "versionCode", "isNew", "releaseDate", "message", "notiMessage"};

    static final String[][] columnSchema = {
            {"serviceCode", "STRING PRIMARY KEY"},
            {"packageName", "STRING"},
            {"lastVersion", "STRING"},
            {"versionCode", "STRING"},
            {"isNew", "STRING"},
            {"releaseDate", "STRING"},
            {"message", "STRING"},
            {"notiMessage", "STRING"},
            {"_id", "INTEGER"}
    };

    /**
     * Static, so the table can be reset without an instance; dropping first means every call
     * empties the cache. Returns false if any step throws.
     */
    public static boolean createInstallCheckTable() {
        boolean ret = false;
        try {
            DbManager mgr = DbManager.getInstance();
            mgr.dropTable("installcheck_tbl");
            ContentValues values = new ContentValues();
            for (int i=0; i<columnSchema.length; i++) {
                values.put(columnSchema[i][0], columnSchema[i][1]);
            }
            ret = mgr.createTable("installcheck_tbl", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void initXPathColumns() {
        XPathColumnList col = XPathColumnList.newInstance();
        col.create("appInfo");
        for ( String s : columnNames ){
            col.addColumnXPath(s, s);
        }

        setXPathColumn("/message/result/appInfos/appInfo", col);
    }

    /**
     * Installs a DefaultRequestHandler before recreating the table; the return value reflects only
     * the table creation.
     */
    public boolean initialize() {
        boolean ret = false;
        create(true);
        mRequstHandler = new DefaultRequestHandler(true, false);
        ret = createInstallCheckTable();
        return ret;
    }

    public boolean requestInstallCheck(Context context) {
        boolean ret = false;
        ConfigManager config = ConfigManager.getInstance();
        // The URL is opened as read from configuration, with a built-in default and no MAC step.
        String SERVICE_URL = config.getString("appdownload_sum", "http://apis.search-app.example/mobileapps/main/androidAppDnSmryInfos.xml");
        initXPathColumns();
        ret = openURL(SERVICE_URL, METHOD_GET);
        return ret;
    }

    /**
     * Returns an unordered cursor over all schema columns, or null if the select throws; the
     * caller owns the cursor and has to close it.
     */
    public Cursor queryInstallCheck() {
        Cursor c = null;
        String[] selectColumnNames = new String[columnSchema.length];
        for (int i=0; i < columnSchema.length; i++) {
            selectColumnNames[i] = columnSchema[i][0];
        }
        try {
            DbManager db = DbManager.getInstance();
            c = db.select("installcheck_tbl", selectColumnNames, null);
        } catch (Throwable tr) {
            c = null;
        }
        return c;
    }

    /**
     * Inserts each parsed row unchanged before the base class handles it.
     */
    @Override
    protected boolean updateRow(DbRow column, DbRow row) {
        mDbManager.insert("installcheck_tbl", column);
        return super.updateRow(column, row);
    }

}
