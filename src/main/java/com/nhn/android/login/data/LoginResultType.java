package com.nhn.android.login.data;

/**
 * Result code of a login request. The server's codes come from the "code" node of its reply; the
 * internal ones are set on the device when no usable reply arrived.
 */
public enum LoginResultType {
	// codes sent by the server
	SUCCESS("SUCCESS", LoginErrorCode.COMMON_ERROR_NONE, false),
	FAIL("FAIL", LoginErrorCode.COMMON_ERROR_NONE, false),
	/** the server asks the user to continue in the page given as inapp_view */
	NEED_WEBVIEW("NEED_WEBVIEW", LoginErrorCode.COMMON_ERROR_NONE, false),

	// internal errors
	CANCEL("CANCEL", LoginErrorCode.COMMON_SIGNIN_USER_CANCEL_ERROR, true),
	SESSION_ERROR("SESSION_ERROR", LoginErrorCode.COMMON_SIGNIN_SESSION_ERROR, true),
	CONNECTION_FAIL("CONNECTION_FAIL", LoginErrorCode.COMMON_SIGNIN_CONNECTION_FAIL, true),
	CONNECTION_TIMEOUT("CONNECTION_TIMEOUT", LoginErrorCode.COMMON_SIGNIN_CONNECTION_TIMEOUT, true),
	NO_PEER_CERTIFICATE("NO_PEER_CERTIFICATE", LoginErrorCode.COMMON_NO_PEER_CERTIFICATE_ERROR, true),
	XML_PARSING_FAIL("XML_PARSING_FAIL", LoginErrorCode.COMMON_SIGNIN_XML_PARSING_ERROR, true),
	UNKNOWN_FAIL("UNKNOWN_FAIL", LoginErrorCode.COMMON_SIGNIN_EXCEPTIONAL_ERROR, true);

	private String value;
	private LoginErrorCode errorCode;
	private boolean internalError;

	LoginResultType(String value, LoginErrorCode errorCode, boolean internalError) {
		this.value = value;
		this.errorCode = errorCode;
		this.internalError = internalError;
	}

	/**
	 * Matches the value case-insensitively. A null or unknown code gives UNKNOWN_FAIL.
	 */
	public static LoginResultType fromString(String value) {
		if (value != null) {
			for (LoginResultType type : values()) {
				if (type.value.equalsIgnoreCase(value.trim())) {
					return type;
				}
			}
		}
		return UNKNOWN_FAIL;
	}

	public LoginErrorCode getErrorCode() {
		return errorCode;
	}

	public boolean isInternalErrorOccured() {
		return internalError;
	}

	public boolean isLoginSuccess() {
		return this == SUCCESS;
	}

	public boolean isNeedShowWebView() {
		return this == NEED_WEBVIEW;
	}

	@Override
	public String toString() {
		return value;
	}
}
