package com.nhn.android.search.download.manager;

import java.util.Comparator;

/**
 * Newest first, by last modified time, as the week / month / older sections expect.
 */
class FileItemComparator implements Comparator<FileItem> {

    @Override
    public int compare(FileItem a, FileItem b) {
        long x = a.getLastModified();
        long y = b.getLastModified();
        return x < y ? 1 : (x == y ? 0 : -1);
    }
}
