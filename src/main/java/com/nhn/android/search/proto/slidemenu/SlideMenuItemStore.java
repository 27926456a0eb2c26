package com.nhn.android.search.proto.slidemenu;

import android.text.TextUtils;

import com.nhn.android.search.preference.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's favorite slide menu services, kept as one comma separated preference. Null means the
 * user never saved a list of their own.
 */
public class SlideMenuItemStore {

    private static final String KEY = "keySlideMenuFavoriteItems";

    public static List<String> getItems() {
        String value = AppPreferences.getInstance().getString(KEY, null);
        if (value == null) {
            return null;
        }
        if (value.length() == 0) {
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Arrays.asList(value.split(",")));
    }

    public static void saveItems(List<String> items) {
        AppPreferences.getInstance().putString(KEY, items == null ? null : TextUtils.join(",", items));
    }
}
