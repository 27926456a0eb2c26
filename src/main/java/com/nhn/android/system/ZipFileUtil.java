/*
 * Extracts a zip archive by reading its entries in order from one ZipInputStream and copying each
 * chosen file under the destination directory through a single reused buffer. Any I/O failure ends
 * the run and yields null, and files already written stay on disk.
 */
package com.nhn.android.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts zip archives.
 */
public class ZipFileUtil {

    /**
     * Extracts the files of a zip into destPath, keeping their folders when keepFolders is set and
     * otherwise flattening them to their file names. A filter, when given, chooses the entries.
     * Returns the paths written, or null when the archive could not be read.
     */
    public static String[] unzip(String zipPath, String destPath, boolean keepFolders, FilenameFilter filter) {
        List<String> files = new ArrayList<String>();
        File destDir = new File(destPath);
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            // Directory entries are skipped, because the folders a file needs are made from its
            // own parent path.
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // With keepFolders off, "a/b/c.txt" becomes "c.txt". Two entries with the same
                // file name then write to one file, the later overwriting the earlier, and that
                // path is listed twice.
                String name = keepFolders ? entry.getName() : new File(entry.getName()).getName();
                if (filter != null && !filter.accept(destDir, name)) {
                    continue;
                }
                File out = new File(destDir, name);
                // Skips entries whose resolved path lands outside destDir, such as "../x". The
                // appended separator stops a sibling like "dest2" from passing a prefix test
                // against "dest".
                if (!out.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream output = new FileOutputStream(out);
                try {
                    copy(zip, output, buffer);
                } finally {
                    output.close();
                }
                files.add(out.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                }
            }
        }
        return files.toArray(new String[files.size()]);
    }

    static void copy(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        int read;
        // Reads only the current entry's bytes: the zip stream returns -1 at the entry's end,
        // which ends the loop.
        while ((read = input.read(buffer)) > 0) {
            output.write(buffer, 0, read);
        }
    }
}
