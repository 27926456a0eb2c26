/*
 * Turns volume key presses into actions chosen by the stored short-press and long-press settings.
 * SCROLL, TOP_BOTTOM and PAGE go to the VolumeKeyActions callback, and REFRESH_MULTIPAGE goes to
 * the subclass's volumeUp or volumeDown. Events pass onKeyDown, then onKeyLongPress while held,
 * then onKeyUp. A long press sets longPressed, and the following key up runs the long-press
 * setting. Nothing is handled when the "VOLUME" feature is off or music is playing, so the keys
 * then change the volume as usual.
 */
package com.nhn.android.search.lab.feature.volume;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.nhn.android.search.AppHelper;
import com.nhn.android.search.lab.FeatureLabManager;

public abstract class VolumeKeyHandler implements VolumeKeyListener {

	/**
	 * Subclasses set this in their constructors; it may stay null.
	 */
	protected VolumeKeyActions callback;
	private boolean longPressMode = false;
	private boolean longPressed = false;
	// also set by the long press tasks in this package
	boolean consumed = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This local shadows the field of the same name; only this.consumed reads the field.
		boolean consumed = false;

		if (FeatureLabManager.getInstance().isTurnedOn("VOLUME")) {
			// longPressMode is only set while a key up is handled. If it is still set, this down
			// only clears it and returns false, without running an action.
			if (longPressMode) {
				longPressMode = false;
			} else {
				consumed = handleVolumeKey(keyCode, true);
				if (consumed) {
					// Tracking lets a held key reach onKeyLongPress.
					event.startTracking();
				}
			}
		}
		return consumed;
	}

	/**
	 * Returns whether the key event was taken; keys other than volume up and down return false.
	 * For example, a short press of volume down with the short setting SCROLL calls
	 * onVolumeDownShort and returns true.
	 */
	private boolean handleVolumeKey(int keyCode, boolean isDowning) {
		boolean consumed = false;
		VolumeKeySettingManager.VolumeKeySetting keySetting = null;

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// While music plays the key is left to the system so it changes the volume.
			if (isMusicActive()) {
				return false;
			}
			if (longPressMode) {
				keySetting = VolumeKeySettingManager.getLongSetting();
			} else {
				keySetting = VolumeKeySettingManager.getShortSetting();
			}
			switch (keySetting) {
				case SCROLL:
					if (callback != null) {
						callback.onVolumeDownShort();
					}
					consumed = true;
					break;
				case TOP_BOTTOM:
					if (callback != null) {
						callback.onVolumeDownTopBottom();
					}
					consumed = true;
					break;
				case PAGE:
					if (callback != null) {
						callback.onVolumeDownPage();
					}
					consumed = true;
					break;
				case REFRESH_MULTIPAGE:
					volumeDown();
					consumed = true;
					break;
				// Only NOT_USE reaches here. On a key down it starts a long-press task thread,
				// unless the field is already set; in that case the field is cleared and the key
				// is handed back to the system.
				default:
					if (isDowning) {
						if (!this.consumed) {
							new Thread(new DownLongPressTask(this)).start();
						} else {
							this.consumed = false;
							return false;
						}
					}
					consumed = true;
					break;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (isMusicActive()) {
				return false;
			}
			if (longPressMode) {
				keySetting = VolumeKeySettingManager.getLongSetting();
			} else {
				keySetting = VolumeKeySettingManager.getShortSetting();
			}
			switch (keySetting) {
				case SCROLL:
					if (callback != null) {
						callback.onVolumeUpShort();
					}
					consumed = true;
					break;
				case TOP_BOTTOM:
					if (callback != null) {
						callback.onVolumeUpTopBottom();
					}
					consumed = true;
					break;
				case PAGE:
					if (callback != null) {
						callback.onVolumeUpPage();
					}
					consumed = true;
					break;
				case REFRESH_MULTIPAGE:
					volumeUp();
					consumed = true;
					break;
				default:
					if (isDowning) {
						if (!this.consumed) {
							new Thread(new UpLongPressTask(this)).start();
						} else {
							this.consumed = false;
							return false;
						}
					}
					consumed = true;
					break;
			}
		}
		return consumed;
	}

	private boolean isMusicActive() {
		AudioManager am = (AudioManager) AppHelper.getSystemService(Context.AUDIO_SERVICE);
		return am.isMusicActive();
	}

	protected abstract void volumeUp();

	protected abstract void volumeDown();

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {

		boolean consumed = false;

		if (!FeatureLabManager.getInstance().isTurnedOn("VOLUME")) {
			return consumed;
		}
		// When the field is set, the long press is not taken.
		if (this.consumed) {
			return consumed;
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if(isMusicActive()) {
				return consumed;
			}

			event.startTracking();

			if (longPressMode && VolumeKeySettingManager.getLongSetting() == VolumeKeySettingManager.VolumeKeySetting.NOT_USE) {
				consumed = false;
			} else {
				consumed = true;
				// Marks the press as long so that onKeyUp runs the long-press setting instead.
				longPressed = true;
			}
		}
		return consumed;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;

		if (FeatureLabManager.getInstance().isTurnedOn("VOLUME")) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				if(isMusicActive()) {
					return consumed;
				}
				// After a long press, key up runs the long-press setting's action. The return value
				// ignores the result of that action and depends only on whether the long setting is NOT_USE.
				if (longPressed) {
					longPressed = false;
					// longPressMode makes handleVolumeKey read the long setting and is cleared
					// right after, so later presses use the short setting again. For example, with
					// the default long setting TOP_BOTTOM, releasing a held volume up calls
					// onVolumeUpTopBottom.
					longPressMode = true;
					handleVolumeKey(keyCode, false);
					longPressMode = false;
				}

				if (VolumeKeySettingManager.getLongSetting() == VolumeKeySettingManager.VolumeKeySetting.NOT_USE) {
					consumed = false;
				} else {
					consumed = true;
				}
			}
		}

		return consumed;
	}
}
