package com.nhn.android.search.crashreport;

/**
 * Runs CrashReporter.reportDnsHack on a worker thread (it does a DNS lookup).
 */
public class DnsHackTask implements Runnable {
	private final CrashReporter reporter;
	private final String url;
	private final String targetStr;
	private final String value;

	public DnsHackTask(CrashReporter reporter, String url, String targetStr, String value) {
		this.reporter = reporter;
		this.url = url;
		this.targetStr = targetStr;
		this.value = value;
	}

	@Override
	public void run() {
		reporter.reportDnsHack(url, targetStr, value);
	}
}
