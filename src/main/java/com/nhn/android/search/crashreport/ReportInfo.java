package com.nhn.android.search.crashreport;

/**
 * One report for the log collector: its level and its text.
 */
public abstract class ReportInfo {
	protected final AbstractReportSender.SendLevel level;
	protected final String message;

	protected ReportInfo(AbstractReportSender.SendLevel level, String message) {
		this.level = level;
		this.message = message == null ? "" : message;
	}

	public AbstractReportSender.SendLevel getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}
}
