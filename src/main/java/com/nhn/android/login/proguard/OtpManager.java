package com.nhn.android.login.proguard;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sysavex.naverotp.OTPStub;
import com.sysavex.naverotp.exception.KeyExchangeException;
import com.sysavex.naverotp.exception.OTPException;
import com.sysavex.naverotp.util.DecoderException;
import com.nhn.android.login.data.OTP;
import com.nhn.android.login.util.DeviceAppInfo;

import java.io.IOException;

/**
 * OTP 생성을 위해 OTPStub을 감싸는 클래스
 */
public class OtpManager {
	private String deviceId;
	private OTPStub otpStub;

	/**
	 * 기기명을 디바이스 아이디로 세팅후 생성한다.
	 * 
	 * @param context 어플리케이션 컨텍스트
	 */
	public OtpManager(Context context) {
		// The device ID is the device name from Build.DEVICE. Every OTP stub call in this class
		// passes that value.
		this.deviceId = String.format("%s", Build.DEVICE);
		this.otpStub = new OTPStub(context);
	}

	/**
	 * OTP 발급받을 OTP번호
	 * 
	 * @return OTP 번호
	 * @throws NullPointerException NPE
	 * @throws IOException IOE
	 * @throws DecoderException 디코딩 예외 발생
	 * @throws OTPException OTP 예외
	 */
	private String fetchOtpNumber() throws NullPointerException, IOException, DecoderException, OTPException {
		// Stub exceptions pass straight through to the caller.
		return this.otpStub.getOtpNumber(this.deviceId);
	}

	/**
	 * OTP 발급 요청
	 * 
	 * @param context 컨텍스트
	 * @param userId 사용자 아이디
	 * @param commonConnectionCallBack OTP 발급 결과를 전달하기 위한 콜백
	 * @throws IOException 입출역 예외
	 * @throws DecoderException 디코딩 예외
	 * @throws OTPException OTP 예외
	 */
	public void requestOtp(Context context, String userId, CommonConnectionCallBack commonConnectionCallBack)
			throws IOException, DecoderException, OTPException {

		NidApiRequester nidApiRequester = new NidApiRequester();

		// If any stub call throws, no request is sent and the callback is never called.
		String otpNumber = fetchOtpNumber();
		String serialNumber = this.otpStub.getSerialNumber(this.deviceId);

		String pushId = DeviceAppInfo.getPushDeviceId();
		String token = AccountUtil.getToken(userId);
		String tokenSecret = AccountUtil.getTokenSecret(userId);

		nidApiRequester.requestWithParams(context, serialNumber, otpNumber, pushId, token, tokenSecret, false, commonConnectionCallBack);
	}

	/**
	 * OTP 파일 존재 여부
	 * 
	 * @return 파일 존재 여부
	 */
	public boolean isOtpFileExists() {
		return this.otpStub.isExistOtpFile();
	}

	/**
	 * 디바이스 IMEI값이 변경되었는지를 체크한다.
	 * 
	 * @param context 컨텍스트
	 * @return IMEI가 변경되었다면 <code>true</code> 아니면 <code>false</code>
	 */
	public boolean isImeiChanged(Context context) {
		// Each call builds a new LoginPreferenceManager, which also runs the version check.
		LoginPreferenceManager loginPreferenceManager = new LoginPreferenceManager(context);
		String sessionId = loginPreferenceManager.getSessionId();

		boolean isImeiChanged = false;
		// With no stored session ID the result is false, so a first run never counts as a change.
		// The compared value is the one written by updateImei.
		if (!TextUtils.isEmpty(sessionId)) {
			isImeiChanged = !sessionId.equals(DeviceAppInfo.getImei(context));
		}
		return isImeiChanged;
	}

	/**
	 * 키 교환을 수행하여 키를 등록한다.
	 * 
	 * @throws IOException 입출력예외
	 * @throws DecoderException 디코딩 예외
	 * @throws KeyExchangeException 키 교환 예외
	 * @throws OTPException OTP 예외
	 */
	public void registerKey() throws IOException, DecoderException, KeyExchangeException, OTPException {
		this.otpStub.doKeyExchange("https://auth.example/otp/registKey", this.deviceId);
	}

	/**
	 * 현재 디바이스 IMEI 값을 업데이트 한다.
	 * 
	 * @param context 컨텍스트
	 */
	public void updateImei(Context context) {
		String imei = DeviceAppInfo.getImei(context);
		LoginPreferenceManager loginPreferenceManager = new LoginPreferenceManager(context);
		loginPreferenceManager.setSessionId(imei);
	}

	/**
	 * OTP를 발급받는다.
	 * 
	 * @param context 컨텍스트
	 * @return OTP 인스턴스
	 * @throws NullPointerException NPE
	 * @throws IOException IOE
	 * @throws DecoderException 디코딩 예외 발생
	 * @throws OTPException OTP 예외
	 */
	public OTP createOtp(Context context) throws NullPointerException, IOException, DecoderException, OTPException {
		String otpNumber = fetchOtpNumber();
		// Remaining time and refresh timing come from separate stub calls made after the number is
		// fetched.
		long remainTime = this.otpStub.getRemainOtpTime();
		boolean isRefreshTiming = this.otpStub.isRefreshTiming();
		String serialNumber = this.otpStub.getSerialNumber(this.deviceId);

		OTP otp = new OTP(context, remainTime, isRefreshTiming, serialNumber, otpNumber);

		return otp;
	}

	/**
	 * OTP 파일을 삭제한다.
	 */
	public void deleteOtpFile() {
		otpStub.deleteOtpFile();
	}

	/**
	 * 토큰 사용 여부를 false로 초기화한다.
	 * 
	 * @param context 컨텍스트
	 */
	public void resetToken(Context context) {
		LoginPreferenceManager loginPreferenceManager = new LoginPreferenceManager(context);
		// After this, isTokenEnabled returns false until true is stored again.
		loginPreferenceManager.resetTokenEnabled();
	}
}
