/*
 * Static helpers that turn 16-bit audio samples into a 0-to-maxValue level, format a duration as a
 * compact string, and run a script in a web view.
 */
package com.nhn.android.search.ui.common;

import android.annotation.SuppressLint;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.TextUtils;

import com.nhn.android.search.R;
import com.nhn.webkit.WebView;

import org.xwalk.core.XWalkView;

public class CommonUtil {
    private static int[] iconResIds = {
            R.drawable._2_001_x_1n,
            R.drawable._2_001_x_1r,
    };

    /**
     * Takes the samples' RMS as a fraction of full scale, multiplies by 300, takes log base 2,
     * caps at 4 and maps 0..4 onto 0..maxValue. Example: an RMS of 0.01 gives 3, log2 about 1.58,
     * so the level is about 0.40 times maxValue; 0.1 gives 30, capped at 4, so maxValue. Values
     * below 1/300 give a negative level, all-zero samples give negative infinity and an empty
     * array gives NaN.
     */
    public static float getScaledLevel(short[] array, float maxValue) {
        float level = 0.0f;
        int realLen = array.length;
        float dBl = getDbInLog(array, 100.0f, realLen);
        float dBi = dBl * 300.0f;
        dBi = (float) (Math.log10(dBi) / Math.log10(2));
        if (dBi > 4.0f) {
            dBi = 4.0f;
        }
        level = (dBi / 4.0f) * maxValue;
        return level;
    }

    private static float getDbInLog(short[] data, float p0, int len) {
        float dBl = 0.0f;
        float P0 = 0.0f;
        float dSum = 0.0f;

        P0 = (float) Math.pow(10.0f, p0 / 10.0f);
        for (int i = 0; i < len; i++) {
            dSum += data[i] * data[i];
        }
        // Dividing by 32768 scales the root mean square of the samples to a fraction of full
        // 16-bit scale.
        dBl = (float) Math.sqrt(dSum / len) / 32768;
        return dBl;
    }

    /**
     * Returns an empty string for zero or negative input and drops leading units that are zero.
     * Example: 3,725,000 ms gives d 0, h 1, m 2, s 5, so the hour branch formats 1, 2 and 5.
     */
    public static String formatDuration(long millis) {
        String stringTime = "";

        if (millis <= 0) {
            return stringTime;
        } else {

            int s = (int) ((millis % 60000) / 1000);
            int m = (int) ((millis % 3600000) / 60000); // minute
            int h = (int) ((millis % 86400000) / 3600000);
            int d = (int) ((millis / 86400000));

            if (d > 0){
                stringTime = String.format("%d일%d시%d분%d초", d, h, m, s);
            }else if (h > 0) {
                stringTime = String.format("%d시%d분%d초", h, m, s);
            } else if (m > 0) {
                stringTime = String.format("%d분%d초", m, s);
            } else {
                stringTime = String.format("%d초", s);
            }
            return stringTime;
        }

    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public static void evaluateScript(WebView web, String script) {
        if (web != null && !TextUtils.isEmpty(script)) {
            if (script.startsWith("javascript:")) {
                script = script.replaceFirst("javascript:", "");
            }
            if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
                if (web instanceof android.webkit.WebView) {
                    ((android.webkit.WebView) web).evaluateJavascript(script, null);
                } else if (web instanceof org.xwalk.core.XWalkView) {
                    ((XWalkView) web).evaluateJavascript(script, null);
                } else {
                    web.loadUrl("javascript:" + script);
                }
            } else {
                web.loadUrl("javascript:" + script);
            }
        }
    }
}
