/*
 * Holds error codes for an OTP module; each enum constant pairs a number from one to eight with
 * fixed user-facing message text.
 */
package com.sysavex.naverotp.constants;

public class OTPConstants
{
  static public enum OTPErrCode
  {
    BROKEN_FILE(1, "파일이 변조되었습니다."),
    ENCRYPTION_FAILED(2, "암호화가 실패하였습니다."), 
    DECRYPTION_FAILED(3, "복호화가 실패하였습니다."),
    GET_HWINFO_FAILED(4, "하드웨어 정보를 가져올 수 없습니다."), ROOTED_PHONE(5,
        "루팅된 단말은 사용할 수 없습니다."),
    LOAD_KEY_FAILED(6, "키 파일을 가져오는데 실패하였습니다."), 
    SAVE_KEY_FAILED(7, "키 파일을 저장하는데 실패하였습니다."),
    CREATE_OTP_FAILED(8, "OTP값을 생성하는데 실패하였습니다.");

    private final int code;
    private final String message;

    /**
     * getCode and getMessage return exactly the number and message given to this constructor.
     */
    OTPErrCode(int code, String message) {
      this.code = code; this.message = message;
    }
    public int getCode() {
      return code;
    }
    public String getMessage() {
      return message;
    }
  }
}
