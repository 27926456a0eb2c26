package com.nhn.android.search.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.nhn.android.search.R;
import com.nhn.android.search.StubServerApplication;
import com.nhn.android.upgrade.UpgradeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The settings' version row against the server stand-in's app version info (the installed app is 811). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApplication.class)
public class SetupServerTest {

    static String versionState() throws Exception {
        // the version info is kept once fetched: a new start of the app fetches it again
        UpgradeManager.getInstance().clearVersionInfo();
        int asked = StubServerApplication.server.received().size();
        SetupActivity settings = Robolectric.buildActivity(SetupActivity.class).setup().get();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !UpgradeManager.getInstance().hasValidInfo(); ) {
            Thread.sleep(20);
        }
        // the fetch thread hands the info to the screen right after keeping it
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(StubServerApplication.server.receivedSince(asked).contains(
                "GET http://cdn.portal.example/app/android/search/upgrade/info_android.xml -> 200"));
        return ((TextView) settings.findViewById(R.id.setup_tp_version).findViewById(R.id.listState)).getText().toString();
    }

    @Test
    public void versionRowOffersTheUpdateOnlyWhenTheServersVersionIsNewer() throws Exception {
        StubServerApplication.server.setAppVersion(900, "9.0.0", false);
        assertEquals("최신버전 업데이트 하기", versionState());
        StubServerApplication.server.setAppVersion(811, "8.1.1", false);
        assertEquals("", versionState());
    }
}
