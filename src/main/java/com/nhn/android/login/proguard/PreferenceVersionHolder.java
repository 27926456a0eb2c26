/*
 * Each constant binds a preference key to a value kind, a read default and one of three
 * SharedPreferences files, and reads or writes that key with a synchronous commit. init must run
 * before any get, put or remove, because the three files live in static fields shared by every
 * constant and preferences() throws until they are set. A read returns the default when the key is
 * absent or its stored value no longer decodes as the constant's kind. A write picks the storage
 * type from the runtime class of the value, not from the kind, and a null value removes the key.
 */
package com.nhn.android.login.proguard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.nhn.android.login.data.LoginResult;
import com.nhn.android.login.data.LoginType;
import com.nhn.android.login.data.OneTimeLoginNumber;

import java.util.Map;

/**
 * The keys of the login preferences, each with its value type and the value read when nothing is
 * stored. VER_* keys are the layouts of older versions that LoginPreferenceManager migrates; the
 * lower-case keys belong to LoginSessionStore. LoginDefaultPreferenceManager opens the files.
 */
public enum PreferenceVersionHolder {
	VERSION("version", Kind.INT, Integer.valueOf(0)),

	LAST_LOGIN_ID("last_login_id", Kind.STRING, ""),
	/**
	 * Stored as the text from LoginType.getValue() and turned back into a LoginType by
	 * LoginType.fromString.
	 */
	LAST_LOGIN_TYPE("last_login_type", Kind.LOGIN_TYPE, LoginType.NONE),
	ENCRYPTED_PASSWORD("encrypted_password", Kind.STRING, ""),
	/**
	 * Stored as the enum name; an unknown or missing name makes valueOf throw inside read, which
	 * then returns NORMAL.
	 */
	LOGIN_STATE("login_state", Kind.LOGIN_STATE, LoginResultState.NORMAL),
	SESSION_ID("session_id", Kind.STRING, ""),
	/**
	 * The null default is never returned for the two info kinds, because read puts a fresh empty
	 * object in its place.
	 */
	ACCOUNT_INFO("account_info", Kind.ACCOUNT_INFO, null),
	LOGIN_RESULT_INFO("login_result_info", Kind.LOGIN_RESULT_INFO, null),
	ONE_TIME_LOGIN_NUMBER("one_time_login_number", Kind.ONE_TIME_LOGIN_NUMBER, null),
	/**
	 * Boolean keys with a null default make get return null, not false, when the key is absent, so
	 * callers must check before unboxing.
	 */
	NO_MORE_OTN_HELP_PAGE("no_more_otn_help_page", Kind.BOOLEAN, null),
	AUTO_LOGIN_FLAG("auto_login_flag", Kind.BOOLEAN, null),
	TOKEN_ENABLED("token_enabled", Kind.BOOLEAN, null),
	RSA_KEY_NAME("rsa_key_name", Kind.STRING, ""),
	RSA_KEY_E("rsa_key_e", Kind.STRING, ""),
	RSA_KEY_N("rsa_key_n", Kind.STRING, ""),
	RSA_KEY_ISSUE_TIME("rsa_key_issue_time", Kind.LONG, Long.valueOf(0)),
	/**
	 * This key differs from OLD_LAST_CHECK_TIME's, which holds text; on a shared key getLong would
	 * throw and the read would give null.
	 */
	LAST_CHECK_TIME("last_check_time_long", Kind.LONG, null),
	LAST_UPDATE_TIME("last_update_time", Kind.LONG, null),
	REFRESH_TIME("refresh_time", Kind.LONG, null),
	EXPIRE_TIME("expire_time", Kind.LONG, null),
	USER_HASH("user_hash", Kind.STRING, ""),
	RECOVERY_KEY("recovery_key", Kind.STRING, ""),
	RECOVERY_IV("recovery_iv", Kind.STRING, ""),
	MIGRATED_OLD_ID("migrated_old_id", Kind.STRING, ""),
	MIGRATED_ID("migrated_id", Kind.STRING, ""),
	MIGRATED_LAST_ID("migrated_last_id", Kind.STRING, ""),

	// version 510 stored the check time as text
	OLD_LAST_CHECK_TIME("last_check_time", Kind.STRING, null),

	// version 0 (file named after the device)
	VER_0_REMOVED_STATE("LoginState", Kind.STRING, "", Store.LEGACY),
	VER_0_OBSOLETE_GROUP("GroupId", Kind.STRING, "", Store.LEGACY),
	VER_0_OBSOLETE_LIST("IdList", Kind.STRING, "", Store.LEGACY),
	VER_0_TRY_LOGIN_ID_AUTO("TryLoginIdAuto", Kind.STRING, "", Store.LEGACY),
	VER_0_TRY_LOGIN_ID("TryLoginId", Kind.STRING, "", Store.LEGACY),
	VER_0_LAST_LOGIN_ID("LastLoginId", Kind.STRING, "", Store.LEGACY),
	VER_0_LAST_LOGIN_SUCCESS("LastLoginSuccess", Kind.BOOLEAN, null, Store.LEGACY),
	VER_0_LAST_LOGIN_TYPE("LastLoginType", Kind.STRING, "", Store.LEGACY),
	/**
	 * Keys ending in "_" are used through getWithKey or removeWithKey with an id appended, as in
	 * "TryLoginType_" plus the id.
	 */
	VER_0_TRY_LOGIN_TYPE("TryLoginType_", Kind.STRING, "", Store.LEGACY),
	VER_0_LOGIN_PASSWORD_BY_ID("LoginPassword_", Kind.STRING, "", Store.LEGACY),
	VER_0_TRY_LOGIN_PASSWORD("TryLoginPassword", Kind.STRING, "", Store.LEGACY),
	VER_0_LOGIN_PASSWORD("LoginPassword", Kind.STRING, "", Store.LEGACY),
	VER_0_UI_AUTO_LOGIN_CHECKED("UiAutoLoginChecked", Kind.BOOLEAN, null, Store.LEGACY),
	VER_0_UI_SIMPLE_LOGIN_CHECKED("UiSimpleLoginChecked", Kind.BOOLEAN, null, Store.LEGACY),
	VER_0_NO_MORE_OTN_HELP_PAGE("NoMoreOtnHelpPage", Kind.BOOLEAN, null, Store.LEGACY),
	VER_0_NID_AUTO_BY_ID("NidAuto_", Kind.STRING, "", Store.LEGACY),

	// version 500
	VER_500_ACCOUNT_INFO("AccountInfo", Kind.ACCOUNT_INFO, null),
	VER_500_LOGIN_RESULT_INFO("LoginResultInfo", Kind.LOGIN_RESULT_INFO, null),
	VER_500_NID_AUTO("NidAuto", Kind.STRING, ""),

	// version 503
	VER_503_REMOVED_FIRST("UseSimpleLogin", Kind.STRING, ""),
	VER_503_REMOVED_SECOND("UseAutoLogin", Kind.STRING, ""),

	// session store
	provider("provider", Kind.STRING, "", Store.SESSION),
	userId("user_id", Kind.STRING, "", Store.SESSION),
	userName("user_name", Kind.STRING, "", Store.SESSION),
	retryCount("retry_count", Kind.INT, Integer.valueOf(0), Store.SESSION),
	errorCount("error_count", Kind.INT, Integer.valueOf(0), Store.SESSION),
	requestCount("request_count", Kind.INT, Integer.valueOf(0), Store.SESSION),
	sessionCount("session_count", Kind.INT, Integer.valueOf(0), Store.SESSION);

	/**
	 * Only read uses the kind, to pick the decoder; write ignores it.
	 */
	private enum Kind {
		STRING, INT, LONG, BOOLEAN, LOGIN_TYPE, LOGIN_STATE, ACCOUNT_INFO, LOGIN_RESULT_INFO, ONE_TIME_LOGIN_NUMBER
	}

	private enum Store {
		MAIN, LEGACY, SESSION
	}

	/**
	 * All three are set together by init, so a null mainPreferences also means the other two are
	 * unset.
	 */
	private static SharedPreferences mainPreferences;
	private static SharedPreferences legacyPreferences;
	private static SharedPreferences sessionPreferences;

	private final String key;
	private final Kind kind;
	private final Object defaultValue;
	private final Store store;

	PreferenceVersionHolder(String key, Kind kind, Object defaultValue) {
		this(key, kind, defaultValue, Store.MAIN);
	}

	PreferenceVersionHolder(String key, Kind kind, Object defaultValue, Store store) {
		this.key = key;
		this.kind = kind;
		this.defaultValue = defaultValue;
		this.store = store;
	}

	/**
	 * Opens the preference files once; later calls keep them.
	 */
	static synchronized SharedPreferences init(Context context) {
		// Only the first call's context opens the files; later contexts are ignored.
		if (mainPreferences == null) {
			mainPreferences = context.getSharedPreferences("NLoginPreference", Context.MODE_PRIVATE);
			legacyPreferences = context.getSharedPreferences(Build.DEVICE, Context.MODE_PRIVATE);
			sessionPreferences = context.getSharedPreferences("NLoginSession", Context.MODE_PRIVATE);
		}
		return mainPreferences;
	}

	/**
	 * Every read, write and remove goes through here, so any use before init throws
	 * IllegalStateException.
	 */
	private SharedPreferences preferences() {
		if (mainPreferences == null) {
			throw new IllegalStateException("login preferences are not initialized");
		}
		switch (store) {
		case LEGACY:
			return legacyPreferences;
		case SESSION:
			return sessionPreferences;
		default:
			return mainPreferences;
		}
	}

	public Object get() {
		return read(key);
	}

	/**
	 * The suffix is appended as is and the result is decoded with this constant's kind, for
	 * example "LoginPassword_" plus "abc" reads "LoginPassword_abc".
	 */
	public Object getWithKey(String subKey) {
		return read(key + subKey);
	}

	/**
	 * put and set both end in write, so passing null to either one removes the key.
	 */
	public boolean put(Object value) {
		return write(key, value);
	}

	public boolean set(Object value) {
		return write(key, value);
	}

	public boolean remove() {
		return preferences().edit().remove(key).commit();
	}

	public boolean removeWithKey(String subKey) {
		return preferences().edit().remove(key + subKey).commit();
	}

	/**
	 * Removes this key and every key that starts with it (the per-id entries).
	 */
	public boolean removeAll() {
		// The prefix match also catches longer keys: on VER_0_LOGIN_PASSWORD it removes
		// "LoginPassword" and also "LoginPassword_abc" and "LoginPasswordX".
		SharedPreferences prefs = preferences();
		SharedPreferences.Editor editor = prefs.edit();
		// getAll gives the entries present when it is called; the removals are only collected in
		// the editor and applied together at commit.
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			if (entry.getKey().startsWith(key)) {
				editor.remove(entry.getKey());
			}
		}
		return editor.commit();
	}

	private Object read(String name) {
		SharedPreferences prefs = preferences();
		// Checking contains first means an absent key never reaches a decoder, so the 0 and false
		// fallbacks below are never the result.
		if (!prefs.contains(name)) {
			return defaultValue(kind == Kind.ACCOUNT_INFO || kind == Kind.LOGIN_RESULT_INFO);
		}
		try {
			switch (kind) {
			case INT:
				return Integer.valueOf(prefs.getInt(name, 0));
			case LONG:
				return Long.valueOf(prefs.getLong(name, 0));
			case BOOLEAN:
				return Boolean.valueOf(prefs.getBoolean(name, false));
			case LOGIN_TYPE:
				return LoginType.fromString(prefs.getString(name, null));
			case LOGIN_STATE:
				return LoginResultState.valueOf(prefs.getString(name, null));
			case ACCOUNT_INFO:
				// AccountInfo and LoginResultInfo are inner classes, so each needs its own
				// LoginResult instance to be built from the stored text.
				return new LoginResult().new AccountInfo(prefs.getString(name, ""));
			case LOGIN_RESULT_INFO:
				return new LoginResult().new LoginResultInfo(prefs.getString(name, ""));
			case ONE_TIME_LOGIN_NUMBER:
				return new OneTimeLoginNumber(prefs.getString(name, ""));
			default:
				// STRING and any other kind not listed end here; the cast holds because those
				// constants default to "" or null.
				return prefs.getString(name, (String) defaultValue);
			}
		} catch (Exception e) {
			// a value that no longer reads back as its type counts as missing
			return defaultValue(true);
		}
	}

	/**
	 * The account and result infos default to fresh empty ones, so a stored LoginResult always
	 * has both.
	 */
	private Object defaultValue(boolean freshInfo) {
		// For example, an absent ACCOUNT_INFO gives new LoginResult().mAccountInfo, while an
		// absent RSA_KEY_NAME gives "".
		if (freshInfo && kind == Kind.ACCOUNT_INFO) {
			return new LoginResult().mAccountInfo;
		}
		if (freshInfo && kind == Kind.LOGIN_RESULT_INFO) {
			return new LoginResult().mLoginResultInfo;
		}
		return defaultValue;
	}

	/**
	 * The value's class must match the key's kind: a Long put on an INT key is stored as a long, a
	 * later getInt throws, and the read gives the default.
	 */
	private boolean write(String name, Object value) {
		SharedPreferences.Editor editor = preferences().edit();
		if (value == null) {
			editor.remove(name);
		} else if (value instanceof Integer) {
			editor.putInt(name, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(name, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(name, (Boolean) value);
		} else if (value instanceof LoginType) {
			editor.putString(name, ((LoginType) value).getValue());
		} else if (value instanceof LoginResultState) {
			editor.putString(name, ((LoginResultState) value).name());
		} else if (value instanceof LoginResult.AccountInfo) {
			editor.putString(name, ((LoginResult.AccountInfo) value).toStringForSerialization());
		} else if (value instanceof LoginResult.LoginResultInfo) {
			editor.putString(name, ((LoginResult.LoginResultInfo) value).toStringForSerialization());
		} else if (value instanceof OneTimeLoginNumber) {
			editor.putString(name, ((OneTimeLoginNumber) value).toStringForSerialization());
		} else {
			// Plain Strings and any other class are stored as their toString text.
			editor.putString(name, value.toString());
		}
		// commit writes at once and returns false when the write fails.
		return editor.commit();
	}
}
