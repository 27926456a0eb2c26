/*
 * Mini-browser activity that shows a ForceWebViewFragment for the URL in its launching intent.
 * onCreateLayout requires intent data, passes the intent and the layout's progress bar to the
 * fragment, then places the fragment in the webview_fragment container.
 */
package com.nhn.android.search.browser.slidewebview.force;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ProgressBar;

import com.nhn.android.login.R;
import com.nhn.android.minibrowser.MiniWebBrowser;

public class SlideForceWindowActivity extends MiniWebBrowser {

    @Override
    protected void onCreateLayout() {
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        mURL = intent.getData().toString();
        mWebViewFragment = new ForceWebViewFragment();
        mWebViewFragment.setIntentData(intent);

        mWebViewFragment.mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.webview_fragment, mWebViewFragment);
        ft.commit();
    }
}
