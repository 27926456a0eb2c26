/*
 * Queries the media store for image paths sorted by modification time, newest first, and keeps
 * those whose file still exists as LocalCover entries. buildAlbumList then groups that
 * newest-first array by parent folder, one entry per folder.
 */
package com.nhn.android.search.lab.feature.cover.gallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the images on the device through the media store, newest first.
 */
public class LocalCoverScanner {

    public static LocalCover[] scan(Context context) {
        List<LocalCover> covers = new ArrayList<LocalCover>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED},
                    null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows whose file has since been deleted are skipped.
                    if (path != null && new File(path).exists()) {
                        // DATE_MODIFIED is in seconds
                        covers.add(new LocalCover(path, cursor.getLong(1) * 1000L, "ga"));
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure during the query or the loop is printed, and the covers collected up to
            // then are returned.
            t.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return covers.toArray(new LocalCover[covers.size()]);
    }

    /**
     * One entry per folder, in scan order: the folder's newest image, described by the folder
     * name.
     */
    public static List<GalleryItem> buildAlbumList(LocalCover[] covers) {
        // LinkedHashMap keeps first-seen order; since the input is newest first, each folder's
        // first cover is its newest, and albums are ordered by their newest image.
        Map<String, GalleryItem> albums = new LinkedHashMap<String, GalleryItem>();
        for (LocalCover cover : covers) {
            File folder = new File(cover.path).getParentFile();
            String key = folder == null ? "" : folder.getAbsolutePath();
            // Example: /a/1.jpg, /b/2.jpg, /a/3.jpg give two entries, /a with 1.jpg titled "a",
            // then /b with 2.jpg titled "b".
            if (!albums.containsKey(key)) {
                albums.put(key, new LocalCover(cover.path, cover.modifiedMillis, folder == null ? "" : folder.getName()));
            }
        }
        return new ArrayList<GalleryItem>(albums.values());
    }
}
