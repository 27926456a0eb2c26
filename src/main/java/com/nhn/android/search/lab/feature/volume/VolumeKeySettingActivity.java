/*
 * Lets the user pick a short-press and a long-press volume key action from two radio groups. Each
 * radio id array is indexed by VolumeKeySetting.value, so a stored setting checks its button on
 * open, and a checked button maps back to a setting on pause. Leaving the screen saves both
 * choices and sends a log event with the new values. Both the header back button and the back key
 * return RESULT_OK.
 */
package com.nhn.android.search.lab.feature.volume;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.nhn.android.search.R;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.EffectActivity;

public class VolumeKeySettingActivity extends EffectActivity {

    /**
     * The order must match the setting values 0 to 4. For example, a stored short setting PAGE
     * (value 2) checks keyLabVolumeKeyShort3.
     */
    private int[] shortRadioIds = {R.id.keyLabVolumeKeyShort1, R.id.keyLabVolumeKeyShort2,
            R.id.keyLabVolumeKeyShort3, R.id.keyLabVolumeKeyShort4, R.id.keyLabVolumeKeyShort5};
    private int[] longRadioIds = {R.id.keyLabVolumeKeyLong1, R.id.keyLabVolumeKeyLong2,
            R.id.keyLabVolumeKeyLong3, R.id.keyLabVolumeKeyLong4, R.id.keyLabVolumeKeyLong5};

    private RadioGroup shortGroup;
    private RadioGroup longGroup;

    private void initViews() {

        shortGroup = (RadioGroup) findViewById(R.id.keyLabVolumeKeyShortSettingRadio);
        longGroup = (RadioGroup) findViewById(R.id.keyLabVolumeKeyLongSettingRadio);

        shortGroup.check(shortRadioIds[VolumeKeySettingManager.getShortSetting().value]);
        longGroup.check(longRadioIds[VolumeKeySettingManager.getLongSetting().value]);

        findViewById(R.id.lab_volume_key_setting_header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VolumeKeySettingActivity.this.setResult(RESULT_OK);
                VolumeKeySettingActivity.this.finish();
                NClickTracker.getInstance().sendClick("vol.back");
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    /**
     * This only sends click statistics. The choice itself is read from the radio groups in
     * onPause.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.keyLabVolumeKeyShort1:
                NClickTracker.getInstance().sendClick("vol.scroll1");
                break;
            case R.id.keyLabVolumeKeyShort2:
                NClickTracker.getInstance().sendClick("vol.topdown1");
                break;
            case R.id.keyLabVolumeKeyShort3:
                NClickTracker.getInstance().sendClick("vol.pmove1");
                break;
            case R.id.keyLabVolumeKeyShort4:
                NClickTracker.getInstance().sendClick("vol.refresh1");
                break;

            case R.id.keyLabVolumeKeyShort5:
                NClickTracker.getInstance().sendClick("vol.null1");
                break;

            case R.id.keyLabVolumeKeyLong1:
                NClickTracker.getInstance().sendClick("vol.scroll2");
                break;

            case R.id.keyLabVolumeKeyLong2:
                NClickTracker.getInstance().sendClick("vol.topdown2");
                break;

            case R.id.keyLabVolumeKeyLong3:
                NClickTracker.getInstance().sendClick("vol.pmove2");
                break;

            case R.id.keyLabVolumeKeyLong4:
                NClickTracker.getInstance().sendClick("vol.refresh2");
                break;

            case R.id.keyLabVolumeKeyLong5:
                NClickTracker.getInstance().sendClick("vol.null2");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_lab_volume_setting);
        initViews();
    }


    @Override
    protected void onPause() {

        int cnt = 0;
        // The index of the checked id is the setting value. If no id matches, for instance when
        // nothing is checked, the stored setting is left as it was.
        for (; cnt < shortRadioIds.length; cnt++) {
            if (shortRadioIds[cnt] == shortGroup.getCheckedRadioButtonId()) {
                VolumeKeySettingManager.setShortSetting(VolumeKeySettingManager.VolumeKeySetting.getSetting(cnt));
                break;
            }
        }

        for (cnt = 0; cnt < longRadioIds.length; cnt++) {
            if (longRadioIds[cnt] == longGroup.getCheckedRadioButtonId()) {
                VolumeKeySettingManager.setLongSetting(VolumeKeySettingManager.VolumeKeySetting.getSetting(cnt));
                break;
            }
        }

        // The log event reads the settings back from preferences, so it must be sent after both
        // are saved to report the new choice.
        VolumeSettingLogEvent logEvent = new VolumeSettingLogEvent() ;
        LabLogManager.getInstance().send(logEvent);

        super.onPause();
    }
}
