/*
 * Fetches the app list from a configured service, caches each parsed row in "appinfo_tbl", and
 * reads it back as AppInfo objects ordered for display. The expected order is initialize, which
 * recreates the table, then requestAppInfo, which stores the context and starts the request. Each
 * parsed row passes through updateRow, which tags it with a newContents value of "Y" or "N" before
 * inserting it. queryAppInfoList turns the rows into AppInfo objects and derives their status from
 * an action label. getSortedAppInfoList then reorders that list by status, grouping new entries
 * through a temporary status encoding.
 */
package com.nhn.android.search.appdownloader2.appinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.naver.api.security.client.MACManager;
import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.XPathColumnList;
import com.nhn.android.log.Logger;
import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.appdownloader2.AppVersionUtil;
import com.nhn.android.search.appdownloader2.list.AppDownloadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AppInfoConnection extends ListConnection {

    /**
     * Names mapped from each parsed appInfo element; "_id" is absent here, so it is never read
     * from the response and exists only in the table schema.
     */
    static final String[] columnNames = {"serviceName", "displayName", "serviceCode", "packageName", "thumbUrl",
            "lastVersion", "lastUpdate", "downloadUrl", "serviceUrl", "new", "isFirstRelease", "description", "price", "currency",
            "versionCode", "fileSize", "digest", "newContents"};

    /**
     * Column name and SQL type pairs, used both to create the table and as the select list;
     * updateRow relies on "newContents" being at index 17, so reordering these entries changes
     * which column it writes.
     */
    static final String[][] columnSchema = {
            {"serviceName", "STRING PRIMARY KEY"},
            {"displayName", "STRING"},
            {"serviceCode", "STRING"},
            {"packageName", "STRING"},
            {"thumbUrl", "STRING"},
            {"lastVersion", "STRING"},
            {"lastUpdate", "STRING"},
            {"downloadUrl", "STRING"},
            {"serviceUrl", "STRING"},
            {"new", "STRING"},
            {"isFirstRelease", "STRING"},
            {"description", "STRING"},
            {"price", "STRING"},
            {"currency", "STRING"},
            {"versionCode", "STRING"},
            {"fileSize",    "STRING"},
            {"digest",  "TEXT"},
            {"newContents", "STRING"},
            {"_id", "INTEGER"}
    };

    /**
     * Set by requestAppInfo and passed to the update check in updateRow, so requestAppInfo has to
     * run before rows are stored.
     */
    private Context mContext = null;

    private int fetchMode = 0;

    /**
     * Drops and recreates the cache table, so every call discards all rows stored earlier. Returns
     * the result of createTable, or false if any step throws.
     */
    private boolean createAppInfoTable() {
        boolean ret = false;
        try {
            mDbManager = DbManager.getInstance();
            mDbManager.dropTable("appinfo_tbl");
            ContentValues values = new ContentValues();
            for (int i=0; i< columnSchema.length; i++) {
                values.put(columnSchema[i][0], columnSchema[i][1]);
            }
            ret = mDbManager.createTable("appinfo_tbl", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds the mapping used when the response is parsed: each appInfo element under
     * /message/result/appInfos becomes one row, and each listed child name becomes a column.
     */
    private void initXPathColumns() {
        XPathColumnList col = XPathColumnList.newInstance();
        col.create("appInfo");
        for ( String s : columnNames ){
            if ( s.equalsIgnoreCase("update") ) {
                col.addColumnXPath("isUpdate", s);
            } else {
                col.addColumnXPath(s, s);
            }
        }

        setXPathColumn("/message/result/appInfos/appInfo", col);
    }

    public void setFetchMode(int mode) {
        fetchMode = mode;
    }

    /**
     * Calls create(true) before recreating the table; the return value reflects only the table
     * creation.
     */
    public boolean initialize() {
        boolean ret = false;
        create(true);
        ret = createAppInfoTable();
        return ret;
    }

    /**
     * Keeps the context for updateRow, then reads the service URL from configuration, with a
     * built-in default, and passes it through MACManager; if that throws, it logs and returns
     * false without sending any request.
     */
    public boolean requestAppInfo(Context context) {
        mContext = context;
        boolean ret = false;
        String encryptUrl = "";
        try {
            ConfigManager config = ConfigManager.getInstance();
            String SERVICE_URL = config.getString("appdownload", "http://apis.search-app.example/mobileapps/main/androidAppDnInfos.xml");
            encryptUrl = MACManager.getEncryptUrl(SERVICE_URL);
        } catch(Exception e) {
            Logger.e("appdownloader", "encryptException");
            return false;
        }
        // The column mapping is set before openURL so the response is parsed with it.
        initXPathColumns();
        ret = openURL(encryptUrl, METHOD_GET);
        return ret;
    }

    public int getFetchMode() {
        return fetchMode;
    }

    /**
     * Reads every cached row, with "Y" newContents rows first because "Y" sorts above "N" in
     * descending order, and builds one AppInfo per row. Each column is copied only if the cursor
     * has it, so a missing column leaves that field null. Returns an empty list when the table is
     * empty or the select returns null; on an exception it returns the entries built so far.
     */
    public ArrayList<AppInfo> queryAppInfoList(Context context) {
        ArrayList<AppInfo> info = new ArrayList<AppInfo>();
        Cursor c = null;
        String[] selectColumnNames = new String[columnSchema.length];
        for (int i=0; i < columnSchema.length; i++) {
            selectColumnNames[i] = columnSchema[i][0];
        }

        DbManager db = DbManager.getInstance();

        try {
            c = db.selectByOrder("appinfo_tbl", selectColumnNames, null, "newContents DESC");
            if ( c != null && c.getCount()>0 ) {
                c.moveToFirst();
                while ( !c.isAfterLast() ) {
                    AppInfo item = new AppInfo();
                    int colIndex = c.getColumnIndex("serviceName");
                    if ( colIndex >= 0 ) {
                        item.setServiceName(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("displayName");
                    if ( colIndex >= 0 ) {
                        item.setDisplayName(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("serviceCode");
                    if ( colIndex >= 0 ) {
                        item.setServiceCode(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("packageName");
                    if ( colIndex >= 0 ) {
                        item.setPackageName(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("thumbUrl");
                    if ( colIndex >= 0 ) {
                        item.setThumbUrl(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("lastVersion");
                    if ( colIndex >= 0 ) {
                        item.setLastVersion(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("lastUpdate");
                    if ( colIndex >= 0 ) {
                        item.setLastUpdate(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("downloadUrl");
                    if ( colIndex >= 0 ) {
                        item.setDownloadUrl(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("serviceUrl");
                    if ( colIndex >= 0 ) {
                        item.setServiceUrl(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("new");
                    if ( colIndex >= 0 ) {
                        item.setIsNew(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("isFirstRelease");
                    if ( colIndex >= 0 ) {
                        item.setIsFirstRelease(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("description");
                    if ( colIndex >= 0 ) {
                        item.setDescription(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("price");
                    if ( colIndex >= 0 ) {
                        item.setPrice(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("currency");
                    if ( colIndex >= 0 ) {
                        item.setCurrency(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("versionCode");
                    if ( colIndex >= 0 ) {
                        item.setVersionCode(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("fileSize");
                    if ( colIndex >= 0 ) {
                        item.setFileSize(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("digest");
                    if ( colIndex >= 0 ) {
                        item.setDigest(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("newContents");
                    if ( colIndex >= 0 ) {
                        item.setNewContents(c.getString(colIndex));
                    }
                    colIndex = c.getColumnIndex("_id");
                    if ( colIndex >= 0 ) {
                        item.setRowId(c.getString(colIndex));
                    }

                    // map the action label to a status value
                    String buttonLabel = AppDownloadHelper.getActionLabel(context, item.getPackageName(), item.getLastVersion(), item.getVersionCode(), item.getPrice(), item.getDownloadUrl());
                    // The label is compared with equals, so it must be non-null, and any label
                    // other than these four leaves the status at 0. For INSTALL, installed is also
                    // set when needsUpdate returns true.
                    if ( buttonLabel.equals("OPEN") ) {
                        item.setStatus(32);
                    } else if ( buttonLabel.equals("INSTALL") ) {
                        item.setStatus(64);
                        if ( AppDownloadHelper.needsUpdate(context,item) ) {
                            item.setInstalled(true);
                        }
                    } else if ( buttonLabel.equals("UPDATE") ) {
                        item.setStatus(16);
                    } else if ( buttonLabel.equals("DOWNLOAD") ) {
                        item.setStatus(80);
                    }

                    info.add(item);
                    c.moveToNext();
                }
            }

        } catch (Exception e) {
            // Closing and nulling the cursor here keeps the finally block from closing it a second
            // time.
            if ( c != null ) {
                c.close();
            }
            c = null;
            Logger.e("appdownloader", "queryAppInfoList failed");
            e.printStackTrace();
        } finally {
            if ( c != null ) {
                c.deactivate();
                c.close();
            }
        }
        return info;
    }

    /**
     * Sorts the queried list in place in three steps: new entries get a temporary status, the list
     * is sorted by status, and the temporary values are turned back into the originals, so callers
     * see the same status values that queryAppInfoList set.
     */
    public ArrayList<AppInfo> getSortedAppInfoList(Context context) {
        ArrayList<AppInfo> appInfoList = queryAppInfoList(context);
        ArrayList<AppInfo> infolist = new ArrayList<AppInfo>();
        ArrayList<AppInfo> updateInfolist = new ArrayList<AppInfo>();

        // mark new entries with 0x30 and keep their original status in the low nibble
        for ( int i=0; i<appInfoList.size(); i++ ) {
            if ( "Y".equals(appInfoList.get(i).getNewContents()) || "Y".equals(appInfoList.get(i).getIsNew()) ) {
                // Shift binds tighter than OR, so this is 0x30 | (status >> 4): INSTALL 64 becomes
                // 0x34 (52), DOWNLOAD 80 becomes 0x35 (53), OPEN 32 becomes 0x32 (50), UPDATE 16
                // becomes 0x31 (49) and 0 becomes 0x30 (48).
                appInfoList.get(i).setStatus(0x30 | appInfoList.get(i).getStatus() >> 4);
            }
        }

        Collections.sort(appInfoList, new Comparator<AppInfo> () {
            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                //newDownload(new, no install) / new update : 1 / installed old : 2 / uninstalled old : 3
                String highestPackage = "com.nhn.android.globaltranslation";
                // When rhs is the appstorerecommend entry for this package and lhs is a new
                // INSTALL or DOWNLOAD entry, lhs is ordered after rhs. Statuses 0x34 and 0x35 both
                // contain the 0x34 bits tested here.
                if ( rhs.getPackageName().equals(highestPackage) ) {
                    if ( rhs.getServiceName().equals("appstorerecommend") ){
                        if ( (lhs.getStatus() & (64 >> 4 | 0x30)) == (64 >> 4 | 0x30) ) {
                            return 1;
                        }
                    }
                }

                // Between two new entries, 80 >> 4 is 5, so a low nibble of 1, 4 or 5 (UPDATE,
                // INSTALL, DOWNLOAD) keeps its value, while 0 or 2 (OPEN) is multiplied by ten and
                // falls behind. For example, new OPEN 50 becomes 500 against new DOWNLOAD 53,
                // giving 447, so OPEN sorts after DOWNLOAD.
                if ((lhs.getStatus() & 0x30) == 0x30 && (rhs.getStatus() & 0x30) == 0x30) {
                    int temp1 = 0;
                    //No Install type always forward
                    if ( (lhs.getStatus() & (80 >> 4)) != 0 ) {
                        temp1 = lhs.getStatus();
                    } else {
                        temp1 = lhs.getStatus()*10;
                    }

                    if ( (rhs.getStatus() & (80 >> 4)) != 0 ) {
                        return temp1 - rhs.getStatus();
                    } else {
                        return temp1 - rhs.getStatus()*10;
                    }
                }
                // Otherwise statuses compare numerically, giving the order UPDATE 16, OPEN 32, new
                // entries 48 to 53, INSTALL 64, DOWNLOAD 80.
                return lhs.getStatus() - rhs.getStatus();
            }
        });

        // restore the original status of the new entries
        for ( int i=0; i<appInfoList.size(); i++ ) {
            // No original status (0, 16, 32, 64, 80) has 3 in its high nibble, so only marked
            // entries match; for example, 0x34 keeps 4, which shifts back to 64.
            if ( (appInfoList.get(i).getStatus() & 0xF0) == 0x30 ) {
                int status = appInfoList.get(i).getStatus() & 0x0F;
                status = status << 4;

                appInfoList.get(i).setStatus(status);
            }
        }
        return appInfoList;
    }

    /**
     * Runs for each parsed row. It asks AppVersionUtil whether to show an update, using the row's
     * lastUpdate, isFirstRelease and packageName and the context from requestAppInfo. It then
     * writes "Y" or "N" into newContents, inserts the row into the cache table and hands the row
     * to the base class.
     */
    @Override
    protected boolean updateRow(DbRow column, DbRow row) {
        String updateVersion = column.getValue("lastUpdate");
        String updatePackage = column.getValue("packageName");
        String isFirstRelease = column.getValue("isFirstRelease");
        boolean showUpdate = AppVersionUtil.shouldShowUpdate(mContext, updateVersion, isFirstRelease, updatePackage);
        if ( showUpdate ) {
            column.add(columnSchema[17][0], "Y");
        } else {
            column.add(columnSchema[17][0], "N");
        }
        mDbManager.insert("appinfo_tbl", column);
        return super.updateRow(column, row);
    }
}
