/*
 * Keeps a local history of typed or opened URLs in a UrlHistoryDb behind one shared store, with
 * static helpers that read the url, title and created_date columns from a cursor's current row.
 * insertUrl, updateTitle and markVisited do nothing unless the URL history preference is on and
 * the "SECRET" lab feature is off, while clear and deleteUrl run regardless of that setting. Every
 * instance method locks on the store. insertUrl is the only method that opens the database, so
 * updateTitle, markVisited, getRecentHistory and queryUrl return false or null until the first
 * insert.
 */
package com.nhn.android.search.ui.control.urlinput.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.preference.AppPreferences;

public class UrlHistoryStore {
    private static UrlHistoryStore instance = null;
    private UrlHistoryDb db;

    private UrlHistoryStore() {
        db = new UrlHistoryDb();
    }

    /**
     * Creates the store and its database wrapper on the first call and returns that same object
     * afterwards.
     */
    public static UrlHistoryStore getInstance() {
        if (instance == null) {
            instance = new UrlHistoryStore();
        }
        return instance;
    }

    /**
     * Returns null when the cursor is null or is positioned before the first row or after the last
     * row.
     */
    public static String getUrl(Cursor cur) {
        String url = null;
        if (cur != null && !cur.isBeforeFirst() && !cur.isAfterLast()) {
            url = cur.getString(cur.getColumnIndex("url"));
        }
        return url;
    }

    /**
     * Deletes rows whose created_date is below the cutoff and also every row never marked visited,
     * whatever its date; getRecentHistory calls this while already holding the same lock.
     */
    private void deleteOlderThan(long val) {
        synchronized (this) {
            String where = String.format("%s < %d OR %s == 0", "created_date", val, "is_visited");
            db.delete(where);
        }
    }

    public static String getTitle(Cursor cur) {
        String title = null;
        if (cur != null && !cur.isBeforeFirst() && !cur.isAfterLast()) {
            title = cur.getString(cur.getColumnIndex("title"));
        }
        return title;

    }

    /**
     * Returns -1 instead of a date when the cursor has no current row.
     */
    public static long getCreatedDate(Cursor cur) {
        long time = -1;
        if (cur != null && !cur.isBeforeFirst() && !cur.isAfterLast()) {
            time = cur.getLong(cur.getColumnIndex("created_date"));
        }
        return time;
    }

    // doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * URL 히스토리 설정 여부 확인후 사용자가 비밀모드 여부 체크
     */
    private boolean isHistoryEnabled() {
        boolean enabled = false;
        enabled = AppPreferences.getInstance().isUrlHistoryEnabled() && !FeatureLabManager.getInstance().isTurnedOn("SECRET");
        return enabled;
    }

    /**
     * Opens the database on demand, so a first insert is what lets the update and query methods
     * stop returning early.
     */
    public void insertUrl(String url, long histCode) {
        synchronized (this) {
            if (!isHistoryEnabled()) {
                return;
            }
            if (!db.isOpen()) {
                db.open();
            }
            ContentValues values = new ContentValues();
            values.put("url", url);
            db.insert(values);
        }
    }

    public void updateTitle(String url, String title) {
        synchronized (this) {
            if (!isHistoryEnabled()) {
                return;
            }
            if (!db.isOpen()) {
                return;
            }
            String where;
            if (TextUtils.lastIndexOf(url, '/') == url.length() - 1) {
                where = String.format("%s = '%s' OR %s = '%s'", "url", escapeQuotes(url), "url", escapeQuotes(TextUtils.substring(url, 0, url.length() - 1)));
            } else {
                where = String.format("%s = '%s'", "url", escapeQuotes(url));
            }
            db.updateColumn("title", title, where);
        }
    }

    /**
     * Sets is_visited to 1 and refreshes created_date to now, which keeps the row out of the
     * unvisited sweep in deleteOlderThan; returns whatever updateValues reports.
     */
    public boolean markVisited(String url) {
        synchronized (this) {
            if (!isHistoryEnabled()) {
                return false;
            }
            if (!db.isOpen()) {
                return false;
            }
            String where;
            // The same trailing-slash match as updateTitle.
            if (TextUtils.lastIndexOf(url, '/') == url.length() - 1) {
                where = String.format("%s = '%s' OR %s = '%s'", "url", escapeQuotes(url), "url", escapeQuotes(TextUtils.substring(url, 0, url.length() - 1)));
            } else {
                where = String.format("%s = '%s'", "url", escapeQuotes(url));
            }

            ContentValues values = new ContentValues();
            values.put("is_visited", 1);
            values.put("created_date", System.currentTimeMillis());
            return db.updateValues("is_visited", values, where);
        }
    }

    /**
     * 로컬에 저장된 히스토리를 삭제
     */
    public void clear() {
        synchronized (this) {
            // 기록을 지우는 경우는 권한 체크를 하지 않고 무조건 한다.
            db.deleteAll();
        }
    }

    public boolean deleteUrl(String url) {
        synchronized (this) {
            String where = String.format("%s = '%s'", "url", escapeQuotes(url));
            return db.delete(where);
        }
    }

    /**
     * 최근의 제한된 개수만큼의 히스토리를 얻어옴
     */
    public Cursor getRecentHistory() {
        // Returns null when the database is not open.
        synchronized (this) {
            if (!db.isOpen()) {
                return null;
            }
            Cursor ret = db.queryAll();
            // With more than 200 rows, the created_date of the 200th row in queryAll's order
            // becomes the cutoff, and the cursor is moved back to its first row before it is
            // returned.
            if (ret != null && ret.getCount() > 200) {
                // 200개 이후의 데이터는 전부 지움
                ret.moveToPosition(199);
                deleteOlderThan(getCreatedDate(ret));
                ret.moveToFirst();
            }
            return ret;
        }
    }

    /**
     * value로 query
     */
    public Cursor queryUrl(String value) {
        // Returns null when the database is not open; otherwise the value is passed straight to
        // db.query.
        synchronized (this) {
            if (!db.isOpen()) {
                return null;
            }
            return db.query(value);
        }
    }
}
