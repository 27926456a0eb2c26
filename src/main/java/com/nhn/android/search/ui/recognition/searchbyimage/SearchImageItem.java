/*
 * Holds one entry of the image search history, built either from a plain history cursor or from a
 * detail cursor. The detailed flag records which. Plain items carry id and imageUrl; detailed ones
 * carry detailKey, name, subtitle and a local image file name, and the other variant's fields are
 * null. Apart from the checked flag the adapter uses for selection, every field is final.
 */
package com.nhn.android.search.ui.recognition.searchbyimage;

import android.database.Cursor;
import android.text.TextUtils;

import com.nhn.android.search.dao.recognition.WineHistoryDao;

import java.util.Date;

public class SearchImageItem {
    public final boolean detailed;
    public final String detailKey;
    public final String detailName;
    public final String detailSubtitle;
    public final String dateText;
    public final String id;
    public final String imageUrl;
    public final String keyword;
    public final String localImageName;
    public final long timestamp;
    public final String url;
    private boolean checked = false;

    public static SearchImageItem fromCursor(Cursor cursor) {
        // Columns are read by fixed index starting at 1, so the query behind the cursor must keep
        // this column order.
        String id = cursor.getString(1);
        String url = cursor.getString(2);
        String keyword = cursor.getString(3);
        String imageUrl = cursor.getString(4);
        long time = cursor.getLong(5);
        Date date = new Date();
        date.setTime(time);
        String strDate = null;
        if (date != null) {
            // Date counts years from 1900 and months from 0, hence the additions; getMonth 0 with
            // getDate 5 gives the parts 01 and 05. The device's default time zone decides the day.
            strDate = String.format("%04d.%02d.%02d", Integer.valueOf(1900 + date.getYear()), Integer.valueOf(date.getMonth() + 1), Integer.valueOf(date.getDate()));
        }
        return new SearchImageItem(id, url, keyword, imageUrl, strDate, time);
    }

    public static SearchImageItem fromDetailCursor(Cursor cursor) {
        String key = cursor.getString(0);
        String keyword = cursor.getString(2);
        String name = cursor.getString(3);
        String subtitle = cursor.getString(4);
        long time = cursor.getLong(7);
        Date date = new Date();
        date.setTime(time);
        String strDate = null;
        if (date != null) {
            strDate = String.format("%04d.%02d.%02d", Integer.valueOf(1900 + date.getYear()), Integer.valueOf(date.getMonth() + 1), Integer.valueOf(date.getDate()));
        }
        String localName = cursor.getString(5);
        String url = null;
        // Anything the lookup throws leaves url null, which falls through to the fallback built
        // from the key.
        try {
            url = WineHistoryDao.queryContent(key, 0).getString(22);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(url)) {
            url = ("http://www.wine21.com/13_WineSearch/winesearch01_view.php?SelUno=" + key);
        }
        return new SearchImageItem(key, keyword, name, subtitle, localName, url, strDate, time);
    }

    public SearchImageItem(String id, String url, String keyword, String imageUrl, String dateText, long time) {
        this.detailed = false;
        this.detailKey = null;
        this.detailName = null;
        this.detailSubtitle = null;
        this.localImageName = null;
        this.dateText = dateText;
        this.timestamp = time;
        this.keyword = keyword;
        this.imageUrl = imageUrl;
        this.url = url;
        this.id = id;
    }

    /**
     * Private, so detailed items come only from fromDetailCursor; id and imageUrl stay null, which
     * is why the adapter loads their thumbnail from localImageName.
     */
    private SearchImageItem(String detailKey, String keyword, String detailName, String detailSubtitle, String localImageName, String url, String dateText, long time) {
        this.detailed = true;
        this.detailKey = detailKey;
        this.keyword = keyword;
        this.detailName = detailName;
        this.detailSubtitle = detailSubtitle;
        this.dateText = dateText;
        this.timestamp = time;
        this.localImageName = localImageName;
        this.imageUrl = null;
        this.url = url;
        this.id = null;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return this.checked;
    }
}
