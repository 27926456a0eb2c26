/*
 * Error codes carried as short values; fromCode turns a received number back into its constant.
 */
package com.nhn.android.login.proguard;

public enum FidoErrorCode
{
  NO_ERROR((short) 0),
  WAIT_USER_ACTION((short) 1),
  INSECURE_TRANSPORT((short) 2),
  USER_CANCELLED((short) 3),
  UNSUPPORTED_VERSION((short) 4),
  NO_SUITABLE_AUTHENTICATOR((short) 5),
  PROTOCOL_ERROR((short) 6),
  UNTRUSTED_FACET_ID((short) 7),
  /**
   * 255 is UNKNOWN's own code, and fromCode also returns UNKNOWN for any number that has no match,
   * such as 9, so it never returns null.
   */
  UNKNOWN((short) 255),
  NO_PERMISSION((short) 240),
  NO_NAVER_ACCOUNT((short) 242),
  FINGERPRINT_UNMATCHED((short) 250);
  
  private short code;
  
  private FidoErrorCode(short code)
  {
    this.code = code;
  }
  
  public static FidoErrorCode fromCode(short code)
  {
    for (FidoErrorCode errorCode : values())
    {
      if (errorCode.getCode() == code) {
        return errorCode;
      }
    }
    return UNKNOWN;
  }
  
  public short getCode()
  {
    return this.code;
  }
}
