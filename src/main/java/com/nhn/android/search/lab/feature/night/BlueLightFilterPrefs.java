/*
 * Keeps the filter's enabled flag, chosen filter and auto-use mode in memory, loading each from
 * AppPreferences on first read and writing through on every set. isActive combines the stored flag
 * with the NIGHT lab switch, and the listener hears only real changes of the flag.
 */
package com.nhn.android.search.lab.feature.night;

import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.lab.FeatureLabManager;

public class BlueLightFilterPrefs {
	private BlueLightFilterListener listener;
	BlueLightFilter filter = null;
	BlueLightFilterAutoUse autoUse = null;
	/**
	 * Null until loadEnabled reads bl_filter_using, which defaults to false.
	 */
	Boolean enabledCache = null;
	

	private void loadEnabled() {
		if (enabledCache == null) {
			enabledCache = AppPreferences.getInstance().getBoolean("bl_filter_using", false);
		}
	}

	public void setAutoUse(BlueLightFilterAutoUse autoUse) {
		this.autoUse = autoUse;
		BlueLightFilterAutoUse.saveBlueLightFilterAutoUse(autoUse);
	}

	public void setFilter(BlueLightFilter filter) {
		this.filter = filter;
		BlueLightFilter.saveCurrent(filter);
	}

	public void setListener(BlueLightFilterListener listener) {
		this.listener = listener;
	}

	public void setEnabled(boolean enabled) {
		loadEnabled();
		// Compares by value after unboxing, so setting the current value again writes nothing and
		// notifies no one.
		if (enabledCache != enabled) {
			enabledCache = enabled;
			AppPreferences.getInstance().putBoolean("bl_filter_using", Boolean.valueOf(enabled));

			if (listener != null) {
				listener.onEnabledChanged(enabled);
			}
		}
	}

	public boolean isActive() {
		loadEnabled();

		// Both the user's flag and the NIGHT lab switch must be on.
		return enabledCache && FeatureLabManager.getInstance().isTurnedOn("NIGHT") == true;
	}

	public BlueLightFilter getFilter() {
		if (filter == null) {
			filter = BlueLightFilter.getCurrent();
		}
		return filter;
	}

	public void setTimeChanged(boolean value) {
		AppPreferences.getInstance().putBoolean("bl_filter_time_value_changed", Boolean.valueOf(value));
	}

	public BlueLightFilterAutoUse getAutoUse() {
		if (autoUse == null) {
			autoUse = BlueLightFilterAutoUse.loadBlueLightFilterAutoUse();
		}
		return autoUse;
	}

	public boolean isTimeChanged() {
		// Reads true when the flag was never written.
		return AppPreferences.getInstance().getBoolean("bl_filter_time_value_changed", true);
	}
}
