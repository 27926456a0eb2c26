/*
 * Shows a web page in a mini browser: the URL comes from the launching intent's data, and a
 * CashBeeFragment is placed into the fragment root. When the activity comes back into view, the
 * fragment's listener is refreshed, and a back press that the fragment does not handle closes the
 * activity with result 1001.
 */
package com.nhn.android.search.cachbee;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ProgressBar;

import com.nhn.android.login.R;
import com.nhn.android.minibrowser.MiniWebBrowser;

public class CashBeeBrowser extends MiniWebBrowser {
	@Override
	protected void onCreateLayout() {
		setContentView(2130903343);
		Intent intent = getIntent();
		// The intent must carry a data URI, or toString throws on null.
		mURL = intent.getData().toString();

		mWebViewFragment = new CashBeeFragment();
		mWebViewFragment.setIntentData(intent);
		// The progress bar is handed over before the commit, so the fragment has it as soon as it
		// is attached.
		mWebViewFragment.mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fragmentRootID, mWebViewFragment);
		transaction.commit();
	}
	@Override
	protected void onRestart(){
		// The cast holds because onCreateLayout always installs a CashBeeFragment; the listener
		// may still be null, hence the check.
		CashBeeListener cashBeeListener = ((CashBeeFragment)mWebViewFragment).getCashBeeInterface();
		if(cashBeeListener != null) cashBeeListener.update();
		super.onRestart();
	}
	@Override
	public void onBackPressed() {
		
		if (!mWebViewFragment.onBackKeyPressed()) {
			setResult(1001);
			finish();
		}
	}
}
