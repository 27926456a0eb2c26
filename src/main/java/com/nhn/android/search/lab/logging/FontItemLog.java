/*
 * Builds the lab log for one font. It adds the font's name and alternate name, plus the device
 * manufacturer and model, after the common parameters that LabLogBase.buildUrl appends first.
 */
package com.nhn.android.search.lab.logging;

import android.os.Build;
import android.text.TextUtils;

import com.nhn.android.font.FontInfo;

public class FontItemLog extends LabLogBase {

    FontInfo fontInfo;

    public FontItemLog(FontInfo fontInfo) {
        super(LoggingType.FONT_ITEM.getCode());
        this.fontInfo = fontInfo;
    }

    /**
     * Turns both null and an empty string into "", so fn and fpkg always carry a value.
     */
    private String emptyIfNull(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    @Override
    public void appendParams() {
        urlBuilder.appendQueryParameter("fn", emptyIfNull(fontInfo.fontName));//font name
        urlBuilder.appendQueryParameter("fpkg", emptyIfNull(fontInfo.alternateName));//font package
        urlBuilder.appendQueryParameter("mf", Build.MANUFACTURER);//manufacturer
        urlBuilder.appendQueryParameter("md", Build.MODEL);//model
    }
}
