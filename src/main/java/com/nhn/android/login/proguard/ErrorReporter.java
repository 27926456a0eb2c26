package com.nhn.android.login.proguard;

import android.content.Context;

import com.naver.android.fido.data.NaverFidoClientErrorDetailCode;
import com.naver.android.fido.data.NaverFidoErrorDetailCode;
import com.nhn.android.login.logger.Logger;

/**
 * Reports errors of the login module's operations to the module's error log, one line per report
 * with the group, the codes, the message, the user agent and the exception.
 */
public class ErrorReporter {

	public enum ErrorGroup {
		FIDO
	}

	public static void sendNeloError(Context context, String userAgent, ErrorGroup group, NaverFidoErrorDetailCode detailCode,
			NaverFidoClientErrorDetailCode clientCode, String message, Exception exception) {
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(group).append("] ").append(detailCode.getNeloMsg());
		if (clientCode != null) {
			sb.append(", client:").append(clientCode.getDetailCode());
		}
		if (message != null) {
			sb.append(", msg:").append(message);
		}
		sb.append(", ua:").append(userAgent);
		if (exception != null) {
			sb.append(", exception:").append(exception.toString());
		}
		Logger.error("NLogin|ErrorReporter", sb.toString());
		if (exception != null) {
			Logger.logException(exception);
		}
	}
}
