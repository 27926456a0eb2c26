/*
 * A suggestion row holding its source type, title, URL and a time in epoch milliseconds. The time
 * is given either as milliseconds or as a "yyyy-MM-dd HH:mm:ss" string.
 */
package com.nhn.android.search.ui.control.urlinput;

import java.text.SimpleDateFormat;

public class URLInputSuggestListItem {
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final Type type;
    public final String title;
    public final String url;
    public final long time;

    public URLInputSuggestListItem(Type type, String title, String url, long time) {
        this.type = type;
        this.title = title;
        this.url = url;
        this.time = time;
    }

    public URLInputSuggestListItem(Type type, String title, String url, String timeString) {
        this.type = type;
        this.title = title;
        this.url = url;
        this.time = parseTime(timeString);
    }

    /**
     * Parsing uses the shared format in the default time zone. Any failure, including a null or
     * malformed string, is swallowed and yields 0, so callers cannot tell a bad string from time
     * zero.
     */
    public static long parseTime(String datetimeString) {
        long returnVal = 0;
        try {
            returnVal = dateFormat.parse(datetimeString).getTime();
        } catch (Exception e) {
        }
        return returnVal;
    }

    /**
     * Suggestion sources; the value decides which click statistic finishWithResult sends.
     */
    public enum Type { BOOKMARK, FAVORITE, INPUTTED }
}
