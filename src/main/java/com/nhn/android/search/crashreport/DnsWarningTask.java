/*
 * Keeps the four report arguments in final fields so that run, called later on another thread,
 * passes them unchanged to CrashReporter.reportDnsWarning.
 */
package com.nhn.android.search.crashreport;

/**
 * Runs CrashReporter.reportDnsWarning on a worker thread (it does a DNS lookup).
 */
public class DnsWarningTask implements Runnable {
	private final CrashReporter reporter;
	private final String message;
	private final String url;
	private final String realUrl;
	private final String type;

	public DnsWarningTask(CrashReporter reporter, String message, String url, String realUrl, String type) {
		this.reporter = reporter;
		this.message = message;
		this.url = url;
		this.realUrl = realUrl;
		this.type = type;
	}

	@Override
	public void run() {
		// An exception thrown by the report propagates to the thread that runs this task.
		reporter.reportDnsWarning(message, url, realUrl, type);
	}
}
