/*
 * Caches display metrics in static fields on the first create call and converts between dp and px
 * with the cached density. The cache is filled only while mWidth is 0, so later calls keep the
 * first values, orientation included. The getters that take a Context read live values instead.
 * Until create runs, density defaults to 1.5 and DPI to high.
 */
package com.nhn.android.baseui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources.NotFoundException;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;

/**
 * <pre>
 * 
 * 디비이스 정보 (DPI, Density, Width, Height)
 * 
 * </pre>
 * 
 */
public class ScreenInfo {

	/** The m height. */
	public static int mHeight = 0;

	/** The m width. */
	public static int mWidth = 0;

	public static float mDensity = 1.5f;
	public static int mDensityDPI = DisplayMetrics.DENSITY_HIGH;
	public static int mOrientation = Configuration.ORIENTATION_UNDEFINED;
	/**
	 * Scaled touch slop in pixels, set by create.
	 */
	public static int mSlop;
	/**
	 * Holds getNotificationBarHeight's result, which is an icon height or -1.
	 */
	public static int mNotificationBarHeight = 0;

	public static void create(Context context) {
		// mWidth doubles as the flag that metrics were already loaded.
		if (mWidth == 0) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();

			mDensity = metrics.density;
			mWidth = metrics.widthPixels;
			mHeight = metrics.heightPixels;
			mOrientation = context.getResources().getConfiguration().orientation;
			mDensityDPI = metrics.densityDpi;

			ViewConfiguration viewConfig = ViewConfiguration.get(context);
			mSlop = viewConfig.getScaledTouchSlop();

			mNotificationBarHeight = getNotificationBarHeight(context);
		}
	}

	public static int dp2px(float dp) {
		// Truncates, but raises any positive dp to at least 1px; e.g. 0.5dp at density 1.5 is
		// 0.75, truncated to 0, then set to 1.
		int px = (int) (dp * mDensity);
		if (0.0f < dp && px == 0) {
			px = 1;
		}

		return px;
	}

	public static int getHeight(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.heightPixels;
	}

	/**
	 * Status Bar Height (= Notification Bar)
	 * 
	 * @param context
	 * @return 아이콘 높이, 찾지 못하면 -1
	 */
	public static int getNotificationBarHeight(Context context) {
		// Stays -1 if no resource yields a known intrinsic height.
		int iconSize = -1;

		// 시스템 알림 아이콘 리소스 ID
		int[] ICONS = { 17301636, 17301622, 17301626, 17301628, 17301631, 17301635, 17301642 };

		// Tries each resource in turn and stops at the first with a known intrinsic height; a
		// NotFoundException moves on to the next.
		for (int i = 0; i < ICONS.length; i++) {
			try {
				Drawable d = context.getResources().getDrawable(ICONS[i]);
				iconSize = d.getIntrinsicHeight();
				if (iconSize != -1)
					break;
			} catch (NotFoundException e) {
				// 다음 아이콘으로 진행
			}
		}

		return iconSize;
	}

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is absent, leaving the result at 0.
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static int getWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isMedDPI() {
		return mDensityDPI == DisplayMetrics.DENSITY_MEDIUM;
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static boolean isScreenOn(Context context) {
		boolean screenOn = false;

		// From KitKat Watch on, the screen counts as on if any display is not in STATE_OFF;
		// earlier releases ask PowerManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
			for (Display display : dm.getDisplays()) {
				if (display.getState() != Display.STATE_OFF) {
					screenOn = true;
				}
			}
		} else {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			@SuppressWarnings("deprecation")
			boolean isScreenOn = pm.isScreenOn();
			screenOn = isScreenOn;
		}

		return screenOn;
	}

	public static float px2dp(int px) {
		// Inverse of dp2px without rounding; e.g. 3px at density 1.5 gives 2.0dp.
		return px / mDensity;
	}
}
