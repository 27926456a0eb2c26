/*
 * Static file helpers: recursive copy, delete and size, zipping, view screenshots, file
 * extensions, and turning media content URIs into file paths. The recursive methods walk a tree
 * depth first. zip and zipDirectory work as a pair, naming each entry relative to a base folder.
 */
package com.nhn.android.system;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 파일 관련 유틸 모음.
 */
public class FileUtils {

    /**
     * Empty array used only as a lock; nioCopyFile holds it so those copies run one at a time.
     */
    public static final Object[] DATA_LOCK = new Object[0];

    /**
     * Returns null when the path does not exist; otherwise returns a fixed-size list backed by the
     * listing array.
     */
    public static List<File> getDirFileList(String path) {
        File dir = new File(path);

        List<File> fileList = null;

        if (dir.exists()) {
            File[] files = dir.listFiles();
            fileList = Arrays.asList(files);
        }
        return fileList;
    }

    /**
     * Copies the view's drawing cache into a new bitmap and saves it as screenshot-<millis>.png in
     * the log folder; PNG ignores the quality value. Returns false on any failure, such as the
     * folder not existing.
     */
    public static boolean captureToFile(View v, int quality) {
        v.setDrawingCacheEnabled(true);
        Bitmap viewBitmap = Bitmap.createBitmap(v.getDrawingCache());

        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dst = sdcard + "/napp_cs/log/";
        File screnShotFile = new File(dst, String.format("screenshot-%d.png", System.currentTimeMillis()));
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(screnShotFile);
            viewBitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A directory's children are copied into dst, which is created one level deep if absent.
     * Copying into an existing folder therefore merges the trees and overwrites files with the
     * same name.
     */
    public static void copyDir(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists()) {
                dst.mkdir();
            }
            String[] children = src.list();
            for (String fileName : children) {
                copyDir(new File(src, fileName), new File(dst, fileName));
            }
        } else {
            copyFile(src, dst);
        }
    }

    /**
     * Copies one byte per read; an IOException is logged and then rethrown to the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            int c;
            while ((c = in.read()) != -1) {
                out.write(c);
            }

            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Writes a zip holding one entry named by the file's own name, reading the file in 1 KB
     * blocks.
     */
    public static void zipSingleFile(final File file, final String zipFile) throws IOException {
        byte[] buf = new byte[1024];
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
            out.putNextEntry(new ZipEntry(file.getName()));
            FileInputStream in = new FileInputStream(file);

            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.closeEntry();
            out.close();
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Copies with a single transferTo call while holding DATA_LOCK. Any IOException gives false,
     * and both channels are closed, ignoring errors from closing.
     */
    public static boolean nioCopyFile(File src, File dst) {
        boolean success = true;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        synchronized (DATA_LOCK) {
            try {
                inputChannel = new FileInputStream(src).getChannel();
                outputChannel = new FileOutputStream(dst).getChannel();
                inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            } catch (IOException e) {
                success = false;
            } finally {
                if (inputChannel != null && inputChannel.isOpen()) {
                    try {
                        inputChannel.close();
                    } catch (IOException e) {
                    }
                }
                if (outputChannel != null && outputChannel.isOpen()) {
                    try {
                        outputChannel.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return success;
    }

    /**
     * Entry names are file paths with the base path and its separator removed: with base /a/log,
     * the file /a/log/db/x.db becomes db/x.db. Folders get no entries of their own, so empty
     * folders are dropped. Each putNextEntry closes the entry before it.
     */
    public static final void zip(File directory, File base,
                                  ZipOutputStream zos) throws IOException {
        File[] files = directory.listFiles();
        byte[] buffer = new byte[8192];
        int read = 0;
        for (int i = 0, n = files.length; i < n; i++) {
            if (files[i].isDirectory()) {
                zip(files[i], base, zos);
            } else {
                FileInputStream in = new FileInputStream(files[i]);
                ZipEntry entry = new ZipEntry(files[i].getPath().substring(
                                                  base.getPath().length() + 1));
                zos.putNextEntry(entry);
                while (-1 != (read = in.read(buffer))) {
                    zos.write(buffer, 0, read);
                }
                in.close();
            }
        }
    }

    /**
     * Uses the folder as its own base so entry names start inside it; close finishes the archive.
     */
    public static final void zipDirectory(File directory, File zipfile) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(
            new FileOutputStream(zipfile));
        zip(directory, directory, zos);
        zos.close();
    }

    public static String getFileExt(File file) {
        return getFileExt(file.getName());
    }

    /**
     * Returns the text after the last dot: a.tar.gz gives gz, name. gives an empty string, and a
     * name with no dot gives null.
     */
    public static String getFileExt(String fileName) {
        String ext = null;
        int i = fileName.lastIndexOf(".");
        if (i >= 0) {
            ext = fileName.substring(i + 1);
        }
        return ext;
    }

    /**
     * Adds file lengths recursively, and a null file gives 0. An exception while walking is logged
     * and the sum found so far is returned.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if (file == null) {
            return 0;
        }
        File[] fileList = file.listFiles();
        try {
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size += getFolderSize(fileList[i]);
                } else {
                    size += fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /**
     * Reads the DATA column from the first row that the URI's query returns.
     */
    public static String getRealPathFromURI10(Context c, Uri contentUri) {
        String[] projections = { MediaStore.Images.Media.DATA };
        Cursor cursor = c.getContentResolver().query(contentUri, projections, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Runs the loader's query on the calling thread; a null cursor gives null.
     */
    public static String getRealPathFromURI18(final Context context, final Uri uri) {
        Cursor cursor = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        CursorLoader cursorLoader = new CursorLoader(context, uri, projection, null, null, null);
        cursor = cursorLoader.loadInBackground();
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } else {
            return null;
        }
    }

    /**
     * For a document URI, the id after the colon, as in image:42, is looked up among external
     * images by _id. An id that does not split into exactly two parts, or has no matching row,
     * leaves an empty string. Other URIs return their path.
     */
    public static String getRealPathFromURI19(Context context, Uri contentUri) {
        String imagePath = "";
        if (DocumentsContract.isDocumentUri(context, contentUri)) {
            String wholeID = DocumentsContract.getDocumentId(contentUri);

            String[] ids = wholeID.split(":");
            if (ids.length == 2) {
                String id = ids[1];

                String[] projection = { MediaStore.Images.Media.DATA };

                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                                   projection,
                                                                   "_id=?",
                                                                   new String[] { id }, null);

                int columnIndex = cursor.getColumnIndex(projection[0]);
                if (cursor.moveToFirst()) {
                    imagePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } else {
            imagePath = contentUri.getPath();
        }
        return imagePath;
    }

    /**
     * Deletes children before their folder. The first file that cannot be deleted throws
     * FileNotFoundException and stops the rest.
     */
    public static void delete(File target) throws IOException {
        if (target.isDirectory()) {
            for (File file : target.listFiles()) {
                delete(file);
            }
        }
        if (!target.delete()) {
            throw new FileNotFoundException("Failed to delete file: " + target);
        }
    }
}
