package com.nhn.android.search.photoupload;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.nhn.android.search.ui.common.AppStorage;

import java.io.File;

/**
 * Files for the photo upload: where the camera writes its picture, and the file behind a picked
 * gallery image.
 */
public class PhotoFileUtils {

    /**
     * A new, not yet existing file in the app's "photoupload" cache directory (internal storage
     * when external is not available).
     */
    public static File createTempPhotoFile(Context context) {
        File dir = AppStorage.getCacheSubDirWithFallback(context, "photoupload", true);
        return new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Makes sure the directory of the given file exists, so the camera can write there.
     */
    public static void preparePhotoFile(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * A file: uri gives its path; a content: uri is looked up in the media store for its data path.
     * Null when the uri names no file.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null) {
                    return new File(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
