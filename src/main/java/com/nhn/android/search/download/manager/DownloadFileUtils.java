/*
 * Helpers for the download manager: they list the files in the external-storage Download and Naver
 * folders through DownloadFileFilter, sort them with FileItemComparator, and format a file's size
 * and modified date for display.
 */
package com.nhn.android.search.download.manager;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class DownloadFileUtils {

    private static FileFilter fileFilter = new DownloadFileFilter();

    static final String downloadDirectory = Environment.getExternalStorageDirectory() + File.separator + "Download";
    static final String appDirectory = Environment.getExternalStorageDirectory() + File.separator + "Naver";

    /**
     * Divides by 1024 for each unit only while the value is strictly above 1024. So 1536 bytes
     * gives 1.5KB, but exactly 1024 bytes stays in bytes and, being a float, prints as 1024.0B.
     */
    static String formatFileSize( File file ){

        String fileSize;
        float size = file.length();
        if(size > 1024){
            float kb = size/1024;
            if(kb > 1024){
                float mb = kb/1024;
                if(mb > 1024){
                    float gb = mb/1024;
                    fileSize = String.format("%.1fGB", gb);
                }else{
                    fileSize = String.format("%.1fMB", mb);
                }
            }else{
                fileSize = String.format("%.1fKB", kb);
            }
        }else{
            fileSize = size + "B";
        }

        return fileSize;
    }

    /**
     * Gathers the entries the filter accepts from both folders into one list. A folder that is
     * missing, is not a directory or gives a null listing adds nothing, so the result may be
     * empty.
     */
    static List<FileItem> listDownloadFiles() {

        File directory = new File(downloadDirectory);

        List<FileItem> list = new ArrayList<FileItem>();

        if (directory.isDirectory()== true) {
            File[] files = directory.listFiles(fileFilter);

            if (files != null) {
                for(File file : files){
                    list.add(new FileItem(file));
                }
            }
        }

        File appFolder = new File(DownloadFileUtils.appDirectory);
        if (appFolder.isDirectory()== true) {
            File[] files = appFolder.listFiles(fileFilter);

            if (files != null) {
                for(File file : files){
                    list.add(new FileItem(file));
                }
            }
        }

        Collections.sort(list, new FileItemComparator());

        return list;
    }

    static String formatModifiedDate(File file){
        // Builds a new formatter on each call and gives year.month.day in the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        return dateFormat.format(new Date(file.lastModified()));
    }

}
