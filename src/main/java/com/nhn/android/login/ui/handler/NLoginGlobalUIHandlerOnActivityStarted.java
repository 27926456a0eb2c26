package com.nhn.android.login.ui.handler;

import android.content.Context;

/**
 * Set by the host app through NLoginManager.setGlobalLoginUIHandler. run is called only while the
 * handler is ready.
 */
public abstract class NLoginGlobalUIHandlerOnActivityStarted extends NLoginGlobalUIHandler {

	public NLoginGlobalUIHandlerOnActivityStarted() {
		super();
	}

	public abstract void run(Context context);
}
