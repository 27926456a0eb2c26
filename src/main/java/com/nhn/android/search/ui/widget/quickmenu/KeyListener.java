/*
 * Callback interface that receives a key event together with a view.
 */
package com.nhn.android.search.ui.widget.quickmenu;

import android.view.KeyEvent;
import android.view.View;

public interface KeyListener {
	void onKey(View v, KeyEvent event);
}
