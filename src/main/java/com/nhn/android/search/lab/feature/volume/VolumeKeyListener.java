/*
 * Receives key down, long press and key up events and returns whether each one was consumed.
 */
package com.nhn.android.search.lab.feature.volume;

import android.view.KeyEvent;

public interface VolumeKeyListener {
	boolean onKeyDown(int keyCode, KeyEvent event);

	boolean onKeyLongPress(int keyCode, KeyEvent event);

	boolean onKeyUp(int keyCode, KeyEvent event);
}
