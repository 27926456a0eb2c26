package com.nhn.android.search.crashreport;

import android.os.AsyncTask;

import com.nhncorp.nelo2.android.NeloLog;

/**
 * Hands one report to the log collector off the main thread. The level goes in the tag.
 */
public class ReportSendTask extends AsyncTask<Void, Void, Void> {
	private final ReportInfo reportInfo;

	public ReportSendTask(ReportInfo reportInfo) {
		this.reportInfo = reportInfo;
	}

	public void execute() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected Void doInBackground(Void... params) {
		NeloLog.error("NAPP_" + reportInfo.getLevel().name(), reportInfo.getMessage());
		return null;
	}
}
