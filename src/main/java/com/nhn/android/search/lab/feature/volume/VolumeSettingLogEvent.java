/*
 * Builds the lab log entry for the volume key settings, adding the stored short and long settings
 * as "ss" and "ls" query parameters using each setting's log key. With the default settings this
 * gives ss=SC and ls=TB.
 */
package com.nhn.android.search.lab.feature.volume;

import com.nhn.android.search.lab.logging.LabLogBase;
import com.nhn.android.search.lab.logging.LoggingType;

public class VolumeSettingLogEvent extends LabLogBase {

	VolumeSettingLogEvent() {
		super(LoggingType.VOLUME_SETTING.getCode());
	}

	@Override
	public void appendParams() {
		urlBuilder.appendQueryParameter("ss", VolumeKeySettingManager.getShortSetting().logKey);
		urlBuilder.appendQueryParameter("ls", VolumeKeySettingManager.getLongSetting().logKey);
	}
}
