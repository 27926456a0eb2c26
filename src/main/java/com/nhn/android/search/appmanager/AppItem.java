/*
 * Holds an app's name, package name and icon as public fields, all null until set.
 */
package com.nhn.android.search.appmanager;

import android.graphics.drawable.Drawable;

public class AppItem {
    public String name = null;
    public String packageName = null;
    public Drawable icon = null;
}
