package com.nhn.android.apptoolkit.databinder.db;

/**
 * Chooses which fields of a data class become columns: the given names, or all when null.
 */
public class ColumnSelector {

	String[] mColumns;

	public ColumnSelector(String[] columns) {
		mColumns = columns;
	}

	public boolean isSelected(String name) {
		if (mColumns == null) {
			return true;
		}
		for (String column : mColumns) {
			if (column.equals(name)) {
				return true;
			}
		}
		return false;
	}
}
