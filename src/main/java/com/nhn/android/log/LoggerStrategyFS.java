/*
 * Logging strategy that appends each message as a timestamped line to a per-day file and also
 * passes it to the Android log. A constructor opens the file through createFile. Every write then
 * runs writeImpl, which appends, flushes and calls Log.println, and dispose closes the file. When
 * the file could not be opened, or after dispose, writer is null and messages reach only the
 * Android log.
 */
package com.nhn.android.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggerStrategyFS implements ILoggerStrategy {
    /**
     * Indexed by Android priority minus 2, so VERBOSE (2) gives Verbose and ERROR (6) gives Error.
     */
    private final String[] LEVELS = new String[]{"Verbose", "Debug", "Info", "Warn", "Error"};
    private FileWriter writer;

    public LoggerStrategyFS() {
        createFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath()), "log");
    }

    public LoggerStrategyFS(String path, String subName) {
        createFile(new File(path), subName);
    }

    private String formatDate(Date date) {
        return MessageFormat.format("{0,date} {0,time}", new Object[]{date});
    }

    private String getCurDate() {
        // The name carries only the day, so an instance keeps writing to the file picked when it
        // was built, even after midnight.
        return new SimpleDateFormat("yyyy_MM_dd").format(new Date());
    }

    private String levelToString(int level) {
        // Accepts only priorities 2 to 6; anything else throws ArrayIndexOutOfBoundsException,
        // which writeImpl does not catch.
        return this.LEVELS[level - 2];
    }

    private void writeImpl(int level, String tag, String msg) {
        if (this.writer != null) {
            try {
                this.writer.append("[" + formatDate(new Date()) + "] " + levelToString(level) + " [" + tag + "] " + msg + "\r\n");
                // Flushing each entry puts it on disk even if dispose is never called.
                this.writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.println(level, tag, msg);
    }

    public void createFile(File subFolder, String subName) {
        try {
            if (!subFolder.exists()) {
                subFolder.mkdirs();
            }
            File apkLogFile = new File(subFolder, String.format("/naversearch_log-%s.dat", new Object[]{getCurDate()}));
            Log.d("Logger", "Checking writability at " + apkLogFile.getAbsolutePath());
            this.writer = new FileWriter(apkLogFile, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public void dispose() {
        if (this.writer != null) {
            try {
                this.writer.close();
                this.writer = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    @Override
    public void e(String tag, String msg, Throwable t) {
        // Message "save failed" with an IOException becomes "save failed - java.io.IOException:
        // disk full"; t must not be null.
        e(tag, msg + " - " + t.toString());
    }

    @Override
    public void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    @Override
    public void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    @Override
    public void w(String tag, String msg, Throwable t) {
        w(tag, msg + " - " + t.toString());
    }

    @Override
    public void w(String tag, Throwable t) {
        w(tag, t.toString());
    }

    @Override
    public void write(int priority, String tag, String msg) {
        writeImpl(priority, tag, msg);
    }
}
