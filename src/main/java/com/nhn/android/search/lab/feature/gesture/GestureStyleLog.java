/*
 * Lab log entry for a saved gesture style: setStyle keeps the values and appendParams adds them as
 * query parameters on the URL builder from LabLogBase, under the GESTURE_SETTING logging code.
 */
package com.nhn.android.search.lab.feature.gesture;

import com.nhn.android.search.lab.logging.LabLogBase;
import com.nhn.android.search.lab.logging.LoggingType;

public class GestureStyleLog extends LabLogBase {
    private int strokeWidth;
    private String colorHex;
    private int alpha;
    private int uncertainAlpha;

    public GestureStyleLog() {
        super(LoggingType.GESTURE_SETTING.getCode());
    }

    @Override
    public void appendParams() {
        this.urlBuilder.appendQueryParameter("agsc", this.colorHex);
        this.urlBuilder.appendQueryParameter("agsa", this.alpha + "");
        this.urlBuilder.appendQueryParameter("agsuna", this.uncertainAlpha + "");
        this.urlBuilder.appendQueryParameter("agslw", this.strokeWidth + "");
    }

    public void setStyle(int color, int alpha, int uncertainAlpha, float strokeWidth) {
        // Keep only the RGB part of the hex color
        this.colorHex = String.format("%x", new Object[]{Integer.valueOf(color)});
        // %x prints a negative int as unsigned hex, so 0xFF112233 gives "ff112233" and the cut
        // leaves "112233"; a value with six or fewer digits is kept unpadded.
        if(this.colorHex != null && this.colorHex.length() > 6) {
            int length = this.colorHex.length();
            this.colorHex = this.colorHex.substring(length - 6);
        }

        this.alpha = alpha;
        this.uncertainAlpha = uncertainAlpha;
        // The width is truncated, so 12.7 becomes 12.
        this.strokeWidth = (int)strokeWidth;
    }
}
