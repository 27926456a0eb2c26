/*
 * Logs whether saved state exists, along with the launching intent, through NeloLog. It then
 * starts MainActivity with extra_launcher set to true and finishes itself without a transition.
 */
package com.nhn.android.search.ui.home;

import android.content.Intent;
import android.os.Bundle;

import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.search.proto.MainActivity;
import com.nhncorp.nelo2.android.NeloLog;

public class SearchMainActivity extends CommonBaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any Throwable from logging is swallowed so that forwarding to MainActivity always
        // happens.
        try {
            String deviceInfo = "SAVED : " + (savedInstanceState != null);
            if (getIntent() != null) {
                deviceInfo += " | " + getIntent().toString();
            }
            NeloLog.error("", deviceInfo);
        } catch (Throwable e) {

        }

        Intent main = new Intent(this, MainActivity.class);
        main.putExtra("extra_launcher", true);

        startActivity(main);
        finish();

        // Called after finish so that this activity closes without an animation.
        overridePendingTransition(0, 0);
    }
}
