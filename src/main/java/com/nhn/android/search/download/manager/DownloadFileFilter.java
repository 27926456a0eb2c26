package com.nhn.android.search.download.manager;

import java.io.File;
import java.io.FileFilter;

/**
 * Finished downloads only: plain files that are not hidden and not a download still in progress
 * (FileDownloader writes those with a temporary extension).
 */
class DownloadFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file.isFile() && !file.isHidden() && !file.getName().endsWith(".ndtemp");
    }
}
