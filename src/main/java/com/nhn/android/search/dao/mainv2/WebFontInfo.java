/*
 * Bound web font record with a code, a preview size and a timestamp; isDefault reports whether the
 * code still equals the DEFAULT marker.
 */
package com.nhn.android.search.dao.mainv2;

import com.nhn.android.apptoolkit.databinder.DataElement;
import com.nhn.android.apptoolkit.databinder.db.TableClass;
import com.nhn.android.apptoolkit.databinder.db.TableData;

@TableClass
public class WebFontInfo extends TableData {

    public static final String DEFAULT = "";

    @DataElement(name = "code")
    public String code = DEFAULT;

    @DataElement(name = "previewSize")
    public float previewSize;

    @DataElement(name = "timestamp")
    public long timestamp;

    public WebFontInfo() {

    }

    /**
     * Sets code and previewSize only; code must not be null, because isDefault calls equals on it.
     */
    public WebFontInfo(String code, boolean isNotoSans, float previewSize) {
        this.code = code;
        this.previewSize = previewSize;
    }

    public boolean isDefault() {
        return code.equals(DEFAULT);
    }
}
