/*
 * One shared no-op strategy. The private constructor leaves getInstance as the only way to obtain
 * it, and each override has an empty body.
 */
package com.nhn.android.login.logger;

/**
 * Logging switched off: every call is dropped.
 */
public class LoggerStrategyNoLog implements Logger.ILoggerStrategy {
	/**
	 * Created eagerly at class load. Having no state, the one instance serves every caller.
	 */
	private static final LoggerStrategyNoLog INSTANCE = new LoggerStrategyNoLog();

	public static LoggerStrategyNoLog getInstance() {
		return INSTANCE;
	}

	private LoggerStrategyNoLog() {
	}

	@Override
	public void d(String tag, String message) {
	}

	@Override
	public void e(String tag, String message) {
	}

	@Override
	public void i(String tag, String message) {
	}

	@Override
	public void v(String tag, String message) {
	}

	@Override
	public void w(String tag, String message) {
	}

	@Override
	public void write(int logPriority, String tag, String message) {
	}
}
