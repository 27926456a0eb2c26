/*
 * Static logging facade whose level methods forward to one shared strategy field. That field
 * starts as LoggerStrategyNoLog and becomes LoggerStrategyLog once setDebugMode runs.
 * printStackTrace(Context, String) and writeADBLogs skip that field and write to files directly.
 * write(Exception) expands an exception into one entry per stack frame through the current
 * strategy.
 */
package com.nhn.android.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class Logger {
    /**
     * Read on every call, so setDebugMode changes the output of all later calls from any class;
     * nothing here sets it back.
     */
    private static ILoggerStrategy logger = new LoggerStrategyNoLog();

    public static void d(String tag, String msg) {
        logger.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        logger.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        logger.e(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        logger.i(tag, msg);
    }

    @SuppressLint({"NewApi"})
    public static void printStackTrace(Context context, String msg) {
        // A new LoggerStrategyFS is built on each call and disposed right after writing, so no
        // file handle stays open between calls.
        LoggerStrategyFS fs = null;
        if (fs == null) {
            // Any failure while resolving storage or building the strategy ends the call without
            // writing.
            try {
                File dir = new File(new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath())).append("/Android/data/com.nhn.android.search/files/").toString());
                if (!dir.exists()) {
                    try {
                        // mkdir makes only the last directory; LoggerStrategyFS.createFile calls
                        // mkdirs on the same path, so missing parents are still created there.
                        dir.mkdir();
                    } catch (Exception e) {
                    }
                }
                fs = new LoggerStrategyFS(dir.getAbsolutePath(), "crash");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        if (msg != null) {
            try {
                // fs.e appends the entry to the dated file and also echoes it to the Android log
                // at error priority.
                fs.e("CRASH", msg);
                fs.dispose();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void printStackTrace(Exception e) {
        if (e.getMessage() != null) {
        }
    }

    public static void setDebugMode() {
        logger = new LoggerStrategyLog();
    }

    public static void v(String tag, String msg) {
        logger.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        logger.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        logger.w(tag, msg, t);
    }

    public static void w(String tag, Throwable t) {
        logger.w(tag, t);
    }

    public static void write(int priority, String tag, String msg) {
        logger.write(priority, tag, msg);
    }

    /**
     * Null is ignored. Otherwise the exception's toString comes first, then one error entry per
     * stack frame, all under tag "Exception"; three frames give four entries.
     */
    public static void write(Exception e) {
        if (e != null) {
            e("Exception", e.toString());
            StackTraceElement[] stackTrace = e.getStackTrace();
            int length = stackTrace.length;
            int i = 0;
            while (i < length) {
                e("Exception", stackTrace[i].toString());
                i++;
            }
        }
    }

    /**
     * The FileWriter opens in append mode, so repeated dumps pile up in one file. On any path the
     * finally block closes both streams and destroys the logcat process.
     */
    public static void writeADBLogs(String filepath) {
        BufferedWriter writer = null;
        BufferedReader cmdInput = null;
        Process process = null;
        try {
            writer = new BufferedWriter(new FileWriter(new File(filepath), true));
            // The -d flag makes logcat print its current buffer and exit, so readLine returns null
            // at the end and the loop stops.
            process = Runtime.getRuntime().exec("logcat -d");
            cmdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String line = cmdInput.readLine();
                if (line != null) {
                    writer.write(line);
                    writer.newLine();
                } else {
                    writer.close();
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
            if (cmdInput != null) {
                try {
                    cmdInput.close();
                } catch (IOException e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }
}
