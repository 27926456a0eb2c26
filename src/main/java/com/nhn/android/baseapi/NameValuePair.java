/*
 * Holds a name string and a value string. The static helpers split an array of pairs into parallel
 * name and value arrays in the same order.
 */
package com.nhn.android.baseapi;

public class NameValuePair {

  /** The name. */
  public String mName;

  /** The value. */
  public String mValue;

  public NameValuePair(String name, String value) {
     this.mName = name;
     this.mValue = value;
  }

  // Access

  public static String[] getNames(NameValuePair[] pairs) {
     // ret[i] comes from pairs[i], so index i lines up with getValues. A null element throws
     // NullPointerException.
     String[] ret = new String[pairs.length];
     for (int i=0; i < pairs.length; i++) {
        ret[i] = pairs[i].mName;
     }
     return ret;
  }

  public static String[] getValues(NameValuePair[] pairs) {
     String[] ret = new String[pairs.length];
     for (int i=0; i < pairs.length; i++) {
        ret[i] = pairs[i].mValue;
     }
     return ret;
  }

  public String getName() {
     return mName;
  }

  public String getValue() {
     return mValue;
  }
}
