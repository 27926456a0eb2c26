package com.nhn.android.search.crashreport;

/**
 * A debug-level report (voice assistant and wheel traces).
 */
public class WheelDialog extends ReportInfo {
	public WheelDialog(String message) {
		super(AbstractReportSender.SendLevel.DEBUG, message);
	}
}
