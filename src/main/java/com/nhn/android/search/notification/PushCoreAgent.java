/*
 * Static coordinator between login state, the push platform and the push settings server.
 * initialize must run first: it stores the context that requests and PushPlatform calls use, and
 * it hooks loginListener, whose login success path initializes settings, restarts push
 * registration and tries a checked initialization retry. Each server call builds a request object
 * and attaches the login cookie; when the cookie or stored device data is missing, it fails at
 * once through its listener or through pushLogicFail. pushLogicFail records failure flags in
 * preferences and forwards the error type and code to callbackHandler. The static
 * initializeProcessing flag keeps the guarded initialize requests from overlapping.
 */
package com.nhn.android.search.notification;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.dao.pushserivce.ActivateDeviceTokenRequest;
import com.nhn.android.search.dao.pushserivce.BadgeNotiRequest;
import com.nhn.android.search.dao.pushserivce.CategoryGroupRequest;
import com.nhn.android.search.dao.pushserivce.DestroyDeviceTokenRequest;
import com.nhn.android.search.dao.pushserivce.EtiquetteTimeSaveRequest;
import com.nhn.android.search.dao.pushserivce.GroupConfig;
import com.nhn.android.search.dao.pushserivce.InActivateDeviceTokenRequest;
import com.nhn.android.search.dao.pushserivce.InitializeConfigRequest;
import com.nhn.android.search.dao.pushserivce.NotiConfigRequest;
import com.nhn.android.search.dao.pushserivce.PreferencesSaveRequest;
import com.nhn.android.search.dao.pushserivce.PushAllConfigRequest;
import com.nhn.android.search.dao.pushserivce.PushEtiquetteTimeConfig;
import com.nhn.android.search.dao.pushserivce.PushPreferencesConfig;
import com.nhn.android.search.dao.pushserivce.PushSettingsHolder;
import com.nhn.android.search.dao.pushserivce.ReadNotiRequest;

import java.util.List;

public class PushCoreAgent {
	
	/**
	 * Receives every pushLogicFail report as a Message whose what is the error type and whose obj
	 * is the boxed error code; while it is null, failures are only logged and stored.
	 */
	public static Handler callbackHandler = null;
	/**
	 * True while an initialize request is in flight; it is cleared in that request's callback or
	 * when request() returns false. initializePushConfigsWithFlag and
	 * retryInitializeConfigsCheckedWithApi refuse to start while it is set, but
	 * retryInitializeConfigsWithApi does not check it.
	 */
	public static boolean initializeProcessing = false;	

	/**
	 * Second half of the timer action in PushBroadcastReceiver, posted 100 ms after the priority
	 * reset; it reads appContext, so initialize must have run.
	 */
	public static Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			PushPlatform.setPushPlatformPriority(appContext, "gcm");
			PushPlatform.register(appContext);
		}
	};

    /**
     * Only a login event with result "success" triggers work; failed logins and logouts are only
     * logged.
     */
    public static LoginEventListener loginListener = new LoginEventListener() {
        @Override
        public void onLoginEvent(int event, String result) {
            if (event == LoginManager.EVENT_LOGIN) {
                if ("success".equals(result)) {
                    onLoginSuccess(LoginManager.getInstance().getUserId(), null);
                } else {
                    onLoginFail();
                }
            } else if (event == LoginManager.EVENT_LOGOUT) {
                onLogout();
            }
        }

        // Initialization runs first, so initializeProcessing is usually already set when the
        // checked retry is called, and the retry then returns false without sending. It sends only
        // when the first request did not start or has already finished, for instance when
        // request() returned false.
        public void onLoginSuccess(String id, String name) {
            Logger.v("PushCoreAgent", "onLoginSuccess()");

            initializePushConfigs(false);
            startPushNoti();
            retryInitializeConfigsCheckedWithApi(null, null);
        }

        public void onLoginFail() {
            Logger.v("PushCoreAgent", "onLoginFail()");
        }

		public void onLoginCancel() {
			Logger.v("PushCoreAgent", "onLoginCancel()");
		}

        public void onLogout() {
            Logger.v("PushCoreAgent", "onLogout()");
        }
    };

	/**
	 * Told of initialize success by the retry paths and of a failed push preference save; it may
	 * stay null.
	 */
	public static PushLogicListener pushListener = null;

	/**
	 * Null until initialize runs; it is shared by the requests and platform calls below.
	 */
	private static Context appContext = null;

	// API 이름
	public static enum PUSH_LOGIC_API {
		NAVER_USE_API_INITIALZE, NAVER_USE_API_PUSH, NAVER_USE_API_ACTIVATE
	}

	public static interface PushLogicListener {
		void onReceiveResult(PUSH_LOGIC_API api, boolean result);
	}

	public static interface RetryListener {
		void onResult(boolean result);
	}

	public static interface NotiConfigListener {
		void onResult(boolean result, NotiConfigs config);
	}

	public static interface ActivateListener {
		void onResult(boolean result);
	}

	public static interface InActivateListener {
		void onResult(boolean result);
	}

	public static interface BadgeConfigListener {
		void onResult(boolean result);
	}

	public static interface PushConfigCallback {
		void onResult(boolean result, PushSettingsHolder settings);
	}

	/**
	 * One listener for every call above: override only the callbacks of the call it is passed to.
	 * Activate, inactivate and badge results share onResult(boolean), so each result reaches all
	 * three of their callbacks.
	 */
	public static class PushCoreCallbackAdapter implements PushConfigCallback, ActivateListener, InActivateListener,
			BadgeConfigListener {

		@Override
		public void onResult(boolean result, PushSettingsHolder settings) {
			// Both flags are true only for "Y" in any case, so a null badge setting from missing
			// notiConfigs yields badgeOn false; the blacklist argument passed on is always null
			// here.
			if (result && settings != null) {
				String pushConfig = settings.deviceConfig.useYn;
				String badgeConfig = settings.notiConfigs != null ? settings.notiConfigs.useFlag : null;
				OnRequestPushConfigDataSuccess(pushConfig, null, badgeConfig, "Y".equalsIgnoreCase(pushConfig),
						"Y".equalsIgnoreCase(badgeConfig));
			}
		}

		@Override
		public void onResult(boolean result) {
			// The same boolean arrives here from activate, inactivate and badge calls, so success
			// runs all three success hooks and failure runs both fail hooks with a null error
			// code.
			if (result) {
				OnActivatePushDeviceTokenSuccess();
				OnInActivatePushDeviceTokenSuccess();
				OnSavePushOnOffStateSuccess();
			} else {
				OnActivatePushDeviceTokenFail(null);
				OnInActivatePushDeviceTokenFail(null);
			}
		}

		public void OnRequestPushConfigDataSuccess(String pushConfig, String blackList, String badgeConfig,
				boolean pushOn, boolean badgeOn) {
		}

		public void OnSavePushOnOffStateSuccess() {
		}

		public void OnActivatePushDeviceTokenSuccess() {
		}

		public void OnActivatePushDeviceTokenFail(String errorCode) {
		}

		public void OnInActivatePushDeviceTokenSuccess() {
		}

		public void OnInActivatePushDeviceTokenFail(String errorCode) {
		}
	}

	/**
	 * Must run before the other methods, since they read appContext; the login listener added here
	 * drives initialization after each successful login.
	 */
	public static void initialize(Context context) {
		appContext = context;

        LoginManager.getInstance().addLoginEventListener(loginListener);
	}

	/**
	 * Applies a server settings bundle. The stored uuid is replaced by deviceConfig.appKey when it
	 * is empty or different. Etiquette, preview and push-use settings are then stored, and the
	 * initial-failure flag that pushLogicFail sets for types 104 and 106 is cleared. A null bundle
	 * changes nothing.
	 */
	public static void setPushConfigAggregatorData(PushSettingsHolder aggregatorData) {
		Logger.d("PushLogic", "setPushConfigAggregatorData()");

		if (aggregatorData != null) {
			String uuid = PushDataManager.getUuid(appContext);
			if (TextUtils.isEmpty(uuid) || !uuid.equals(aggregatorData.deviceConfig.appKey)) {
				PushDataManager.setUuid(aggregatorData.deviceConfig.appKey);
			}

			PushDataManager.applyEtiquetteSettings(aggregatorData.timeConfig);
			PushDataManager.applyPreviewSettings(aggregatorData.previewConfig);
			setPushUsage(aggregatorData);

            AppPreferences.getInstance().setValue("KeyPushNotkInitialFail", false);

            // 이전 푸시 플랫폼이 NNI이면 해당 플랫폼 등록을 해제한다.
            if (PushDataManager.getOldPushPlatform() == PushPlatform.PUSHPLATFORM_NNI) {
                PushPlatform.unregisterPlatform(appContext, PushPlatform.PUSHPLATFORM_NNI);
            }
		}
	}

    /**
     * Sends nothing itself: it maps the API to an error type and reports code 10004 through
     * pushLogicFail. For example, NAVER_USE_API_PUSH becomes type 106, which also turns push use
     * off.
     */
    public static void retryPushLogic(PUSH_LOGIC_API api) {
        if (api != null) {
            switch (api) {
                case NAVER_USE_API_PUSH:
                    PushCoreAgent.pushLogicFail(106, 10004, "retry");
                    break;
                case NAVER_USE_API_INITIALZE:
                    PushCoreAgent.pushLogicFail(104, 10004, "retry");
                    break;
                case NAVER_USE_API_ACTIVATE:
                    PushCoreAgent.pushLogicFail(102, 10004, "retry");
                    break;
            }
        }
    }

	/**
	 * "Y" in any case stores true, any other non-empty value stores false, and an empty or missing
	 * value keeps the stored setting.
	 */
	public static void setPushUsage(PushSettingsHolder aggregatorData) {
		if (aggregatorData != null && aggregatorData.deviceConfig != null) {
			String useYn = aggregatorData.deviceConfig.useYn;
			if (!TextUtils.isEmpty(useYn)) {
				if ("Y".equalsIgnoreCase(useYn)) {
					PushDataManager.setPreferenceBooleanData("keyUsePushNoti", true);
				} else {
					PushDataManager.setPreferenceBooleanData("keyUsePushNoti", false);
				}
			}
		}
	}

	public static boolean initializePushConfigs(boolean forceRefresh) {
		Logger.d("PushLogic",
				"initializePushConfigs() mInitializePushConfigsApiProcessing = " + initializeProcessing);

		// A device with no stored uuid is treated as a first initialization.
		boolean isFirstInitialize = TextUtils.isEmpty(PushDataManager.getUuid(appContext));
		return initializePushConfigsWithFlag(isFirstInitialize, forceRefresh);
	}

	/**
	 * Returns true once a request was attempted, even if request() then refused it, and false when
	 * the cookie is empty or a request is already running.
	 */
	private static boolean initializePushConfigsWithFlag(boolean isFirstInitialize, boolean forceRefresh) {
		Logger.d("PushLogic", "initializePushConfigs() isFirstInitialize = " + isFirstInitialize);

		InitializeConfigRequest request = new InitializeConfigRequest();
		request.mCookie = LoginManager.getInstance().getCookie();

		if (TextUtils.isEmpty(request.mCookie)) {
			// Both branches report type 104 with code 10007, and both end by returning false; the
			// first gets there by falling through to the last return.
			if (isFirstInitialize) {
				PushCoreAgent.pushLogicFail(104, 10007, request.resultCode);
			} else {
				PushCoreAgent.pushLogicFail(104, 10007, request.resultCode);

				return false;
			}
		} else {
			if (initializeProcessing) {
				Logger.e("PushLogic", "initializePushConfigs() mInitializePushConfigsApiProcessing is true");
				return false;
			}

			initializeProcessing = true;

			request.isRetry = forceRefresh;
			// When request() returns false, the flag is reset here so that a refused request does
			// not block later initialization.
			if (!request.request(new InitializeConfigRequest.ResultListener() {
				@Override
				public void onResult(boolean result, PushSettingsHolder aggregatorData) {
					// The flag is cleared before the result is handled, so a failure still lets
					// the next initialization start.
					initializeProcessing = false;

					if (result) {
						Logger.v("PushLogic", "initializePushConfigs() result true");

						setPushConfigAggregatorData(aggregatorData);
					} else {
						Logger.e("PushLogic", "initializePushConfigs() result false");

                        // Code 60000 marks a failed server call, as opposed to 10007, which this
                        // class uses for a missing cookie or user id.
                        PushCoreAgent.pushLogicFail(104, 60000, request.resultCode);
					}
				}
			}, appContext, isFirstInitialize)) {
				initializeProcessing = false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Only resets the platform priority; it neither selects a platform nor registers.
	 */
	public static void restartPushService() {
		PushPlatform.setPushPlatformPriority(appContext, null);
	}

	/**
	 * Works only for a logged-in user: the priority is reset, set to "gcm" and the device
	 * registered, the same steps as the timer action but without its delay. Any exception makes it
	 * return false.
	 */
	public static boolean startPushNoti() {
		Logger.d("PushLogic", "startPushNoti()");

		boolean isLogin = LoginManager.getInstance().isLoggedIn();
		if (isLogin) {
			try {
				PushPlatform.setPushPlatformPriority(appContext, null);
				PushPlatform.setPushPlatformPriority(appContext, "gcm");
				PushPlatform.register(appContext);

				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * The destroy request runs first because it reads the registered platform and device token,
	 * before unregistering and resetting PushDataManager. An empty userId falls back to the
	 * currently logged-in user, and isRedirect is passed on as the retry flag.
	 */
	public static void pushDisconnect(boolean isRedirect, String userId) {
		Logger.d("PushLogic", "pushDisconnect(isLogout) isRedirect = " + isRedirect);

		if (!TextUtils.isEmpty(userId)) {
			destroyPushDeviceTokenData(isRedirect, userId);
		} else {
			destroyPushDeviceToken(isRedirect);
		}

		PushPlatform.unregisterRegisteredPlatform(appContext);
		PushDataManager.reset();
	}

	/**
	 * Needs a registered platform name, a device token and a login cookie; if any is empty, the
	 * listener gets false synchronously and false is returned. Otherwise the request() result is
	 * returned and the server result reaches the listener later, so the listener must not be null.
	 */
	public static boolean activatePushDeviceToken(boolean isRetry, ActivateListener listener) {
		Logger.d("PushLogic", "activatePushDeviceTokenData()");

		String platform = PushPlatform.getPlatformName(PushDataManager.getRegisteredPushPlatform());
		String deviceToken = PushDataManager.getDeviceToken(appContext);
		if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(deviceToken)) {
			listener.onResult(false);
		} else {
			ActivateDeviceTokenRequest request = new ActivateDeviceTokenRequest();
			request.mCookie = LoginManager.getInstance().getCookie();
			request.isRetry = isRetry;

			if (TextUtils.isEmpty(request.mCookie)) {
				listener.onResult(false);

				return false;
			} else {
				return request.request(new ActivateDeviceTokenRequest.ResultListener() {
					@Override
					public void onResult(boolean result) {
						listener.onResult(result);
					}
				}, appContext, platform, deviceToken);
			}
		}

		return false;
	}

	/**
	 * Mirrors activatePushDeviceToken with the inactivate request, including the synchronous false
	 * on missing data or cookie.
	 */
	public static boolean inActivatePushDeviceToken(boolean isRetry, InActivateListener listener) {
		Logger.d("PushLogic", "inActivatePushDeviceTokenData()");

		String platform = PushPlatform.getPlatformName(PushDataManager.getRegisteredPushPlatform());
		String deviceToken = PushDataManager.getDeviceToken(appContext);
		if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(deviceToken)) {
			listener.onResult(false);
		} else {
			InActivateDeviceTokenRequest request = new InActivateDeviceTokenRequest();
			request.mCookie = LoginManager.getInstance().getCookie();
			request.isRetry = isRetry;

			if (TextUtils.isEmpty(request.mCookie)) {
				listener.onResult(false);
				return false;
			} else {
				return request.request(new InActivateDeviceTokenRequest.ResultListener() {
					@Override
					public void onResult(boolean result) {
						listener.onResult(result);
					}
				}, appContext, platform, deviceToken);
			}
		}

		return false;
	}

	/**
	 * Destroys the token for the currently logged-in user; the outcome is only logged.
	 */
	public static boolean destroyPushDeviceToken(boolean isRetry) {
		String userId = LoginManager.getInstance().getUserId();

		return destroyPushDeviceTokenData(isRetry, userId);
	}

	/**
	 * Identifies the user by the given userId rather than a login cookie. A missing platform or
	 * token returns false without any report, an empty userId reports type 111 with code 10007,
	 * and the server result is only logged.
	 */
	public static boolean destroyPushDeviceTokenData(boolean isRetry, String userId) {
		Logger.d("PushLogic", "destroyPushDeviceTokenData()");

		String platform = PushPlatform.getPlatformName(PushDataManager.getRegisteredPushPlatform());
		String deviceToken = PushDataManager.getDeviceToken(appContext);

		if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(deviceToken)) {
			return false;
		} else {
			DestroyDeviceTokenRequest request = new DestroyDeviceTokenRequest();
			request.isRetry = isRetry;

			if (TextUtils.isEmpty(userId)) {
				PushCoreAgent.pushLogicFail(111, 10007, request.resultCode);
				return false;
			} else {
				return request.request(new DestroyDeviceTokenRequest.ResultListener() {
					@Override
					public void onResult(boolean result) {
						if (result) {
							Logger.v("PushLogic", "destroyPushDeviceTokenData() result true");
						} else {
							Logger.e("PushLogic", "destroyPushDeviceTokenData() result false");
						}
					}
				}, appContext, platform, deviceToken, userId);
			}
		}
	}

	/**
	 * An empty allowYN returns false with nothing sent. After a failed server call, a given
	 * retryHandler receives, 3000 ms later, a Message whose what is the group id and whose obj is
	 * the allow value.
	 */
	public static boolean savePushCategoryGroupConfigData(int groupId, String allowYN, boolean isRetryProcess,
			Handler retryHandler) {
		boolean returnValue = false;
		Logger.d("PushLogic", "savePushCategoryGroupConfigData() groupId = " + groupId + " allowYN = " + allowYN);

		if (TextUtils.isEmpty(allowYN)) {
			return returnValue;
		}

		CategoryGroupRequest request = new CategoryGroupRequest();
		request.mCookie = LoginManager.getInstance().getCookie();

		if (TextUtils.isEmpty(request.mCookie)) {
            PushCoreAgent.pushLogicFail(109, 10007, request.resultCode);
            returnValue = false;

		} else {
			request.isRetry = isRetryProcess;

			returnValue = request.request(new CategoryGroupRequest.ResultListener() {
				@Override
				public void onResult(boolean result, int resultGroupId, String resultAllowYn) {
					if (result) {
						Logger
								.v("PushLogic", "savePushCategoryGroupConfigData() groupId = " + resultGroupId
										+ " result true");
					} else {
						Logger
								.e("PushLogic", "savePushCategoryGroupConfigData() groupId = " + resultGroupId
										+ " result false");

						if (retryHandler != null) {
							retryHandler.sendMessageDelayed(Message.obtain(retryHandler, resultGroupId, resultAllowYn), 3000);
						}
					}
				}
			}, appContext, groupId, allowYN);
		}

		return returnValue;
	}

	/**
	 * Wraps the single on/off value in a PushPreferencesConfig filled from appContext and
	 * delegates to savePushPreferencesConfig; empty input returns false.
	 */
	public static boolean savePushPreferencesAllowYn(String allowYN) {
		Logger.d("PushLogic", "savePushPreferencesConfigData() allowYn = " + allowYN);
		boolean returnValue = false;

		if (TextUtils.isEmpty(allowYN)) {
			return returnValue;
		}

		PushPreferencesConfig pushPreferencesConfig = new PushPreferencesConfig();
		pushPreferencesConfig.populate(appContext, true, allowYN);
		returnValue = savePushPreferencesConfig(pushPreferencesConfig);

		return returnValue;
	}

	/**
	 * A null config returns false without a request. A missing cookie reports type 110 with code
	 * 10007, and a failed server call reports type 110 with code 60000.
	 */
	public static boolean savePushPreferencesConfig(PushPreferencesConfig pushPreferencesConfig) {
		Logger.d("PushLogic", "savePushPreferencesConfigData()");
		boolean returnValue = false;

		if (pushPreferencesConfig != null) {
			PreferencesSaveRequest request = new PreferencesSaveRequest();
			request.mCookie = LoginManager.getInstance().getCookie();
			if (TextUtils.isEmpty(request.mCookie)) {
                PushCoreAgent.pushLogicFail(110, 10007, request.resultCode);
                returnValue = false;
			} else {
				returnValue = request.request(new PreferencesSaveRequest.ResultListener() {
					@Override
					public void onResult(boolean result) {
						if (result) {
							Logger.v("PushLogic", "savePushPreferencesConfigData() result true");
						} else {
							Logger.e("PushLogic", "savePushPreferencesConfigData() result false");

							// 전체 푸시 on/off 설정 저장 실패인 경우, 화면 UI 상태를 전체 푸시 동의 이전으로 복구한다.
							if (pushListener != null) {
								pushListener.onReceiveResult(PUSH_LOGIC_API.NAVER_USE_API_PUSH, false);
							}

							PushCoreAgent.pushLogicFail(110, 60000, null);
						}
					}
				}, pushPreferencesConfig, appContext);
			}
		}

		return returnValue;
	}

    /**
     * The callback gets false and null synchronously when the cookie, platform name, device token
     * or uuid is empty, and the method then returns false. Otherwise the server result is passed
     * through unchanged, for example to a PushCoreCallbackAdapter.
     */
    public static boolean getPushAllConfigData(final PushConfigCallback pushConfigCallback) {
        boolean returnValue = false;
        Logger.d("PushLogic", "getPushAllConfigData()");

        PushAllConfigRequest request = new PushAllConfigRequest();
        request.mCookie = LoginManager.getInstance().getCookie();

        if (TextUtils.isEmpty(request.mCookie)) {
            pushConfigCallback.onResult(false, null);
        } else {
            String platform = PushPlatform.getPlatformName(PushDataManager.getRegisteredPushPlatform());
            String deviceToken = PushDataManager.getDeviceToken(appContext);
            String uuid = PushDataManager.getUuid(appContext);

            if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(deviceToken) || TextUtils.isEmpty(uuid)) {
                pushConfigCallback.onResult(false, null);
            } else {
                returnValue = request.request(new PushAllConfigRequest.ResultListener() {
                    @Override
                    public void onResult(boolean result, PushSettingsHolder aggregatorData) {
                        pushConfigCallback.onResult(result, aggregatorData);
                    }
                }, appContext);
            }
        }

        return returnValue;
    }

	/**
	 * paramData is comma-separated, with the notification type as its third field, matched
	 * ignoring case: "a,b,Weather" returns false without a request, while "a,b" has no third field
	 * and is sent.
	 */
	public static boolean reportOpened(String paramData) {
		Logger.d("PushLogic", "pushReadNotiData() paramData = " + paramData);

		if (TextUtils.isEmpty(paramData)) {
			return false;
		}

		// 리포트나 날씨 타입의 공지는 읽음 처리하지 않는다.
		String[] arrInfo = paramData.split(",");
		if (arrInfo != null && arrInfo.length >= 3) {
			if ("report".equalsIgnoreCase(arrInfo[2])) {
				return false;
			} else if ("weather".equalsIgnoreCase(arrInfo[2])) {
				return false;
			}
		}

		ReadNotiRequest request = new ReadNotiRequest();
		request.mCookie = LoginManager.getInstance().getCookie();
		if (TextUtils.isEmpty(request.mCookie)) {
            PushCoreAgent.pushLogicFail(107, 10007, request.resultCode);

            return false;
		} else {
			return request.request(new ReadNotiRequest.ResultListener() {
				@Override
				public void onResult(boolean result) {
					if (result) {
						Logger.v("PushLogic", "pushReadNotiData() result true");
					} else {
						Logger.e("PushLogic", "pushReadNotiData() result false");
					}
				}
			}, paramData, appContext);
		}
	}

	public static boolean savePushEtiquetteTimeConfigData(long startTime, long endTime, String allowYN) {
		Logger.d("PushLogic", "savePushEtiquetteTimeConfigData() startTime = " + startTime + " endTime = "
				+ endTime + " allowYn = " + allowYN);
		boolean returnValue = false;

		// Zero in either time counts as unset, so a startTime of 0 returns false with nothing
		// sent.
		if (TextUtils.isEmpty(allowYN) || startTime == 0 || endTime == 0) {
			return returnValue;
		}

		PushEtiquetteTimeConfig pushEtiquetteTimeConfig = new PushEtiquetteTimeConfig();
		pushEtiquetteTimeConfig.populate(appContext, true, startTime, endTime, allowYN);
		returnValue = savePushEtiquetteTimeConfig(pushEtiquetteTimeConfig);

		return returnValue;
	}

	/**
	 * Failure reporting uses type 108: code 10007 for a missing cookie and 60000 for a failed
	 * server call; a null config returns false.
	 */
	public static boolean savePushEtiquetteTimeConfig(PushEtiquetteTimeConfig pushEtiquetteTimeConfig) {
		Logger.d("PushLogic", "savePushEtiquetteTimeConfigData()");
		boolean returnValue = false;

		if (pushEtiquetteTimeConfig != null) {
			EtiquetteTimeSaveRequest request = new EtiquetteTimeSaveRequest();
			request.mCookie = LoginManager.getInstance().getCookie();
			if (TextUtils.isEmpty(request.mCookie)) {
                PushCoreAgent.pushLogicFail(108, 10007, request.resultCode);
                returnValue = false;
			} else {
				returnValue = request.request(new EtiquetteTimeSaveRequest.ResultListener() {
					@Override
					public void onResult(boolean result) {
						if (result) {
							Logger.v("PushLogic", "savePushEtiquetteTimeConfigData() result true");
						} else {
							Logger.e("PushLogic", "savePushEtiquetteTimeConfigData() result false");

							PushCoreAgent.pushLogicFail(108, 60000, null);
						}
					}
				}, pushEtiquetteTimeConfig, appContext);
			}
		}

		return returnValue;
	}

    /**
     * Same checks as getPushAllConfigData, but for the notification settings; the listener is
     * called before the result is logged.
     */
    public static boolean getNotiConfig(final NotiConfigListener aggregatorListener) {
        boolean returnValue = false;
        Logger.d("PushLogic", "getNotiConfig()");

        NotiConfigRequest request = new NotiConfigRequest();
        request.mCookie = LoginManager.getInstance().getCookie();

        if (TextUtils.isEmpty(request.mCookie)) {
            aggregatorListener.onResult(false, null);
        } else {
            String platform = PushPlatform.getPlatformName(PushDataManager.getRegisteredPushPlatform());
            String deviceToken = PushDataManager.getDeviceToken(appContext);
            String uuid = PushDataManager.getUuid(appContext);

            if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(deviceToken) || TextUtils.isEmpty(uuid)) {
                aggregatorListener.onResult(false, null);
            } else {
                returnValue = request.request(new NotiConfigRequest.ResultListener() {
                    @Override
                    public void onResult(boolean result, NotiConfigs notiConfigs) {
                        aggregatorListener.onResult(result, notiConfigs);

                        if (result) {
                            Logger.d("PushLogic", "getNotiConfig() result true");
                        } else {
                            Logger.d("PushLogic", "getNotiConfig() result false");
                        }
                    }
                }, appContext);
            }
        }

        return returnValue;
    }

	/**
	 * For each group whose packageName is installed, getPackageInfo succeeds, so allowYn in the
	 * passed object becomes "N" and the off state is saved without a retry handler. An absent
	 * package throws NameNotFoundException, which leaves that group unchanged.
	 */
	public static void setAlarmOffInstalledApps(List<GroupConfig> groups) {
		if (groups != null) {
			int count = groups.size();

			for (int i = 0; i < count; i++) {
				GroupConfig groupConfigData = groups.get(i);
				String packageName = groupConfigData.packageName;

				if (!TextUtils.isEmpty(packageName)) {
					try {
						if (appContext.getPackageManager().getPackageInfo(packageName, 0) != null) {
							groupConfigData.allowYn = "N";

							// 현재 푸시 분류 그룹의 푸시 on/off 설정을 'N'(off)으로 저장한다.
							savePushCategoryGroupConfigData(groupConfigData.groupId, "N", false, null);

							Logger.d("PushLogic", "setAlarmOffInstallApps() groupConfigData.mAllowYn = "
									+ "N" + ", options = " + packageName);
						}
					} catch (NameNotFoundException e) {
					}
				}
			}
		}
	}

	/**
	 * Logs the failure, updates preferences for two types and forwards the report to
	 * callbackHandler. For example, (106, 10004) stores push use off, then sets the
	 * initial-failure flag, and posts a Message with what 106 and obj 10004; other types are only
	 * logged and posted.
	 */
	public static void pushLogicFail(int index, int code, String msg) {
		Logger.e("PushLogic", "pushLogicFail() errorType = " + index + ", errorCode = " + code
				+ ",  resultCode = " + msg);

		switch (index) {
		case 106:
			PushDataManager.setPreferenceBooleanData("keyUsePushNoti", false);
			// 106은 104 처리까지 이어서 수행한다.

		case 104:
			AppPreferences.getInstance().setValue("KeyPushNotkInitialFail", true);
			break;
		}

		if (callbackHandler != null) {
			callbackHandler.sendMessage(Message.obtain(callbackHandler, index, code));
		}
	}

	/**
	 * Both the login cookie and the user id are required; without either, the listener gets false
	 * synchronously and false is returned.
	 */
	public static boolean saveBadgeNotiConfig(boolean isRetryProcess, String badgeYN, final BadgeConfigListener listener) {
		Logger.d("PushLogic", "saveBadgeNotiConfig()");

		BadgeNotiRequest request = new BadgeNotiRequest();
		request.mCookie = LoginManager.getInstance().getCookie();
		request.isRetry = isRetryProcess;

		String userId = LoginManager.getInstance().getUserId();
		if (TextUtils.isEmpty(request.mCookie) || TextUtils.isEmpty(userId)) {
			listener.onResult(false);
			return false;
		} else {
			return request.request(new BadgeNotiRequest.ResultListener() {
				@Override
				public void onResult(boolean result) {
					listener.onResult(result);
				}
			}, appContext, userId, badgeYN);
		}
	}

	/**
	 * Both wrappers pass no API name to the variants below.
	 */
	private static boolean retryInitializeConfigs(RetryListener listener) {
		return retryInitializeConfigsWithApi(listener, null);
	}

	private static boolean retryInitializeConfigsChecked(RetryListener listener) {
		return retryInitializeConfigsCheckedWithApi(listener, null);
	}

	/**
	 * Unlike the checked variant, it ignores initializeProcessing and always passes true where the
	 * other initialize calls pass the first-initialization flag. Success applies the data and
	 * notifies pushListener and the listener; failure reports type 104 with code 60000 and leaves
	 * the listener uncalled. Returns true whenever a cookie exists.
	 */
	private static boolean retryInitializeConfigsWithApi(final RetryListener listener, final PUSH_LOGIC_API apiName) {
		Logger.d("PushLogic", "retryInitializePushConfigs");

		InitializeConfigRequest request = new InitializeConfigRequest();
		request.mCookie = LoginManager.getInstance().getCookie();

		if (!TextUtils.isEmpty(request.mCookie)) {
			initializeProcessing = true;
			request.isRetry = false;

			if (!request.request(new InitializeConfigRequest.ResultListener() {
				@Override
				public void onResult(boolean result, PushSettingsHolder aggregatorData) {
					initializeProcessing = false;

					if (result) {
						Logger.v("PushLogic", "retryInitializePushConfigs() result true");

                        PushCoreAgent.setPushConfigAggregatorData(aggregatorData);
						if (pushListener != null) {
							pushListener.onReceiveResult(PUSH_LOGIC_API.NAVER_USE_API_INITIALZE, true);
						}

						if (listener != null) {
							listener.onResult(true);
						}
					} else {
						Logger.e("PushLogic", "retryInitializePushConfigs() result false");

                        PushCoreAgent.pushLogicFail(104, 60000, request.resultCode);
					}
				}
			}, appContext, true)) {
				initializeProcessing = false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Same flow as retryInitializeConfigsWithApi, but it returns false while another initialize
	 * request runs and derives the first-initialization flag from the stored uuid, as
	 * initializePushConfigs does.
	 */
	private static boolean retryInitializeConfigsCheckedWithApi(final RetryListener listener, final PUSH_LOGIC_API apiName) {
		Logger.d("PushLogic", "retryInitializePushConfigs");

		boolean isFirstInitialize = TextUtils.isEmpty(PushDataManager.getUuid(appContext));

		InitializeConfigRequest request = new InitializeConfigRequest();
		request.mCookie = LoginManager.getInstance().getCookie();

		if (!TextUtils.isEmpty(request.mCookie)) {
			if (initializeProcessing) {
				Logger.e("PushLogic", "initializePushConfigs() mInitializePushConfigsApiProcessing is true");
				return false;
			}

			initializeProcessing = true;
			request.isRetry = false;

			if (!request.request(new InitializeConfigRequest.ResultListener() {
				@Override
				public void onResult(boolean result, PushSettingsHolder aggregatorData) {
					initializeProcessing = false;

					if (result) {
						Logger.v("PushLogic", "retryInitializePushConfigs() result true");

                        PushCoreAgent.setPushConfigAggregatorData(aggregatorData);

						if (pushListener != null) {
							pushListener.onReceiveResult(PUSH_LOGIC_API.NAVER_USE_API_INITIALZE, true);
						}

						if (listener != null) {
						    listener.onResult(true);
                        }
					} else {
						Logger.e("PushLogic", "retryInitializePushConfigs() result false");

                        PushCoreAgent.pushLogicFail(104, 60000, request.resultCode);
					}
				}
			}, appContext, isFirstInitialize)) {
				initializeProcessing = false;
			}

			return true;
		}

		return false;
	}
}
