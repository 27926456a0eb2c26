package com.nhn.android.search.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nhn.android.search.StubServerApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class CrashReporterTest {

    /** The log entry the stand-in received (POST /_store, printed "nelo BODY") whose body holds the text. */
    private static String sent(String text) {
        for (String line : StubServerApplication.server.received()) {
            if (line.startsWith("nelo ") && line.contains(text)) {
                return line.substring("nelo ".length());
            }
        }
        return null;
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
        StubServerApplication.idleUntil(() -> sent("boom-4711") != null);
        JSONObject entry = new JSONObject(sent("boom-4711"));
        assertEquals("NAPP_ERROR", entry.getString("errorCode"));
        assertEquals("YOUR_NELO_PROJECT_ID", entry.getString("projectName"));
        assertEquals("false", entry.getString("IsLoggedIn"));
    }
}
