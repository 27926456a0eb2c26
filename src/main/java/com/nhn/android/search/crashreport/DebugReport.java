package com.nhn.android.search.crashreport;

/**
 * A debug-level report (voice assistant and wheel traces).
 */
public class DebugReport extends ReportInfo {
	public DebugReport(String message) {
		super(AbstractReportSender.SendLevel.DEBUG, message);
	}
}
