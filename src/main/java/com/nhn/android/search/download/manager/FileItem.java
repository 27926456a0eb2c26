/*
 * Wraps one downloaded file as a checkable list row. Its name, absolute path, size text and date
 * text are computed on first request and then cached, while the modification time is read from the
 * file on each call. The static helpers either filter a list by check state, keeping order, or
 * index checked items by absolute path so selection can be carried across rescans.
 */
package com.nhn.android.search.download.manager;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileItem extends CheckableItem {
    private final File file;

    private String path;
    private String sizeText;
    private String dateText;

    public FileItem(File file)
    {
        this.file = file;
        this.checked = false;
    }

    public static List<FileItem> filterChecked(List<FileItem> source)
    {
        List<FileItem> result = new ArrayList<FileItem>();
        for (FileItem item : source)
        {
            if (item.checked)
                result.add(item);
        }
        return result;
    }

    /**
     * If two checked items share a path, only the later one is kept.
     */
    public static Map<String, FileItem> checkedByPath(List<FileItem> source)
    {
        Map<String, FileItem> result = new HashMap<String, FileItem>();
        for (FileItem item : source)
        {
            if (item.checked)
                result.put(item.getPath(), item);
        }
        return result;
    }

    @Override
    public String getName() {
        if (this.name == null)
            name = file.getName();

        return name;
    }

    public String getSizeText()
    {
        if (this.sizeText == null)
            this.sizeText = DownloadFileUtils.formatFileSize(file);

        return this.sizeText;
    }

    /**
     * The file's modified date, cached after the first call.
     */
    public String getDateText()
    {
        if (this.dateText == null)
            this.dateText = DownloadFileUtils.formatModifiedDate(file);

        return this.dateText;
    }

    public String getPath()
    {
        if (this.path == null)
            path = file.getAbsolutePath();

        return path;
    }

    public boolean deleteFile()
    {
        return file.delete();
    }

    public Uri getUri() {
        return Uri.fromFile(file);
    }

    /**
     * Not cached; File.lastModified returns 0 when the file no longer exists.
     */
    public long getLastModified()
    {
        return file.lastModified();
    }
}
