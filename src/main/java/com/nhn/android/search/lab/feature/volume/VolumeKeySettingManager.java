/*
 * Stores the short-press and long-press volume key actions as ints in app preferences and converts
 * them to and from the VolumeKeySetting enum. Each constant carries its stored value, a two-letter
 * log key and a display label. An unset short setting reads as SCROLL and an unset long setting as
 * TOP_BOTTOM.
 */
package com.nhn.android.search.lab.feature.volume;

import com.nhn.android.search.preference.AppPreferences;

public class VolumeKeySettingManager {

	public static enum VolumeKeySetting {

		SCROLL(0, "SC", "스크롤"),
		TOP_BOTTOM(1, "TB", "맨 위/아래로"),
		PAGE(2, "MP", "이전/다음"),
		REFRESH_MULTIPAGE(3, "RM", "새로고침"),
		NOT_USE(4, "NU", "선택 안 함");

		public int value;
		public String logKey;
		public String shortString;

		VolumeKeySetting(int value, String logKey, String shortString) {
			this.value = value;
			this.logKey = logKey;
			this.shortString = shortString;
		}

		/**
		 * Any stored value outside 0 to 4 falls back to NOT_USE, so getSetting never returns null.
		 */
		public static VolumeKeySetting getSetting(int __setting) {
			for (VolumeKeySetting setting : VolumeKeySetting.values()) {
				if (setting.value == __setting) {
					return setting;
				}
			}
			return NOT_USE;
		}
	}

	public static VolumeKeySetting getShortSetting() {
		// The stored int is the enum's value, so reordering the constants without keeping their
		// values would change what saved preferences mean.
		return VolumeKeySetting.getSetting(AppPreferences.getInstance().getInt("keyLabVolumeKeyShort", VolumeKeySetting.SCROLL.value));
	}

	public static void setShortSetting(VolumeKeySetting setting) {
		AppPreferences.getInstance().setInt("keyLabVolumeKeyShort", setting.value);
	}

	public static VolumeKeySetting getLongSetting() {
		return VolumeKeySetting.getSetting(AppPreferences.getInstance().getInt("keyLabVolumeKeyLong", VolumeKeySetting.TOP_BOTTOM.value));
	}

	public static void setLongSetting(VolumeKeySetting setting) {
		AppPreferences.getInstance().setInt("keyLabVolumeKeyLong", setting.value);
	}
}
