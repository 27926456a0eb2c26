/*
 * Maps client-side outcomes of a FIDO operation to codes of an external error-detail type. Each
 * constant carries one fixed detail code, which is passed in at construction and read through
 * getErrorDetailCode.
 */
package com.nhn.android.login.proguard;

import com.naver.android.fido.data.NaverFidoClientErrorDetailCode;

public enum FidoClientErrorCode
{
  SUCCESS (NaverFidoClientErrorDetailCode.OK),
  /**
   * The generic ERROR constant reports the fingerprint error detail code, so callers that see this
   * detail code cannot tell it apart from other unspecified failures.
   */
  ERROR (NaverFidoClientErrorDetailCode.FIDO_CLIENT_FINGERPRINT_ERROR),
  TOO_MANY_ATTEMPT (NaverFidoClientErrorDetailCode.FIDO_CLIENT_TOO_MANY_ATTEMPT),
  USER_CANCELED (NaverFidoClientErrorDetailCode.FIDO_CLIENT_USER_CANCELED),
  /**
   * NO_KEY reports the detail code for an unsuitable authenticator during registration.
   */
  NO_KEY (NaverFidoClientErrorDetailCode.FIDO_CLIENT_UNSUITABLE_AUTHENTICATOR_ERROR_REG),
  NOSUCH_ALGORITHM (NaverFidoClientErrorDetailCode.FIDO_CLIENT_NOSUCH_ALGORITHM),
  UAF_MSG_GENERATING_FAILED (NaverFidoClientErrorDetailCode.FIDO_CLIENT_UAF_MSG_GENERATING_FAILED),
  INVALID_KEY (NaverFidoClientErrorDetailCode.FIDO_CLIENT_INVALID_KEY),
  INVALID_KEY_PERMANENTLY (NaverFidoClientErrorDetailCode.FIDO_CLIENT_INVALID_KEY_PERMANENTLY),
  UNKNOWN (NaverFidoClientErrorDetailCode.FIDO_CLIENT_UNKNOWN_ERROR);

  /**
   * Assigned once per constant by the constructor and never changed afterwards.
   */
  private NaverFidoClientErrorDetailCode errorDetailCode;

  private FidoClientErrorCode(NaverFidoClientErrorDetailCode naverFidoClientErrorDetailCode)
  {
    this.errorDetailCode = naverFidoClientErrorDetailCode;
  }
  
  public NaverFidoClientErrorDetailCode getErrorDetailCode()
  {
    return this.errorDetailCode;
  }
}
