package com.nhn.android.search.history;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nhn.android.search.history.cache.HistoryDatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the visited pages of the history database as list entries, newest first: the URL is the
 * keyword, the page title the display name, the favicon the thumbnail.
 */
public class HistoryLoader {

    public static List<SearchHistoryItem> loadAll() {
        List<SearchHistoryItem> items = new ArrayList<SearchHistoryItem>();
        HistoryDatabaseManager manager = HistoryDatabaseManager.getInstance();
        manager.postUrlTask(5, null);
        Cursor cursor = manager.getHistoryCursor();
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                items.add(new SearchHistoryItem(HistoryDatabaseManager.getUrl(cursor),
                        HistoryDatabaseManager.getTitle(cursor), HistoryDatabaseManager.getLastVisitedDate(cursor),
                        HistoryDatabaseManager.getFavicon(cursor), HistoryDatabaseManager.getTouchIconUrl(cursor)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    public static Bitmap decodeBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
