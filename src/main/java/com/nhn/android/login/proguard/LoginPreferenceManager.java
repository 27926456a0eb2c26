/*
 * On construction, moves stored login preferences forward through a fixed version chain, then
 * reads and writes current login state through PreferenceVersionHolder entries. migrateVersion
 * runs the steps in order (0 or 500, then 503, 510, 516, 522, 530) and stores the new version
 * after each step that returns true. The accessors below use the same keys that migrateFrom0 and
 * migrateFrom500 fill, and several return a default when the stored value is null. Passwords pass
 * through encryptValue and decryptValue, which call CryptoUtil with the application context.
 */
package com.nhn.android.login.proguard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginResultType;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.data.OneTimeLoginNumber;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.login.util.CookieUtil;

public class LoginPreferenceManager extends LoginDefaultPreferenceManager {
	/**
	 * 생성자
	 * 
	 * @param appContext 어플리케이션 컨텍스트
	 */
	public LoginPreferenceManager(Context appContext) {
		super(appContext);
		// Every construction repeats the version check, which returns at once when the stored
		// version is 530 or more. Migration work therefore happens only while a step is still
		// pending.
		migrateVersion(getStoredVersion());
	}

	/**
	 * 저장된 버전을 가져온다.
	 * 
	 * @return 현재 버전 (530 이상이면 -1)
	 */
	private int getStoredVersion() {
		// The stored value is cast and unboxed directly. Any value of 530 or above is reported as
		// -1, which tells migrateVersion there is nothing left to do; for example 530 gives -1 and
		// 516 stays 516.
		int version = (Integer) PreferenceVersionHolder.VERSION.get();

		if (version >= 530) {
			version = -1;
		}

		return version;
	}

	/**
	 * 새로운 버전에 따라 Migration을 수행한다.<br>
	 * 0 (또는 500) -> 503 -> 510 -> 516 -> 522 -> 530
	 * 
	 * @param version 현재 버전
	 */
	private void migrateVersion(int version) {
		synchronized (LoginPreferenceManager.class) {
			// The argument is ignored and the version is read again under a class-wide lock. The
			// decision then uses the value current once the lock is held, so two instances built
			// at once do not both run the same step.
			version = getStoredVersion();
			if (version == -1) {
				return;
			}

			// Only 0 and 500 are starting points. A stored value such as 505 matches no branch
			// here or below, so nothing changes. Each later if tests the local version, so one
			// call can walk from 500 to 503, 510, 516, 522 and 530 in sequence.
			if (version == 0 && migrateFrom0()) {
				PreferenceVersionHolder.VERSION.put(Integer.valueOf(503));
				version = 503;
			} else if (version == 500 && migrateFrom500()) {
				PreferenceVersionHolder.VERSION.put(Integer.valueOf(503));
				version = 503;
			}

			// A step that returns false leaves both the stored and the local version unchanged.
			// The remaining steps are skipped, and the chain resumes from that point on the next
			// construction.
			if (version == 503 && migrateTo510()) {
				PreferenceVersionHolder.VERSION.put(Integer.valueOf(510));
				version = 510;
			}
			// 510 --> 516 버전으로 바로 적용
			if (version == 510 && migrateTo516()) {
				PreferenceVersionHolder.VERSION.put(Integer.valueOf(516));
				version = 516;
			}
			// 516 -> 522 버전으로 바로 적용
			if (version == 516 && migrateTo522()) {
				PreferenceVersionHolder.VERSION.put(Integer.valueOf(522));
				version = 522;
			}
			// 522 -> 530 버전으로 바로 적용
			if (version == 522 && migrateTo530()) {
				// The local version is not advanced here because no step follows. The next
				// getStoredVersion call returns -1.
				PreferenceVersionHolder.VERSION.put(Integer.valueOf(530));
			}

		}
	}

	/**
	 * 0 -> 503 으로 마이그레이션한다.
	 * 
	 * @return 성공여부
	 */
	private boolean migrateFrom0() {
		if (this.appContext == null) {
			return false;
		}

		// The handle serves only as a precondition. A null result aborts the step with false
		// before any key is touched, so the step is retried on the next construction.
		SharedPreferences sharedPreferences = appContext.getSharedPreferences(Build.DEVICE, Context.MODE_PRIVATE);
		if (sharedPreferences == null) {
			return false;
		}

		Logger.info("LoginPreferenceManager", "Doing Migration Login PreferenceData 0 to 503");

		// 다음 상태는 로그인하지 않은 상태로 간주함
		LoginResult loginResult = new LoginResult();
		LoginType loginType = LoginType.NONE;
		// Stays false unless the auto-login ID found below equals the stored manual ID. When it is
		// false, the login type is forced to NONE further down.
		Boolean isLoginSuccess = false;
		Boolean isAutoLoginChecked = true;
		Boolean isSimpleLoginChecked = true;
		PreferenceVersionHolder.VER_0_REMOVED_STATE.remove();

		PreferenceVersionHolder.VER_0_OBSOLETE_GROUP.removeAll();
		PreferenceVersionHolder.VER_0_OBSOLETE_LIST.removeAll();

		// The ID comes from the first non-empty of three old keys: the auto-login ID, then the
		// manual ID, then the last-login ID.
		String loginId = (String) PreferenceVersionHolder.VER_0_TRY_LOGIN_ID_AUTO.get(); // ID

		if (loginId == null || loginId.length() == 0) {
			loginId = (String) PreferenceVersionHolder.VER_0_TRY_LOGIN_ID.get();
		} else {
			// With an auto-login ID present, login counts as successful only when it equals the
			// manual ID. A mismatch, or an exception while reading, leaves it false.
			try {
				String manualLoginId = (String) PreferenceVersionHolder.VER_0_TRY_LOGIN_ID.get();
				if (!loginId.equals(manualLoginId)) {
					isLoginSuccess = false;
				} else {
					if (LoginConfig.debugMode) {
						Logger.debug("LoginPreferenceManager", "isNoAutoLogin : " + false + ", id : " + loginId);
					}
					isLoginSuccess = true;
				}
			} catch (Exception e) {
				Logger.logException(e);
				isLoginSuccess = false;
			}
		}

		if (loginId == null || loginId.length() == 0) {
			loginId = (String) PreferenceVersionHolder.VER_0_LAST_LOGIN_ID.get();
		}

		String effectiveId = "";
		String domainSuffix = "";
		if (AccountIdUtil.isDomainIdFormat(loginId)) {
			// 도메인을 제거한 아이디와 '.' 이하 접미사를 구한다.
			effectiveId = AccountIdUtil.getEffectiveId(loginId);
			domainSuffix = AccountIdUtil.stripDefaultDomain(loginId);
			// The suffix is the second dot-separated part of the ID after the default domain is
			// removed, with a dot put in front.
			domainSuffix = "." + domainSuffix.split("\\.")[1];
		}

		if (LoginConfig.debugMode) {
			Logger.debug("LoginPreferenceManager", "VER_0_TRY_LOGIN_ID_AUTO : " + PreferenceVersionHolder.VER_0_TRY_LOGIN_ID_AUTO.get());
			Logger.debug("LoginPreferenceManager", "VER_0_TRY_LOGIN_ID : " + PreferenceVersionHolder.VER_0_TRY_LOGIN_ID.get());
			Logger.debug("LoginPreferenceManager", "VER_0_LAST_LOGIN_SUCCESS : " + PreferenceVersionHolder.VER_0_LAST_LOGIN_SUCCESS.get());
			Logger.debug("LoginPreferenceManager", "VER_0_LAST_LOGIN_TYPE : " + PreferenceVersionHolder.VER_0_LAST_LOGIN_TYPE.get());
			Logger.debug("LoginPreferenceManager", "VER_0_TRY_LOGIN_TYPE : " + PreferenceVersionHolder.VER_0_TRY_LOGIN_TYPE.getWithKey(loginId));
		}

		// The ID keys are removed only after all three have been read and logged. loginId is still
		// used as the lookup key for the per-ID entries that follow.
		PreferenceVersionHolder.VER_0_TRY_LOGIN_ID_AUTO.remove();
		PreferenceVersionHolder.VER_0_TRY_LOGIN_ID.remove();
		PreferenceVersionHolder.VER_0_LAST_LOGIN_ID.remove();

		// The encrypted password is looked up by ID first, then in two global keys. Whichever
		// value is found is saved later, as it is, into ENCRYPTED_PASSWORD without going through
		// encryptValue.
		String pwEnc = (String) PreferenceVersionHolder.VER_0_LOGIN_PASSWORD_BY_ID.getWithKey(loginId);
		if (pwEnc == null || pwEnc.length() == 0) {
			pwEnc = (String) PreferenceVersionHolder.VER_0_TRY_LOGIN_PASSWORD.get();
		}
		if (pwEnc == null || pwEnc.length() == 0) {
			pwEnc = (String) PreferenceVersionHolder.VER_0_LOGIN_PASSWORD.get();
		}

		// 구버전 패스워드 키 삭제
		PreferenceVersionHolder.VER_0_LOGIN_PASSWORD_BY_ID.removeWithKey(loginId);
		PreferenceVersionHolder.VER_0_TRY_LOGIN_PASSWORD.remove();
		PreferenceVersionHolder.VER_0_LOGIN_PASSWORD.remove();

		// 저장된 로그인 타입 문자열을 가져온다.
		String loginTypeString = (String) PreferenceVersionHolder.VER_0_TRY_LOGIN_TYPE.getWithKey(loginId);
		// The login type follows the same order: the per-ID entry first, then the last-login type.
		if (loginTypeString == null || loginTypeString.length() == 0) {
			loginTypeString = (String) PreferenceVersionHolder.VER_0_LAST_LOGIN_TYPE.get();
		}

		// For domain IDs whose type is still empty or "NONE", the effectiveId key and then the
		// domainSuffix key are tried. Both keys are removed whether or not they held a value.
		if ((!TextUtils.isEmpty(effectiveId))
				&& (TextUtils.isEmpty(loginTypeString) || "NONE".equals(loginTypeString))) {
			loginTypeString = (String) PreferenceVersionHolder.VER_0_TRY_LOGIN_TYPE.getWithKey(effectiveId);
			PreferenceVersionHolder.VER_0_TRY_LOGIN_TYPE.removeWithKey(effectiveId); // 있으면날린다.
			if (TextUtils.isEmpty(loginTypeString) || "NONE".equals(loginTypeString)) {
				loginTypeString = (String) PreferenceVersionHolder.VER_0_TRY_LOGIN_TYPE.getWithKey(domainSuffix);
			}
			PreferenceVersionHolder.VER_0_TRY_LOGIN_TYPE.removeWithKey(domainSuffix); // 있으면 날린다.
		}

		// The loginId-keyed entry and the last-login type are removed only after every fallback
		// lookup above has read them.
		PreferenceVersionHolder.VER_0_TRY_LOGIN_TYPE.removeWithKey(loginId);
		PreferenceVersionHolder.VER_0_LAST_LOGIN_TYPE.remove();

		// Old strings map to new types: "ManualLogin" to NORMAL, "AutoLogin" to AUTO and
		// "SimpleLogin" to TOKEN. Any other value, including null or "NONE", keeps NONE.
		if ("ManualLogin".equals(loginTypeString)) {
			loginType = LoginType.NORMAL;
		} else if ("AutoLogin".equals(loginTypeString)) {
			loginType = LoginType.AUTO;
		} else if ("SimpleLogin".equals(loginTypeString)) {
			loginType = LoginType.TOKEN;
		}

		// 자동 로그인 아이디가 일치하지 않으면 로그인 타입을 NONE으로 둔다.
		if (!isLoginSuccess) {
			loginType = LoginType.NONE;
		}

		Boolean isLastLoginSucccess = (Boolean) PreferenceVersionHolder.VER_0_LAST_LOGIN_SUCCESS.get();

		if (isLastLoginSucccess == null || true == isLastLoginSucccess) {
			loginResult.mLoginResultInfo.mResultCode = LoginResultType.SUCCESS;
			loginResult.mAccountInfo.mNaverFullId = loginId;
			loginResult.mAccountInfo.mEffectiveId = AccountIdUtil.getEffectiveId(loginId);
		}

		PreferenceVersionHolder.VER_0_LAST_LOGIN_SUCCESS.remove();

		// The two UI checkbox values are read only for the debug log below, and neither is written
		// to a new key.
		isAutoLoginChecked = (Boolean) PreferenceVersionHolder.VER_0_UI_AUTO_LOGIN_CHECKED.get();
		isSimpleLoginChecked = (Boolean) PreferenceVersionHolder.VER_0_UI_SIMPLE_LOGIN_CHECKED.get();
		PreferenceVersionHolder.VER_0_UI_AUTO_LOGIN_CHECKED.remove();
		PreferenceVersionHolder.VER_0_UI_SIMPLE_LOGIN_CHECKED.remove();

		// The help-page flag is read before removeAll clears its keys. A null value is saved as
		// true at the end.
		Boolean isNomoreOtnHelpPage = (Boolean) PreferenceVersionHolder.VER_0_NO_MORE_OTN_HELP_PAGE.get();
		// The auto-login cookie value uses the same fallback order as the login type: loginId,
		// then effectiveId, then domainSuffix. After that, every remaining per-ID entry is
		// removed.
		String nidAuto = (String) PreferenceVersionHolder.VER_0_NID_AUTO_BY_ID.getWithKey(loginId);
		if ((!TextUtils.isEmpty(effectiveId)) && TextUtils.isEmpty(nidAuto)) {
			nidAuto = (String) PreferenceVersionHolder.VER_0_NID_AUTO_BY_ID.getWithKey(effectiveId);
			PreferenceVersionHolder.VER_0_NID_AUTO_BY_ID.removeWithKey(effectiveId); // 있으면 날린다.
			if (TextUtils.isEmpty(nidAuto)) {
				nidAuto = (String) PreferenceVersionHolder.VER_0_NID_AUTO_BY_ID.getWithKey(domainSuffix);
			}
			PreferenceVersionHolder.VER_0_NID_AUTO_BY_ID.removeWithKey(domainSuffix); // 있으면 날린다.
		}

		PreferenceVersionHolder.VER_0_NID_AUTO_BY_ID.removeAll();
		PreferenceVersionHolder.VER_0_NO_MORE_OTN_HELP_PAGE.removeAll();

		if (LoginConfig.debugMode) {
			Logger.debug("LoginPreferenceManager", "id:" + loginId);
			// 비밀 값은 로그에 남기지 않고 존재 여부만 표시한다.
			Logger.debug("LoginPreferenceManager", "encpw:" + (TextUtils.isEmpty(pwEnc) ? "" : "****"));
			Logger.debug("LoginPreferenceManager", "loginType:" + loginType);
			Logger.debug("LoginPreferenceManager", "auto:" + (TextUtils.isEmpty(nidAuto) ? "" : "****"));
			Logger.debug("LoginPreferenceManager", "isNomoreOtnHelpPage:" + isNomoreOtnHelpPage);
			Logger.debug("LoginPreferenceManager", "uiAutoLoginChecked:" + isAutoLoginChecked);
			Logger.debug("LoginPreferenceManager", "uiSimpleLoginChecked:" + isSimpleLoginChecked);
		}

		// 새로운 곳에저장.
		PreferenceVersionHolder.LAST_LOGIN_ID.put(loginId);
		PreferenceVersionHolder.ENCRYPTED_PASSWORD.put(pwEnc);
		PreferenceVersionHolder.LAST_LOGIN_TYPE.put(loginType);

		// An auto-login cookie that already exists is kept. The migrated value is written only
		// when no cookie exists and a value was found.
		if (TextUtils.isEmpty(CookieUtil.getSAuto())) {
			if (!TextUtils.isEmpty(nidAuto)) {
				CookieUtil.setSAuto(nidAuto);
			}
		}
		PreferenceVersionHolder.ACCOUNT_INFO.put(loginResult.mAccountInfo);
		PreferenceVersionHolder.LOGIN_RESULT_INFO.put(loginResult.mLoginResultInfo);
		PreferenceVersionHolder.NO_MORE_OTN_HELP_PAGE.put(isNomoreOtnHelpPage == null ? true : isNomoreOtnHelpPage);

		// 마이그레이션된 아이디를 저장한다.
		PreferenceVersionHolder.MIGRATED_OLD_ID.put(loginId);
		// All three migrated-ID keys receive the same ID. migrateTo522 later deletes
		// MIGRATED_OLD_ID.
		PreferenceVersionHolder.MIGRATED_ID.put(loginId);
		PreferenceVersionHolder.MIGRATED_LAST_ID.put(loginId);

		// Once past the context and preference-file checks, this step always reports success.
		return true;
	}

	/**
	 * 500 -> 503 으로 마이그레이션한다.
	 * 
	 * @return 성공여부
	 */
	private boolean migrateFrom500() {
		// Unlike the other steps, this one does not check appContext and ends by returning true,
		// so reaching it moves a stored 500 to 503.
		Logger.info("LoginPreferenceManager", "Doing Migration Login PreferenceData 500 to 503");

		// 보존할 상태를 마이그레이션한다.
		LoginResult loginResult = new LoginResult();

		// 이전 버전의 로그인 결과를 옮긴다.
		loginResult.mAccountInfo = (LoginResult.AccountInfo) PreferenceVersionHolder.VER_500_ACCOUNT_INFO.get();
		loginResult.mLoginResultInfo = (LoginResult.LoginResultInfo) PreferenceVersionHolder.VER_500_LOGIN_RESULT_INFO.get();
		// The copied values are saved before the old keys are removed below. The boolean that
		// saveLoginResult returns is not checked.
		this.saveLoginResult(loginResult);

		// 이전 버전의 자동 로그인 쿠키 값을 옮긴다.
		String nidAuto = (String) PreferenceVersionHolder.VER_500_NID_AUTO.get();
		// As in migrateFrom0, an existing auto-login cookie takes precedence over the old stored
		// value.
		if (TextUtils.isEmpty(CookieUtil.getSAuto())) {
			if (!TextUtils.isEmpty(nidAuto)) {
				CookieUtil.setSAuto(nidAuto);
			}
		}

		// 불필요한 키 삭제
		PreferenceVersionHolder.VER_500_ACCOUNT_INFO.remove();
		PreferenceVersionHolder.VER_500_LOGIN_RESULT_INFO.remove();
		PreferenceVersionHolder.VER_500_NID_AUTO.remove();
		// The one-time login number is cleared here as well, not only the VER_500 keys.
		PreferenceVersionHolder.ONE_TIME_LOGIN_NUMBER.remove();

		// When the last login type is NONE but an encrypted password or an RSA_KEY_E value is
		// still stored, auto-login is turned off and the password is dropped. A null type does not
		// equal NONE, so nothing changes in that case.
		if (LoginType.NONE.equals(PreferenceVersionHolder.LAST_LOGIN_TYPE.get())) {
			if (!TextUtils.isEmpty((String) PreferenceVersionHolder.ENCRYPTED_PASSWORD.get())
					|| !TextUtils.isEmpty((String) PreferenceVersionHolder.RSA_KEY_E.get())) {
				this.setAutoLoginFlag(false);
				PreferenceVersionHolder.ENCRYPTED_PASSWORD.remove();
			}
		}
		return true;
	}

	/**
	 * 503 -> 510 으로 마이그레이션한다.
	 * 
	 * @return 성공여부
	 */
	private boolean migrateTo510() {
		if (this.appContext == null) {
			return false;
		}

		Logger.info("LoginPreferenceManager", "Doing Migration Login PreferenceData 503 to 510");

		// Only two obsolete keys are removed. The step fails only when appContext is null.
		PreferenceVersionHolder.VER_503_REMOVED_FIRST.remove();
		PreferenceVersionHolder.VER_503_REMOVED_SECOND.remove();

		return true;
	}

	/**
	 * 510 -> 516 으로 마이그레이션한다.<br>
	 * 문자열로 저장된 마지막 체크 시간을 long 값으로 옮긴다.
	 * 
	 * @return 성공여부
	 */

	private boolean migrateTo516() {
		if (this.appContext == null) {
			return false;
		}

		Logger.info("LoginPreferenceManager", "Doing Migration Login PreferenceData 510 to 516");

		try {
			// A stored string such as "12345" becomes the long 12345 under LAST_CHECK_TIME, and a
			// null leaves that key untouched. A non-numeric string throws inside the try and is
			// ignored, and the step still returns true, so the version advances without the value.
			String lastCheckTime = (String) PreferenceVersionHolder.OLD_LAST_CHECK_TIME.get();
			if (lastCheckTime != null) {
				PreferenceVersionHolder.LAST_CHECK_TIME.put(Long.valueOf(lastCheckTime));
			}
		} catch (Exception e) {
			// ignore exception.
		}
		return true;
	}

	/**
	 * 516 -> 522 으로 마이그레이션한다.<br>
	 * 이전에 저장된 아이디 정보를 삭제한다.
	 * 
	 * @return 성공여부
	 */
	private boolean migrateTo522() {
		if (this.appContext == null) {
			return false;
		}

		Logger.info("LoginPreferenceManager", "Doing Migration Login PreferenceData 516 to 522");

		// Only MIGRATED_OLD_ID is removed. MIGRATED_ID and MIGRATED_LAST_ID, written by
		// migrateFrom0, remain.
		PreferenceVersionHolder.MIGRATED_OLD_ID.remove();

		return true;
	}

	/**
	 * 522 -> 530 으로 마이그레이션한다.<br>
	 * 기존의 preference 맞춰서 버젼 갱신
	 * 
	 * @return 성공여부
	 */
	private boolean migrateTo530() {
		if (this.appContext == null) {
			return false;
		}

		Logger.info("LoginPreferenceManager", "Doing Migration Login PreferenceData 522 to 530");

		// No data changes in this step. Returning true is what lets migrateVersion store 530.
		return true;
	}

	/**
	 * 문자열을 암호화한다.
	 * 
	 * @param value 값
	 * @return 문자열
	 */
	private String encryptValue(String value) {
		// The application context is passed to CryptoUtil, and decryptValue passes the same
		// context when decrypting.
		return CryptoUtil.encrypt(value, this.appContext);
	}

	/**
	 * 문자열을 복호화한다.
	 * 
	 * @param value 값
	 * @return 문자열
	 */
	private String decryptValue(String value) {
		// Null or empty input yields "" without calling CryptoUtil.
		if (value == null || value.length() == 0) {
			return "";
		}

		String decrypted = CryptoUtil.decrypt(value, this.appContext);
		// If the result is "error" in any letter case, the same input is decrypted with
		// CryptoUtil.decryptLegacy instead, and that output is returned without further checks.
		if (decrypted.equalsIgnoreCase("error")) {
			decrypted = CryptoUtil.decryptLegacy(value);
		}

		return decrypted;
	}

	//
	// 아래부터는 LoginPreferenceManager 클래스에서 구현한 메소드들
	//

	public long getRsaKeyIssueTime() {
		// Returns 0 when the preference store is null; otherwise the stored Long is unboxed.
		return this.preferences != null ? (Long) PreferenceVersionHolder.RSA_KEY_ISSUE_TIME.get() : 0;
	}

	public void setLastCheckTime(long time) {
		PreferenceVersionHolder.LAST_CHECK_TIME.put(Long.valueOf(time));
	}

	public void setLoginType(LoginType loginType) {
		PreferenceVersionHolder.LAST_LOGIN_TYPE.put(loginType);
	}

	public void setLoginState(LoginResultState state) {
		PreferenceVersionHolder.LOGIN_STATE.put(state);
	}

	public void setSessionId(String sessionId) {
		PreferenceVersionHolder.SESSION_ID.put(sessionId);
	}

	public void setLastLogin(String id, LoginType loginType) {

		// A null id returns before either key is written, so loginType is not saved either.
		if (id == null) {
			return;
		}

		if (LoginConfig.debugMode) {
			Logger.info("LoginPreferenceManager", ">> set lastlogin id : " + id + " , LoginType : " + loginType);
		}

		PreferenceVersionHolder.LAST_LOGIN_ID.put(id);
		PreferenceVersionHolder.LAST_LOGIN_TYPE.put(loginType);
	}

	public void setEncryptedPassword(String id, String password) {
		// The id argument does not affect storage. A single ENCRYPTED_PASSWORD slot holds the
		// password for whichever ID was saved last.
		password = encryptValue(password);
		PreferenceVersionHolder.ENCRYPTED_PASSWORD.put(password);
	}

	public void saveRsaKey(String keyName, String e, String n, long time) {
		// Nulls become empty strings before storing. The debug log treats an empty key name as a
		// deleted key.
		keyName = (keyName == null ? "" : keyName);
		e = (e == null ? "" : e);
		n = (n == null ? "" : n);

		PreferenceVersionHolder.RSA_KEY_NAME.put(keyName);
		PreferenceVersionHolder.RSA_KEY_E.put(e);
		PreferenceVersionHolder.RSA_KEY_N.put(n);
		PreferenceVersionHolder.RSA_KEY_ISSUE_TIME.put(Long.valueOf(time));

		if (LoginConfig.debugMode) {
			if (keyName.equalsIgnoreCase("")) {
				if (LoginConfig.debugMode) {
					Logger.info("LoginPreferenceManager", "RSAKey deleted");
				}
			} else {
				if (LoginConfig.debugMode) {
					Logger.info("LoginPreferenceManager", "RSAKey saved (key-name:" + keyName + ",e:" + e + ",n:" + n + ",issuetime:" + time + ")");
				}
			}
		}
	}

	public void setAutoLoginFlag(boolean flag) {
		PreferenceVersionHolder.AUTO_LOGIN_FLAG.put(Boolean.valueOf(flag));
	}

	public boolean saveLoginResult(LoginResult loginResult) {
		// Both writes always run, even if the first one fails. The method returns true only when
		// both succeed.
		boolean accountSaved = PreferenceVersionHolder.ACCOUNT_INFO.put(loginResult.mAccountInfo);
		boolean resultSaved = PreferenceVersionHolder.LOGIN_RESULT_INFO.put(loginResult.mLoginResultInfo);
		return accountSaved && resultSaved;
	}

	public boolean saveOneTimeNumber(OneTimeLoginNumber oneTimeLoginNumber) {
		// An invalid number is rejected with false, and nothing is stored.
		if (!oneTimeLoginNumber.isValid()) {
			return false;
		}
		return PreferenceVersionHolder.ONE_TIME_LOGIN_NUMBER.put(oneTimeLoginNumber);
	}

	public RsaKeyInfo getRsaKeyInfo() {
		String name = (String) PreferenceVersionHolder.RSA_KEY_NAME.get();
		String e = (String) PreferenceVersionHolder.RSA_KEY_E.get();
		String n = (String) PreferenceVersionHolder.RSA_KEY_N.get();

		// Stored values are passed to RsaKeyInfo exactly as get returns them. Unlike saveRsaKey,
		// this method does no null-to-empty conversion.
		return new RsaKeyInfo(appContext, name, e, n);
	}

	public void setLastUpdateTime(long time) {
		PreferenceVersionHolder.LAST_UPDATE_TIME.put(Long.valueOf(time));
	}

	public void setLastLoginId(String id) {
		PreferenceVersionHolder.LAST_LOGIN_ID.put(id);
	}

	public String getDecryptedPassword(String id) {
		// The id argument is ignored, and the single stored password is decrypted. A null or empty
		// stored value comes back as "".
		return decryptValue((String) PreferenceVersionHolder.ENCRYPTED_PASSWORD.get());
	}

	public void setRefreshTime(long time) {
		PreferenceVersionHolder.REFRESH_TIME.put(Long.valueOf(time));
	}

	public boolean isTokenEnabled() {
		Boolean isEnabled = (Boolean) PreferenceVersionHolder.TOKEN_ENABLED.get();
		// A flag that was never written counts as enabled. resetTokenEnabled stores false
		// explicitly.
		return isEnabled == null ? true : isEnabled;
	}

	public void setExpireTime(long time) {
		PreferenceVersionHolder.EXPIRE_TIME.put(Long.valueOf(time));
	}

	public void setUserHash(String hash) {
		PreferenceVersionHolder.USER_HASH.put(hash);
	}

	public boolean resetTokenEnabled() {
		return PreferenceVersionHolder.TOKEN_ENABLED.put(Boolean.valueOf(false));
	}

	public String getSessionId() {
		return (String) PreferenceVersionHolder.SESSION_ID.get();
	}

	public void setRecoveryKey(String recoveryKey) {
		// Null is stored as "" here and in setRecoveryIv.
		recoveryKey = (recoveryKey == null ? "" : recoveryKey);
		PreferenceVersionHolder.RECOVERY_KEY.put(recoveryKey);
	}

	public void setRecoveryIv(String recoveryIv) {
		recoveryIv = (recoveryIv == null ? "" : recoveryIv);
		PreferenceVersionHolder.RECOVERY_IV.put(recoveryIv);
	}

	public boolean isNoMoreOtnHelpPage() {
		Boolean noMoreHelpPage = (Boolean) PreferenceVersionHolder.NO_MORE_OTN_HELP_PAGE.get();
		// Null counts as true, which matches the default that migrateFrom0 applies.
		// resetNoMoreOtnHelpPage stores false.
		return noMoreHelpPage == null ? true : noMoreHelpPage;
	}

	public boolean resetNoMoreOtnHelpPage() {
		return PreferenceVersionHolder.NO_MORE_OTN_HELP_PAGE.put(Boolean.valueOf(false));
	}

	public OneTimeLoginNumber getOneTimeLoginNumber() {
		return (OneTimeLoginNumber) PreferenceVersionHolder.ONE_TIME_LOGIN_NUMBER.get();
	}

	public void resetOneTimeLoginNumber() {
		// Resets by storing a new default OneTimeLoginNumber rather than removing the key, as
		// migrateFrom500 does.
		PreferenceVersionHolder.ONE_TIME_LOGIN_NUMBER.put(new OneTimeLoginNumber());
	}

	public LoginResult getLoginResult() {
		// A new LoginResult is created and both of its parts are replaced with the stored ones, so
		// callers get a new object on each call.
		LoginResult loginResult = new LoginResult();
		loginResult.mAccountInfo = (LoginResult.AccountInfo) PreferenceVersionHolder.ACCOUNT_INFO.get();
		loginResult.mLoginResultInfo = (LoginResult.LoginResultInfo) PreferenceVersionHolder.LOGIN_RESULT_INFO.get();

		return loginResult;
	}

	public LoginType getLastLoginType() {
		LoginType loginType = (LoginType) PreferenceVersionHolder.LAST_LOGIN_TYPE.get();

		if (LoginConfig.debugMode) {
			Logger.info("LoginPreferenceManager", "<< getLastLoginType type : " + loginType);
		}

		return loginType;
	}

	public String getLastLoginId() {
		String id = (String) PreferenceVersionHolder.LAST_LOGIN_ID.get();

		if (LoginConfig.debugMode) {
			Logger.info("LoginPreferenceManager", "<< getLastLoginId id : " + id);
		}

		return id;
	}

	public LoginResultState getLoginState() {
		return (LoginResultState) PreferenceVersionHolder.LOGIN_STATE.get();
	}

	public long getLastCheckTime() {
		Long time = (Long) PreferenceVersionHolder.LAST_CHECK_TIME.get();
		// A null stored time becomes 0.
		return time == null ? 0 : time;
	}

	public long getEffectiveTime() {
		// Returns the later of the two timestamps. For example, 100 and a stored 250 give 250, and
		// when no update time is stored the AccountUtil value is returned alone.
		long time = AccountUtil.getLatestConfidentIdTimestamp();
		Long lastUpdateTime = (Long) PreferenceVersionHolder.LAST_UPDATE_TIME.get();
		if (lastUpdateTime != null) {
			time = time > lastUpdateTime ? time : lastUpdateTime;
		}
		return time;
	}

	public boolean isAutoLoginFlag() {
		Boolean flag = (Boolean) PreferenceVersionHolder.AUTO_LOGIN_FLAG.get();
		// Null counts as true, so auto-login stays on until setAutoLoginFlag(false) is called, as
		// migrateFrom500 does in one case.
		return flag == null ? true : flag;
	}

	public String getUserHash() {
		return (String) PreferenceVersionHolder.USER_HASH.get();
	}

	public String getRecoveryKey() {
		return (String) PreferenceVersionHolder.RECOVERY_KEY.get();
	}

	public String getRecoveryIv() {
		return (String) PreferenceVersionHolder.RECOVERY_IV.get();
	}
}
