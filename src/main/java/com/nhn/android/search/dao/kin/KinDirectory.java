/*
 * Value for one kin directory. Two instances are equal when their dirId strings match, and
 * toString shows only the last segment of namePath.
 */
package com.nhn.android.search.dao.kin;

public class KinDirectory {
    public String dirId;
    public String name;
    public String namePath;

    public int depth = 0;

    public KinDirectory(String dirId, String name, String namePath) {
        this.dirId = dirId;
        this.name = name;
        this.namePath = namePath;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        return dirId.equals(((KinDirectory)o).dirId);
    }

    @Override
    public String toString() {
        // For "A>B>C", i is 3 and "C" is returned; a path without '>' is returned whole.
        int i = namePath.lastIndexOf('>');

        return i == -1 ? namePath : namePath.substring(i + 1);
    }
}
