package com.nhn.android.search.crashreport;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    /** A crash's stack trace is kept until the next start, which sends it as an error report and drops it. */
    @Test
    public void crashIsKeptAndSentOnNextStart() throws Exception {
        CrashReporter reporter = CrashReporter.getInstance(RuntimeEnvironment.getApplication());
        reporter.uncaughtException(new Thread("worker"), new IllegalStateException("boom-4711"));
        assertTrue(ErrorLog.load().contains("boom-4711"));

        CrashReportManager.getInstance(RuntimeEnvironment.getApplication())
                .start(ReportConstants.Mode.NORMAL, ReportConstants.RestoreTargetDevice.ALL, false, false);
        assertNull(ErrorLog.load());
        boolean sent = false;
        for (int i = 0; i < 200 && !sent; i++) {
            Thread.sleep(10);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NELO")) {
                sent |= item.msg.contains("NAPP_ERROR") && item.msg.contains("boom-4711");
            }
        }
        assertTrue(sent);
    }
}
