/*
 * Maps each login failure to a user-facing message, preferring a string resource that the host app
 * defines under the entry's resource name. getValue looks that resource up by reflection over the
 * app's R$string class. When the class or the field cannot be found or read, it falls back to the
 * built-in Korean text on Korean devices and to the English text otherwise.
 */
package com.nhn.android.login.data;

import android.content.Context;

import com.nhn.android.login.util.DeviceAppInfo;

import java.lang.reflect.Field;

public enum LoginErrorCode {
	// //////////////////////////////
	// 로그인 관련 에러
	// //////////////////////////////

	COMMON_ERROR_NONE("nloginresource_connection_error_error_none", "Error occurred.",
			"에러가 발생하였습니다."),
	COMMON_SIGNIN_USER_CANCEL_ERROR("nloginresource_connection_error_user_cancel",
			"Sign-in canceled.", "로그인이 취소되었습니다."),
	COMMON_SIGNIN_SESSION_ERROR("nloginresource_connection_error_session_error",
			"Temporary error has occurred. Please try again [duplicated sign-in request]",
			"일시적인 오류입니다. 잠시 후 다시 시도해 주세요. [로그인 중복 요청]"),
	COMMON_SIGNIN_CONNECTION_FAIL("nloginresource_connection_error_connection_fail",
			"Temporary error has occurred. Please try again [connection delayed]",
			"일시적인 오류입니다. 잠시 후 다시 시도해 주세요. [접속 지연]"),
	COMMON_SIGNIN_CONNECTION_TIMEOUT("nloginresource_connection_error_connection_timeout",
			"Temporary error has occurred. Please try again [response timeout]",
			"일시적인 오류입니다. 잠시 후 다시 시도해 주세요. [응답 시간 초과]"),
	COMMON_NO_PEER_CERTIFICATE_ERROR(
			"nloginresource_connection_error_no_peer_certificate",
			"Invalid certificate. Please check the date and time setting on your device or back to factorry settings when rooted/jailbroken.",
			"인증서가 유효하지 않아 로그인을 할 수 없습니다. 사용 중인 기기를 현재 시각으로 맞추거나 루팅한 경우 시스템을 원래대로 복구해 주세요."),

	COMMON_SIGNIN_XML_PARSING_ERROR("nloginresource_connection_error_xml_parsing",
			"Temporary error has occurred. Please try again [response error]",
			"일시적인 오류입니다. 잠시 후 다시 시도해 주세요. [응답 결과 오류]"),
	COMMON_SIGNIN_EXCEPTIONAL_ERROR("nloginresource_connection_error_exceptional",
			"Unexpected error has occurred. Please try again",
			"알 수 없는 오류가 발생했습니다. 잠시 후 다시 시도해 주세요."),
	NORMAL_SIGNIN_INPUT_USERNAME("nloginresource_signin_error_input_username",
			"Please enter your username.", "아이디를 입력하세요."),
	NORMAL_SIGNIN_INPUT_PASSWORD("nloginresource_signin_error_input_password",
			"Please enter your password.", "비밀번호를 입력하세요."),

 	// //////////////////////////////
  	// Native OTN Error
  	// //////////////////////////////
  	OTNVIEW_WRONG_AUTH("nloginresource_otn_error_wrong_auth",
  			"Please sign-in again, Probably wrong certification used.",
  			"인증이 잘못되었습니다. 다시 로그인 해주세요."),
  	;

	/**
	 * Field name looked up in the app's R$string class; the two messages below are used only when
	 * that lookup fails.
	 */
	private String resourceName;
	private String englishMessage;
	private String koreanMessage;

	private LoginErrorCode(String resourceName, String englishMessage, String koreanMessage) {
		this.resourceName = resourceName;
		this.koreanMessage = koreanMessage;
		this.englishMessage = englishMessage;
	}

	public String getValue(Context context)
	{
		try {
			// The class name is built from the runtime package name, so an app whose R class lives
			// in another package throws ClassNotFoundException here and goes straight to the
			// fallback.
			Class<?> clsStr = Class.forName(context.getPackageName() + ".R$string");
			Field[] fields = clsStr.getDeclaredFields();
			// Stays 0 when no field matches; getString(0) then throws because 0 is never a valid
			// resource id, which also routes to the fallback.
			Integer id = 0;
			for (Field field : fields)
			{
				field.setAccessible(true);
				if (field.getName().equals(resourceName))
				{
					// R fields are static, so the object passed to get is ignored.
					id = (Integer)field.get(clsStr);
				}
			}

			return context.getResources().getString(id);
		}
		catch (Exception e) {
		}

		try {
			// Any exception from the locale check is swallowed, so the English message is
			// returned.
			if ( DeviceAppInfo.isKorean(context) ) {
				return koreanMessage;
			}
		}
		catch (Exception e) {
		}

		return englishMessage;
	}
}
