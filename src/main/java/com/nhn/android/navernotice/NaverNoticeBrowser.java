/*
 * Opens a notice page in a mini browser. On layout creation it takes the URL from the launching
 * intent, builds a NaverNoticeWebViewFragment from the same intent and gives it the progress bar
 * and toolbar. The toolbar stays visible only in EVENT_PANEL mode when the notice is an event or
 * has a close option. The fragment is then placed into the web holder and kept in
 * mWebViewFragment.
 */
package com.nhn.android.navernotice;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nhn.android.search.R;
import com.nhn.android.minibrowser.MiniWebBrowser;

/***************************************************************************************************
 * Mini browser that shows Naver notice pages.
 ***************************************************************************************************/
public class NaverNoticeBrowser extends MiniWebBrowser implements View.OnClickListener {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreateLayout() {
		setContentView(R.layout.naver_notice_webview_layout2);
		Intent intent = this.getIntent();
		Uri data = intent.getData();
		// The intent must carry data; a null Uri would throw here.
		mURL = data.toString();
		
		NaverNoticeWebViewFragment webViewFragment = new NaverNoticeWebViewFragment();
		webViewFragment.setIntentData(intent);
		webViewFragment.mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
		webViewFragment.mMiniToolbar = (ViewGroup)findViewById(R.id.navernotice_webview_eventlayout);
		// The fragment's mode and event fields are read here, after setIntentData has been given
		// the intent.
		if (webViewFragment.mMode != NaverNoticeWebViewFragment.EVENT_PANEL) {
			webViewFragment.mMiniToolbar.setVisibility(View.GONE);
		} else {
			if (!webViewFragment.isEventType && webViewFragment.closeOption == null) {
				webViewFragment.mMiniToolbar.setVisibility(View.GONE);
			}
		}
		
		
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.web_holder, webViewFragment);
		// commit schedules the replace, so the fragment is attached after this method returns.
		ft.commit();
		
		mWebViewFragment = webViewFragment;

	}
}
