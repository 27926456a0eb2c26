/*
 * Declares a single lookup from a Rect to a View, for implementers to supply.
 */
package com.nhn.android.search.ui.recognition.opticalbaseui;

import android.graphics.Rect;
import android.view.View;

public interface RectViewProvider {
	View findViewInRect(Rect rect);
}
