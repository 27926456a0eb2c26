/*
 * Callbacks for changes to select-all state and edit mode.
 */
package com.nhn.android.search.ui.common;

public interface StateListener {
	void setSelectAll(boolean selected);
	void setEditMode(boolean editMode);
}
