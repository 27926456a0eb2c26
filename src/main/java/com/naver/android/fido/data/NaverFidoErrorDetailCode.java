/*
 * FIDO flow outcomes with detail codes in the 1000s (plus -1 and 0), each tied to a
 * NaverFidoActivityResultCode, an English and a Korean message, and a reporting flag.
 * fromDetailCode resolves an int to an entry, falling back to UNKNOWN_ERROR. The entry then
 * supplies the int Activity result code, a message chosen by device language, and a fixed English
 * code-and-text string for reporting. Entries can share a result code; for example 1400, 1410 and
 * 1420 all map to RESULT_FIDO_CLIENT_ERROR, so the detail code carries the finer distinction.
 */
package com.naver.android.fido.data;

import android.content.Context;

import com.naver.android.fido.NaverFidoActivityResultCode;
import com.nhn.android.login.util.DeviceAppInfo;

public enum NaverFidoErrorDetailCode
{
   /**
    * The columns are detail code, result code, English text, Korean text and reporting flag. The
    * constructor takes English before Korean.
    */
   RESULT_OK                     (-1  , NaverFidoActivityResultCode.RESULT_OK,                             "OK"                                         , "OK" , false),
   USER_CANCELLED                (0   , NaverFidoActivityResultCode.RESULT_CANCELED,                  "user cancelled"                             , "사용자 취소" , false),
   FINGERPRINT_NOTMATCHED        (1000, NaverFidoActivityResultCode.RESULT_FINGERPRINT_NOTMATCHED, "fingerprint fail"                    , "지문 인식이 실패했습니다. 잠시 후 다시 시도해주세요." , false),
   FINGERPRINT_TOO_MANY_ATTEMPT  (1010, NaverFidoActivityResultCode.RESULT_FINGERPRINT_NOTMATCHED, "too many attempt"                      , "너무 많이 시도하였습니다. 잠시 후 다시 시도해주세요." , false),
   NOT_FOUND_FINGERPRINT         (1030, NaverFidoActivityResultCode.RESULT_NOT_FOUND_FINGERPRINT, "no fingerprint"                        , "등록된 지문이 없습니다." , false),
   NEED_LOGIN                    (1100, NaverFidoActivityResultCode.RESULT_NEED_LOGIN           , "need login"                               , "로그인이 필요합니다" , false),
   NO_NAVER_ACCOUNT              (1150, NaverFidoActivityResultCode.RESULT_CANNOT_SAVE_KEYNAME  , "cannot save keyname"                     , "구단체아이디, NXID 는 지문인증이 불가능합니다. 일반아이디로 이용해주세요.", true),
   NOT_FOUND_KEY                 (1200, NaverFidoActivityResultCode.RESULT_NOT_FOUND_KEY        , "not found key"                            , "KEY 를 찾을 수 없습니다" , true),
   INVALID_SESSION_KEY           (1300, NaverFidoActivityResultCode.RESULT_INVALID_SESSION_KEY  , "invalid session key"                      , "세션키가 유효하지 않습니다" , true),
   NO_MSG                        (1400, NaverFidoActivityResultCode.RESULT_FIDO_CLIENT_ERROR    , "no msg"                                   , "FIDO 클라이언트에 요청을 실패했습니다." , true),
   NO_UAF_MSG                    (1410, NaverFidoActivityResultCode.RESULT_FIDO_CLIENT_ERROR    , "no uaf msg"                               , "FIDO 클라이언트에 요청을 실패했습니다. (UAF MSG)" , true),
   CLIENT_PARSING_ERROR          (1420, NaverFidoActivityResultCode.RESULT_FIDO_CLIENT_ERROR    , "parsing fail"                             , "FIDO 클라이언트 메시지의 파싱을 실패했습니다." , true),
   CONNECTION_ERROR              (1500, NaverFidoActivityResultCode.RESULT_CONNECTION_ERROR     , "connection exception or response msg error", "서버가 비정상적인 응답을 했습니다." , true),
   SERVER_ERROR                  (1600, NaverFidoActivityResultCode.RESULT_FIDO_ERROR           , "fido server error"                        , "FIDO 인증 과정 중에 에러가 발생했습니다. 잠시후에 다시 시도해 주세요." , true),
   /**
    * This entry's reporting flag is false, unlike the server and connection failures listed around
    * it.
    */
   SHOW_SERVER_MESSAGE           (1900, NaverFidoActivityResultCode.RESULT_SHOW_SERVER_MESSAGE  , "show server-message"                      , "서버 메시지를 보여주세요", false),
   UNKNOWN_ERROR                 (1999, NaverFidoActivityResultCode.RESULT_FIDO_ERROR           , "fido unknown error"                       , "FIDO 인증 과정 중에 에러가 발생했습니다. 잠시후에 다시 시도해 주세요." , true);

 
   private int detailCode;
   private NaverFidoActivityResultCode resultCode;
   private String koreanMessage;
   private String englishMessage;
   private boolean needReportingNelo;

   private NaverFidoErrorDetailCode(int detailCode, NaverFidoActivityResultCode resultCode, String englishMessage, String koreanMessage, boolean needReportingNelo){
      this.detailCode = detailCode;
      this.resultCode = resultCode;
      this.koreanMessage = koreanMessage;
      this.englishMessage = englishMessage;
      this.needReportingNelo = needReportingNelo;
   }

   /**
    * Scans linearly and returns the first match. Any other value, such as the client code 3000
    * from NaverFidoClientErrorDetailCode, resolves to UNKNOWN_ERROR (1999) rather than null.
    */
   public static NaverFidoErrorDetailCode fromDetailCode(int detailCode) {
         for(NaverFidoErrorDetailCode detailResult : NaverFidoErrorDetailCode.values()) {
            if(detailResult.getDetailCode() == detailCode) {
               return detailResult;
            }
         }

         return UNKNOWN_ERROR;
   }
   public int getDetailCode()
   {
      return detailCode;
   }
   
   /**
    * If DeviceAppInfo.isKorean throws, the exception is swallowed and the English text is
    * returned.
    */
   public String getErrMsg(Context context)
   {
      try{
         if(DeviceAppInfo.isKorean(context)){
            return koreanMessage;
         }
      }catch(Exception e){

      }
      return englishMessage;
   }

    /**
     * Always uses the English text, whatever the device locale. For example, NOT_FOUND_KEY gives
     * "1200:not found key" and RESULT_OK gives "-1:OK".
     */
    public String getNeloMsg() {
      return String.format("%d:%s", detailCode, englishMessage);
    }

   /**
    * Returns the mapped result code's value, not the detail code, so FINGERPRINT_TOO_MANY_ATTEMPT
    * (1010) returns the same value as FINGERPRINT_NOTMATCHED (1000).
    */
   public int getResultCode()
   {
      return resultCode.getValue();
   }

   /**
    * The flag is true for 1150 through 1600 and for 1999. It is false for -1, 0, 1000 through
    * 1100, and 1900.
    */
   public boolean needReportingNelo() { return needReportingNelo; }
}
