package com.nhn.android.search.crashreport;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A fatal-level report: the message, followed by the stack trace of the throwable, or by the
 * question draft and the last page URL of a crash.
 */
public class ExceptionReport extends ReportInfo {
	public ExceptionReport(String message) {
		super(AbstractReportSender.SendLevel.FATAL, message);
	}

	public ExceptionReport(String message, Throwable e) {
		super(AbstractReportSender.SendLevel.FATAL, withStackTrace(message, e));
	}

	public ExceptionReport(String message, String draftText, String savedUrl) {
		super(AbstractReportSender.SendLevel.FATAL, withExtras(message, draftText, savedUrl));
	}

	private static String withStackTrace(String message, Throwable e) {
		if (e == null) {
			return message;
		}
		StringWriter stackTrace = new StringWriter();
		e.printStackTrace(new PrintWriter(stackTrace));
		return message + "\n" + stackTrace.toString();
	}

	private static String withExtras(String message, String draftText, String savedUrl) {
		StringBuilder sb = new StringBuilder(message == null ? "" : message);
		if (!TextUtils.isEmpty(draftText)) {
			sb.append("\n\ndraft : ").append(draftText);
		}
		if (!TextUtils.isEmpty(savedUrl)) {
			sb.append("\n\nurl : ").append(savedUrl);
		}
		return sb.toString();
	}
}
