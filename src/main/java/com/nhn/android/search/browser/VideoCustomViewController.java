/*
 * Moves a page's fullscreen video view in and out of the activity window for the web view. On the
 * engine reported by WebEngine.isNaverWebView() it only records the fullscreen state, updates the
 * fragment's edit or select state and, with data saver on, starts or stops mobile data counting.
 * On other engines onShowCustomView wraps the video in a FullscreenContainer on the decor view,
 * hides the WebView and sets orientation, fullscreen flags and system UI; onHideCustomView undoes
 * each step from state saved in the fields. A non-null customView marks a video in progress, so a
 * second show is refused until hide runs. The fragment must implement StateListener.
 */
package com.nhn.android.search.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nhn.android.inappwebview.listeners.OnVideoCustomViewListener;
import com.nhn.android.search.R;
import com.nhn.android.search.lab.feature.datasaver.DataSaverFeature;
import com.nhn.android.search.lab.feature.datasaver.DataUsageTracker;
import com.nhn.android.search.ui.common.StateListener;
import com.nhn.android.system.SystemInfo;
import com.nhn.webkit.WebChromeClient.CustomViewCallback;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebView;

public class VideoCustomViewController implements OnVideoCustomViewListener {

	// Hosts whose videos are shown in landscape orientation
	static final String[] landscapeHosts = new String[] { };

    WebView webView = null;
    Context context = null;
    FrameLayout customViewContainer = null;
    /**
     * Fullscreen state for the isNaverWebView engine only; the other path tracks it through
     * customViewContainer and customView instead.
     */
    boolean fullscreenActive = false;
    View ownerView = null;
    int extraFlags = 0;

    private Fragment fragment = null;
    /**
     * Requested orientation saved on show; restored on hide only when restoreOrientation is true.
     */
    private int savedOrientation = 0;
    /**
     * -1 means nothing saved: hideSystemUi stores the previous decor flags only when it changes
     * them, and onHideCustomView restores them and resets this to -1.
     */
    private int savedSystemUiVisibility = -1;
    private View customView = null;
    private CustomViewCallback customViewCallback;
    /**
     * Picks the undo path in onHideCustomView: true pairs with setStatusBarHidden(false) plus
     * restoring the orientation, false with setFullscreenFlag(true).
     */
    private boolean restoreOrientation = false;

    /**
     * Shared static layout params, reused for both the video view and its container on each show;
     * centerParams adds centered gravity to the same full-size params.
     */
    protected static final FrameLayout.LayoutParams matchParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

	static final FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

	private int landscapeOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	private boolean landscapeVideo = true;

    /**
     * The owner view supplies the context, and the two-argument show path casts that context to
     * Activity, so the owner view must belong to an activity.
     */
    public VideoCustomViewController(
            WebView webView,
            View _ownerView,
            Fragment _fragment) {
        this.webView = webView;
        this.ownerView = _ownerView;
        this.context = ownerView.getContext();
        this.fragment = _fragment;
    }

	/**
	 * Edits the window attributes directly instead of calling setFlags; when unhiding it also
	 * resets the video view's system UI flags. A failure from setAttributes is printed and
	 * ignored.
	 */
	@SuppressLint("NewApi")
    private void setStatusBarHidden(boolean hidden) {
		Window window = fragment.getActivity().getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		if (hidden) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			if (customView != null) {
				customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		}
        try {
            window.setAttributes(attrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * setFlags with FLAG_FULLSCREEN as the mask touches only that bit: restore=false sets it,
     * restore=true passes 0 under the mask, clearing fullscreen and leaving every other window
     * flag as it was.
     */
    private void setFullscreenFlag(boolean restore) {
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (restore) {
            flags = 0;
        }
        int mask = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        fragment.getActivity().getWindow().setFlags(flags, mask);
    }

    private Handler handler;

	/**
	 * Used on devices flagged by SystemInfo.hasZoomProblemInVideoLandscape() instead of hiding the
	 * WebView at once: it stays visible for 1200 ms, gets one layout pass while visible, then is
	 * hidden. The handler is created lazily on the calling thread, and onHideCustomView clears its
	 * pending messages so this cannot run after exit.
	 */
	private void scheduleFullscreenRefresh() {
		if (handler == null) {
			handler = new Handler();
		}
		handler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                webView.setVisibility(View.VISIBLE);
                webView.requestLayout();
                webView.setVisibility(View.INVISIBLE);
                }
            },
            1200);
	}

    /**
     * Builds the new decor flags by OR-ing hide-navigation, then fullscreen on Jelly Bean and
     * later, then sticky immersive on KitKat and later.
     */
    private void hideSystemUi() {
        Window window = fragment.getActivity().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            int visibility = decorView.getSystemUiVisibility();
            int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            visibility |= flag;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flag = View.SYSTEM_UI_FLAG_FULLSCREEN;
                visibility |= flag;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                visibility |= flag;
            }
            // Saving only when the flags change keeps a second call from overwriting the saved
            // original with flags that are already hidden.
            if (visibility != decorView.getSystemUiVisibility()) {
                savedSystemUiVisibility = decorView.getSystemUiVisibility();
                decorView.setSystemUiVisibility(visibility);
            }
        }
    }

	/**
	 * True when the host of the WebView's current URL contains any landscapeHosts entry as a
	 * substring, e.g. an entry "b.test" matches host "a.b.test"; a URL without a host never
	 * matches.
	 */
	boolean shouldForceLandscape() {
        if (webView != null) {
            Uri uri = Uri.parse(webView.getUrl());
            for (String host : landscapeHosts) {
                if (uri.getHost() != null && uri.getHost().indexOf(host) != -1) {
                    return true;
                }
            }
        }
		return false;
	}

    /**
     * True only while the non-Naver path has a container attached; the Naver path never sets it.
     */
    public boolean hasCustomView() {
        return customViewContainer != null;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    /**
     * To video loading view.
     */
    @Override
    public View getVideoLoadingProgressView() {
        // Inflates a fresh view with no parent on each call.
        return LayoutInflater.from(fragment.getActivity()).inflate(R.layout.video_loading_progress, null);
    }

    @Override
    public boolean isShowing() {
        if (WebEngine.isNaverWebView() == true) {
            return fullscreenActive;
        } else {
            return customViewContainer != null;
        }
    }

    @Override
    public boolean onHideCustomView() {
        // Naver engine path: only the flag, the fragment's select-all state and data counting
        // change; the view tree is left alone.
        if (WebEngine.isNaverWebView()) {
            fullscreenActive = false;
            ((StateListener) fragment).setSelectAll(false);
            if(DataSaverFeature.isEnabled())
            DataUsageTracker.getInstance().stopMobileCounting();

            return true;
        } else {
            // Drops any pending scheduleFullscreenRefresh runnable so it cannot hide the WebView
            // after it is made visible below.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            webView.setVisibility(View.VISIBLE);

            // Returns false when no show is in progress, after the WebView has already been made
            // visible.
            if (customView == null) {
                return false;
            }

            FrameLayout decor = (FrameLayout) fragment.getActivity().getWindow().getDecorView();
            decor.removeView(customViewContainer);
            customViewContainer = null;
            customView = null;

            // Exceptions from the engine's callback are swallowed so the orientation and flag
            // restore below still runs.
            try {
                customViewCallback.onCustomViewHidden();
            } catch (Exception e4) {
            }

            if (restoreOrientation) {
                setStatusBarHidden(false);
                fragment.getActivity().setRequestedOrientation(savedOrientation);
                webView.requestLayout();
                restoreOrientation = false;
			} else {
				setFullscreenFlag(true);
			}

            if (savedSystemUiVisibility != -1) {
                decor.setSystemUiVisibility(savedSystemUiVisibility);
                savedSystemUiVisibility = -1;
            }

            return true;
        }
    }

    @Override
    public boolean onShowCustomView(View view,
            CustomViewCallback callback) {

        if (WebEngine.isNaverWebView()) {
            fullscreenActive = true;
            ((StateListener) fragment).setEditMode(false);
            if(DataSaverFeature.isEnabled())
                DataUsageTracker.getInstance().startMobileCounting();
            return true;

        } else {

            // Only one video at a time: the new view's callback is told at once that it is hidden
            // and the request is refused.
            if (customView != null) {
                callback.onCustomViewHidden();
                return false;
            }
            
            // The current orientation is saved before switching to landscape so hide can restore
            // it; with no landscape match the orientation is left alone and restoreOrientation is
            // false.
            landscapeVideo = shouldForceLandscape();
            if (landscapeVideo) {
                restoreOrientation = true;
                savedOrientation = fragment.getActivity().getRequestedOrientation();
                ((Activity)context).setRequestedOrientation(landscapeOrientation);
            } else {
                restoreOrientation = false;
            }

            // The container sits on the decor view above all window content; removing it in
            // onHideCustomView also detaches the video view.
            FrameLayout decor = (FrameLayout) fragment.getActivity().getWindow().getDecorView();
            customViewContainer = new FullscreenContainer(fragment.getActivity());
            customViewContainer.addView(view, centerParams);
            decor.addView(customViewContainer, centerParams);

            customView = view;
            customViewCallback = callback;

			// Sets FLAG_FULLSCREEN; either undo path in onHideCustomView clears it again.
			setFullscreenFlag(false);

            if (landscapeVideo) {
                if (SystemInfo.hasZoomProblemInVideoLandscape()) {
                	scheduleFullscreenRefresh();
                } else {
                	webView.setVisibility(View.INVISIBLE);
                }
            } else {
            	webView.setVisibility(View.INVISIBLE);
            }
            hideSystemUi();
            return true;
		}
	}

    /**
     * Variant taking an orientation from the engine: the orientation is always saved and restored,
     * the status bar is hidden through the window attributes, and the given orientation applies
     * unless shouldForceLandscape() picks landscape.
     */
    @Override
    public boolean onShowCustomView(View view,
            CustomViewCallback callback, int requestedOrientation) {
        if (WebEngine.isNaverWebView()) {
            fullscreenActive = true;
            ((StateListener) fragment).setEditMode(false);
            if(DataSaverFeature.isEnabled())
                DataUsageTracker.getInstance().startMobileCounting();

            return true;
        } else {
            if (customView != null) {
                callback.onCustomViewHidden();
                return false;
            }

            savedOrientation = fragment.getActivity().getRequestedOrientation();
            restoreOrientation = true;

            FrameLayout decor = (FrameLayout) fragment.getActivity().getWindow().getDecorView();
            customViewContainer = new FullscreenContainer(fragment.getActivity());
            // Uses full-size params without centered gravity, unlike the two-argument variant.
            customViewContainer.addView(view, matchParams);
            decor.addView(customViewContainer, matchParams);

            customView = view;

            try {
                setStatusBarHidden(true);

            } catch (Exception e) {
                e.printStackTrace();
            }

            customViewCallback = callback;

            landscapeVideo = shouldForceLandscape();

            if (landscapeVideo) {
                if (SystemInfo.hasZoomProblemInVideoLandscape()) {
                	scheduleFullscreenRefresh();
                } else {
                	webView.setVisibility(View.INVISIBLE);
                }
            } else {
            	webView.setVisibility(View.INVISIBLE);
            }

            if (landscapeVideo) {
            	fragment.getActivity().setRequestedOrientation(landscapeOrientation);
            } else {
            	fragment.getActivity().setRequestedOrientation(requestedOrientation);
            }

            hideSystemUi();

            return true;
        }
    }

    // Holds the custom video view on top of the window's decor view
    static class FullscreenContainer extends FrameLayout {
        FullscreenContainer(Context context) {
            super(context);
        }
    }
}
