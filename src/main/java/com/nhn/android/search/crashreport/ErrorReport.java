/*
 * Wraps a message as a report sent at the ERROR level.
 */
package com.nhn.android.search.crashreport;

public class ErrorReport extends ReportInfo {
	public ErrorReport(String message) {
		super(AbstractReportSender.SendLevel.ERROR, message);
	}
}
