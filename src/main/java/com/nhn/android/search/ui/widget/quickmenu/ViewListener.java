/*
 * Callback interface for view size changes and view selection.
 */
package com.nhn.android.search.ui.widget.quickmenu;

import android.view.View;

public interface ViewListener {
	void onSizeChanged(int currWidth, int currHeight, int oldWidth, int oldHeight);
	void onViewSelected(View v);
}
