/*
 * Holds one search history entry: a keyword plus an optional display name, timestamp, thumbnail
 * and extra text. Each constructor fills a different subset and leaves the rest null or 0. The
 * full constructor stores the thumbnail only as bytes, and the history adapter later decodes them
 * and keeps the Bitmap through setThumbnail. An item left with a 0 timestamp is older than any
 * two-week cutoff, so it is dropped when the history list groups by date.
 */
package com.nhn.android.search.history;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class SearchHistoryItem extends HistoryItem {
    private String keyword;

    private Bitmap thumbnail;

    private byte[] thumbnailBytes;

    private String extraInfo;

    private String displayName;

    private long timestamp;

    public SearchHistoryItem(String keyword) {
        this.keyword = keyword;
    }

    public SearchHistoryItem(String keyword, long timestamp) {
        this.keyword = keyword;
        this.timestamp = timestamp;
    }

    public SearchHistoryItem(String keyword, Bitmap thumbnail) {
        this.keyword = keyword;
        this.thumbnail = thumbnail;
    }

    public SearchHistoryItem(String keyword, String displayName) {
        this.keyword = keyword;
        this.displayName = displayName;
    }

    public SearchHistoryItem(String keyword, String displayName, long timestamp, byte[] thumbnail, String extraInfo) {
        this.keyword = keyword;
        this.displayName = displayName;
        this.timestamp = timestamp;
        this.thumbnailBytes = thumbnail;
        this.extraInfo = extraInfo;
    }

    @Override
    public String getTitle() {
        // Example: a displayName of null or "" returns the keyword, while a displayName of "News"
        // returns "News".
        return TextUtils.isEmpty(displayName) ? keyword : displayName;
    }

    public void setThumbnail(Bitmap bitmap) {
        thumbnail = bitmap;
    }

    public void setExtraInfo(String more) {
        extraInfo = more;
    }

    public String getKeyword() {
        return keyword;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte[] getThumbnailBytes() {
        return thumbnailBytes;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

}
