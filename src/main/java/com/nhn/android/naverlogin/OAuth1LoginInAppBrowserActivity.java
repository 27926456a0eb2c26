/*
 * Shows the agreement page in a WebView whose client checks each navigation. A URL that urlUtil
 * takes for the callback is not loaded but becomes the RESULT_OK intent, and the activity
 * finishes. The page comes from the agreeFormUrl extra, or else from agreeFormContent. With
 * neither extra it ends as cancelled.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nhn.android.login.util.CookieUtil;

/**
 * Shows the OAuth 1.0 agreement page (its URL or the content already fetched) until the sign-in
 * server redirects to the callback URL; the callback's query parameters (oauth_token,
 * oauth_verifier, ...) become the result extras. Back cancels.
 */
public class OAuth1LoginInAppBrowserActivity extends Activity {
	private WebView webView;
	private final OAuth1WebViewUrlUtil urlUtil = new OAuth1WebViewUrlUtil();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && urlUtil.isCallbackUrl(url)) {
					Uri uri = Uri.parse(url);
					Intent data = new Intent();
					// Each query parameter becomes one string extra holding its first value. For
					// example, "?oauth_token=a&oauth_verifier=b" gives two extras.
					for (String name : uri.getQueryParameterNames()) {
						data.putExtra(name, uri.getQueryParameter(name));
					}
					setResult(RESULT_OK, data);
					finish();
					// Returning true keeps the WebView from loading the callback URL itself.
					return true;
				}
				return false;
			}
		});
		setContentView(webView);

		String agreeFormUrl = getIntent().getStringExtra("agreeFormUrl");
		String agreeFormContent = getIntent().getStringExtra("agreeFormContent");
		if (!TextUtils.isEmpty(agreeFormUrl)) {
			webView.loadUrl(agreeFormUrl);
		} else if (!TextUtils.isEmpty(agreeFormContent)) {
			// Relative links and cookies of the content resolve against the NID domain.
			webView.loadDataWithBaseURL(CookieUtil.COOKIE_DOMAIN_NID, agreeFormContent, "text/html", "UTF-8", null);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first walks the page history and cancels only from the first page.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return;
		}
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
