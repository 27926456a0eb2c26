package com.nhn.android.font;

import java.io.File;
import java.util.ArrayList;

/**
 * The extra fonts that LG devices keep in their own font folder; each is a ready file, so it is
 * installed.
 */
public class LgFontLoader {

    static final String LG_FONT_FOLDER = "/data/fonts";

    public static ArrayList<FontInfo> loadFonts() throws Exception {
        ArrayList<FontInfo> fonts = new ArrayList<FontInfo>();
        File[] files = new File(LG_FONT_FOLDER).listFiles();
        if (files == null) {
            return fonts;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isFile() && name.toLowerCase().endsWith(".ttf")) {
                FontInfo info = new FontInfo();
                info.installed = true;
                info.path = file.getAbsolutePath();
                info.fontName = name.substring(0, name.length() - 4);
                info.displayName = info.fontName;
                fonts.add(info);
            }
        }
        return fonts;
    }
}
