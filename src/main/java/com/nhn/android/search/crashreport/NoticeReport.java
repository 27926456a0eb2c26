package com.nhn.android.search.crashreport;

/**
 * An event worth knowing about that is not a fault.
 */
public class NoticeReport extends ReportInfo {
	public NoticeReport(String message) {
		super(AbstractReportSender.SendLevel.INFO, message);
	}
}
