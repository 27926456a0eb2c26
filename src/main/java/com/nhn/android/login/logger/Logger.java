/*
 * Static facade that forwards every log call to one swappable strategy, shared by all callers.
 * Logging starts as a no-op. enableLogcat and enableFileLogging switch it on, and disableLogging
 * switches it back off.
 */
package com.nhn.android.login.logger;

public class Logger {
	private static ILoggerStrategy strategy = LoggerStrategyNoLog.getInstance();

	public static void debug(String tag, String message) {
		strategy.d(tag, message);
	}

	public static void disableLogging() {
		strategy = LoggerStrategyNoLog.getInstance();
	}

	/**
	 * The strategy is swapped only after getInstance and configureFileLogging both succeed; if
	 * either throws, the previous strategy stays in place.
	 */
	public static void enableFileLogging(String logfilePath, long fileSize, int fileBackupCount) throws Exception {
		LoggerStrategyFSLog strategyFSLog = LoggerStrategyFSLog.getInstance();
		strategyFSLog.configureFileLogging(logfilePath, fileSize, fileBackupCount);
		strategy = strategyFSLog;
	}

	public static void enableLogcat() {
		strategy = LoggerStrategyLog.getInstance();
	}

	public static void error(String tag, String message) {
		strategy.e(tag, message);
	}

	public static void info(String tag, String message) {
		strategy.i(tag, message);
	}

	/**
	 * A null exception is ignored. Otherwise the exception text and then each stack frame go out
	 * as separate error lines tagged "Exception".
	 */
	public static void logException(Exception e) {
		if (e == null) {
			return;
		}
		Logger.error("Exception", e.toString());
		StackTraceElement[] stElemArry = e.getStackTrace();
		for (int i = 0; i < stElemArry.length; i++) {
			Logger.error("Exception", stElemArry[i].toString());
		}
	}

	public static void warn(String tag, String message) {
		strategy.w(tag, message);
	}

	public interface ILoggerStrategy {
		public void d(String tag, String message);

		public void e(String tag, String message);

		public void i(String tag, String message);

		public void v(String tag, String message);

		public void w(String tag, String message);

		/**
		 * Takes an android.util.Log priority constant such as Log.WARN.
		 */
		void write(int logPriority, String tag, String message);
	}
}
