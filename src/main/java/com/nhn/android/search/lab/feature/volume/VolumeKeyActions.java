/*
 * Receives the scroll, top/bottom and page actions for each volume key.
 */
package com.nhn.android.search.lab.feature.volume;

public interface VolumeKeyActions {
	void onVolumeUpShort();
	void onVolumeDownShort();

	void onVolumeUpTopBottom();
	void onVolumeDownTopBottom();

	void onVolumeUpPage();
	void onVolumeDownPage();
}
