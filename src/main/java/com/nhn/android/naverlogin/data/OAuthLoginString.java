package com.nhn.android.naverlogin.data;

import android.content.Context;

import com.nhn.android.login.util.DeviceAppInfo;

/**
 * Texts of the OAuth sign-in screens. getString takes the app's string resource of the same name
 * when it has one; getStringInLib always takes the module's own text (Korean on Korean devices,
 * English otherwise).
 */
public enum OAuthLoginString {
	naveroauthlogin_string_msg_confirm("OK", "확인"),
	naveroauthlogin_string_token_invalid("Your sign-in has expired. Please sign in again.", "로그인 정보가 만료되었습니다. 다시 로그인해 주세요."),
	naveroauthlogin_string_getting_token("Signing in with %s", "%s 아이디로 로그인 중입니다."),
	naveroauthlogin_string_group_id_not_available("Group IDs cannot be used here.", "단체 아이디는 사용할 수 없습니다.");

	private final String englishText;
	private final String koreanText;

	OAuthLoginString(String englishText, String koreanText) {
		this.englishText = englishText;
		this.koreanText = koreanText;
	}

	public String getString(Context context) {
		try {
			int resId = context.getResources().getIdentifier(name(), "string", context.getPackageName());
			if (resId != 0) {
				return context.getString(resId);
			}
		} catch (Exception e) {
			// falls back to the module's text
		}
		return getStringInLib(context);
	}

	public String getStringInLib(Context context) {
		try {
			if (DeviceAppInfo.isKorean(context)) {
				return koreanText;
			}
		} catch (Exception e) {
			// English below
		}
		return englishText;
	}
}
