/*
 * Wraps a message as a report sent at the WARN level.
 */
package com.nhn.android.search.crashreport;

public class WarningReport extends ReportInfo {
	public WarningReport(String message) {
		super(AbstractReportSender.SendLevel.WARN, message);
	}
}
