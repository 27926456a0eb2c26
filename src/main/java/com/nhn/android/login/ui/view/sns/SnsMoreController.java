package com.nhn.android.login.ui.view.sns;

import android.view.View;

/**
 * Open/closed state of the "more providers" panel of the SNS sign-in view.
 */
public class SnsMoreController {
	private final View owner;
	private boolean expanded = false;

	public SnsMoreController(View owner) {
		this.owner = owner;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void toggle() {
		expanded = !expanded;
	}
}
