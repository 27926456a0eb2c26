package com.nhn.android.login.ui.handler;

import android.app.Activity;

/**
 * Handles a tap (or a removal by long tap) on an id of the simple id list.
 */
public abstract class NLoginTabletListViewClickHandler extends NLoginGlobalUIHandler {

	public NLoginTabletListViewClickHandler() {
		super();
	}

	public abstract void run(String id);

	/**
	 * Runs the handler for the id while it is ready.
	 */
	public void onClick(Activity activity, String id) {
		if (getReadyStatus()) {
			run(id);
		}
	}
}
