/*
 * Supplies the app database's schema to DbManager: its version, the tables to create on a fresh
 * database, and the steps for an upgrade. Creating one registers it as DbManager's listener.
 */
package com.nhn.android.search;

import android.database.sqlite.SQLiteDatabase;

import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.musicsearch.MusicHistoryDb;
import com.nhn.android.search.dao.recognition.SbiHistoryDao;
import com.nhn.android.search.dao.recognition.code.BarcodeHistoryDao;
import com.nhn.android.search.history.common.JapaneseHistoryStore;

public class SearchDbListener implements DbManager.DbManagerListener {

    public SearchDbListener() {
        DbManager.getInstance().setDBManagerListener(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BarcodeHistoryDao.createTable();
        MusicHistoryDb.createTable();
        SbiHistoryDao.createTable();
        JapaneseHistoryStore.getInstance().createTable();
    }

    @Override
    public int getVersion() {
        return 4;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade first reruns the same table creation as a fresh database. Only an upgrade
        // starting at version 2 also upgrades the barcode table and saves the menu panel
        // timestamp, so upgrades from version 1 or 3 skip both.
        onCreate(db);
        if (oldVersion == 2) {
            BarcodeHistoryDao.upgradeTable(db);
            MenuPanelManager.getInstance().saveTimestamp();
        }
    }
}
