/*
 * Stores a bitmap in the shared MediaStore images: an entry is inserted first, the JPEG is then
 * written into it, and the entry is deleted again when writing fails.
 */
package com.nhn.android.multimedia.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * Picture helpers.
 */
public class GraphicsUtil {

    /**
     * Saves the bitmap as a JPEG named name in the shared pictures; its uri, or null when it
     * could not be saved (the half-made entry is removed).
     */
    public static Uri addImage(ContentResolver resolver, String name, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The time taken is now, in milliseconds since the epoch.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // Null means the provider made no entry, so there is nothing to clean up.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        boolean saved = false;
        OutputStream out = null;
        try {
            out = resolver.openOutputStream(uri);
            // The JPEG is compressed at quality 90; saved stays false when no stream opens or
            // compress reports failure.
            saved = out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            saved = false;
        } finally {
            // Closing runs whether or not compress threw; a failing close is ignored and does not
            // change saved.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        if (!saved) {
            // Removing the inserted row leaves no empty picture behind.
            resolver.delete(uri, null, null);
            return null;
        }
        return uri;
    }
}
