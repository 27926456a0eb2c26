/*
 * Answers device-specific questions for the rest of the app. Each answer comes either from
 * comparing Build.VERSION.SDK_INT with a fixed API level or from comparing Build.MODEL with the
 * model-name constants declared here. Every method is static and keeps no state of its own; it
 * reads only Build, ScreenInfo or a passed Context, so calls can happen in any order. Most model
 * checks go through currentDeviceIsModelOf and currentDeviceIsModelsOf. These lower-case both
 * sides and need an exact whole-string match, so a constant matches only a device whose model is
 * exactly that string, not one that merely begins with it.
 */
package com.nhn.android.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nhn.android.baseui.ScreenInfo;

public class SystemInfo {

	public static boolean DEBUG = false;

	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_2X = "LG-SU660";

	/**
	 * The constants hold whole Build.MODEL values. Because matching is exact, a constant without a
	 * carrier suffix, such as "SM-N900", does not match "SM-N900S" unless the suffix is appended,
	 * as hasZoomProblemInVideoLandscape does.
	 */
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_Z_KU9500 = "KU9500";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_Z_LU2300 = "LU2300";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_Z_SU950 = "SU950";
	/**
	 * Holds the same string as the LU2300 constant, so a check against either name matches the
	 * same device.
	 */
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_Q = DEVICE_MODEL_NAME_LG_OPTIMUS_Z_LU2300;
	public final static String DEVICE_MODEL_NAME_NEXUS_4 = "Nexus 4";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_KU3700 = "LG-KU3700";
	public final static String DEVICE_MODEL_NAME_NEXUS_ONE = "Nexus One";

	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_LU3700 = "LG-LU3700";

	public final static String DEVICE_MODEL_NAME_NEXUS_S = "Nexus S";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_SU370 = "LG-SU370";

	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_G_PRO = "LG-F240";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_G_3 = "LG-F400";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_G_3_BEAT = "LG-F470";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_G_3_CAT6 = "LG-F460";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_G_3_A    = "LG-F410";

	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NEXUS = "Galaxy Nexus";

	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE = "SHV-E160";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE2 = "SHV-E250";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE3 = "SM-N900";

	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S = "SHW-M110S";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S2 = "SHW-M250";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S2_LTE_SKT = "SHV-E110S";

	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S2_HD_LTE = "SHV-E120";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S3_LTE = "SHV-E210";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S4 = "SHV-E300";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S4_LTEA = "SHV-E330";

	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S3_3G = "SHW-M440S";

	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_10_1 = "SHW-M380";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_SKT = "SHW-M180S";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_WIFI = "SHW-M180W";

	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_LGT = "SHW-M180L";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_KT = "SHW-M180K";
	/**
	 * Groups the four carrier variants for use with currentDeviceIsModelsOf.
	 * isCameraFlashTorchDisabled tests the same four strings one by one, so a variant added here
	 * is not picked up there.
	 */
	public final static String[] DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB = { DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_SKT,
			DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_LGT, DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_KT,
			DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_WIFI };

	public final static String DEVICE_MODEL_NAME_SKY_VEGA_LTE_A = "IM-A880S";
	public final static String DEVICE_MODEL_NAME_SKY_VEGA_X = "IM-A710K";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_HUB_H1_LU3000_1 = "LU3000";
	public final static String DEVICE_MODEL_NAME_LG_OPTIMUS_HUB_H1_LU3000_2 = "LG-LU3000";

	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_A = "SHW-M100S";
	public final static String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_K = "SHW-M130K";
	public final static String DEVICE_MODEL_NAME_TAKE = "EV-S100";

	/**
	 * The API-level gates in this class use >= to mean "from this level up" and < to mean "only
	 * below this level". KITKAT is API 19, so a device at 19 passes a >= KITKAT test and fails a <
	 * KITKAT test.
	 */
	public static boolean canUseNaverWebEngine() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean canUseRunningTasks() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean canWebDebugging() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	// 대소문자 구분 없이 모델명 비교
	public static boolean currentDeviceIsModelOf(String modelName) {
		// Both sides are lower-cased with the default locale, so "nexus 4" and "Nexus 4" match. A
		// null modelName throws NullPointerException on the next line.
		String buildModel = Build.MODEL.toLowerCase();
		modelName = modelName.toLowerCase();
		boolean match = buildModel.equals(modelName);
		return match;
	}

	public static boolean currentDeviceIsModelsOf(String[] models) {
		// Build.MODEL is lowered once, outside the loop. The first exact match returns true, an
		// empty array returns false, and a null element throws when it is lowered.
		String buildModel = Build.MODEL.toLowerCase();

		for (String model : models) {
			model = model.toLowerCase();
			if (buildModel.equals(model)) {
				return true;
			}
		}
		return false;
	}

	public static boolean fromJB() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * 물리 홈키를 누를때 풀스크린일때 타이틀바가 깨지는 모델들(SM-G95 계열)이 있음.
	 */
	public static boolean hasFullScreenBugbyHomeKey() {
		boolean hasBug = false;
		// Unlike the exact-match helpers, this is a prefix test after upper-casing. Any model
		// starting with "SM-G95", such as "SM-G950N" or "sm-g955f", counts.
		if (Build.MODEL.toUpperCase().startsWith("SM-G95")) {
			hasBug = true;
		}

		return hasBug;
	}

	public static boolean hasLowResolutionScreen() {
		// Reads the static ScreenInfo fields at call time, so the answer reflects whatever they
		// hold then. Either side below 600 is enough: 540 by 960 gives true, and 600 by 1024 gives
		// false.
		return ScreenInfo.mWidth < 600 || ScreenInfo.mHeight < 600;
	}

	public static boolean hasProblemDefaultBrowserWithOldCode() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean hasZoomProblemInVideoLandscape() {
		final String MODLES_SAMSUNG_GALAXY_NOTE2[] = { DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE2 + "S", // SHV-E250S
				"SHV-E250K",
				"SHV-E250L",
				"SHV-E250LM",
		};
		final String MODELS_SAMSUNG_GALAXY_NOTE3[] = { DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE3 + "S", // SM-N900S
				"SM-N900K",
				"SM-N900L",
		};

		final String MODELS_SAMSUNG_GALAXY_S3[] = { DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S3_LTE + "S", // SHV-E210S
				"SHV-E210K",
				"SHV-E210L",
		};

		final String MODELS_SAMSUNG_GALAXY_S4[] = { DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S4 + "S", // SHV-E300S
				"SHV-E300K",
				"SHV-E300L",
		};

		final String MODELS_SAMSUNG_GALAXY_S4_LTEA[] = { DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S4_LTEA + "S", // SHV-E330S
				"SHV-E330K",
				"SHV-E330L",
		};

		final String MODELS_LG_OPTIMUS_G_PRO[] = { DEVICE_MODEL_NAME_LG_OPTIMUS_G_PRO + "S", // LG-F240S
				"LG-F240K",
				"LG-F240L",
		};

		// The groups are checked in turn and the first hit returns true. Their order changes only
		// how many comparisons run, not the result. Because matching is exact, "SHV-E250LM"
		// matches only because it is listed apart from "SHV-E250L". The S3 3G model is a single
		// string, so it goes through currentDeviceIsModelOf.
		boolean Problem = false;

		Problem = currentDeviceIsModelsOf(MODLES_SAMSUNG_GALAXY_NOTE2);
		if (Problem == true) {
			return Problem;
		}
		Problem = currentDeviceIsModelsOf(MODELS_SAMSUNG_GALAXY_NOTE3);
		if (Problem == true) {
			return Problem;
		}
		Problem = currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S3_3G);
		if (Problem == true) {
			return Problem;
		}
		Problem = currentDeviceIsModelsOf(MODELS_SAMSUNG_GALAXY_S3);
		if (Problem == true) {
			return Problem;
		}
		Problem = currentDeviceIsModelsOf(MODELS_SAMSUNG_GALAXY_S4);
		if (Problem == true) {
			return Problem;
		}
		Problem = currentDeviceIsModelsOf(MODELS_SAMSUNG_GALAXY_S4_LTEA);
		if (Problem == true) {
			return Problem;
		}
		Problem = currentDeviceIsModelsOf(MODELS_LG_OPTIMUS_G_PRO);
		if (Problem == true) {
			return Problem;
		}
		return false;
	}

	public static boolean isAutoPlayDefault() {
		boolean ret = false;
		// True only below JELLY_BEAN_MR1, which is API 17, so API 16 gives true and 17 gives
		// false. isEqualOrMoreApi17 always returns the opposite.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			ret = true;
		}
		return ret;
	}

	/*
	 * 카메라 관련
	 */

	// 플래시 토치를 강제로 끔
	public static boolean isCameraFlashTorchDisabled() {
		// Any of the four carrier variants returns true, and every other device returns false.
		if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_SKT)
				|| currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_LGT)
				|| currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_KT)
				|| currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_WIFI)) {
			return true;
		}

		return false;
	}

	// 카메라 포커스 매크로 모드
	public static boolean isCameraFocusModeMacro() {
		if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_KU3700)
				|| currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_LU3700)
				|| currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_SU370)) {
			return true;
		}

		return false;
	}

	// 카메라 프리뷰시 화면 싸이즈를 최적화 한다.
	public static boolean isCameraPreviewSizeOptimizationRequired() {
		// Uses the same three-model list as isCameraFocusModeMacro but with the opposite result. A
		// device on that list therefore gets macro focus and no preview size optimization.
		if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_KU3700)
				|| currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_LU3700)
				|| currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_SU370)) {
			return false;
		}

		return true;
	}

	// 카메라 픽셀포맷 YUY2로 구분
	public static boolean isCameraPreviewYUY2For422I() {
		// Returns false for both spellings of the LU3000 model, with and without the prefix, and
		// true for every other device.
		if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_HUB_H1_LU3000_1)
				|| currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_HUB_H1_LU3000_2)) {
			return false;
		}

		return true;
	}

	// 카메라 캔버스에서 이전 비트맵 가져오기
	public static boolean isCameraRestoreFromCanvas() {
		// isSlowIOGalaxy tests the same single model, so on that device canvas restore is turned
		// off and slow I/O is reported together.
		if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S)) {
			return false;
		}

		return true;
	}

	// 카메라 회전 지원 여부
	public static boolean isCameraSupportRotation() {
		if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_SKY_VEGA_X)) {
			return false;
		}

		return true;
	}

	public static boolean isCompatibleUnmarshallingBundle() {
		// True only below KITKAT, the exact reverse of isFixInKK and the other >= KITKAT gates.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return true;
		}
		return false;
	}

	public static boolean isEqualOrMoreApi17() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean isFixInKK() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isImageViewSetAlphaMethodNameChanged() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
	}

	public static boolean isMoreThanMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * 카메라 화면과 화면 해상도가 맞지 않는 단말(Nexus 4)일 경우 true
	 */
	public static boolean isNotEqualCameraWithScreen_Nexus4() {
		return currentDeviceIsModelOf(DEVICE_MODEL_NAME_NEXUS_4);
	}

	public static boolean isPluginSupported() {
		// Both bounds are strict. ECLAIR_MR1 is API 7 and JELLY_BEAN_MR2 is API 18, so only levels
		// 8 through 17 return true.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1 &&
				Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static boolean isPrintable() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
	}

	public static boolean isScreenOnWhilePlaying() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	}

	// 파일 I/O가 느린 단말 여부
	public static boolean isSlowIOGalaxy() {
		return currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S);
	}

	// 음성 인식 지원여부 체크
	public static boolean isSupportVoiceRecognition() {
		// Compares Build.MODEL exactly and with case, unlike the lower-casing helpers. Only
		// "SHW-M100S" in that exact case returns false, and "shw-m100s" returns true.
		if (Build.MODEL.equals(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_A)) {
			return false;
		}
		return true;
	}

	public static boolean isSupportWebViewAdjustPan() {
		// Reversed gate: devices at JELLY_BEAN, API 16, or above return false, and older ones
		// return true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return false;
		}
		return true;
	}

	public static boolean isSupportedFrequency11KHz() {
		boolean ret = false;
		// Returns true unless the model is one of the five listed. The LU2300 check also covers
		// the alias constant, which holds the same string.
		if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_TAKE) == false
				&& currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_Z_SU950) == false
				&& currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_Z_KU9500) == false
				&& currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_Z_LU2300) == false
				&& currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_K) == false) {
			ret = true;
		}
		return ret;
	}

	public static boolean isWebViewTitleBarEmbeddedable() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return true;
		}
		return false;
	}

	public static boolean supportsTelephony(Context context) {
		PackageManager pm = context.getPackageManager();
		// Either signal is enough: declaring the telephony feature, or having a TelephonyManager
		// phone type other than PHONE_TYPE_NONE. Both lookups run before the results are combined,
		// so the telephony service is queried even when the feature check alone would decide.
		TelephonyManager telephonyManage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasFeature = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		boolean hasPhoneType = telephonyManage.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasFeature || hasPhoneType;
	}
}
