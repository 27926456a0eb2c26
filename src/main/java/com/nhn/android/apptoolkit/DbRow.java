package com.nhn.android.apptoolkit;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * One row of named string values, in the order they were added. A name added again keeps its
 * place and takes the new value.
 */
public class DbRow {
    ArrayList<String> mNames = new ArrayList<String>();
    ArrayList<String> mValues = new ArrayList<String>();

    public void add(String name, String value) {
        int index = mNames.indexOf(name);
        if (index >= 0) {
            mValues.set(index, value);
        } else {
            mNames.add(name);
            mValues.add(value);
        }
    }

    public void clear() {
        mNames.clear();
        mValues.clear();
    }

    /**
     * Column names joined by separator and wrapped in prefix and suffix: "(a,b,c)".
     */
    public String getColumnNames(String separator, String prefix, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        for (int i = 0; i < mNames.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(mNames.get(i));
        }
        return builder.append(suffix).toString();
    }

    public ContentValues getConentValues() {
        ContentValues values = new ContentValues();
        for (int i = 0; i < mNames.size(); i++) {
            values.put(mNames.get(i), mValues.get(i));
        }
        return values;
    }

    public int getLength() {
        return mNames.size();
    }

    public String getName(int index) {
        return mNames.get(index);
    }

    public String getValue(int index) {
        return (index >= 0 && index < mValues.size()) ? mValues.get(index) : null;
    }

    public String getValue(String name) {
        return getValue(mNames.indexOf(name));
    }
}
