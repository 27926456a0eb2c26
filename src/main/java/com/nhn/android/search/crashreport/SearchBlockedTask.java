/*
 * Carries the arguments of one blocked-search report so that CrashReporter.reportSearchBlocked can
 * run on whatever thread executes this Runnable.
 */
package com.nhn.android.search.crashreport;

/**
 * Runs CrashReporter.reportSearchBlocked on a worker thread (it does a DNS lookup).
 */
public class SearchBlockedTask implements Runnable {
	private final CrashReporter reporter;
	private final int errorCode;
	private final String description;
	private final String failingUrl;

	public SearchBlockedTask(CrashReporter reporter, int errorCode, String description, String failingUrl) {
		this.reporter = reporter;
		this.errorCode = errorCode;
		this.description = description;
		this.failingUrl = failingUrl;
	}

	@Override
	public void run() {
		// Passes the captured fields through unchanged; the call happens on the thread that runs
		// this task.
		reporter.reportSearchBlocked(errorCode, description, failingUrl);
	}
}
