/*
 * Shows a memo web page inside an in-app web view fragment and requires a login. onCreate builds
 * the page URL from the "title" and "url" extras, each URL-encoded as UTF-8, and queues the web
 * view fragment into the frame that setupHeader creates. onPostCreate either loads that URL or
 * starts a login dialog with request code 0. onActivityResult, for code 0, loads the URL when the
 * login succeeded and otherwise finishes. The "extra_from_twowindow" flag only changes the prefix
 * of the click statistic sent when the header's close icon is tapped.
 */
package com.nhn.android.search.kin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.nhn.android.inappwebview.fragment.InAppWebViewFragment;
import com.nhn.android.login.LoginManager;
import com.nhn.android.login.R;
import com.nhn.android.search.browser.menu.common.MenuClickListener;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.widget.StackedViewActivity;
import com.nhn.webkit.WebServicePlugin;

import java.net.URLEncoder;

public class MemoWebView extends StackedViewActivity implements WebServicePlugin.IWebServicePlugin {

	/**
	 * Built once in onCreate and loaded again after a login.
	 */
	private String url;	
    InAppWebViewFragment webViewFragment = null;
    private boolean fromTwoWindow = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 is the request code that onPostCreate passes to loginWithDialog.
		if (requestCode == 0) {
			if (LoginManager.getInstance().isLoggedIn() == false) { 
				finish();
			}
			else {
				webViewFragment.loadURL(url);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Creates the frame with the memo_web_view id that the fragment transaction below targets.
		setupHeader();
		
		/* formatting the URL */
		try {
			Intent intent = getIntent();
			if (intent != null) {
				fromTwoWindow = intent.getBooleanExtra("extra_from_twowindow", false);
			}
			String title = intent.getStringExtra("title");
			String body = intent.getStringExtra("url");
			title = URLEncoder.encode(title, "UTF-8");
			body = URLEncoder.encode(body, "UTF-8");
			
			StringBuilder sb = new StringBuilder();
			sb.append("http://m.memo.example/plugin/view.nhn");
			
			// The title extra is used for both the content and the link's display text, and the
			// url extra becomes the link target.
			sb.append("?content=" + title);
			sb.append("&linkDisplayText=" + title);
			sb.append("&linkUrl=" + body);
			sb.append("&serviceType=NVAPP");
			url = sb.toString();

            webViewFragment = new InAppWebViewFragment();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.memo_web_view, webViewFragment);
            fragmentTransaction.commit();

		} catch (Exception e) {
		}
	}
	
	private void setupHeader() {		
		
		TitleBarLayout header = new TitleBarLayout(this);
		header.setTitle(getString(R.string.memo));
		header.setIconButton(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the close click before finishing.
				NClickTracker.getInstance().sendNestedClick("mmclose", MenuClickListener.makeNClickPrefix(true, fromTwoWindow));
				MemoWebView.this.finish();
			}
		});

		FrameLayout layout = new FrameLayout(this);
		layout.setId(R.id.memo_web_view);
		addEntry("SendMemo", header, layout, null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate, so the URL and the web view fragment are already set.
		if (LoginManager.getInstance().isLoggedIn() == false) {
			LoginManager.getInstance().loginWithDialog(this, 0);
		}
		else {
			webViewFragment.getWebView().setDefaultUserAgent("search");
			webViewFragment.loadURL(url);
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void startActivityForResultOnFr(Intent intent, int requestCode) {
	}

	@Override
	public Activity getParentActivity() {
		return this;
	}
	
}
