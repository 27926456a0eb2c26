package com.nhn.android.apptoolkit.databinder;

/**
 * How a data class is stored in a table: the fields left out (mExceptField) and the column
 * constraint, e.g. "code PRIMARY KEY".
 */
public class DataPolicy {

    public int mType;

    public String[] mExceptField;

    public String mConstraint;

    public DataPolicy(int type, String constraint) {
        this(type, null, constraint);
    }

    public DataPolicy(int type, String[] exceptField, String constraint) {
        mType = type;
        mExceptField = exceptField;
        mConstraint = constraint;
    }
}
