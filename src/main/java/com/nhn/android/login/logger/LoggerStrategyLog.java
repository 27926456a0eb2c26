/*
 * Stateless singleton strategy that sends each call straight to Android logcat at the matching
 * priority. Each tag is a fixed prefix, then LoginConfig.serviceName, then the caller's tag.
 */
package com.nhn.android.login.logger;

import android.util.Log;

import com.nhn.android.login.proguard.LoginConfig;

public class LoggerStrategyLog implements Logger.ILoggerStrategy {
	private static final LoggerStrategyLog INSTANCE = new LoggerStrategyLog();

	public static LoggerStrategyLog getInstance() {
		return INSTANCE;
	}

	private LoggerStrategyLog() {
	}

	@Override
	public void d(String tag, String message) {
		// The service name is read on every call, so a later change to LoginConfig.serviceName
		// shows up in subsequent tags.
		Log.d("NaverLogin|" + LoginConfig.serviceName + "|" + tag, message);
	}

	@Override
	public void e(String tag, String message) {
		Log.e("NaverLogin|" + LoginConfig.serviceName + "|" + tag, message);
	}

	@Override
	public void i(String tag, String message) {
		Log.i("NaverLogin|" + LoginConfig.serviceName + "|" + tag, message);
	}

	@Override
	public void v(String tag, String message) {
		Log.v("NaverLogin|" + LoginConfig.serviceName + "|" + tag, message);
	}

	@Override
	public void w(String tag, String message) {
		Log.w("NaverLogin|" + LoginConfig.serviceName + "|" + tag, message);
	}

	@Override
	public void write(int logcatLevel, String tag, String message) {
		// The priority passes through unchanged, e.g. Log.WARN goes to Log.println at warn level.
		Log.println(logcatLevel, "NaverLogin|" + LoginConfig.serviceName + "|" + tag, message);
	}
}
