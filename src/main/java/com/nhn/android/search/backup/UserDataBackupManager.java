/*
 * Backs up the user's app settings (menu, font size, backed-up preferences, favorite services, My
 * sections and network logging data) to a per-device server endpoint, and offers to recover them
 * after login. The shared state lives in app preferences: a persisted UserDataStatus code, a retry
 * count, the flags logged as isRecovered and isMainLoginEventCalled, the stored device id and the
 * last fetched user JSON. Every entry point reads or writes these, so the status code works as a
 * state machine spread across many calls. Single-item backups go through
 * BackupMessenger.sendRequest and full backups build one JsonObject for sendAllRequest. Recover
 * fetches go through sendRecoverRequest or a BackupRequestThread whose callback maps the response
 * to a ResultListener flag. Failures are logged through logBackupError, which can also forward the
 * message to CrashReporter.
 */
package com.nhn.android.search.backup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.stats.NetworkInfoCollector;
import com.nhn.android.search.ui.common.CommonUtil;
import com.nhn.android.system.DeviceID;
import com.nhn.webkit.WebView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 백업 핵심 로직을 담당하는 클래스 백업 로직의 컨트롤러 역할을 한다.
 */
public class UserDataBackupManager {

	/**
	 * Base endpoint read from ConfigManager when the class loads, with a built-in default;
	 * getBackupUrl appends "/" and a device id, so every request path is per device.
	 */
	private static final String backupApiUrl = ConfigManager.getInstance().getValue("backup_api_url",
			"https://apis.backup.example/mobileapps/main/setting/v2");

	/**
	 * Raw callback for a recover fetch: onSuccess receives any HTTP status together with the body,
	 * so the implementation must check the code itself, as getBackupInfoForTutorial does.
	 */
	public interface ApiCallback {
		void onSuccess(int statusCode, String responseBody);

		void onError(int statusCode, Throwable error);
	}

	/**
	 * Counter consumed by shouldRetry; clearRecoverState and clearAll reset it to 0.
	 */
	private static int getRetryCount() {
		return AppPreferences.getInt(2131166306);
	}

	/**
	 * Last fetched backup JSON, the input recoverUserData restores from; setUserJson writes it and
	 * both clearing methods overwrite it.
	 */
	private static String getUserJson() {
		return AppPreferences.getString(2131166473);
	}

	/**
	 * 리커버 API (v2)호출 URL을 반환
	 * 
	 * @return
	 */
	private static String getRequestUrl() {
		// Recover fetches use the same per-device URL as backups, without the update=true
		// parameter that postBackupStatus adds.
		return getBackupUrl();
	}

	/**
	 * Produces the script syncBackupToWebView evaluates: a call to
	 * naver.main.NaverApp.sendPreference with the current device id and the params JSON text as
	 * its two quoted string arguments.
	 */
	private static String buildPreferenceScript(final JsonObject params) {
		final String deviceId = DeviceID.getUniqueDeviceId(SearchApplication.getAppContext());
		String jsFunctionName = null;

		jsFunctionName = String.format("naver.main.NaverApp.sendPreference('%s','%s');", deviceId, params.toString());

		Logger.d(UserDataBackupManager.class.getSimpleName(), "jsFunctionName = " + jsFunctionName);
		return jsFunctionName;
	}

	/**
	 * Shared by first-login and retry recover requests; setResultListener sets it, while
	 * clearResultListener and clearCallback null it, so a request sent after clearing passes null
	 * to BackupMessenger.
	 */
	static ResultListener resultListener;

	/**
	 * flag : 1 변경없음(기본값 또는 동일), 2 유효한 백업 데이터, 3 유효하지 않은 데이터, 4 오류
	 */
	public interface ResultListener {
		/**
		 * getBackupInfoForTutorial passes a null controller with flag 4 and on a 204 response, and
		 * the parsed controller with flags 2 and 3 and on the consistent-data case of flag 1.
		 */
		public void onResult(int flag, BackupController controller);
	}

	/**
	 * 앱 실행시 10% 확률로 전체 백업 로그 메시지를 만든다(만료 시각 이후에는 만들지 않음). 백업 시각이 0인 항목들을 나열한다.
	 * 
	 * @param menu
	 * @param fontBackupState
	 * @param backupPreferences
	 * @param slideMenuBackupState
	 * @param isLogin
	 * @return 로그를 남기지 않는 경우 null
	 */
	private static String buildLaunchingLog(Menu menu, FontBackupState fontBackupState,
			BackupPreferences backupPreferences, SlideMenuBackupState slideMenuBackupState, boolean isLogin) {
		// Math.random() returns a value in [0, 1), and anything above 0.1 skips, so about one call
		// in ten goes on; 0.05 continues, 0.5 returns null.
		if (Math.random() > 0.1f) {
			return null;
		}

		// Once the clock is past this fixed cutoff no message is built, so backupAll then sends
		// with launchingFlag false.
		long expiredTime = 1499931791242L;
		if (System.currentTimeMillis() > expiredTime) {
			return null;
		}

		String fontCount = "";

		// Each state whose timestamp is still 0 adds a short tag to the summary; a state with a
		// nonzero timestamp adds an empty string that the loop skips.
		if (fontBackupState.timestamp == 0) {
			fontCount = "font";
		}
		String preferenceCount = "";
		if (backupPreferences.timestamp == 0) {
			preferenceCount = "pref";
		}
		String menuCount = "";
		if (menu.timestamp == 0) {
			menuCount = "menu";
		}
		String slideMenuCount = "";
		if (slideMenuBackupState.timestamp == 0) {
			slideMenuCount = "fs";
		}
		String summary = "";
		String[] values = new String[] { fontCount, preferenceCount, menuCount, slideMenuCount };
		// A comma is added only before the second and later tags; with the font and menu
		// timestamps at 0 and isLogin true the result is "BACKUP_REQ_ALL_LAUNCHING font,menu
		// login=true".
		for (String value : values) {
			if (TextUtils.isEmpty(value) == false) {
				if (summary.length() > 0) {
					summary += ",";
				}
				summary += value;
			}
		}
		return "BACKUP_REQ_ALL_LAUNCHING " + summary + " login=" + isLogin;
	}

	/**
	 * Answers a sendPreference URL from the WebView: it builds every section, keeps only those
	 * named in the comma-separated "subject" query parameter, and hands them to the page script;
	 * subject=font,my yields params with the keys "font" and "my".
	 */
	public static void syncBackupToWebView(String urlString, WebView webView) {

		try {
			Uri uri = Uri.parse(urlString);
			String subjectsString = uri.getQueryParameter("subject");
			// Without a subject parameter nothing is sent to the page.
			if (TextUtils.isEmpty(subjectsString) == true) {
				return;
			}

			String[] subjects = subjectsString.split(",");
			// split removes trailing empty strings, so a subject value of "," gives an empty array
			// and returns here.
			if (subjects == null || subjects.length == 0) {
				return;
			}

			// Runs before Menu is built, in the same order backupAll uses.
			MenuPanelManager.getInstance().resetVisiblePanels();

			Map<String, JsonElement> hash = new HashMap<String, JsonElement>();

			Menu menu = new Menu();
			FontBackupState fontBackupState = new FontBackupState();
			SlideMenuBackupState slideMenuBackupState = new SlideMenuBackupState();
			slideMenuBackupState.initialize();
			BackupPreferences backupPreferences = new BackupPreferences();
			hash.put(BackupApiType.MENU.jsonKey, JsonHelper.toJsonObject(menu));
			hash.put(BackupApiType.FONT.jsonKey, JsonHelper.toJsonObject(fontBackupState));
			hash.put(BackupApiType.PREFERENCE.jsonKey, JsonHelper.toJsonObject(backupPreferences));
			hash.put(BackupApiType.FAVORITE_SERVICE.jsonKey, JsonHelper.toJsonObject(slideMenuBackupState));
			// 로깅 데이터를 백업
			hash.put(BackupApiType.LOGGING.jsonKey, createLoggingParams());
			MyPan pan = new MyPan();
			pan.loadMySections();

			hash.put("my", pan.toJson());

			JsonObject params = new JsonObject();
			// Subjects must equal a key exactly; unknown subjects are ignored, and a repeated
			// subject adds the same key again, which Gson's JsonObject.add replaces rather than
			// duplicates.
			for (String subject : subjects) {
				for (String key : hash.keySet()) {
					if (TextUtils.equals(subject, key)) {
						params.add(key, hash.get(key));
					}
				}
			}
			Logger.d(UserDataBackupManager.class.getSimpleName(), "js param = " + params.toString());
			CommonUtil.evaluateScript(webView, buildPreferenceScript(params));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Registered by addLoginListener; only EVENT_LOGOUT acts, clearing local backup state through
	 * clearAll, and every other event type is ignored.
	 */
	public static LoginEventListener loginListener = new LoginEventListener() {
		@Override
		public void onLoginEvent(int type, String message) {
			switch (type) {
			case LoginManager.EVENT_LOGOUT:
				clearAll();
				break;
			}
		}
	};

	/**
	 * 갱신된 설정값들을 서버로 동기화하기위한 등록함수
	 */
	public static void registerPrefListener() {
		AppPreferences.getPreferences().registerChangeListener(prefChangeListener);
	}

	/**
	 * Fires for every shared-preference change, but only keys BackupPreferences.hasKey accepts
	 * trigger a backup; when logged in, the recover flag passed on is the stored main-login flag,
	 * otherwise false.
	 */
	static OnSharedPreferenceChangeListener prefChangeListener = new OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (BackupPreferences.hasKey(key)) {
				if (LoginManager.getInstance().isLoggedIn()) {
					boolean isMainLoginEventCalled = AppPreferences.getBoolean(2131166348);
					Logger.d(UserDataBackupManager.class.getSimpleName(), "앱설정백업,key=" + key + ",로그인된적있는지체크="
							+ isMainLoginEventCalled);
					backupPreference(key, isMainLoginEventCalled);
				} else {
					backupPreference(key, false);
				}
			}
		}
	};

	private static void saveRetryCount(int count) {
		AppPreferences.putInt(2131166306, count);
	}

	/**
	 * 복구 팝업을 표시해야하는 경우,팝업을 보여준다.
	 * 
	 * @param activity
	 */
	public static void showRecoverPopupIfNeeded(Activity activity) {
		showRecoverPopup(activity, null);
	}

	/**
	 * RETRY re-sends the recover request, GET_START only logs because a fetch is running, and
	 * GET_COMPLETE offers the recover popup unless isUpdated is true; other statuses do nothing.
	 */
	public static void checkBackupOnResume(Activity activity, boolean isUpdated) {
		try {
			UserDataStatus status = getStatus();
			if (status == UserDataStatus.RETRY) {
				retryBackupInfo();
			} else if (status == UserDataStatus.GET_START) {
				Logger.d(UserDataBackupManager.class.getSimpleName(), "backup get api processing");
			} else if (status == UserDataStatus.GET_COMPLETE) {
				if (isUpdated == false) {
					showRecoverPopupIfNeeded(activity);
				}
			}
		} catch (Throwable t) {
			logBackupException("BACKUP_REQ_ONRESUME_ERR ", t);
		}
	}

	/**
	 * My탭 백업 진입점 함수
	 * 
	 * @param my
	 */
	public static void backupMy(MyPan my) {
		backupMyWithCallback(my, null);
	}

	/**
	 * Sends a MENU-type request built from a new Menu and adds the "my" entry only for a non-null,
	 * non-empty pan; the listener goes on to BackupMessenger, and migrateMyPan relies on it to set
	 * its done flag.
	 */
	public static void backupMyWithCallback(final MyPan my, DoneListener listener) {
		try {
			Menu menu = new Menu();
			Map<String, JsonElement> oldApiDataParams = new HashMap<String, JsonElement>();
			if (my != null && my.isEmpty() == false) {
				oldApiDataParams.put("my", my.toJson());
			}
			BackupMessenger.sendRequest(menu, oldApiDataParams, BackupApiType.MENU, true, listener);
		} catch (Throwable t) {
			logBackupException(BackupApiType.MENU.toString(), t);
		}
	}

	public static void saveRecoverApiType(BackupRecoverApiType recoverApiType) {
		AppPreferences.putInt(2131166305, recoverApiType.code);
	}

	public static void saveStatus(final UserDataStatus status) {
		AppPreferences.putInt(2131166307, status.code);
	}

	public static void setResultListener(ResultListener listener) {
		resultListener = listener;
	}

	public static interface LogListener {

		void logCode(int code);

		void logMessage(int code, String message, Object object);

		void onError(int code, Throwable t);
	}

	public static interface DoneListener {
		void onDone();
	}

	/**
	 * The state is built from current values and then only fontCode is replaced by the given code.
	 */
	public static void backupFont(String fontSizeCode) {
		try {
			FontBackupState backupState = new FontBackupState();
			backupState.fontCode = fontSizeCode;
			BackupMessenger.sendRequest(backupState, null, BackupApiType.FONT, true);
		} catch (Throwable t) {
			logBackupException(BackupApiType.FONT.toString(), t);
		}
	}

	/**
	 * see {@link UserDataBackupManager#logBackupException(String, Throwable)}
	 *
	 * @param message
	 * @param logFlag
	 */
	public static void logBackupError(String message, int resCode, String resBody, Throwable t, boolean logFlag) {
		try {
			String logString = message;
			if (t != null) {
				StringWriter sw = new StringWriter();
				t.printStackTrace(new PrintWriter(sw));

				logString += sw.toString();
			}
			if (resCode != -1) {
				logString += " resCode=" + resCode;
			}
			if (TextUtils.isEmpty(resBody) == false) {
				logString += " resBody= " + resBody;
			}
			logString += (" status=" + getStatus() + " isRecovered="
					+ AppPreferences.getBoolean(2131166353)
					+ " isMainLoginEventCalled="
					+ AppPreferences.getBoolean(2131166348));

			Logger.d(UserDataBackupManager.class.getSimpleName(), logString);
			if (logFlag) {
				CrashReporter.getInstance(SearchApplication.getAppContext()).report(logString);
			}
		} catch (Throwable tt) {
			tt.printStackTrace();
		}
	}

	public static void logBackupResult(String message, int resCode, String resBody, boolean logFlag) {
		logBackupError(message, resCode, resBody, null, logFlag);
	}

	/**
	 * Adds the stored user JSON to the message and always reports it to CrashReporter, with no
	 * response code or body.
	 */
	public static void logBackupException(String message, Throwable t) {
		String userJson = AppPreferences.getString(2131166473);
		logBackupError(message + "\nUSER_JSON=" + userJson, -1, null, t, true);
	}

	/**
	 * 설정값 하나 변경시마다 서버로 동기화한다.
	 * 
	 * @param key
	 *            SharedPreference에 등록된 키
	 */
	public static void backupPreference(String key, boolean recoverBackupFlag) {
		try {
			// A fresh BackupPreferences is sent; the changed key appears only in the log message,
			// not in the request data.
			BackupPreferences backupPreferences = new BackupPreferences();
			String logMessage = " prefKey=" + key;
			BackupMessenger.sendRequest(backupPreferences, null, BackupApiType.PREFERENCE, recoverBackupFlag, null,
					logMessage);
		} catch (Throwable t) {
			logBackupException(BackupApiType.PREFERENCE.toString(), t);
		}
	}

	/**
	 * 모든데이터를 백업시에는 전 아이템들을 업데이트시각을 초기화한 상태로 백업한다.
	 * 
	 * @param urlString
	 * @param loginFlag
	 * @param logMessage
	 */
	private static void requestBackupAll(String urlString, boolean loginFlag, String logMessage) {
		// Each state is built with timestamp 0 through its constructor argument, as the method
		// comment describes; the font code comes from MenuPanelManager via getInstanceUnchecked.
		Menu menu = new Menu(0);
		FontBackupState fontBackupState = new FontBackupState(0,
				MenuPanelManager.getInstanceUnchecked().editedFontSizeCode);
		BackupPreferences backupPreferences = new BackupPreferences(0);
		SlideMenuBackupState slideMenuBackupState = new SlideMenuBackupState(0);
		MyPan pan = new MyPan();
		pan.loadMySections();

		JsonObject params = new JsonObject();
		params.add(BackupApiType.MENU.jsonKey, JsonHelper.toJsonObject(menu));
		params.add(BackupApiType.FONT.jsonKey, JsonHelper.toJsonObject(fontBackupState));
		params.add(BackupApiType.PREFERENCE.jsonKey, JsonHelper.toJsonObject(backupPreferences));
		params.add(BackupApiType.FAVORITE_SERVICE.jsonKey, JsonHelper.toJsonObject(slideMenuBackupState));
		params.add(BackupApiType.LOGGING.jsonKey, createLoggingParams());
		params.add("my", pan.toJson());

		BackupMessenger.sendAllRequest(urlString, params, loginFlag, logMessage, true);
	}

	public static void backupFavoriteServices(List<String> slideMenuItems, boolean mainLoginFlag) {
		try {
			SlideMenuBackupState backupState = new SlideMenuBackupState();
			backupState.slideMenuItems = slideMenuItems;
			// The server flag is "Y" when mainLoginFlag is true and "N" otherwise.
			backupState.syncFlag = mainLoginFlag ? "Y" : "N";
			BackupMessenger.sendRequest(backupState, null, BackupApiType.FAVORITE_SERVICE, true);
		} catch (Throwable t) {
			logBackupException(BackupApiType.FAVORITE_SERVICE.toString(), t);
		}
	}

	/**
	 * Codes persisted by saveRecoverApiType; NONE (-1) is what clearRecoverState and clearAll
	 * write.
	 */
	static enum BackupRecoverApiType {
		NONE(-1), FIRST_LOGIN(0), RETRY(1);

		int code;

		BackupRecoverApiType(int code) {
			this.code = code;
		}
	}

	/**
	 * jsonKey names each section inside a full-backup JSON object and is also the subject name
	 * syncBackupToWebView matches; FAVORITE_SERVICE uses "fservice".
	 */
	public static enum BackupApiType {

		FONT("font"), MENU("menu"), PREFERENCE("preference"), LOGGING("logging"), FAVORITE_SERVICE("fservice");

		String jsonKey;

		BackupApiType(String jsonKey) {
			this.jsonKey = jsonKey;
		}
	}

	/**
	 * Code persisted by saveStatus. GET_START and GET_COMPLETE bracket a recover fetch,
	 * RECOVER_POPUP_SHOW marks a shown popup, RETRY comes from shouldRetry, and SEND marks a
	 * finished or skipped recovery.
	 */
	public static enum UserDataStatus {
		NONE(0), SEND(1), GET_START(2), GET_COMPLETE(3), RETRY(4), RECOVER_POPUP_SHOW(5), GET_READY(6), META_API_START(
				7), META_API_COMPLETE(8);

		int code;

		UserDataStatus(int code) {
			this.code = code;
		}

		/**
		 * An unknown stored code reads as NONE.
		 */
		public static UserDataStatus find(int code) {
			for (UserDataStatus value : values()) {
				if (value.code == code) {
					return value;
				}
			}

			return UserDataStatus.NONE;
		}
	}

	public static void setBackupEnabled(boolean enabled) {
		AppPreferences.put(2131166347, enabled);
	}

	public static void clearResultListener() {
		resultListener = null;
	}

	/**
	 * Returns early unless logged in, not yet recovered and with no fetch running (GET_START or
	 * META_API_START). The main-login flag and GET_START are saved before the thread starts, so a
	 * second call during the fetch returns at the processOn check.
	 */
	public static void getBackupInfoForTutorial(final ResultListener resultCallback) {
		if (LoginManager.getInstance().isLoggedIn() == false) {
			Logger.d(UserDataBackupManager.class.getSimpleName(), "getBackupInfoForTutorial, not loginned");
			return;
		}

		if (AppPreferences.getBoolean(2131166353)) {
			Logger.d(UserDataBackupManager.class.getSimpleName(), "getBackupInfoForTutorial, already had recovered");
			return;
		}

		UserDataStatus status = UserDataBackupManager.getStatus();
		boolean processOn = status == UserDataStatus.GET_START || status == UserDataStatus.META_API_START;
		if (processOn) {
			Logger.d(UserDataBackupManager.class.getSimpleName(), "processing,getBackupInfoForTutorial, status="
					+ status);
			return;
		}
		AppPreferences.put(2131166348, true);
		UserDataBackupManager.saveStatus(UserDataStatus.GET_START);
		final ApiCallback onGetTutorialCallBack = new ApiCallback() {

			@Override
			public void onSuccess(int statusCode, String response) {
				try {
					// 204 is treated as "nothing to change": flag 1 with no controller.
					if (statusCode == 204) {
						// 정상 요청
						if (resultCallback != null) {
							resultCallback.onResult(1, null);
						}

						logBackupResult("BACKUP_GET_API_TUTORIAL_WARN ", statusCode, response, true);
					} else if (statusCode != 200) {
						Logger.d(UserDataBackupManager.class.getSimpleName(), "서버api호출 응답코드 성공아님," + statusCode);
						// 그 외 정상응답이 아닌 코드
						if (resultCallback != null) {
							resultCallback.onResult(4, null);
						}
						logBackupResult("BACKUP_GET_API_TUTORIAL_WARN ", statusCode, response, true);
					} else {
						if (response == null) {
							Logger.d(UserDataBackupManager.class.getSimpleName(), "서버정보 널");
							if (resultCallback != null) {
								resultCallback.onResult(4, null);
							}
							logBackupResult("BACKUP_GET_API_TUTORIAL_WARN bodyIsNull", statusCode,
									response, true);
							return;
						}
						String userDataJsonString = new String(response);
						Logger.d(UserDataBackupManager.class.getSimpleName(), "get api,userDataJsonString="
								+ userDataJsonString);
						// A body that restore cannot turn into a controller gives flag 4.
						BackupController parseResult = BackupController.restore(userDataJsonString);
						if (parseResult == null) {
							if (resultCallback != null) {
								resultCallback.onResult(4, null);
							}
							logBackupResult("BACKUP_GET_API_TUTORIAL_WARN parseResultNull",
									statusCode, response, true);
							return;
						}

						if (parseResult.hasBackupData()) {
							Logger.d(UserDataBackupManager.class.getSimpleName(), "get api,validData UserData");
							// Data matching the server or the local state gives flag 1 with the
							// controller; differing data gives flag 2. The stored device id is
							// refreshed in both cases.
							if (parseResult.isServerConsistent() || parseResult.isLocalConsistent()) {
								updateDeviceId();
								if (resultCallback != null) {
									resultCallback.onResult(1, parseResult);
								}

								logBackupResult("BACKUP_GET_API_TUTORIAL_WARN DefaultOrEqual",
										statusCode, response, true);
								return;
							}

							updateDeviceId();
							if (resultCallback != null) {
								resultCallback.onResult(2, parseResult);
							}
							logBackupResult("BACKUP_GET_API_TUTORIAL_WARN SUCCESS", statusCode, response, true);
						} else {
							// A parsed response without backup data gives flag 3.
							if (resultCallback != null) {
								resultCallback.onResult(3, parseResult);
							}
							logBackupResult("BACKUP_GET_API_TUTORIAL_WARN NotValid", statusCode, response, true);
						}
					}

				} catch (Throwable t) {
					// Any exception from parsing or from the listener itself gives flag 4 and is
					// reported.
					if (resultCallback != null) {
						resultCallback.onResult(4, null);
					}

					UserDataBackupManager.saveStatus(UserDataStatus.GET_COMPLETE);
					logBackupException("BACKUP_GET_API_TUTORIAL_ERR ", t);
					return;
				} finally {
					// Runs on every path, early returns included, so the status always leaves
					// GET_START once a response arrives.
					UserDataBackupManager.saveStatus(UserDataStatus.GET_COMPLETE);
				}
			}

			@Override
			public void onError(int responseCode, Throwable t) {
				Logger.d(UserDataBackupManager.class.getSimpleName(), "GET api Type error");
				if (resultCallback != null) {
					resultCallback.onResult(4, null);
				}
				logBackupException("BACKUP_GET_API_TUTORIAL_ERR ", t);
				UserDataBackupManager.saveStatus(UserDataStatus.GET_COMPLETE);
				return;
			}
		};
		BackupRequestThread getRequestThread = new BackupRequestThread(0, true, getRequestUrl(),
				onGetTutorialCallBack);
		getRequestThread.start();
	}

	/**
	 * Sends a full backup with reset timestamps to the backup URL plus update=true, such as
	 * base/deviceId?update=true; the login flag is the current login state and the log message
	 * records the status before the call.
	 */
	public static void postBackupStatus(String chainLogMessage) {
		try {
			UserDataBackupManager.UserDataStatus beforeStatus = getStatus();
			String urlString = Uri.parse(getBackupUrl()).buildUpon().appendQueryParameter("update", "true").toString();

			boolean mainLoginFlag = LoginManager.getInstance().isLoggedIn();
			String logMessage = chainLogMessage + " beforeStatus=" + beforeStatus;
			requestBackupAll(urlString, mainLoginFlag, logMessage);
		} catch (Throwable t) {
			logBackupException(chainLogMessage, t);
		}
	}

	public static void logBackupWithFlag(String message, boolean logFlag) {
		logBackupError(message, -1, null, null, logFlag);
	}

	/**
	 * Unlike requestBackupAll, the states keep their current timestamps; those same objects feed
	 * buildLaunchingLog, and launchingFlag is true exactly when a launch message was built.
	 */
	public static void backupAll(boolean isLogin) {
		MenuPanelManager.getInstance().resetVisiblePanels();

		Menu menu = new Menu();
		FontBackupState fontBackupState = new FontBackupState();
		BackupPreferences backupPreferences = new BackupPreferences();
		SlideMenuBackupState slideMenuBackupState = new SlideMenuBackupState();
		slideMenuBackupState.initialize();

		MyPan my = new MyPan();
		my.loadMySections();

		JsonObject params = new JsonObject();
		params.add(BackupApiType.MENU.jsonKey, JsonHelper.toJsonObject(menu));
		params.add(BackupApiType.FONT.jsonKey, JsonHelper.toJsonObject(fontBackupState));
		params.add(BackupApiType.PREFERENCE.jsonKey, JsonHelper.toJsonObject(backupPreferences));
		params.add(BackupApiType.FAVORITE_SERVICE.jsonKey, JsonHelper.toJsonObject(slideMenuBackupState)); // 즐겨찾는
																											// 서비스
		params.add("my", my.toJson());

		// 로깅 데이터를 백업
		params.add(BackupApiType.LOGGING.jsonKey, createLoggingParams());

		String launchingLogMessage = buildLaunchingLog(menu, fontBackupState, backupPreferences,
				slideMenuBackupState, isLogin);
		boolean launchingFlag = launchingLogMessage == null ? false : true;

		// buildUpon().toString() with no added parameters gives the plain per-device backup URL.
		BackupMessenger.sendAllRequest(Uri.parse(getBackupUrl()).buildUpon().toString(), params, isLogin,
				launchingLogMessage, launchingFlag);
	}

	/**
	 * getRecoverDialog returns null when a gate fails, and then nothing happens. The status
	 * becomes RECOVER_POPUP_SHOW before show, which checkOnLaunch later looks for.
	 */
	public static void showRecoverPopup(Activity activity, OnDismissListener listener) {
		try {
			Dialog dialog = getRecoverDialog(activity);
			if (dialog != null) {
				saveStatus(UserDataStatus.RECOVER_POPUP_SHOW);

				if (listener != null) {
					dialog.setOnDismissListener(listener);
				}
				dialog.show();

				logBackupWithFlag("BACKUP_RECOVER_POPUP_SHOW ", true);
			}
		} catch (Throwable t) {
			// On the first failure shouldRetry stores RETRY and returns false, so nothing is
			// reported; a later failure marks the data as sent and reports.
			if (shouldRetry()) {
				logBackupException("BACKUP_RECOVER_POP_SHOW_ERR ", t);
			}
		}
	}

	/**
	 * Returns null for a missing or finishing activity. Confirm restores the stored data, cancel
	 * gives up recovery and sends a full backup of local state, and both dismiss the dialog and
	 * send a click log.
	 */
	private static Dialog createRecoverDialog(final Activity activity) {

		if (activity == null || activity.isFinishing()) {
			return null;
		}

		final Dialog dialog = new Dialog(activity);
		OnClickListener doListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					recoverUserData(activity);
					new Handler(new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							return true;
						}
					}).sendMessageDelayed(Message.obtain(), 1000L);
				} catch (Throwable t) {
					Logger.d(UserDataBackupManager.class.getSimpleName(), ("recover 도중 예외발생!"));
					// Restore errors go through shouldRetry, so only a repeated failure is
					// reported.
					if (shouldRetry()) {
						logBackupException("BACKUP_RECOVER_POPUP_DO_CLICK_ERR ", t);
					}
				}

				// Dismissal happens even when recovery failed.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				NClickTracker.getInstance().sendClick("mmt.backupon");
			}
		};

		OnClickListener cancelListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marking SEND and the recovered flag first keeps getRecoverDialog from offering
				// the popup again.
				markSendStatus();
				postBackupStatus("FROM POPUP_CANCEL_ALL_REQ");
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				NClickTracker.getInstance().sendClick("mmt.backupclose");
			}
		};

		BackupDialogs.showBackupDialog(dialog, activity, doListener, cancelListener);
		return dialog;
	}

	public static void addLoginListener() {
		LoginManager.getInstance().addLoginEventListener(loginListener);
	}

	/**
	 * App start: follows login events (a logout clears the local backup state).
	 */
	public static void init() {
		addLoginListener();
	}

	/**
	 * App start: makes sure a device id is stored for the per-device backup URL.
	 */
	public static void loadBackupInfo() {
		ensureDeviceId();
	}

	/**
	 * App start: re-sends a recover request that failed once (status RETRY).
	 */
	public static void restoreIfNeeded() {
		retryBackupInfo();
	}

	/**
	 * App start: runs the one-time My pan migration backup, which backupOnAppLaunch waits for.
	 */
	public static void checkBackup() {
		migrateMyPan();
	}

	/**
	 * App start: from now on each change of a backed-up setting is sent to the server.
	 */
	public static void scheduleBackup() {
		registerPrefListener();
	}

	/**
	 * True when the URL's host is sendPreference, compared ignoring case.
	 */
	public static boolean isBackupUrl(String url) {
		return isSendPreferenceUrl(url);
	}

	public static void handleBackupUrl(String url, WebView webView) {
		syncBackupToWebView(url, webView);
	}

	public static void setUserJson(String json) {
		AppPreferences.putString(2131166473, json);
	}

	/**
	 * Three gates in order: logged in, not yet recovered, and status exactly GET_COMPLETE (a
	 * finished fetch); any failure returns null.
	 */
	private static Dialog getRecoverDialog(final Activity activity) {

		Dialog dialog = null;

		if (LoginManager.getInstance().isLoggedIn() == false) {
			Logger.d(UserDataBackupManager.class.getSimpleName(), "recover, not loginned");
			return dialog;
		}

		if (AppPreferences.getBoolean(2131166353)) {
			Logger.d(UserDataBackupManager.class.getSimpleName(), "recover, already had recovered");
			return dialog;
		}

		if (getStatus() != UserDataStatus.GET_COMPLETE) {
			Logger.d(UserDataBackupManager.class.getSimpleName(), "status is not getComplete," + getStatus());
			return dialog;
		}

		return createRecoverDialog(activity);
	}

	/**
	 * The first main login sets the flag and starts a FIRST_LOGIN recover fetch; later logins give
	 * up recovery and post a full backup, using urlString as the log label. Because the flag is
	 * saved before the request, a repeated login event takes the second path.
	 */
	public static void processLogin(String urlString) {
		boolean mainNaverLoginEvtCalled = AppPreferences.getBoolean(2131166348);
		if (mainNaverLoginEvtCalled == false) {
			AppPreferences.put(2131166348, true);
			Logger.d(UserDataBackupManager.class.getSimpleName(), "processLogin, firstLogin, call getBackupInfo="
					+ getStatus());
			requestFirstLoginBackup();
		} else {
			markSendStatus();
			postBackupStatus(urlString);
			Logger.d(UserDataBackupManager.class.getSimpleName(),
					"processLogin, NOT firstLogin ,call post status" + getStatus());
		}
	}

	/**
	 * 로그인 상태이면서 아직 메인 로그인 이벤트가 처리되지 않았는지 확인한다.
	 * 
	 * @return
	 */
	public static boolean shouldRecoverOnLogin() {
		boolean mainLoginEvtCalled = AppPreferences.getBoolean(2131166348);
		boolean shouldCheck = LoginManager.getInstance().isLoggedIn() && mainLoginEvtCalled == false;

		return shouldCheck;
	}

	/**
	 * Does nothing when the stored JSON cannot be restored. Otherwise it calls the controller's
	 * backupAll(true), shows the today panel on MainActivity, marks SEND, clears recover state
	 * (emptying the stored JSON), then recovers the My pan from the controller already parsed.
	 */
	private static void recoverUserData(Activity activity) {
		BackupController backupController = BackupController.restore(getUserJson());
		if (backupController != null) {
			backupController.backupAll(true);
			if (activity instanceof MainActivity) {
				((MainActivity) activity).showTodayPanel();
			}

			markSendStatus();
			clearRecoverState();

			backupController.recoverMyPan();
		}

	}

	public static boolean isBackupEnabled() {
		return AppPreferences.getBoolean(2131166347);
	}

	public static boolean isSendPreferenceUrl(String url) {
		try {
			Uri uri = Uri.parse(url);
			if (uri == null) {
				return false;
			}

			// Only the host is compared, so the scheme, path and query can be anything; any parse
			// failure is printed and gives false.
			return "sendPreference".equalsIgnoreCase(uri.getHost());
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return false;
	}

	/**
	 * Does nothing when logged out.
	 */
	public static void markFirstLogin() {
		if (LoginManager.getInstance().isLoggedIn()) {
			AppPreferences.put(2131166348, true);
		}
	}

	public static void setUserId(String userId) {
		AppPreferences.putString(2131166345, userId);
	}

	/**
	 * My판 마이그레이션 백업을 1회 수행한다.
	 */
	public static void migrateMyPan() {
		// Runs once, guarded by its done flag. With a My section panel on a small screen, the flag
		// is set only in onDone after the MENU request reports completion; otherwise it is set at
		// once. backupOnAppLaunch returns early until this flag is set.
		if (AppPreferences.getBoolean(2131166355) == false) {

			boolean isTaskEnabled = MenuPanelManager.getInstance().hasMySectionPanel() && AppHelper.isSmallScreen();
			if (isTaskEnabled) {
				Logger.d(UserDataBackupManager.class.getSimpleName(), "migrationMy, 마이판있음");
				MyPan backupPan = new MyPan();
				backupPan.loadMySections();
				backupMyWithCallback(backupPan, new DoneListener() {

					@Override
					public void onDone() {
						AppPreferences.put(2131166355, true);
					}
				});
			} else {
				AppPreferences.put(2131166355, true);
				Logger.d(UserDataBackupManager.class.getSimpleName(), "migrationMy, 마이판없음");
			}
		}
	}

	/**
	 * True for NONE, SEND, GET_READY, META_API_START and META_API_COMPLETE; false for GET_START,
	 * GET_COMPLETE, RETRY and RECOVER_POPUP_SHOW.
	 */
	public static boolean isBackupPending() {
		switch (getStatus()) {
		case NONE:
		case SEND:
		case GET_READY:
		case META_API_COMPLETE:
		case META_API_START:
			return true;
		default:
			break;
		}

		return false;
	}

	public static UserDataStatus getStatus() {
		return UserDataStatus.find(AppPreferences.getInt(2131166307));
	}

	/**
	 * 재시도 상태를 저장한 경우 false, 그렇지 않은 경우 true를 반환한다.
	 * 
	 * @return
	 */
	public static boolean shouldRetry() {
		// Trace: with count 0, the status becomes RETRY, the count becomes 1 and false is
		// returned, so callers skip their report; with count 1, the status becomes SEND, the
		// recovered flag is set and true is returned. The count goes back to 0 only through
		// clearRecoverState or clearAll.
		boolean retry = true;
		int retryCount = getRetryCount();

		if (retryCount < 1) {
			// 필요한 시점에 복원 재시도하기위함.
			saveStatus(UserDataStatus.RETRY);
			saveRetryCount(retryCount + 1);
			Logger.d(UserDataBackupManager.class.getSimpleName(), "retry상태저장");
			retry = false;
		} else {
			// 최초 복원 재시도조차 실패한 경우
			saveStatus(UserDataStatus.SEND);
			// retry is true here, so this stores true in the recovered flag.
			AppPreferences.put(2131166353, retry);
		}
		return retry;
	}

	/**
	 * 백업정보를 읽어오고 업데이트(put) 할때 이 빌더를 통해서 특정 디바이스 로컬에 지정된 정보임을 표현
	 * 
	 * @return
	 */
	public static String getBackupUrl() {
		// The stored id is preferred; when none is stored the live device id is used without being
		// saved, giving backupApiUrl + "/" + id.
		String deviceId = AppPreferences.getString(2131166311);
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = getDeviceId();
		}
		return backupApiUrl + "/" + deviceId;
	}

	/**
	 * 저장된 디바이스 아이디가 없으면 현재 디바이스 아이디를 저장한다.
	 */
	public static void ensureDeviceId() {
		// Writes only when no id is stored yet, so an existing id is kept.
		if (TextUtils.isEmpty(AppPreferences.getString(2131166311)) == false) {
			return;
		}

		AppPreferences.putString(2131166311, DeviceID.getUniqueDeviceId(SearchApplication.getAppContext()));
	}

	/**
	 * 저장된 디바이스 아이디가 현재 디바이스 아이디와 다르면 갱신한다.
	 */
	public static void updateDeviceId() {
		String currentDeviceId = AppPreferences.getString(2131166311);
		String nowDeviceId = getDeviceId();
		// Replaces only a non-empty stored id that differs from the live one; an empty stored id
		// stays empty here.
		if (TextUtils.isEmpty(currentDeviceId) == false && TextUtils.equals(nowDeviceId, currentDeviceId) == false) {
			AppPreferences.putString(2131166311, nowDeviceId);
		}
	}

	public static void requestFirstLoginBackup() {
		try {
			// The result listener is read at call time, so one cleared earlier is passed as null;
			// a send failure goes through shouldRetry.
			BackupMessenger.sendRecoverRequest(BackupRecoverApiType.FIRST_LOGIN, getRequestUrl(), resultListener);
		} catch (Throwable t) {
			if (shouldRetry()) {
				logBackupException("BACKUP_REQ_GET_ERR ", t);
			}
		}
	}

	/**
	 * The installed-version value is only logged.
	 */
	public static void checkOnLaunch() {
		int version = AppPreferences.getInt(2131166342);
		Logger.d(UserDataBackupManager.class.getSimpleName(), "firstInstallVer=" + version);
		// Small screens skip recovery: NONE becomes SEND with the recovered flag set, and a
		// GET_READY left over with the flag already set is forced to SEND and reported.
		if (AppHelper.isSmallScreen()) {
			if (getStatus() == UserDataStatus.NONE) {
				Logger.d(UserDataBackupManager.class.getSimpleName(), "updated");

				saveStatus(UserDataStatus.SEND);
				AppPreferences.put(2131166353, true);
			}
			if (getStatus() == UserDataStatus.GET_READY) {
				if (AppPreferences.getBoolean(2131166353)) {
					saveStatus(UserDataStatus.SEND);
					AppPreferences.put(2131166353, true);
					String logMessage = "FORCE_STATE_CHANGE";
					logBackupWithFlag(logMessage, true);
				}
			}
		} else {
			// Other screens move NONE to GET_READY, the state startMetaApi accepts.
			if (getStatus() == UserDataStatus.NONE) {
				saveStatus(UserDataStatus.GET_READY);
			}
		}

		// A status still at RECOVER_POPUP_SHOW at launch means no popup button moved it on;
		// shouldRetry stores RETRY the first time and reports on later launches.
		if (getStatus() == UserDataStatus.RECOVER_POPUP_SHOW && shouldRetry()) {
			logBackupWithFlag(UserDataStatus.RECOVER_POPUP_SHOW.toString(), true);
		}
	}

	/**
	 * Waits for the My pan migration flag. When logged out it marks SEND and backs up with login
	 * false; when logged in it passes the stored main-login flag as the login argument.
	 */
	public static void backupOnAppLaunch() {
		boolean isTaskEnabled = AppPreferences.getBoolean(2131166355);
		if (isTaskEnabled == false) {
			Logger.d(UserDataBackupManager.class.getSimpleName(), "앱런칭시 전체저장, my판 마이그레이션 미완료");
			return;
		}

		if (LoginManager.getInstance().isLoggedIn() == false) {
			Logger.d(UserDataBackupManager.class.getSimpleName(), "앱런칭시 전체저장, 비로그인");
			saveStatus(UserDataStatus.SEND);
			backupAll(false);
			return;
		}

		boolean isMainLoginEventCalled = AppPreferences.getBoolean(2131166348);
		Logger.d(UserDataBackupManager.class.getSimpleName(), "앱런칭시 전체저장,로그인된적있는지체크=" + isMainLoginEventCalled);
		backupAll(isMainLoginEventCalled);
	}

	public static void clearRecoverState() {

		// Resets the retry count, recover type, stored user JSON and the long value under
		// 2131166308, leaving the status and the recovered flag unchanged.
		saveRetryCount(0);
		saveRecoverApiType(BackupRecoverApiType.NONE);
		setUserJson("");
		AppPreferences.put(2131166308, 0L);
	}

	public static void clearAll() {
		Logger.d(UserDataBackupManager.class.getSimpleName(), "call clear all");
		saveRetryCount(0);
		saveRecoverApiType(BackupRecoverApiType.NONE);
		setUserJson("");
		AppPreferences.put(2131166308, 0L);

		// Beyond the recover state, logout also marks the data as sent, zeroes the stored
		// timestamps of the four item types, reports, and stores the current time under
		// 2131166314.
		saveStatus(UserDataStatus.SEND);
		AppPreferences.put(2131166353, true);

		FontBackupState.setStoredTimestamp(0);
		BackupPreferences.setBackupTime(0);
		Menu.saveTimestamp(0);
		SlideMenuBackupState.setStoredTimestamp(0);

		String logMessage = "BACKUP_LOCAL_INFO_CLEAR_ALL ";
		logBackupWithFlag(logMessage, true);

		AppPreferences.put(2131166314, System.currentTimeMillis());
	}

	public static void markSendStatus() {
		saveStatus(UserDataStatus.SEND);
		AppPreferences.put(2131166353, true);
	}

	/**
	 * Moves to META_API_START only from GET_READY, NONE or SEND; any other status, such as a
	 * running fetch or RETRY, is left as it is.
	 */
	public static void startMetaApi() {
		UserDataStatus status = getStatus();
		if (status == UserDataStatus.GET_READY || status == UserDataStatus.NONE || status == UserDataStatus.SEND) {
			saveStatus(UserDataStatus.META_API_START);
			Logger.d(UserDataBackupManager.class.getSimpleName(), "meta api start, cur status=" + status);
		} else {
			Logger.d(UserDataBackupManager.class.getSimpleName(), "meta api start, status=" + status);
		}
	}

	public static void completeMetaApi() {
		UserDataStatus status = getStatus();
		// Only META_API_START advances to META_API_COMPLETE.
		if (status == UserDataStatus.META_API_START) {
			Logger.d(UserDataBackupManager.class.getSimpleName(), "meta api complete, set status");
			saveStatus(UserDataStatus.META_API_COMPLETE);
		} else {
			Logger.d(UserDataBackupManager.class.getSimpleName(), "meta api complete, not change status=" + status);
		}
	}

	public static void clearCallback() {
		resultListener = null;
	}

	public static String getUserId() {
		return AppPreferences.getString(2131166345);
	}

	private static String getDeviceId() {
		return DeviceID.getUniqueDeviceId(SearchApplication.getAppContext());
	}

	private static void retryBackupInfo() {
		// Guarded by the RETRY status, so restoreIfNeeded and checkBackupOnResume can call it
		// without checking; the toast appears only in debug builds.
		if (getStatus() == UserDataStatus.RETRY) {
			Logger.d(UserDataBackupManager.class.getSimpleName(), "retryBackupInfo call");
			AppHelper.showToastIfDebug("복구재시도", Toast.LENGTH_SHORT);
			BackupMessenger.sendRecoverRequest(BackupRecoverApiType.RETRY, getRequestUrl(), resultListener);
		} else {
			Logger.d(UserDataBackupManager.class.getSimpleName(), "retryBackupInfo does not call,status=" + getStatus());
		}
	}

	/**
	 * Wraps the collected network information as {"data": ...} for the logging section.
	 */
	private static JsonObject createLoggingParams() {
		JsonObject jsonObject = new JsonObject();
		jsonObject.add("data", new NetworkInfoCollector().toJson());

		return jsonObject;
	}
}
