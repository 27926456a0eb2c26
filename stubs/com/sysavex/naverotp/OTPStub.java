// Stand-in for the OTP engine (a sign-in second factor backed by a key file and a key-exchange
// server, neither of which can be had here): there is never an OTP key file, key exchange is
// refused, and asking for a number or serial fails as a missing key would.
package com.sysavex.naverotp;

import android.content.Context;

import com.sysavex.naverotp.constants.OTPConstants;
import com.sysavex.naverotp.exception.KeyExchangeException;
import com.sysavex.naverotp.exception.OTPException;
import com.sysavex.naverotp.util.DecoderException;

import java.io.IOException;

public class OTPStub {

    public OTPStub(Context context) {
    }

    public boolean isExistOtpFile() {
        return false;
    }

    public void doKeyExchange(String url, String deviceId)
            throws IOException, DecoderException, KeyExchangeException, OTPException {
        throw new KeyExchangeException("OTP key exchange is not available");
    }

    public String getOtpNumber(String deviceId) throws IOException, DecoderException, OTPException {
        throw new OTPException(OTPConstants.OTPErrCode.LOAD_KEY_FAILED);
    }

    public String getSerialNumber(String deviceId) throws IOException, DecoderException, OTPException {
        throw new OTPException(OTPConstants.OTPErrCode.LOAD_KEY_FAILED);
    }

    public long getRemainOtpTime() {
        return 0;
    }

    public boolean isRefreshTiming() {
        return false;
    }

    public void deleteOtpFile() {
    }
}
