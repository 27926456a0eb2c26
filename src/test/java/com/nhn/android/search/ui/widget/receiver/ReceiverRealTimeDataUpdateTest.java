/*
 * Tests the receiver that coordinates realtime ranking fetches. An update request sets the static
 * updating flag, starts SearchExtendDataUpdateService and pauses
 * SearchRealtimeRankingUpdateService with isUIStop true; a second request while updating starts
 * nothing. The finish broadcast clears updating and then takes one of two paths. On keywords, it
 * stores them in statics and SearchWidgetPreference, resets rotateIndex and restarts the rotation.
 * On an ERROR extra, it rebroadcasts the error to the widgets. Because the statics outlive a test,
 * setUp clears them.
 */
package com.nhn.android.search.ui.widget.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.nhn.android.search.ui.widget.service.SearchExtendDataUpdateService;
import com.nhn.android.search.ui.widget.service.SearchRealtimeRankingUpdateService;
import com.nhn.android.search.ui.widget.tool.SearchWidgetPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiverRealTimeDataUpdateTest {

    private Application app;

    @Before
    public void setUp() {
        // keywords and updating are static, so values left by an earlier test would leak in
        // without this reset.
        app = RuntimeEnvironment.getApplication();
        ReceiverRealTimeDataUpdate.keywords = null;
        ReceiverRealTimeDataUpdate.updating = false;
    }

    private Intent finish() {
        return new Intent("com.nhn.android.search.widget.action.REALTIME_DATA_FINISH");
    }

    @Test
    public void fetchedKeywordsAreStoredAndRotationResumes() {
        // Both start at non-default values so the asserts show the finish broadcast reset them.
        ReceiverRealTimeDataUpdate.updating = true;
        SearchRealtimeRankingUpdateService.rotateIndex = 5;
        new ReceiverRealTimeDataUpdate().onReceive(app, finish()
                .putStringArrayListExtra("RealtimeRanking", new ArrayList<String>(Arrays.asList("a", "b", "c")))
                .putExtra("RealtimeRankingTime", "t1"));

        assertFalse(ReceiverRealTimeDataUpdate.updating);
        assertEquals(-1, SearchRealtimeRankingUpdateService.rotateIndex);
        // The list a, b, c is stored comma-joined as one preference string.
        assertEquals("a,b,c", SearchWidgetPreference.getString(app, "key_realtime_keyword", null));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SearchRealtimeRankingUpdateService.class.getName(), service.getComponent().getClassName());
        // The default is true, so this passes only if isUIStop was sent explicitly as false.
        assertFalse(service.getBooleanExtra("isUIStop", true));

        // the next process reads them back
        ReceiverRealTimeDataUpdate.keywords = null;
        // Clearing the static first proves loadKeywords rebuilds both the list and the time from
        // the preference alone.
        ReceiverRealTimeDataUpdate.loadKeywords(app);
        assertEquals(Arrays.asList("a", "b", "c"), ReceiverRealTimeDataUpdate.keywords);
        assertEquals("t1", ReceiverRealTimeDataUpdate.keywordTime);
    }

    @Test
    public void fetchErrorIsPassedToWidgets() {
        ReceiverRealTimeDataUpdate.updating = true;
        // The finish broadcast carries only the error code 3, with no keyword list.
        new ReceiverRealTimeDataUpdate().onReceive(app, finish().putExtra("ERROR", 3));
        assertFalse(ReceiverRealTimeDataUpdate.updating);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.nhn.android.search.widget.action.REALTIME_WIDGET_UPDATE", last.getAction());
        // The default 0 shows the code 3 was copied onto the widget broadcast.
        assertEquals(3, last.getIntExtra("ERROR", 0));
        // keywords stays null from setUp because no list arrived.
        assertNull(ReceiverRealTimeDataUpdate.keywords);
    }

    @Test
    public void updateRequestStartsOneFetchAtATime() {
        ReceiverRealTimeDataUpdate receiver = new ReceiverRealTimeDataUpdate();
        Intent request = new Intent("com.nhn.android.search.widget.action.REAL_DATA_UPDATE");
        receiver.onReceive(app, request);
        assertTrue(ReceiverRealTimeDataUpdate.updating);
        ShadowApplication shadowApp = shadowOf(app);
        // The two starts are queued in this order: the fetch first, then the rotation service with
        // isUIStop true.
        assertEquals(SearchExtendDataUpdateService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        Intent pause = shadowApp.getNextStartedService();
        assertEquals(SearchRealtimeRankingUpdateService.class.getName(), pause.getComponent().getClassName());
        assertTrue(pause.getBooleanExtra("isUIStop", false));

        // updating is still true from the first request, so nothing new is queued.
        receiver.onReceive(app, request);
        assertNull(shadowApp.getNextStartedService());
    }
}
