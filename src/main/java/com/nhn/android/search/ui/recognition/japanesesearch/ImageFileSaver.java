package com.nhn.android.search.ui.recognition.japanesesearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.nhn.android.search.ui.AlertDialogFactory;
import com.nhn.android.search.ui.common.AppStorage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes Japanese-search images as JPEG files into the search's data directory, which the history
 * screen empties when all entries are deleted.
 */
class ImageFileSaver {
    /** Longest side of a history thumbnail, in pixels. */
    private static final int THUMBNAIL_SIZE = 240;

    /** Keeps the last camera frame as captured.jpg; failures are ignored. */
    static void saveCapturedImage(Context context, Bitmap bitmap) {
        write(context, bitmap, "captured");
    }

    /**
     * Saves a thumbnail of the bitmap, turned upright by rotation degrees, as name.jpg. Returns the
     * file, or null when it could not be written.
     */
    static File saveImage(Context context, Bitmap bitmap, String name, int rotation) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        Bitmap thumbnail = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        File file = write(context, thumbnail, name);
        if (thumbnail != bitmap) {
            thumbnail.recycle();
        }
        return file;
    }

    private static File write(Context context, Bitmap bitmap, String name) {
        File dir = AppStorage.getDataDir(context, AlertDialogFactory.JAPANESE_SEARCH_DIR);
        if (dir == null || bitmap == null) {
            return null;
        }
        File file = new File(dir, name + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out) ? file : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
