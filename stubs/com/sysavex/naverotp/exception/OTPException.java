// Stand-in for the OTP engine's error (see OTPStub): carries one of the OTPConstants codes.
package com.sysavex.naverotp.exception;

import com.sysavex.naverotp.constants.OTPConstants;

public class OTPException extends Exception {

    private final int code;

    public OTPException(OTPConstants.OTPErrCode errCode) {
        super(errCode.getMessage());
        this.code = errCode.getCode();
    }

    public int getCode() {
        return code;
    }
}
