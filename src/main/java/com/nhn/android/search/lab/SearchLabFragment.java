/*
 * Hosts the feature-lab page in an in-app web view and decides where each navigation goes.
 * shouldOverrideUrlLoading lets tracking-host links load, turns login and logout links into login
 * manager calls, sends custom lab-scheme links to handleLabScheme, offers other links to the
 * registered plugins, and opens non-lab pages in a mini browser activity. Feature-setting and
 * login screens are started for a result. onActivityResult applies a setting at once, or after
 * state restoration defers it to onPageFinished through settingApplyPending. The setting code and
 * name and the login target URL go into the saved-state bundle and are read back in onCreateView.
 */
package com.nhn.android.search.lab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.inappwebview.fragment.InAppWebViewFragment;
import com.nhn.android.inappwebview.listeners.OnVisitedHistoryListener;
import com.nhn.android.inappwebview.plugins.DefaultUriPlugIn;
import com.nhn.android.login.LoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.minibrowser.MiniWebBrowser;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.browser.BrowserUtils;
import com.nhn.android.search.browser.VideoCustomViewController;
import com.nhn.android.search.browser.bridge.DeviceInfoBridge;
import com.nhn.android.search.browser.bridge.MenuBridge;
import com.nhn.android.search.browser.plugin.PhotoUploadPlugin;
import com.nhn.android.search.browser.plugin.AppInstalledPlugin;
import com.nhn.android.search.browser.plugin.ClipboardPlugin;
import com.nhn.android.search.browser.plugin.SetupHomePlugin;
import com.nhn.android.search.browser.plugin.MenuPlugin;
import com.nhn.android.search.browser.plugin.NaverLabPlugin;
import com.nhn.android.search.history.cache.HistoryDatabaseManager;
import com.nhn.android.search.ui.common.StateListener;
import com.nhn.webkit.UrlHelper;
import com.nhn.webkit.WebBackForwardList;
import com.nhn.webkit.WebServicePlugin;
import com.nhn.webkit.WebSettings;
import com.nhn.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class SearchLabFragment extends InAppWebViewFragment implements OnVisitedHistoryListener, StateListener {
	/**
	 * Login uses 0 and the mini browser 1, while the feature-setting screen uses the literal 2 in
	 * startFeatureSetting and onActivityResult, so these codes must stay different from 2.
	 */
	private static int REQUEST_CODE_LOGIN = 0;
	private static int REQUEST_CODE_MINI_BROWSER = REQUEST_CODE_LOGIN + 1;

	private String startUrl;
	private String featureName;
	private boolean fromSetting;
	
	VideoCustomViewController videoViewListener = null;
	
	private boolean restoredFromState = false;
	/**
	 * Gets each activity result before the request-code branches, and any result it reports as
	 * handled skips them all.
	 */
	private PhotoUploadPlugin activityResultPlugin; // onActivityResult 결과를 먼저 처리하는 플러그인
	
	private static String KEY_SETTING_FEATURE_NAME = "BUNDLE_SETTING_REQUESTED_FEATURE_NAME"; 
	private static String KEY_SETTING_FEATURE_CODE = "BUNDLE_SETTING_REQUESTED_FEATURE_CODE";
	private static String KEY_LOGIN_REQUESTED_URL = "BUNDLE_LOGIN_REQUESTED_URL";

	/**
	 * Set only when a setting result arrives after the fragment was restored; onPageFinished
	 * applies the pending setting and clears it together with the code and name.
	 */
	private boolean settingApplyPending = false; // 상태 복원 후 설정값 적용을 페이지 로딩 완료 후로 미룸
	private String settingFeatureName = null;
	private String settingFeatureCode = null;
	private String loginRequestedUrl;

	/**
	 * The two extras are parallel arrays, so index 0 of the boolean array describes the lab plugin
	 * class at index 0; the lab plugin is the only one passed.
	 */
	private void openMiniBrowser(String url) {
		String pluginClass = NaverLabPlugin.class.getName();
		Intent intent = new Intent(getActivity(), MiniWebBrowser.class);
		intent.setData(Uri.parse(url));
		
		intent.putExtra("url_plugins", new String[] {pluginClass});
		intent.putExtra("url_plugin_need_constructor_param", new boolean[] {false});
		
		startActivityForResult(intent, REQUEST_CODE_MINI_BROWSER);
	}

	private boolean isCcOrCrUrl(String url) {
		boolean ret = false;
		
		if (isCcUrl(url) || isCrUrl(url)) {
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * A prefix test, so only links that begin with this exact http host count; the same host under
	 * https does not match.
	 */
	private boolean isCcUrl(String url) {
		boolean ret = false;

		if (TextUtils.indexOf(url, "http://cc.naver.com") == 0) {
			ret = true;
		}

		return ret;
	}
	
	private boolean isCrUrl(String url) {
		boolean ret = false;

		if (TextUtils.indexOf(url, "http://cr.naver.com") == 0) {
			ret = true;
		}

		return ret;
	}

	/**
	 * A prefix test on the lab custom scheme; null is not a lab link.
	 */
	private boolean isNaverLabScheme(String url) {
		if (url == null)
			return false;
		
		if (url.indexOf("naverapp://naverlab") == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Reads type, target and version from the query. For example, a link carrying type=turnon,
	 * target=X and version=V checks V and then enables feature X in the page. Without a type the
	 * link is ignored.
	 */
	private void handleLabScheme(String url) {
		Uri uri = Uri.parse(url);
		String type = uri.getQueryParameter("type");
		String target = uri.getQueryParameter("target");
		String minVersion = uri.getQueryParameter("version");
		
		if (type == null || (target == null && url == null)) {
			return;
		}
		
		// Upper-casing the type makes it case-insensitive. SETTING, CHECK_SETTING_STATE, TURNON
		// and TURNOFF run only when checkVersionSupported accepts the version parameter.
		switch (type.toUpperCase()) {
		case "SETTING":
			 if (FeatureLabManager.getInstance().checkVersionSupported(getActivity(), minVersion)) {
				startFeatureSetting(target, uri.getQueryParameter("name"));
			}
			break;
		case "GO_WEB":
			// GO_WEB opens its url parameter through BrowserUtils rather than in this web view.
			String openUrl = uri.getQueryParameter("url");
			openWebUrl(openUrl);
			break;
		case "SHORTCUT":
			String feature = uri.getQueryParameter("target");
			if (!TextUtils.isEmpty(feature)) {
				FeatureLabManager.getInstance().notifyFeatureEntered(getActivity(), feature);
			}
			break;
		case "CHECK_SETTING_STATE":
			 if (FeatureLabManager.getInstance().checkVersionSupported(getActivity(), minVersion)) {
				 FeatureLabManager.getInstance().notifyWebSettingState(mWebView, getActivity(), target);
			}
			break;
		case "TURNON":
			if (FeatureLabManager.getInstance().checkVersionSupported(getActivity(), minVersion)) {
                FeatureLabManager.getInstance().setWebFeatureEnabled(mWebView, getActivity(), target, true);
            }
			break;
		case "TURNOFF":
			if (FeatureLabManager.getInstance().checkVersionSupported(getActivity(), minVersion)) {
                FeatureLabManager.getInstance().setWebFeatureEnabled(mWebView, getActivity(), target, false);
            }
			break;
		case "CLOSE":
			// CLOSE finishes the host activity unless it is already finishing or the fragment is
			// detached.
			Activity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
			break;
		default:
			// For an unknown type, a given version is still passed to checkVersionSupported and
			// its result is discarded. Control then falls through into the empty-type case, which
			// only breaks.
			if (!TextUtils.isEmpty(minVersion)) {
				FeatureLabManager.getInstance().checkVersionSupported(getActivity(), minVersion);
			}
		case "":
			break;
		}
	}
	
	/**
	 * Any Throwable is caught and printed, so a bad url cannot escape into URL handling.
	 */
	private void openWebUrl(String url) {
		try {
			BrowserUtils.openUrlInBrowser(url, getActivity());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the first URL from the values given to setLoadParams and consumes them. Example: no
	 * url, feature "abc" and fromSetting true give LAB_START_URL +
	 * "feature/abc?from=setting#first". startUrl is nulled after loading, so a later call falls
	 * back to LAB_START_URL.
	 */
	public void loadStartUrl() {
		if (TextUtils.isEmpty(startUrl)) {
			startUrl = LabUrls.LAB_START_URL;
		}
		
		if (!TextUtils.isEmpty(featureName)) {
			// The feature name is appended and cleared only when the URL has no /feature/ path
			// yet.
			if (startUrl.indexOf("/feature/") < 0) {
				startUrl += "feature/" + featureName;
				featureName = null;
			}
		}
		
		StringBuilder sb = new StringBuilder();
		
		if (fromSetting && startUrl.indexOf("from=") < 0) {
			sb.append("from=setting");
		}
		
		if (sb.length() > 0) {
			startUrl += "?" + sb.toString();
		}
		startUrl += "#first";
		
		mWebView.loadUrl(startUrl);
		startUrl = null;
	}
	
	/**
	 * Must run before onCreateView, because a fresh start calls loadStartUrl from there.
	 */
	public void setLoadParams(String url, String featureName, boolean fromSetting) {
		startUrl = url;
		this.featureName = featureName;
		this.fromSetting = fromSetting;
	}

	/**
	 * Returns false and records nothing when the manager gives no intent. Otherwise it keeps the
	 * code and name, which onActivityResult needs when the result comes back.
	 */
	public boolean startFeatureSetting(String featureCode, String featureName) {
		Intent intent = FeatureLabManager.getInstance().createFeatureIntent(getActivity(),
		                                                                    featureCode,
		                                                                    featureName);
		
		if (intent != null) {
			this.settingFeatureName = featureName;
			this.settingFeatureCode = featureCode;
			startActivityForResult(intent, 2); // 기능 설정 화면 요청 코드
			return true;
		}
		
		return false;
	}
	
	private List<WebServicePlugin> plugins; 
	
	MenuPlugin urlPlugin = new MenuPlugin(this);


	@Override
	public void setEditMode(boolean isEditMode) {
	}

	/**
	 * Returns true only when a history step was taken, so the caller can handle back itself
	 * otherwise. History is cleared on the lab home in onPageFinished, so back leaves from there.
	 */
	public boolean goBackIfPossible() {
		if (mWebView != null) {
			String url = mWebView.getUrl();
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
		}
		return false;
	}


	@Override
	public void setSelectAll(boolean isAllSelected) {
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		// 방문 기록 저장 
		String originalUrl = view.getOriginalUrl();
		// Skips empty originals and about: pages, matched without regard to case over six
		// characters. Everything else is posted to the history database with category 4.
		if (!TextUtils.isEmpty(originalUrl)
				&& !originalUrl.regionMatches(true, 0, "about:", 0, 6)) {
			HistoryDatabaseManager.getInstance().postUrlTask(4, originalUrl);
		}
	}

	/**
	 * Order matters: the photo plugin sees the result first, then feature settings with code 2,
	 * then login.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 플러그인이 처리한 결과는 여기서 다루지 않음
		if (activityResultPlugin != null && activityResultPlugin.handleActivityResult(requestCode, resultCode, data)) {
			// do nothing 
		} else if (requestCode == 2) { // 각 기능별 설정값 갱신
			if (resultCode == Activity.RESULT_OK) {
				// The success flag passed here is always true, because this branch runs only on
				// RESULT_OK.
				FeatureLabManager.getInstance().onFeatureResult(getContext(), settingFeatureCode, settingFeatureName, resultCode == Activity.RESULT_OK, data);
				if (!restoredFromState) {
					if (mWebView != null) {
						FeatureLabManager.getInstance().notifyWebSettingChanged(mWebView, settingFeatureCode);
					}
					settingApplyPending = false;
					settingFeatureName = null;
					settingFeatureCode = null;
				} else { // 상태가 복원된 경우는 활성화를 onPageFinished 이후로 미룸 
					// After recreation the web view is still reloading its restored state, so the
					// code is kept and applied once a page finishes.
					settingApplyPending = true;
				}
			}
		} else if (requestCode == REQUEST_CODE_LOGIN) {
			 if (resultCode == Activity.RESULT_OK && 
					 !TextUtils.isEmpty(loginRequestedUrl)) {
				 // A login target under the lab start URL is reloaded in this web view; any other
				 // target opens in the mini browser.
				 if (loginRequestedUrl.indexOf(LabUrls.LAB_START_URL) == 0) {
					 loadURL(loginRequestedUrl);
				 } else {
					 openMiniBrowser(loginRequestedUrl);
				 }
			 }
		}
		
		
	}

	@Override
	public void onAttach(Activity activity) {
		// The order of the plugin list is their priority, because shouldOverrideUrlLoading uses
		// the first plugin that matches.
		super.onAttach(activity);
		
		// 플러그인 등록
		plugins = new ArrayList<WebServicePlugin>();
		plugins.add(new MenuPlugin(this));
		plugins.add(new com.nhn.android.search.browser.plugin.ClipboardPlugin(this));
		plugins.add(new com.nhn.android.search.browser.plugin.AppInstalledPlugin(this));
		activityResultPlugin = new com.nhn.android.search.browser.plugin.PhotoUploadPlugin(this);
		plugins.add(activityResultPlugin);
		plugins.add(new DefaultUriPlugIn(this));
		plugins.add(new SetupHomePlugin(this));
		
		
		// Paired with the removal in onDetach, so the manager holds the listener only while the
		// fragment is attached.
		LoginManager.getInstance().addLoginEventListener(loginListener);
		

		// The web view is handed over again in onCreatedWebViewLayout, once the layout exists.
		activityResultPlugin.setWebView(mWebView);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh start loads the start URL. On restore it marks restoredFromState, which changes
		// how setting results are applied, then rebuilds web view history and the saved fields.
		// Each key exists only if its value was non-empty when saved.
		View v = super.onCreateView(inflater, container, savedInstanceState);

		if (savedInstanceState == null) {
			loadStartUrl();
		} else {
			restoredFromState = true;
			
			// 웹뷰 상태 재구성 
			mWebView.restoreStateEx(savedInstanceState);
			
			// 설정값 관련 명시적 필드 복원
			if (savedInstanceState.containsKey(KEY_SETTING_FEATURE_NAME)) {
				settingFeatureName = savedInstanceState.getString(KEY_SETTING_FEATURE_NAME);
			}
			if (savedInstanceState.containsKey(KEY_SETTING_FEATURE_CODE)) {
				settingFeatureCode = savedInstanceState.getString(KEY_SETTING_FEATURE_CODE);
			}
			if (savedInstanceState.containsKey(KEY_LOGIN_REQUESTED_URL)) {
				loginRequestedUrl = savedInstanceState.getString(KEY_LOGIN_REQUESTED_URL);
			}
		}
		
		return v;
	}
	
	@Override
	public void onCreatedWebViewLayout(ViewGroup parent, WebView webView) {
		super.onCreatedWebViewLayout(parent, webView);
		// JavaScript must be enabled for the ANDROID_BUILD and inapphome bridges added below to be
		// reachable from the page.
		mWebView.setDefaultUserAgent("search");
		WebSettings settings = mWebView.getSettingsEx();
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		mWebView.setOnVisitedHistoryListener(this);
		videoViewListener = new VideoCustomViewController(mWebView, getRootView(), this);
		mWebView.setOnVideoCustomViewListener(videoViewListener); // 동영상 관련

		// The received revision is copied to the saved one only when it is greater than zero, so a
		// missing value (default 0) never overwrites it.
		int recvRev = AppPreferences.getInstance().getInt("keyLabFeatureRecvRev", 0);
		if (recvRev > 0) {
			AppPreferences.getInstance().putInt("keyLabFeatureSavedRev", recvRev);
		}
		
		// 1) 디바이스 정보 
	    mWebView.addJavascriptInterface(new DeviceInfoBridge(), "ANDROID_BUILD");
		
	    // 2) 인앱 홈 인터페이스
	    mWebView.addJavascriptInterface(new MenuBridge(getActivity()), "inapphome");
	    
	    if (activityResultPlugin != null) { // 웹뷰 생성 후 플러그인에 다시 전달
	    	activityResultPlugin.setWebView(mWebView);
	    }
	}

	@Override
	public void onDetach() {
		super.onDetach();
		LoginManager.getInstance().removeLoginEventListener(loginListener);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		// Drops everything from the first question mark, so LAB_START_URL + "?from=setting"
		// compares equal to LAB_START_URL and history is cleared on the lab home.
		String hideParamUrl = url.replaceFirst("\\?.*", "");
		if (LabUrls.LAB_START_URL.equals(hideParamUrl)) {
			// 홈 화면으로 진입한 경우에는 기록을 삭제 
			mWebView.clearHistory();
		}
		
		// Applies the setting deferred by onActivityResult after restoration, then clears it so it
		// runs once.
		if (settingApplyPending) {
			FeatureLabManager.getInstance().notifyWebSettingChanged(mWebView, settingFeatureCode);
			settingApplyPending = false;
			settingFeatureName = null;
			settingFeatureCode = null;
		}
	}

	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The manager's callback is run and then cleared, so it fires at most once per setting.
		FeatureLabManager.FeatureCallback callback = FeatureLabManager.getInstance().getCallback();
		if (callback != null) {
			callback.apply(getContext());
			FeatureLabManager.getInstance().setCallback(null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if (mWebView != null) {
			mWebView.saveStateEx(outState);
		}
		
		// Only non-empty values are saved, which matches the containsKey checks in onCreateView.
		if (!TextUtils.isEmpty(settingFeatureName)) {
			outState.putString(KEY_SETTING_FEATURE_NAME, settingFeatureName);
		}
		if (!TextUtils.isEmpty(settingFeatureCode)) {
			outState.putString(KEY_SETTING_FEATURE_CODE, settingFeatureCode);
		}
		if (!TextUtils.isEmpty(loginRequestedUrl)) {
			outState.putString(KEY_LOGIN_REQUESTED_URL, loginRequestedUrl);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning false lets the web view load the URL itself. Login, logout and lab-scheme
		// links are consumed here whatever their handling does.
		boolean ret = false;

		if (url == null) {
			return ret;
		} else if (isCcOrCrUrl(url)) {
			return ret;
		} else if (UrlHelper.isNaverLogin(url)) {
			// The target page is kept so onActivityResult can open it after a successful login.
			// While the manager is busy no dialog opens, but the link is still consumed.
			loginRequestedUrl = UrlHelper.getNaverLoginTargetPage(url);
			if (!LoginManager.getInstance().isBusy()) {
				LoginManager.getInstance().loginWithDialog(this, REQUEST_CODE_LOGIN);
			}
			return true;
		} else if (UrlHelper.isNaverLogout(url)) {
			LoginManager.getInstance().requestLogout(getActivity());
			return true;
		} else if (isNaverLabScheme(url)) {
			handleLabScheme(url);
			return true;
		}
		
		// The first matching plugin decides the return value, and no later check runs.
		for (WebServicePlugin plugin : plugins) {
			if (plugin.isMatchedURL(url)) {
				return plugin.processURL(view, url, null);
			}
		}
		
		if ("debug".equals("release") &&
			url.equals("https://beta.m.naver.com/")) {
			urlPlugin.processURL(mWebView, url, null);
			return true;
		}
		
		// 공유하기 URL은 웹뷰에서 그대로 처리 
		if (url.indexOf("http://m.post.naver.com/post/share.nhn") == 0) {
			return ret;
		}
		
		// When the current page is outside the lab root, the history is walked back from the
		// previous entry to the nearest lab page. Example: at index 3 with the lab start URL at
		// index 1, i goes to -1 (index 2), then -2 (index 1, found), and goBackOrForward(-2) jumps
		// there.
		String currentUrl = mWebView.getUrl();
		if (currentUrl != null && (currentUrl.indexOf(LabUrls.LAB_ROOT_URL) != 0)) {
			if (mWebView.canGoBack()) {
				WebBackForwardList backForwardList = mWebView.copyBackForwardListEx();
				int size = backForwardList.getSize();
				int currentIndex = backForwardList.getCurrentIndex();
				
				// 가장 가까운 랩 페이지까지 되돌아감
				int i; 
				for (i = -1; (currentIndex + i) >= 0; --i) {
					String listUrl = backForwardList.getItemAtIndex(currentIndex + i).getUrl();
					if (listUrl != null) {
						if (listUrl.indexOf(LabUrls.LAB_START_URL) == 0) {
							break;
						} else if (LabUrls.LAB_ROOT_URL.equals(listUrl)) {
							break;
						}
					}
				}
				mWebView.goBackOrForward(i);
			}
			
			// A lab-root target is consumed, since the jump back already returned to the lab
			// pages.
			if (url.indexOf(LabUrls.LAB_ROOT_URL) == 0) {
				return true;
			}
		}
		
		// 랩 페이지가 아닌 URL은 미니 브라우저로 연다
		boolean isLabRoot = LabUrls.LAB_ROOT_URL.equals(url);
		// Lab URLs are those starting with LAB_START_URL, the root exactly, or the root followed
		// by ? or #. For example, root + "#x" stays in this view, while root + "/other" opens in
		// the mini browser unless it starts with LAB_START_URL.
		boolean containsLabUrl = (TextUtils.indexOf(url, LabUrls.LAB_START_URL) == 0 
									|| TextUtils.indexOf(url, LabUrls.LAB_ROOT_URL + "?") == 0
									|| TextUtils.indexOf(url, LabUrls.LAB_ROOT_URL + "#") == 0);
		
		if (!isLabRoot && !containsLabUrl) {
			openMiniBrowser(url);
			return true;
		}
		
		
		return ret;
	}



	/**
	 * Ignores every event; it is kept as a field so that onAttach and onDetach register and remove
	 * the same instance.
	 */
	LoginEventListener loginListener = new LoginEventListener() {
		@Override
		public void onLoginEvent(final int code, String message) {
		}
	};


}
