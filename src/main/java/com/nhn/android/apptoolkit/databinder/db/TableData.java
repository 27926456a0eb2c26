/*
 * Public class with no fields, methods or declared constructors.
 */
package com.nhn.android.apptoolkit.databinder.db;

public class TableData {
}
