package com.nhn.android.search.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nhn.android.search.SearchApplication;
import com.nhn.android.testing.LocalHttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = CrashReporterTest.CollectorApp.class)
public class CrashReporterTest {

    /** The app as it starts with config.xml pointing the log collector ("nelo-collector") at a local server. */
    public static class CollectorApp extends SearchApplication {
        static LocalHttpServer collector;

        @Override
        protected void attachBaseContext(Context base) {
            try {
                collector = LocalHttpServer.start(200, null, "");
                FileWriter out = new FileWriter(new File(base.getFilesDir(), "config.xml"));
                out.write("<config><service><name>nelo-collector</name><server-address>" + collector.baseUrl()
                        + "</server-address><enable>true</enable></service></config>");
                out.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            super.attachBaseContext(base);
        }
    }

    /** A crash's stack trace is kept until the next start, which sends it to the log collector as an error entry and drops it. */
    @Test
    public void crashIsKeptAndSentToTheCollectorOnNextStart() throws Exception {
        CrashReporter reporter = CrashReporter.getInstance(RuntimeEnvironment.getApplication());
        reporter.uncaughtException(new Thread("worker"), new IllegalStateException("boom-4711"));
        assertTrue(ErrorLog.load().contains("boom-4711"));

        CrashReportManager.getInstance(RuntimeEnvironment.getApplication())
                .start(ReportConstants.Mode.NORMAL, ReportConstants.RestoreTargetDevice.ALL, false, false);
        assertNull(ErrorLog.load());
        JSONObject entry = null;
        for (int i = 0; entry == null; i++) {
            LocalHttpServer.Request request = CollectorApp.collector.awaitRequest(i, 10, TimeUnit.SECONDS);
            JSONObject sent = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
            if (sent.optString("body").contains("boom-4711")) {
                assertEquals("POST /_store", request.methodAndUri());
                entry = sent;
            }
        }
        assertEquals("NAPP_ERROR", entry.getString("errorCode"));
        assertEquals("YOUR_NELO_PROJECT_ID", entry.getString("projectName"));
        assertEquals("false", entry.getString("IsLoggedIn"));
    }
}
