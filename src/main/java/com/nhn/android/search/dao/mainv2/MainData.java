/*
 * Maps one key/value pair onto the columns of its table row; toContentValues gives the values an
 * insert or update needs, under the column names "key" and "value".
 */
package com.nhn.android.search.dao.mainv2;

import android.content.ContentValues;

import com.nhn.android.apptoolkit.databinder.db.TableData;

/**
 * One key/value row of main_data_info_tbl35 (key is the primary key).
 */
public class MainData extends TableData {

    public String key;

    public String value;

    public MainData() {
    }

    public MainData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        return cv;
    }
}
