package com.nhn.android.login.proguard;

import android.text.TextUtils;

/**
 * 아이디와 관련된 함수를 모아놓은 클래스
 */
public class AccountIdUtil {

	/**
	 * 도메인 아이디 포멧 여부 판단
	 * 
	 * @param id 아이디
	 * @return true 포멧일치 | false 포멧불일치
	 */
	public static boolean isDomainIdFormat(String id) {
		boolean result;

		// Null or empty IDs are never domain format.
		if (TextUtils.isEmpty(id)) {
			return false;
		}

		// 1. 기본 도메인 제거
		if (id.endsWith("@portal.example")) {
			id = id.substring(0, id.length() - "@portal.example".length());
		}

		// 2. @ 이하 세부 도메인 이름 제거
		if (id.contains("@")) {
			id = id.split("@")[0];
		}

		// . 체크 로직
		if (id.contains(".")) {
			int dotIndex = id.indexOf(".");
			if (dotIndex >= 0) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * 기본 도메인 제거
	 * 
	 * @param id 아이디
	 * @return 제거된 아이디
	 */
	public static String stripDefaultDomain(String id) {
		// 기본 도메인을 제거한다.
		if (id != null) {
			if (id.endsWith("@portal.example")) {
				id = id.substring(0, id.length() - "@portal.example".length());
			}
		}

		return id;
	}

	/**
	 * 기본 도메인과 . 이하 아이디를 모두 제거한다.
	 * 
	 * @param id 아이디
	 * @return . 이하가 제거된 아이디
	 */
	public static String getEffectiveId(String id) {
		// Null or empty is returned unchanged.
		if (TextUtils.isEmpty(id)) {
			return id;
		}

		// 1. 기본 도메인 제거
		String idWithoutDomain = id;
		if (idWithoutDomain.endsWith("@portal.example")) {
			idWithoutDomain = idWithoutDomain.substring(0,
					idWithoutDomain.length() - "@portal.example".length());
		}
		id = idWithoutDomain;

		// 2. . 이 포함되어 있으면 맨 앞의 아이디만 취한다.
		if (id != null && id.contains(".") && !".".equals(id)) {
			String[] parts = id.split("\\.");
			id = parts[0];
		}

		return id;
	}

}
