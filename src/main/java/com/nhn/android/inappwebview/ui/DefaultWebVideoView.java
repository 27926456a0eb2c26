/*
 * Plays a page's fullscreen video in the container given at construction and tracks whether a
 * custom view is showing. onShowCustomView stores the web view's callback. The hide path tells
 * that callback once, whether hiding is triggered by the video completing, by a playback error or
 * by an outside call. A second hide returns false and does nothing.
 */
package com.nhn.android.inappwebview.ui;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.nhn.android.inappwebview.listeners.OnVideoCustomViewListener;
import com.nhn.webkit.WebChromeClient;

/**
 * Built-in player for a page's fullscreen video when no listener takes it: the video plays in the
 * custom view the web view hands over, and the custom view ends when the video completes or fails.
 */
public class DefaultWebVideoView implements OnVideoCustomViewListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private final ViewGroup mCustomView;
    private WebChromeClient.CustomViewCallback mCallback;
    private boolean mShowing = false;

    public DefaultWebVideoView(ViewGroup customView) {
        mCustomView = customView;
    }

    @Override
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        mCallback = callback;
        mShowing = true;
        // Looks at the constructor's container, not the view the web view passed. Playback and
        // listeners are set up only when its focused child is a VideoView, but the custom view
        // counts as shown either way.
        View child = mCustomView.getFocusedChild();
        if (child instanceof VideoView) {
            VideoView video = (VideoView) child;
            video.setOnCompletionListener(this);
            video.setOnErrorListener(this);
            video.start();
        }
        return true;
    }

    @Override
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback, int videoOrientation) {
        // The orientation is ignored; handling is the same as the two-argument form.
        return onShowCustomView(view, callback);
    }

    @Override
    public boolean onHideCustomView() {
        // Guards against a second hide, for example an error after completion, which would tell
        // the callback twice.
        if (!mShowing) {
            return false;
        }
        mShowing = false;
        if (mCallback != null) {
            mCallback.onCustomViewHidden();
            // Cleared so each shown view ends its callback at most once.
            mCallback = null;
        }
        return true;
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return null;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        onHideCustomView();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }
}
