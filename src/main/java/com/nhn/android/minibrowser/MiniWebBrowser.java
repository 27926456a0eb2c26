/*
 * Activity that hosts a MiniWebViewFragment in R.id.web_holder and loads the URL taken from the
 * launch intent's data. onCreateLayout builds the fragment from the intent and hands it the
 * layout's progress bar, and onPostCreate loads the URL once creation is done. The back key closes
 * an open video view first; otherwise it finishes the activity with RESULT_BACK_BUTTON.
 */
package com.nhn.android.minibrowser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ProgressBar;

import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.search.R;

public class MiniWebBrowser extends CommonBaseFragmentActivity implements OnClickListener {

        protected MiniWebViewFragment mWebViewFragment = null;

        protected String mURL = "";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                // Window features must be requested before any content is set, so this runs before
                // super.onCreate and onCreateLayout.
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);
                super.onCreate(savedInstanceState);
                onCreateLayout();
        }

        @Override
        protected void onPostCreate(Bundle savedInstanceState) {
                super.onPostCreate(savedInstanceState);
                mWebViewFragment.loadURL(mURL);
        }

        protected void onCreateLayout() {
                setContentView(R.layout.naver_notice_webview_layout);

                Intent intent = getIntent();
                // The launch intent must carry data; its string form is the URL loaded in
                // onPostCreate.
                mURL = intent.getData().toString();
                mWebViewFragment = new MiniWebViewFragment();
                mWebViewFragment.setIntentData(intent);
                
                // Assigned before the fragment is added, because the fragment reads mProgressBar
                // on every page start, finish and progress change.
                mWebViewFragment.mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.web_holder, mWebViewFragment);
                transaction.commit();
        }

        @Override
        public void onClick(View view) {            
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
                // Back is taken over only while a video overlay is showing; the key-up then closes
                // the video instead of leaving the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebViewFragment != null && mWebViewFragment.isVideoCustomViewShowing() == true){
                        mWebViewFragment.onBackKeyPressed();	
                        return true;
        }
        return super.onKeyUp(keyCode, event);
        }

        @Override
        public void onBackPressed() {
                // Reports the back button to the caller before finishing.
                setResult(MiniWebViewFragment.RESULT_BACK_BUTTON);
                finish();
        }
}
