package com.nhn.android.font;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Finds the fonts that installed font packages carry (assets/fonts/*.ttf inside the package file)
 * and copies one out into a folder of the app when it is chosen.
 */
public class FontLoader {

    static final String FONT_PACKAGE_PREFIX = "com.monotype.android.font.";
    static final String FONT_ASSET_FOLDER = "assets/fonts/";

    /**
     * One entry per font file of each font package: path and alternatePath name the package file,
     * alternateName the entry inside it. None is installed until getFontPath copies it out.
     */
    public static FontInfo[] loadFonts(Context context) {
        List<FontInfo> fonts = new ArrayList<FontInfo>();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (app.packageName == null || !app.packageName.startsWith(FONT_PACKAGE_PREFIX) || app.sourceDir == null) {
                continue;
            }
            CharSequence label = pm.getApplicationLabel(app);
            ZipFile zip = null;
            try {
                zip = new ZipFile(app.sourceDir);
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (name.startsWith(FONT_ASSET_FOLDER) && name.toLowerCase().endsWith(".ttf")
                            && name.indexOf('/', FONT_ASSET_FOLDER.length()) < 0) {
                        FontInfo info = new FontInfo();
                        info.installed = false;
                        info.path = app.sourceDir;
                        info.alternatePath = app.sourceDir;
                        info.alternateName = name;
                        info.fontName = name.substring(FONT_ASSET_FOLDER.length(), name.length() - 4);
                        info.displayName = label != null ? label.toString() : info.fontName;
                        fonts.add(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return fonts.toArray(new FontInfo[0]);
    }

    /**
     * Path of the font's file in folder (fontName.ttf). With extract set, a file not there yet is
     * copied out of the font's package first. "" when there is no such file.
     */
    public static String getFontPath(File folder, FontInfo fontInfo, boolean extract) {
        File target = new File(folder, fontInfo.fontName + ".ttf");
        if (!target.exists() && extract && fontInfo.alternatePath != null && fontInfo.alternateName != null) {
            folder.mkdirs();
            ZipFile zip = null;
            try {
                zip = new ZipFile(fontInfo.alternatePath);
                ZipEntry entry = zip.getEntry(fontInfo.alternateName);
                if (entry != null) {
                    InputStream in = zip.getInputStream(entry);
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                target.delete();
            } finally {
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return target.exists() ? target.getAbsolutePath() : "";
    }
}
