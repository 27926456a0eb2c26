/*
 * Base holding a context and a running flag for reporters that can resend pending reports.
 */
package com.nhn.android.search.crashreport;

import android.content.Context;

public abstract class CrashReportBase {
	
	protected boolean running = false;
	protected Context context = null;
	
	public CrashReportBase(Context context) {
		this.context = context;
	}

	protected abstract void sendPendingReports();
	
}
