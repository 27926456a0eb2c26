/*
 * Lists the login modes. Each has a text value and four flags that callers read through getters,
 * and fromString maps text to a mode, defaulting to NONE.
 */
package com.nhn.android.login.data;

public enum LoginType {
    // @formatter:off
    NONE("NONE", false, false, false, false),
    AUTO("AUTO", false, true, false, false),
    GET_TOKEN("GET_TOKEN", false, true, true, true),
    TOKEN("TOKEN", true, true, true, false),
    GET_TOKEN_NOCOOKIE("GET_TOKEN_NOCOOKIE", false, false, true, true),
    NORMAL("NORMAL", false, true, false, false),
    OTN("OTN", false, true, false, false),
    THIRD_PARTY_LOGIN("THIRD_PARTY_LOGIN", false, false, false, false),
    SNS_LOGIN("SNS_LOGIN", false, true, true, true),
    ;
    // @formatter:on

    private String value;
    private boolean makeTokenInvalidOnAuthFail;
    private boolean saveResult;
    private boolean simpleLogin;
    private boolean saveSimpleToken;

    /**
     * The flags are given in the order: invalidate the token on auth failure, save the result,
     * simple login, save the simple token.
     */
    LoginType(String value, boolean makeTokenInvalidOnAuthFail, boolean saveResult, boolean simpleLogin, boolean saveSimpleToken) {
        this.value = value;
        this.makeTokenInvalidOnAuthFail = makeTokenInvalidOnAuthFail;
        this.saveResult = saveResult;
        this.simpleLogin = simpleLogin;
        this.saveSimpleToken = saveSimpleToken;
    }

    /**
     * The text is compared with each value ignoring case, and the first match wins. For example,
     * "get_token" gives GET_TOKEN, while null or unknown text gives NONE.
     */
    public static LoginType fromString(String value) {
        LoginType result = NONE;
        if (value != null) {
            for (LoginType loginType : LoginType.values()) {
                if (value.equalsIgnoreCase(loginType.value)) {
                    result = loginType;
                    break;
                }
            }
        }
        return result;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compares by value text, so only AUTO returns true.
     */
    public boolean isAutoLogin() {
        return value.equals(AUTO.getValue());
    }

    public boolean isMakeTokenInvalidWhenAuthFail() {
        return makeTokenInvalidOnAuthFail;
    }

    public boolean isSaveResult() {
        return saveResult;
    }

    public boolean isSaveSimpleToken() {
        return saveSimpleToken;
    }

    public boolean isSimpleLogin() {
        return simpleLogin;
    }
}
