package com.nhn.android.search.download.manager;

/**
 * One in-progress resource row. The name is the bundle key and count is the int stored under that
 * key.
 */
public class BundleItem extends CheckableItem {

    private int count;
    public BundleItem(String resourceString, int count) {
        name = resourceString;
        this.count = count;
    }

    public int getCount()
    {
        return count;
    }
}
