package com.nhn.android.search.download.manager;

/**
 * One in-progress resource row. The name is the bundle key, the file name, and downloadId is the
 * download entry id stored under that key.
 */
public class BundleItem extends CheckableItem {

    private int downloadId;
    public BundleItem(String fileName, int downloadId) {
        name = fileName;
        this.downloadId = downloadId;
    }

    public int getDownloadId()
    {
        return downloadId;
    }
}
