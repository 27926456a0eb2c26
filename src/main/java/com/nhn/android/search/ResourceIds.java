package com.nhn.android.search;

/**
 * The generated resource table under the name some views read their attribute sets by.
 */
public class ResourceIds {

    public static final class Styleable {
        public static final int[] appcheckbox = R.styleable.appcheckbox;
        public static final int[] pref = R.styleable.pref;
    }
}
