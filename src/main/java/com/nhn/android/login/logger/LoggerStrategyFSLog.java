/*
 * Logging strategy that writes through log4j, configured with android-log4j's LogConfigurator to
 * send output to a rotating file and to logcat. Call getInstance first, because it sets the shared
 * log4j logger, then configureFileLogging. Each logging method wraps its log4j call and, if that
 * throws, falls back to android Log with a "LogcatOnly" tag. This includes the case where the
 * logger is still null.
 */
package com.nhn.android.login.logger;

import android.util.Log;

import com.nhn.android.login.proguard.LoginConfig;
import com.nhn.android.login.proguard.StorageUtils;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;

public class LoggerStrategyFSLog implements Logger.ILoggerStrategy {
	private static LoggerStrategyFSLog INSTANCE = new LoggerStrategyFSLog();

	/**
	 * Static and null until getInstance succeeds. Until then every log call throws inside its try
	 * and falls back to logcat.
	 */
	private static org.apache.log4j.Logger log4jLogger = null;

	private final String logPattern = "[%d][%-5p] %m%n";

	/**
	 * Looks up the logger again on every call. Any failure is rethrown as a plain Exception with a
	 * fixed message, and the logger stays as it was.
	 */
	public static LoggerStrategyFSLog getInstance() throws Exception {
		// looked up by reflection so a missing log4j library is reported, not crashed on
		try {
			Class.forName("org.apache.log4j.Logger").getMethod("getLogger",
					String.class);
			Method getLoggerMethod = Class.forName("org.apache.log4j.Logger")
					.getMethod("getLogger", String.class);
			log4jLogger = (org.apache.log4j.Logger) getLoggerMethod.invoke(null,
					"NaverLogin|" + LoginConfig.serviceName);
		} catch (Exception _e) {
			throw new Exception("[Logger] FAIL : no-exist log4j library");
		}

		return INSTANCE;
	}

	private LoggerStrategyFSLog() {

	}

	/**
	 * Maps Android priorities to log4j levels: VERBOSE becomes TRACE, ASSERT becomes WARN, and any
	 * unknown value becomes DEBUG.
	 */
	private Priority toLog4jLevel(int logcatLevel) {
		switch (logcatLevel) {
		case Log.DEBUG:
			return Level.DEBUG;
		case Log.ERROR:
			return Level.ERROR;
		case Log.INFO:
			return Level.INFO;
		case Log.VERBOSE:
			return Level.TRACE;
		case Log.WARN:
			return Level.WARN;
		case Log.ASSERT:
			return Level.WARN;
		default:
			return Level.DEBUG;
		}
	}

	/**
	 * Looks up the constructor taking file name, backup count, max file size, pattern and level; a
	 * lookup failure becomes a RuntimeException.
	 */
	private Constructor getConfiguratorConstructor() throws RuntimeException {
		try {
			return Class
					.forName("de.mindpipe.android.logging.log4j.LogConfigurator")
					.getDeclaredConstructor(String.class, int.class,
							long.class, String.class, Level.class);
		} catch (Exception ae) {
			throw new RuntimeException("[Logger] FAIL : no-exist android-log4j library");
		}
	}

	public void configureFileLogging(String fileName, long fileSize,
			int fileBackupCount) throws Exception {
		Log.d("NaverLogin|" + LoginConfig.serviceName, "[Logger] log configuration (file:" + fileName
				+ ", filesize:" + fileSize + ", numbackupfile:"
				+ fileBackupCount + ")");

		long freeSpace = StorageUtils.getExternalAvailableSize();

		// The requested total size must lie between 0 and the free external space inclusive.
		// Otherwise nothing is configured and an IOException is thrown.
		if (fileSize < 0 || fileSize > freeSpace) {
			Log.d("NaverLogin|" + LoginConfig.serviceName, "[Logger] only logcat, not file - not enough free space");
			throw new IOException("filepath:" + fileName + " freespace:"
					+ freeSpace + " filesize:" + fileSize);
		}

		LogConfigurator logConfigurator = null;
		try {
			// the total size is shared by the log file and its backups
			long maxFileSize = fileSize / (fileBackupCount + 1);
			if (maxFileSize < 1) {
				// A size of at least 1 is enforced, e.g. 3 bytes with 9 backups divides to 0 and
				// is raised to 1.
				maxFileSize = 1;
			}

			logConfigurator = (LogConfigurator) getConfiguratorConstructor()
					.newInstance(fileName,
							fileBackupCount, maxFileSize, logPattern, Level.ALL);
		} catch (Exception e1) {
			throw e1;
		}

		try {
			logConfigurator.setLevel("NaverLogin|" + LoginConfig.serviceName,
					Level.ALL);
			// Both appenders are enabled, so output goes to the file and to logcat.
			logConfigurator.setUseFileAppender(true);
			logConfigurator.setUseLogCatAppender(true);
			logConfigurator.configure();
			Log.d("NaverLogin|" + LoginConfig.serviceName + "|Logger",
					"DONE : file-log-configuration");
		} catch (Exception dpe) {
			// The failure is logged with a storage-permission hint and rethrown to the caller.
			Log.d("NaverLogin|" + LoginConfig.serviceName + "|Logger",
					"set android.permission.WRITE_EXTERNAL_STORAGE ("
							+ dpe.getMessage() + ")");
			throw dpe;
		}
	}

	@Override
	public void d(String tag, String message) {
		try {
			log4jLogger.debug("[" + tag + "]" + message);
		} catch (Exception e) {
			Log.d("NaverLogin|" + LoginConfig.serviceName + "|LogcatOnly[" + tag + "]",
					message);
		}
	}

	@Override
	public void e(String tag, String message) {
		try {
			log4jLogger.error("[" + tag + "]" + message);
		} catch (Exception e) {
			Log.e("NaverLogin|" + LoginConfig.serviceName + "|LogcatOnly[" + tag + "]",
					message);
		}
	}

	@Override
	public void i(String tag, String message) {
		try {
			log4jLogger.info("[" + tag + "]" + message);
		} catch (Exception e) {
			Log.i("NaverLogin|" + LoginConfig.serviceName + "|LogcatOnly[" + tag + "]",
					message);
		}
	}

	@Override
	public void v(String tag, String message) {
		try {
			// Verbose messages are written at log4j INFO level, not TRACE.
			log4jLogger.info("[" + tag + "]" + message);
		} catch (Exception e) {
			Log.v("NaverLogin|" + LoginConfig.serviceName + "|LogcatOnly[" + tag + "]",
					message);
		}
	}

	@Override
	public void w(String tag, String message) {
		try {
			log4jLogger.warn("[" + tag + "]" + message);
		} catch (Exception e) {
			Log.w("NaverLogin|" + LoginConfig.serviceName + "|LogcatOnly[" + tag + "]",
					message);
		}
	}

	@Override
	public void write(int logcatLevel, String tag, String message) {
		try {
			// The Android priority is converted for log4j, while the logcat fallback uses the raw
			// priority.
			log4jLogger.log(toLog4jLevel(logcatLevel), "[" + tag + "]"
					+ message);
		} catch (Exception e) {
			Log.println(logcatLevel, "NaverLogin|" + LoginConfig.serviceName + "|LogcatOnly["
					+ tag + "]", message);
		}
	}
}
