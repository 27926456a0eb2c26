package com.nhn.android.search.lab.feature.imageonoff;

import android.content.Context;

import com.nhn.android.search.lab.feature.FeatureBase;
import com.nhn.android.search.preference.AppPreferences;

/**
 * 이미지 온오프 기능을 위한 인터페이스 객체이다.
 */
public class ImageOnOffFeature extends FeatureBase {

	private final ImageTouchHandler touchHandler = new ImageTouchHandler();

	/**
	 * Keeps whether the image on/off control is open, in preferences so it survives a restart.
	 */
	static class ImageTouchHandler {
		static final String KEY_OPEN = "keyLabImageOnOffOpen";

		void open() {
			AppPreferences.getInstance().putBoolean(KEY_OPEN, true);
		}

		void close() {
			AppPreferences.getInstance().putBoolean(KEY_OPEN, false);
		}
	}

	/**
	 * True while the feature is on: the browser then loads pages without their images.
	 */
	public static boolean isImageBlocked() {
		return AppPreferences.getInstance().getBoolean(ImageTouchHandler.KEY_OPEN, false);
	}

	public ImageOnOffFeature(Context context) {
		super(context);
	}

	@Override
	public String getKey() {
		return "IMGONOFF";
	}

	@Override
	protected FeatureController createCallback(Context context) {
		// Enabling opens the touch handler and disabling closes it; the controller keeps no state
		// of its own.
		return new FeatureController() {
			@Override
			public void setEnabled(boolean isEnable) {
				if (isEnable) {
					touchHandler.open();
				} else {
					touchHandler.close();
				}
			}
		};
	}
}
