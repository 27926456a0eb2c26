/*
 * Hosts a WebView for the OAuth 2.0 agreement step: it builds LoginParams from the intent extras,
 * loads the agreement page, and lets UrlRedirectHandler inspect each navigation so that the
 * callback redirect ends the activity with its result.
 */
package com.nhn.android.naverlogin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nhn.android.login.util.CookieUtil;
import com.nhn.android.naverlogin.data.LoginParams;

/**
 * Shows the OAuth 2.0 agreement page of the sign-in server (its URL or the content already
 * fetched) until the server redirects to the client's callback URL, whose parameters become the
 * result. Back cancels.
 */
public class OAuthLoginInAppBrowserActivity extends Activity {
	private WebView webView;
	private LoginParams loginParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The secret is passed as null because redirect matching uses only the callback URL.
		loginParams = new LoginParams(intent.getStringExtra("ClientId"), null, intent.getStringExtra("ClientCallbackUrl"),
				intent.getStringExtra("state"));

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for the callback URL stops the WebView from loading it; by then
				// the handler has already set RESULT_OK and finished the activity.
				return UrlRedirectHandler.handleRedirectUrl(OAuthLoginInAppBrowserActivity.this, view.getUrl(), url, loginParams);
			}
		});
		setContentView(webView);

		String agreeFormUrl = intent.getStringExtra("agreeFormUrl");
		String agreeFormContent = intent.getStringExtra("agreeFormContent");
		// Content that was already fetched takes priority over the URL, and its base URL falls
		// back to the sign-in domain so that relative links resolve there.
		if (!TextUtils.isEmpty(agreeFormContent)) {
			webView.loadDataWithBaseURL(TextUtils.isEmpty(agreeFormUrl) ? CookieUtil.COOKIE_DOMAIN_NID : agreeFormUrl, agreeFormContent,
					"text/html", "UTF-8", null);
		} else if (!TextUtils.isEmpty(agreeFormUrl)) {
			webView.loadUrl(agreeFormUrl);
		} else {
			// With neither content nor a URL there is nothing to show, so the caller gets a
			// cancellation.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and cancels only from the first page.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return;
		}
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
