/*
 * Single sender for lab logs. A bare click code goes to the click tracker. A LabLogBase is built
 * into a URL against one fixed endpoint and sent over HTTP with the login cookie. If building or
 * sending throws, the URL (with its login digest masked) and the stack trace are sent through the
 * crash reporter instead of reaching the caller.
 */
package com.nhn.android.search.lab.logging;

import com.nhn.android.log.Logger;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.stats.HttpLogSender;
import com.nhn.android.search.stats.NClickTracker;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LabLogManager {
    static LabLogManager instance;

    private LabLogManager() {
    }

    /**
     * Creates the instance on the first call, inside the class lock, so two threads cannot each
     * create one.
     */
    public static LabLogManager getInstance() {
        synchronized (LabLogManager.class) {
            if (instance == null) {
                instance = new LabLogManager();
            }
        }
        return instance;
    }

    /**
     * Lab feature changes go out like any other lab log.
     */
    public void addEvent(LabChangeEvent event) {
        send(event);
    }

    /**
     * A bare code is a click on a lab screen and goes out as a click statistic.
     */
    public void send(String clickCode) {
        NClickTracker.getInstance().sendClick(clickCode);
    }

    public void send(LabLogBase logBase) {
        // Declared outside the try so the catch can report it. If buildUrl throws, it stays null,
        // maskLoginDigest returns null, and the report shows "null".
        String requestUrl = null;
        try {
            requestUrl = logBase.buildUrl("https://lablog.example/lab");
            Logger.d("LabLoggingManager", "lab log api url=" + LabLogBase.maskLoginDigest(requestUrl));

            // The request sends the login cookie but not the NNB cookie, and leaves the user agent
            // null.
            HttpLogSender testSender = new HttpLogSender();
            testSender.useNnbCookie = false;
            testSender.useLoginCookie = true;
            testSender.userAgent = null;
            testSender.send(requestUrl);
        } catch (Throwable e) {
            StringBuilder sb = new StringBuilder("LAB_LOG_SEND_ERR \n")
                    .append(LabLogBase.maskLoginDigest(requestUrl)).append("\n");

            // The stack trace is written into a string so it goes out in the same crash log as the
            // URL.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            sb.append(sw.toString());

            CrashReporter.getInstance(AppHelper.getContext()).sendLog(sb.toString());
        }
    }
}
