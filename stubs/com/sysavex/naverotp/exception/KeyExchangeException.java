// Stand-in for the OTP engine's key-exchange failure (see OTPStub).
package com.sysavex.naverotp.exception;

public class KeyExchangeException extends Exception {

    public KeyExchangeException(String message) {
        super(message);
    }
}
