/*
 * Client-side FIDO error outcomes, each tying a detail code in the 3000s (plus -1 and 0) to a
 * FidoErrorCode, an English message, a Korean message and a reporting flag. Callers resolve an
 * entry from an int with fromDetailCode, which falls back to FIDO_CLIENT_UNKNOWN_ERROR, and then
 * turn it into an Activity result. getActivityResultCode and getResultIntent both branch only on
 * whether the mapped FidoErrorCode is NO_ERROR. The error text is picked by device language
 * through DeviceAppInfo.isKorean.
 */
package com.naver.android.fido.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nhn.android.login.proguard.FidoErrorCode;
import com.nhn.android.login.util.DeviceAppInfo;

public enum NaverFidoClientErrorDetailCode
{
	/**
	 * Several entries share one FidoErrorCode, so only the detail code tells them apart. For
	 * example, 3000 and 3010 both map to FINGERPRINT_UNMATCHED, and 3200 through 3260 all map to
	 * NO_SUITABLE_AUTHENTICATOR.
	 */
	OK                                                      (-1, FidoErrorCode.NO_ERROR, "OK"
		, "OK", false),
	FIDO_CLIENT_USER_CANCELED                               (0, FidoErrorCode.USER_CANCELLED, "user cancelled"
		, "사용자 취소", false),
	FIDO_CLIENT_FINGERPRINT_ERROR                           (3000, FidoErrorCode.FINGERPRINT_UNMATCHED, "fingerprint fail"
		, "지문 인식이 실패했습니다. 잠시 후 다시 시도해주세요.", false),
	FIDO_CLIENT_TOO_MANY_ATTEMPT                            (3010, FidoErrorCode.FINGERPRINT_UNMATCHED, "too many attempy"
		, "너무 많이 시도하였습니다. 잠시 후 다시 시도해주세요.", false),
	FIDO_CLIENT_UNTRUSTED_FACET_ID                          (3100, FidoErrorCode.UNTRUSTED_FACET_ID, "invalid app"
		, "허용되지 않은 앱에서 접근하였습니다.", true),
	FIDO_CLIENT_NO_PERMISSION                               (3120, FidoErrorCode.NO_PERMISSION, "no permission"
		, "퍼미션 없음", true),
	FIDO_CLIENT_UNSUITABLE_AUTHENTICATOR                    (3200, FidoErrorCode.NO_SUITABLE_AUTHENTICATOR, "no key"
		, "서버에 등록되어 있는 인증키가 클라이언트에 없거나, 핸드폰에 유효한 인증 수단이 없습니다.", true),
	FIDO_CLIENT_UNSUITABLE_AUTHENTICATOR_ERROR_AUTH         (3210, FidoErrorCode.NO_SUITABLE_AUTHENTICATOR, "no key"
		, "기기에 저장된 key 에 문제가 있습니다. 지문을 다시 등록해주세요.", true),
	FIDO_CLIENT_UNSUITABLE_AUTHENTICATOR_ERROR_DEREG        (3220, FidoErrorCode.NO_SUITABLE_AUTHENTICATOR, "no key"
		, "기기에 저장된 key 에 문제가 있습니다. 네이버 페이 설정에서 지문을 해제 후 다시 등록해주세요.", true),
	FIDO_CLIENT_INVALID_KEY                                 (3250, FidoErrorCode.NO_SUITABLE_AUTHENTICATOR, "invalid key"
		, "key 가 유효하지 않음", true),
	FIDO_CLIENT_INVALID_KEY_PERMANENTLY                     (3260, FidoErrorCode.NO_SUITABLE_AUTHENTICATOR, "invalid key (permanently)"
		, "key 가 유효하지 않음 (Key 삭제 필요)", true),
	FIDO_CLIENT_NO_ACCOUNT                                  (3300, FidoErrorCode.NO_NAVER_ACCOUNT, "no account, cannot save keyname. plz use normal account"
		, "기기에 키를 저장할 수 없습니다. 구단체아이디, NXID 사용자는 일반아이디로 로그인 해주세요.", true),
	FIDO_CLIENT_GENERATING_KEY_FAILED                       (3320, FidoErrorCode.UNKNOWN, "generating key failed"
		, "기기에 키를 저장할 수 없습니다. 네이버앱에 다시 로그인을 해주세요.", true),
	FIDO_CLIENT_UNSUITABLE_AUTHENTICATOR_ERROR_REG          (3400, FidoErrorCode.UNKNOWN, "no key"
		, "등록을 위한 key 생성에 실패했습니다. 다시 시도해주세요.", true),
	FIDO_CLIENT_UAF_MSG_GENERATING_FAILED                   (3410, FidoErrorCode.UNKNOWN, "generating msg failed"
		, "uaf msg 생성에 실패했습니다.", true),
	FIDO_CLIENT_NOSUCH_ALGORITHM                            (3420, FidoErrorCode.PROTOCOL_ERROR, "no algorithm"
		, "암호화 알고리즘 오류", true),
	FIDO_CLIENT_NOT_EXECUTED                                (3500, FidoErrorCode.NO_ERROR, "fido client is not executed"
		, "fido client 실행 전에 오류 발생했습니다.", true),
	FIDO_CLIENT_PARSING_ERROR                               (3520, FidoErrorCode.PROTOCOL_ERROR, "parsing fail"
		, "FIDO 클라이언트 메시지의 파싱을 실패했습니다.", true),
	FIDO_CLIENT_UNKNOWN_ERROR                               (3999, FidoErrorCode.UNKNOWN, "fingerprint fail"
		, "지문 인식이 실패했습니다. 잠시 후 다시 시도해주세요.", true);
	
	private int detailCode;
	private FidoErrorCode resultCode;
	private String koreanMessage;
	private String englishMessage;
	private boolean needReportingNelo;
	
	
	/**
	 * English comes before Korean in the parameters, the reverse of the field order, so each table
	 * entry lists its English text first.
	 */
	private NaverFidoClientErrorDetailCode(int detailCode, FidoErrorCode resultCode, String englishMessage, String koreanMessage, boolean needReportingNelo)
	{	
		this.detailCode = detailCode;
		this.resultCode = resultCode;
		this.koreanMessage = koreanMessage;
		this.englishMessage = englishMessage;
		this.needReportingNelo = needReportingNelo;
	}

	/**
	 * Any exception thrown by the language check is swallowed and the English text is returned, so
	 * a failing locale lookup never stops the result Intent from being built.
	 */
	private String getLocalizedMessage(Context context)
	{
		try
		{
			if (DeviceAppInfo.isKorean(context))
			{
				return koreanMessage;
			}
		}
		catch (Exception e)
		{
		}

		return englishMessage;		
	}
	
	/**
	 * The value is a short, so the "errorCode" extra is stored as a short and must be read back
	 * with getShortExtra.
	 */
	private short getResultValue()
	{
		return resultCode.getCode();
	}
	
	/**
	 * Scans values() linearly and returns the first entry whose code matches. An unlisted code
	 * such as 1234 yields FIDO_CLIENT_UNKNOWN_ERROR (3999), never null.
	 */
	public static NaverFidoClientErrorDetailCode fromDetailCode(int detailCode) {

        for(NaverFidoClientErrorDetailCode detailResult : NaverFidoClientErrorDetailCode.values()) {

            if(detailResult.getDetailCode() == detailCode) {

                return detailResult;
            }
        }

        return FIDO_CLIENT_UNKNOWN_ERROR;
    }
	
	/**
	 * Decided by resultCode, not detailCode. Both OK (-1) and FIDO_CLIENT_NOT_EXECUTED (3500) map
	 * to NO_ERROR and give RESULT_OK; every other entry gives RESULT_CANCELED.
	 */
	public int getActivityResultCode()
	{
		if (FidoErrorCode.NO_ERROR.equals(this.resultCode)) 
		{
			return Activity.RESULT_OK;	
		}
		else
		{
			return Activity.RESULT_CANCELED;
		}
	}
	
	public int getDetailCode()
	{
		return detailCode;
	}
	
	/**
	 * On the NO_ERROR path the caller's message goes under "message". Otherwise that argument is
	 * ignored and the localized table text goes under "errorMsg".
	 */
	public Intent getResultIntent(Context context, String message)
	{
		Intent result = new Intent();
		if (FidoErrorCode.NO_ERROR.equals(this.resultCode)) 
		{
			result.putExtra("errorCode", getResultValue());
			result.putExtra("message", message);					
		}
		else
		{
			result.putExtra("errorCode", getResultValue());
			result.putExtra("errorMsg", getLocalizedMessage(context));			
		}

		// Added on both paths, so a receiver can tell apart entries that share an errorCode, such
		// as 3200 and 3250.
		result.putExtra("clientDetailCode", detailCode);
		
		return result;
	}
	
	/**
	 * The table sets this true for every entry from FIDO_CLIENT_UNTRUSTED_FACET_ID onward and
	 * false for the first four.
	 */
	public boolean needRepotingNelo()
	{
		return needReportingNelo;
	}
}
