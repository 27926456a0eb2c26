/*
 * Bottom toolbar view with back, forward, open-in-browser and close buttons for a WebView. The
 * owner must assign mWebView before any click or updateHistory, and set mHandler to receive an
 * empty message 0 that asks the owner to close. Buttons whose IDs are missing from the inflated
 * layout stay null and get no listener. updateHistory marks a button selected when its navigation
 * is not available.
 */
package com.nhn.android.minibrowser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.nhn.android.search.R;
import com.nhn.webkit.WebView;

public class MiniWebBrowserToolBar extends FrameLayout {

    protected View mainView = null;
    public WebView mWebView = null;
    public Handler mHandler = null;

    /**
     * When false, opening the external browser does not also send the close message.
     */
    public boolean mCanOpenBrowser = true;

    public MiniWebBrowserToolBar(Context context) {
        super(context);
        init();
    }

    public MiniWebBrowserToolBar(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    protected void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The toolbar layout is added as the only child, and the buttons are looked up inside it.
        addView(inflater.inflate(R.layout.naver_notice_minibrowser_toolbar, null));
        mBackBtn = findViewById(R.id.webview_backkey);
        mForwardBtn = findViewById(R.id.webview_forwordkey);
        mOpenBrowserBtn = findViewById(R.id.webview_gotoKey);
        mCloseBtn = findViewById(R.id.webview_endkey);
        initBtnClickListener();
    }

    protected View mBackBtn = null;
    protected View mForwardBtn = null;
    protected View mOpenBrowserBtn = null;
    protected View mCloseBtn = null;

    protected void initBtnClickListener() {

        if (mBackBtn != null) {
            mBackBtn.setOnClickListener(mBackKeyListener);
        }
        if (mForwardBtn != null) {
            mForwardBtn.setOnClickListener(mFwdKeyListener);
        }
        if (mOpenBrowserBtn != null) {
            mOpenBrowserBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The close message follows even if the browser could not be opened, because
                    // openBrowser catches its own failures.
                    String URL = mWebView.getUrl();
                    openBrowser(URL);
                    if (mCanOpenBrowser && mHandler != null) {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            });
        }
        if (mCloseBtn != null) {
            mCloseBtn.setOnClickListener(mCloseKeyListener);
        }
    }

    /**
     * NEW_TASK is set because the view's context is not necessarily an activity.
     */
    protected void openBrowser(String url) {
        Uri webpage = Uri.parse(url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(webpage);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the toast depends on the scheme: file URLs get one message and all other
            // URLs get the message about no other browser.
            if (webpage.getScheme() != null && webpage.getScheme().startsWith("file")) {
                Toast.makeText(getContext(), R.string.minibrowser_toast_msg_cannot_show_on_other_browser, Toast.LENGTH_SHORT)
                    .show();
            } else {
                Toast.makeText(getContext(), R.string.minibrowser_toast_msg_not_exist_other_browser, Toast.LENGTH_SHORT)
                    .show();
            }
        }
    }

    protected OnClickListener mBackKeyListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // History button states are refreshed right after navigating.
            if (mWebView.canGoBack() == true) {
                mWebView.goBack();
                updateHistory();
            }
        }
    };

    protected OnClickListener mFwdKeyListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mWebView.canGoForward() == true) {
                mWebView.goForward();
                updateHistory();
            }
        }
    };

    protected OnClickListener mCloseKeyListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(0);
            }
        }
    };

    public void updateHistory() {
        if (mBackBtn != null) {
            // Selected means unavailable: a WebView that cannot go back marks the back button
            // selected.
            mBackBtn.setSelected(!mWebView.canGoBack());
        }
        if (mForwardBtn != null) {
            mForwardBtn.setSelected(!mWebView.canGoForward());
        }
    }

}
