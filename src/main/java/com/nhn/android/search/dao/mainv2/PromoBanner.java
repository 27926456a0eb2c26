/*
 * Holds one promo banner row (code, link URL, background color and timestamp) bound through
 * @DataElement names, and turns it into ContentValues for storage.
 */
package com.nhn.android.search.dao.mainv2;

import android.content.ContentValues;

import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.db.TableData;

public class PromoBanner extends TableData {

    @DataElement(name = "code")
    public String code;

    @DataElement(name = "url")
    public String url;

    @DataElement(name = "bgColor")
    public String bgColor;

    @DataElement(name = "timestamp")
    public long timestamp;


    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("code", code);
        cv.put("url", url);
        cv.put("bgColor", bgColor);
        cv.put("timestamp", timestamp);

        return cv;
    }

}
