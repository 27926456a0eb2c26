/*
 * Checks the home menu update from request to visible panels. The test server is given three panel
 * codes, and MenuPanelManager.requestUpdate fetches them and reports a result code through its
 * listener. After restoreState and resetVisiblePanels, the visible panels must carry the server's
 * codes in the server's order. The listener's result is awaited by polling, so main-looper work
 * posted by the update can run.
 */
package com.nhn.android.search.dao.mainv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nhn.android.search.StubServerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home menu update, pointed by config.xml at the local server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class MenuPanelServerTest {

    @Test
    public void menuUpdateAppliesTheServersPanelList() throws Exception {
        StubServerApplication.server.setMenus(System.currentTimeMillis(), "SPORTS", "WEATHER", "NEWS");
        final List<Integer> results = new ArrayList<Integer>();
        MenuPanelManager.getInstance().requestUpdate(new MenuPanelManager.MetadataListener() {
            @Override
            public void onResult(int result) {
                results.add(result);
            }
        }, false);
        // Polls for up to 10 seconds, idling the main looper and sleeping 10 ms each pass. If the
        // listener is never called, results stays empty and the assertion below fails instead of
        // hanging.
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exactly one callback is expected, carrying 200.
        assertEquals(Arrays.asList(200), results);

        // The panels are read only after restoreState and resetVisiblePanels. The expected order
        // SPORTS, WEATHER, NEWS is the order given to setMenus.
        MenuPanelManager.getInstance().restoreState(false);
        MenuPanelManager.getInstance().resetVisiblePanels();
        List<String> codes = new ArrayList<String>();
        for (PanelData panel : MenuPanelManager.getInstance().getVisiblePanels()) {
            codes.add(panel.id());
        }
        assertEquals(Arrays.asList("SPORTS", "WEATHER", "NEWS"), codes);
    }
}
