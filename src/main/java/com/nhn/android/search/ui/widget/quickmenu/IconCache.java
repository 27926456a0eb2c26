package com.nhn.android.search.ui.widget.quickmenu;

import java.io.File;

/**
 * Quick-menu icon files kept in one folder. clear() deletes the files held there.
 */
public class IconCache {
    private final File folder;

    public IconCache(File folder) {
        this.folder = folder;
    }

    public void clear() {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
