/*
 * Drives a download from request to saved file. A local HTTP server serves one PDF path and
 * answers 404 for every other path. DownloadRequest sends a start-service intent from an activity,
 * and the test hands that intent to a DownloadService built by Robolectric. The service reports
 * its steps as broadcasts whose actions share one prefix, and the helpers poll for those
 * broadcasts and strip the prefix. setUp starts a fresh server for each test, and tearDown
 * destroys the service, if one was built, before stopping the server.
 */
package com.nhn.android.search.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.nhn.android.testing.LocalHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A download the browser asks for: the request reaches the service, which fetches, saves and broadcasts it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * Served as the body of the one known path and read back from the saved file. Its length also
     * sizes the read buffer.
     */
    private static final byte[] BODY = "%PDF-1.4 test body".getBytes();
    private LocalHttpServer server;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws IOException {
        // Unknown paths get 404 with an empty body, which is what makes gone.pdf fail.
        server = LocalHttpServer.start(404, "application/pdf", "");
        server.replyTo("/files/report.pdf", 200, new String(BODY));
    }

    @After
    public void tearDown() {
        // service is still null if a test fails before request builds it.
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    private String url(String name) {
        return server.baseUrl() + "/files/" + name;
    }

    /** Asks for the download from an activity as the browser does; starts the service with the intent it sent. */
    private Intent request(String url, String fileName) {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before the request, so the request runs with them held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadRequest.getInstance().downloadToDefaultDir(activity, url, true, 0, null, "application/pdf", fileName);
        Intent started = shadowOf(activity).getNextStartedService();
        assertNotNull(started);
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // The first request builds and creates the service. Later requests reuse that instance and
        // only swap in the new intent, so one service handles every request in a test.
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class, started).create();
        } else {
            service.withIntent(started);
        }
        service.startCommand(0, 1);
        return started;
    }

    private static List<Intent> waitForBroadcast(String action) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Up to 500 rounds of 10 ms, about 5 seconds. Each round runs queued main-looper work and
        // then scans a copy of the broadcast list. On timeout an empty list is returned, so the
        // callers' size checks fail instead of hanging.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> found = new ArrayList<Intent>();
            for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
                if (action.equals(intent.getAction())) {
                    found.add(intent);
                }
            }
            if (!found.isEmpty()) {
                return found;
            }
            Thread.sleep(10);
        }
        return new ArrayList<Intent>();
    }

    private static List<String> actions() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            // Keeps only download actions, in the order they were sent, with the prefix removed;
            // for example ACTION_DOWNLOAD_COMPLETED becomes COMPLETED.
            if (intent.getAction() != null && intent.getAction().startsWith("com.nhn.android.search.download.ACTION_DOWNLOAD_")) {
                actions.add(intent.getAction().substring("com.nhn.android.search.download.ACTION_DOWNLOAD_".length()));
            }
        }
        return actions;
    }

    @Test
    public void requestedFileIsSavedToDownloadsAndBroadcast() throws Exception {
        request(url("report.pdf"), "report.pdf");
        List<Intent> completed = waitForBroadcast("com.nhn.android.search.download.ACTION_DOWNLOAD_COMPLETED");
        assertEquals(1, completed.size());
        // Exactly ADD, START and COMPLETED, in that order. No other download action may appear for
        // this body.
        assertEquals(java.util.Arrays.asList("ADD", "START", "COMPLETED"), actions());

        Uri data = completed.get(0).getData();
        // The completed broadcast's data URI carries the saved path in its downloadPath query
        // parameter.
        assertEquals("naverappdownload", data.getScheme());
        File saved = new File(data.getQueryParameter("downloadPath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Download/report.pdf").getAbsolutePath(),
                saved.getAbsolutePath());
        byte[] read = new byte[BODY.length];
        FileInputStream in = new FileInputStream(saved);
        // A single read must return the whole body; a shorter file makes the byte count differ.
        assertEquals(BODY.length, in.read(read));
        in.close();
        assertEquals(new String(BODY), new String(read));
        // the finished download is no longer queued (the service drops it just after the broadcast)
        int id = Integer.parseInt(data.getPathSegments().get(1));
        // The download id is the second path segment of the data URI. This loop waits up to 10
        // seconds for getProgress to report -1 for that id.
        for (long end = System.currentTimeMillis() + 10000; service.get().getProgress(id) != -1 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(-1, service.get().getProgress(id));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // One notification is expected to remain after the download finishes.
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void missingFileIsReportedAsFailedAndLeavesNoFile() throws Exception {
        request(url("gone.pdf"), "gone.pdf");
        List<Intent> failed = waitForBroadcast("com.nhn.android.search.download.ACTION_DOWNLOAD_FAILED");
        assertEquals(1, failed.size());
        assertFalse(actions().contains("COMPLETED"));
        // The path reported in the failure broadcast must not exist, so a failed download leaves
        // no partial file.
        assertFalse(new File(failed.get(0).getData().getQueryParameter("downloadPath")).exists());
    }
}
