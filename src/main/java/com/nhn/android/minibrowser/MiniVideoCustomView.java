/*
 * Shows a web page's full-screen video view as an overlay on the activity's decor view, and puts
 * the page back when the video ends. Each onShowCustomView variant wraps the video view in a
 * FullscreenHolder, adds it to the decor, and keeps the callback. It then hides the status and
 * navigation bars and hides the WebView, either at once or after a delay. It may also change the
 * requested orientation, forcing a fixed one when the page host matches the configured domain
 * list. onHideCustomView undoes these steps in turn. mCustomView marks an active session for show
 * and hide, overlayView answers isShowing, and setForceLandscapeDomain only affects shows that
 * come after it.
 */
package com.nhn.android.minibrowser;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import com.nhn.android.search.R;
import com.nhn.android.inappwebview.listeners.OnVideoCustomViewListener;
import com.nhn.android.system.SystemInfo;
import com.nhn.webkit.WebChromeClient.CustomViewCallback;
import com.nhn.webkit.WebView;

public class MiniVideoCustomView implements OnVideoCustomViewListener {
		WebView mWebView = null;
		private Fragment mFragment = null;
		
        private int mOriginalOrientation = 0;
        /**
         * -1 means no system UI flags are saved; it holds a value only after
         * setFullScreenForSoftKey actually changed the decor flags, and is reset to -1 once they
         * are restored.
         */
        private int mOriginUIFlag = -1;
        private View mCustomView = null;

        
        /**
         * Callback from the last accepted show; it is told onCustomViewHidden when the overlay is
         * removed.
         */
        private CustomViewCallback mCustomVallCallback;
        
        /**
         * Created on the first delayed hide; onHideCustomView clears all its pending callbacks.
         */
        private Handler mHandler;
        
        /**
         * True when a show changed the requested orientation, so hide restores
         * mOriginalOrientation rather than only clearing the fullscreen window flag.
         */
        private boolean isRequestedOrientation = false; 
        /**
         * Orientation requested for matching domains; this class never reassigns it.
         */
        private int mForcedOrientation = 0; 
        /**
         * Recomputed from isLandscapeViewDomain on every show.
         */
        private boolean mForceLanscapeView = true; 
        /**
         * Null means no host forces an orientation.
         */
        private String[] mForceLandscapeDomainArray = null;
        
        /**
         * Layout params that make the overlay cover the screen, centered.
         */
        static final FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        /**
         * Used by the three-argument show; unlike the centered params it sets no gravity.
         */
        protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Holds the custom video view on top of the decor view while it is shown
        FrameLayout overlayView = null;
        
        /**
         * The fragment must be attached to an activity whenever a show or hide runs, since every
         * window and orientation step reads getActivity().
         */
        public MiniVideoCustomView(WebView webView, Fragment fragment) {
                mWebView = webView;
                mFragment = fragment;
        }
        
        /**
         * Hides the WebView after 1200 ms instead of at once; used when an orientation is forced
         * and SystemInfo reports a zoom problem. A hide within that delay cancels the task, so the
         * WebView stays visible.
         */
        private void doDelayedWebViewInvisible(){
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    if (mWebView != null) {
                        mWebView.setVisibility(View.INVISIBLE);
                    }
                }
            }, 1200);
        }

        /**
         * Hide navigation bar and status bar, active full screen
         */
        private void setFullScreenForSoftKey() {

            Window window = mFragment.getActivity().getWindow();
            View decor = window.getDecorView();

            if (decor != null) {

                int flag = decor.getSystemUiVisibility();
                int ui_navigation = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                // FULLSCREEN and IMMERSIVE_STICKY are added only on API levels that define them.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    ui_navigation = ui_navigation | View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    ui_navigation = ui_navigation | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }

                // True only when at least one requested bit is not set yet. Example: flags 0 are
                // saved as 0 and later restored as 0. A second call finds every bit already set
                // and skips, so the saved original is not overwritten with the hidden state.
                if (flag != (flag | ui_navigation)) {
                    mOriginUIFlag = flag;
                    decor.setSystemUiVisibility((flag | ui_navigation));
                }
            }
        }

        /**
         * Sets or clears FLAG_FULLSCREEN on the window; when clearing, the custom view's
         * system UI visibility is reset.
         */
        @SuppressLint("NewApi")
        private void setFullscreen(boolean enabled) {
                Window win = mFragment.getActivity().getWindow();
                LayoutParams winParams = win.getAttributes();
                final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
                // Only the FLAG_FULLSCREEN bit changes; every other window flag keeps its value.
                if (enabled) {
                    winParams.flags |= bits;
                } else {
                    winParams.flags &= ~bits;

                    if (mCustomView != null) {

                        mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
                // A failure to apply the attributes is printed and not thrown, so callers go on
                // with the rest of their steps.
                try {
                    win.setAttributes(winParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        
        /**
                 * show status bar if @param isFullScreen is <code>true</code>, otherwise hide
                 * */
        private void setStatusBarVisibility(boolean isFullScreen) {
                // setFlags with FLAG_FULLSCREEN as the mask changes only that bit: true passes 0
                // and clears it, false sets it.
                int flag = isFullScreen ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
                mFragment.getActivity().getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        @Override
        public Bitmap getDefaultVideoPoster() {
                // No poster bitmap is supplied.
                return null;
        }

        @Override
        public View getVideoLoadingProgressView() {
                // A fresh progress view with no parent is inflated on every call.
                View ret = null;
                if (ret == null) {
                        LayoutInflater inflater = LayoutInflater.from(mFragment.getActivity());
                        ret = inflater.inflate(R.layout.minibrowser_video_loading_progress, null);       
                }
        return ret;
        }

        boolean isLandscapeViewDomain() {
                // Substring match, not a suffix match: the entry "abc" matches host "x.abc.y" and
                // also "abcd.y". A URL with no host never matches, and the first match returns.
                if (mForceLandscapeDomainArray != null && mWebView != null) {
                    Uri uri = Uri.parse(mWebView.getUrl());
                    for (String domain : mForceLandscapeDomainArray) {
                        if (uri.getHost() != null && uri.getHost().indexOf(domain) != -1) {
                            return true;
                        }
                }
                
            }
            return false;
        }
        
        @Override
        public boolean isShowing() {
            // Showing is judged by overlayView, which is set on show and cleared on hide.
            if (overlayView != null) {
                return true;
            }
            return false;
        }
        @Override
        public boolean onHideCustomView() {

                // Cancels a pending delayed hide so it cannot hide the page after it is shown
                // again.
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }

                mWebView.setVisibility(View.VISIBLE);

                // With no active video view this returns false after making the WebView visible,
                // and leaves the window flags and orientation as they are.
                if (mCustomView != null) {

                    FrameLayout decor = (FrameLayout) mFragment.getActivity().getWindow().getDecorView();
                    decor.removeView(overlayView);

                    overlayView = null;

                    mCustomView = null;
                    // Exceptions from the callback are swallowed so that the orientation and UI
                    // restore below still runs.
                    try {
                        mCustomVallCallback.onCustomViewHidden();
                    } catch (Exception e) {
                    }

                    // Forced-orientation sessions clear FLAG_FULLSCREEN, restore the saved
                    // orientation and request a new layout of the WebView; other sessions only
                    // clear the fullscreen flag.
                    if (isRequestedOrientation) {
                        // ChangeOrientation
                        setFullscreen(false);

                        mFragment.getActivity().setRequestedOrientation(mOriginalOrientation);

                        mWebView.requestLayout();
                        isRequestedOrientation = false;
                    } else {
                        setStatusBarVisibility(true);
                    }

                    // Restores the decor flags saved by setFullScreenForSoftKey, if any were
                    // saved.
                    if (mOriginUIFlag != -1)
                    {
                        decor.setSystemUiVisibility(mOriginUIFlag);
                        mOriginUIFlag = -1;
                    }
                    return true;
                } else {
                    return false;        
                }
        }

        @Override
        public boolean onShowCustomView(View view, CustomViewCallback callback) {
                // A second show while one is active is refused: the new callback is told it is
                // hidden at once, and the current overlay stays.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return false;
            } else {
                    // The domain check runs before the overlay is added, and the current
                    // orientation is saved before the forced one is requested, so hide can restore
                    // it.
                    mForceLanscapeView = isLandscapeViewDomain();

                    if (mForceLanscapeView) {

                        isRequestedOrientation = true;

                        mOriginalOrientation = mFragment.getActivity().getRequestedOrientation();
                        mFragment.getActivity().setRequestedOrientation(mForcedOrientation);

                    } else {
                        isRequestedOrientation = false;
                    }

                    FrameLayout decor = (FrameLayout) mFragment.getActivity().getWindow().getDecorView();
                    overlayView = new FullscreenHolder(mFragment.getActivity());
                    // The same params object is used for the video view inside the holder and for
                    // the holder inside the decor.
                    FrameLayout.LayoutParams layout = COVER_SCREEN_GRAVITY_CENTER;
                    overlayView.addView(view, layout);
                    decor.addView(overlayView, layout);

                    mCustomView = view;
                    mCustomVallCallback = callback;

                    setStatusBarVisibility(false);

                    // Hides the WebView after a delay or at once, depending on the forced
                    // orientation and the zoom check.
                    if (mForceLanscapeView && SystemInfo.hasZoomProblemInVideoLandscape()) {
                        doDelayedWebViewInvisible();
                    } else {
                        mWebView.setVisibility(View.INVISIBLE);
                    }

                    // The bars are hidden last, after the overlay and window flag are in place.
                    setFullScreenForSoftKey();

                    return true;
                }
        }

        @Override
        public boolean onShowCustomView(View view, CustomViewCallback callback, int aOrientation) {
                    if (mCustomView != null) {

                        callback.onCustomViewHidden();

                        return false;
                    } else {

                        mOriginalOrientation = mFragment.getActivity().getRequestedOrientation();
                        isRequestedOrientation = true;

                        FrameLayout decor = (FrameLayout) mFragment.getActivity().getWindow().getDecorView();
                        overlayView = new FullscreenHolder(mFragment.getActivity());
                        overlayView.addView(view, COVER_SCREEN_PARAMS);
                        decor.addView(overlayView, COVER_SCREEN_PARAMS);

                        mCustomView = view;
                        try {
                            setFullscreen(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        mCustomVallCallback = callback;

                        mForceLanscapeView = isLandscapeViewDomain();

                        if (mForceLanscapeView && SystemInfo.hasZoomProblemInVideoLandscape()) {
                            doDelayedWebViewInvisible();
                        } else {
                            mWebView.setVisibility(View.INVISIBLE);
                        }

                        if (mForceLanscapeView) {
                            mFragment.getActivity().setRequestedOrientation(mForcedOrientation);
                        } else {
                            mFragment.getActivity().setRequestedOrientation(aOrientation);
                        }

                        setFullScreenForSoftKey();

                        return true;
                    }
        }

        /**
         * Stores the array reference; each later show reads it.
         */
        public void setForceLandscapeDomain(String[] a_Domains) {
                mForceLandscapeDomainArray = a_Domains;
        }
}
