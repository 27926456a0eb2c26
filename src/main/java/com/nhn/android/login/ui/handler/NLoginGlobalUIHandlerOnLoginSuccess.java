package com.nhn.android.login.ui.handler;

import android.content.Context;

/**
 * Set by the host app through NLoginManager.setGlobalLoginUIHandler. run is called only while the
 * handler is ready.
 */
public abstract class NLoginGlobalUIHandlerOnLoginSuccess extends NLoginGlobalUIHandler {

	public NLoginGlobalUIHandlerOnLoginSuccess() {
		super();
	}

	public abstract void run(Context context);
}
