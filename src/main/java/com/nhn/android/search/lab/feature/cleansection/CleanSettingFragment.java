package com.nhn.android.search.lab.feature.cleansection;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.inappwebview.fragment.InAppWebViewFragment;
import com.nhn.android.search.ConfigManager;
import com.nhn.android.search.browser.bridge.MenuBridge;
import com.nhn.webkit.WebView;

public class CleanSettingFragment extends InAppWebViewFragment {

	/**
	 * 설정용 url
	 */
	private static String settingUrl = ConfigManager.getInstance().getString("clean_section_setting", "https://m.portal.example/lab/feature/CLEANER/setting");

	private Handler handler;

	public CleanSettingFragment() {
		// The handler is built in the constructor so it already exists when onCreatedWebViewLayout
		// passes it to CleanSettingBridge.
		handler = new CleanSettingHandler(this);
	}

	/**
	 * 뒤로 갈 수 있는 페이지가 있으면 한단계 이전 페이지로 돌아간다.
	 *
	 * @return 이전 페이지가 있는 경우 true 를 리턴, 아니라면 false
	 */
	public boolean goBackIfPossible() {
		boolean rtnBoolean = false;
		if (mWebView != null) {
			String url = mWebView.getUrl();
			if (mWebView.canGoBack() == true) {
				mWebView.goBack();
				rtnBoolean = true;
			}
		}
		return rtnBoolean;
	}

	private boolean isNaverLabUrl(String url) {
		boolean isNaverLabUrl = false;
		if (url != null && url.indexOf("naverapp://naverlab") == 0) {
			isNaverLabUrl = true;
		}
		return isNaverLabUrl;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean rtnBoolean = true;
		if (isNaverLabUrl(url) == true) {
			Uri uri = Uri.parse(url);
			String action = uri.getQueryParameter("type");
			if ("close".equalsIgnoreCase(action) == true) {
				Activity activity = getActivity();
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		} else {
			// Any other URL returns false and loads normally in the WebView.
			rtnBoolean = false;
		}
		return rtnBoolean;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// mWebView is used right after super.onCreateView, so that call must have created it
		// before the settings page can load.
		mWebView.loadUrl(settingUrl);
		return view;
	}

	@Override
	public void onCreatedWebViewLayout(ViewGroup parent, final WebView webView) {
		super.onCreatedWebViewLayout(parent, webView);
		mWebView.setDefaultUserAgent("search");
		mWebView.addJavascriptInterface(new MenuBridge(getActivity()), "inapphome");
		// The page can reach window.naverapp_clean.cleanConfirm and cleanCancel, which
		// CleanSettingBridge turns into handler messages.
		mWebView.addJavascriptInterface(new CleanSettingBridge(handler), "naverapp_clean");
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon) {
		super.onPageStarted(webView, url, favicon);
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		super.onPageFinished(webView, url);
	}
}
