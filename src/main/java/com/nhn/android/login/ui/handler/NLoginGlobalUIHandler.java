/*
 * Holds one ready flag: it is true after construction, set by changeReadyStatue, and cleared by
 * doNotRunAnymore.
 */
package com.nhn.android.login.ui.handler;

public class NLoginGlobalUIHandler {

	private boolean ready = false;

	NLoginGlobalUIHandler() {
		this.ready = true;
	}

	public void changeReadyStatue(boolean isReady) {
		ready = isReady;
	}

	protected void doNotRunAnymore() {
		ready = false;
	}

	public boolean getReadyStatus() {
		return ready;
	}
}
