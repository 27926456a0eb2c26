/*
 * Hosts one stacked slide web window. onCreate plays the enter animation and passes any URI that
 * BrowserLauncher can open straight to it, then finishes. Otherwise it builds a
 * SlideWebViewFragment, tagged slide, from the intent, the pending window request held on the
 * application and any saved web view state. SlideWindowManager registers each instance, and the
 * depth it returns becomes slideState, which drives the title width and whether multiple windows
 * can open. Touches pass first through the listener the toolbar installs via ToolbarController;
 * menu and back key-ups go to its key listener. Back closes the window through the SlideAnimator
 * exit animation unless that key listener consumes it.
 */
package com.nhn.android.search.browser.slidewebview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.inappwebview.fragment.InAppWebViewFragment;
import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.menu.toolbar.ToolbarCallbacks.KeyEventListener;
import com.nhn.android.search.browser.menu.toolbar.ToolbarCallbacks.ToolbarController;
import com.nhn.android.search.browser.menu.toolbar.ToolbarCallbacks.TouchEventListener;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.feature.cover.CoverManager2;
import com.nhn.android.search.lab.feature.volume.SlideWindowVolumeKeyHandler;
import com.nhn.android.search.lab.feature.volume.VolumeKeyHandler;
import com.nhn.android.search.stats.RestartHomeChecker;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.recognition.conversation.NaverILayout;
import com.nhn.android.system.SystemInfo;
import com.nhn.webkit.WindowRequest;

public class SlideWindowActivity extends EffectActivity
		implements ToolbarController {

	/**
	 * The touch listener filters every dispatched touch; the key listener receives menu and back
	 * key-ups.
	 */
	@Override
	public void setTouchListener(TouchEventListener listener) {
		touchInterceptor = listener;
	}
	@Override
	public void setKeyListener(KeyEventListener listener) {
		toolbarListener = listener;		
	}
	@Override
	public void hideToolbar() {
		touchInterceptor = null;
	}
	@Override
	public void showToolbar() {
		toolbarListener = null;		
	}

	
	/**
	 * Pushes the current slideState into the fragment's head and overlay bars and redraws them; at
	 * depths 0 and 1 it also allows multiple windows. Does nothing until a fragment is attached
	 * under the slide tag.
	 */
	public void refreshTitleWidth() {
		Fragment f = getSupportFragmentManager().findFragmentByTag("slide");
		if ( f != null && f instanceof SlideWebViewFragment ) {
			((SlideWebViewFragment)f).headBar.setTitleWidth(this.slideState);
			((SlideWebViewFragment)f).overlayBar.setTitleWidth(this.slideState);
			((SlideWebViewFragment)f).headBar.invalidate();
			((SlideWebViewFragment)f).overlayBar.invalidate();
			if ( slideState < 2 ) ((SlideWebViewFragment)f).setOpenMultipleWindows(true);
		}

	}
	
	InAppWebViewFragment inAppFragment = null;
	int slideDepth = 0;
	SlideAnimator slideAnimator = null;
	SlideWebViewFragment slideFragment = null;
	/**
	 * Depth returned by SlideWindowManager.addWindow; values above zero make the fragment mark its
	 * URL.
	 */
	private int slideState = 0;
	
    /**
     * Reads is_fixheader from the current intent, so calling it again after setIntent in
     * onNewIntent picks up the new value. It only adds the hide flag and never removes it.
     */
    private void applyFixHeaderOption() {
        boolean isFixheader = getIntent().getBooleanExtra("is_fixheader", false);
        if (slideFragment != null && isFixheader) {
            slideFragment.addToolbarHideFlag();
        }
    }
	
	/**
	 * Needs the fragment and animator from onCreate; the activity finishes when the exit animation
	 * ends.
	 */
	public void closeSlideWindow() {
		slideFragment.clearHeadViews();
		slideAnimator.animateOut(slideFragment);
	}
	
	public void setSlideState(int slideState) {
		this.slideState = slideState;
	}
	public int getSlideState() {
		return slideState;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = true;
		// The interceptor runs first; if it returns false, the event never reaches the view
		// hierarchy and false is reported.
		if ( touchInterceptor!= null) ret = touchInterceptor.onTouch(ev);
		if ( ret ) ret = super.dispatchTouchEvent(ev);
		return ret;
	}
	
	private ActionMode actionMode = null;
    @SuppressLint("NewApi")
	public ActionMode getActionMode() {
        return actionMode;
    }
	
    @SuppressLint("NewApi")
	@Override
	public void onActionModeFinished(ActionMode mode) {
		super.onActionModeFinished(mode);
        // The field is cleared only when the finishing mode is the recorded one, so a mode started
        // since then is kept.
        if (actionMode == mode) {
            actionMode = null;
        }
		if ( slideFragment != null ) slideFragment.hideToolbar();
	}
	@SuppressLint("NewApi")
	@Override
	public void onActionModeStarted(ActionMode mode) {
		super.onActionModeStarted(mode);
        actionMode = mode;
		if ( slideFragment != null ) slideFragment.showToolbar();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 16 with RESULT_OK opens the home-move dialog; every other result goes to
        // the superclass.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            CoverManager2.showHomeMoveDialog(this);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getWindow().setBackgroundDrawableResource(R.color.slide_window_porcellain);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Where the web view cannot handle adjust-pan, the window resizes for the soft keyboard
		// instead.
		if (!SystemInfo.isSupportWebViewAdjustPan()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		Bundle state = null;
        if (savedInstanceState != null) {
            state = savedInstanceState.getBundle("slide_state");
        }
		slideAnimator = new SlideAnimator(getApplicationContext(), this);
		setContentView(R.layout.slide_window_parent);
        NaverILayout layout = (NaverILayout) findViewById(R.id.naver_i_anim_root);
        layout.setTopMargin(ScreenInfo.dp2px(40.0f));
        layout.setBottomMargin(ScreenInfo.dp2px(42.0f));


		// Runs after setContentView because animateIn looks up the toolbar and root views by id.
		slideAnimator.animateIn();


		Intent intent = getIntent();
		Uri openUri = intent.getData();
		if (openUri != null) {
            // A URI that BrowserLauncher handles is passed on and this window closes at once,
            // before any fragment is created.
            if (BrowserLauncher.openUri(this, openUri)) {
                finish();
                return;
            }
        }

		WindowRequest request = null;
		// The request is taken from the application and the field is cleared, so the same request
		// is not picked up again from there.
		if ( ((SearchApplication)getApplication()).webWindowRequest != null ) {
			request =  ((SearchApplication)getApplication()).webWindowRequest;
			((SearchApplication)getApplication()).webWindowRequest = null;
		}
		
		getIntent().getStringExtra("EXTRA_URL");
		FragmentManager fm = getSupportFragmentManager();
		slideFragment = new SlideWebViewFragment();		
		fragmentCallback = new SlideWebViewPopUpWindowListener();
		slideFragment.pendingWindowRequest = request;

		if (state != null) {
            slideFragment.setSavedState(state);
        }
		
		String referer = intent.getStringExtra("refererUrl");
		if (!TextUtils.isEmpty(referer)) {
            slideFragment.setReferer(referer);
        }
		// CHILD_WEBVIEW defaults to false when absent.
		boolean needsKkFix = intent.getBooleanExtra("CHILD_WEBVIEW", false);
		slideFragment.needsKkFix = needsKkFix;
		
		FragmentTransaction ft = fm.beginTransaction();
		slideFragment.loadIntent(intent);
		slideFragment.initialIntent = intent;
		slideFragment.pageCacheEnabled = true;
		slideFragment.setPopUpWindowListener(this.fragmentCallback);
		// The slide tag is what refreshTitleWidth uses to find the fragment later.
		ft.replace(R.id.slide_window_activity_root, slideFragment,"slide");
		ft.commit();
		
		if ( openUri != null ) slideFragment.addPendingUrl(openUri.toString());

        applyFixHeaderOption();
		// Registration gives this window its depth; at any depth above zero the fragment marks its
		// URL as a slide URL.
		int sDepth = SlideWindowManager.getInstance().addWindow(this);
		setSlideState(sDepth);
		if ( sDepth > 0 ) {
            slideFragment.markSlideUrl();
        }
    }

	@Override
	protected void onDestroy() {
		SlideWindowManager.getInstance().removeWindow(this);
		slideFragment = null;
		this.fragmentCallback = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Menu and back are reported as handled. Back closes the window unless the key listener
		// returns true. A cancelled back falls through to the superclass.
		boolean ret = true;
		if ( keyCode == KeyEvent.KEYCODE_MENU) {
			if ( toolbarListener != null ) toolbarListener.onKey(keyCode);
		} else if ( keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {
			if ( toolbarListener == null || toolbarListener.onKey(keyCode) != true ){ 
				closeSlideWindow();
			}
		} else ret = super.onKeyUp(keyCode, event);
		
		return ret;
	}

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        applyFixHeaderOption();
        // A url opened over this window loads here on resume. A window request needs a fresh web
        // view, so it goes to a new window stacked on this one, which takes it from the application.
        if (intent.getData() != null) {
            slideFragment.addPendingUrl(intent.getData().toString());
        }
        WindowRequest request = ((SearchApplication) getApplication()).webWindowRequest;
        if (request != null) {
            SlideWindowManager.getInstance().openUrlWithRequest(this, intent.getStringExtra("refererUrl"), request, null);
        }
        super.onNewIntent(intent);
    }

    @Override
	protected void onPause() {
		// Volume-key handling is active only while resumed; onResume adds it back when the VOLUME
		// feature is on.
		removeVolumeListener(volumeKeyListener);
		super.onPause();
	}

	SlideWebViewPopUpWindowListener fragmentCallback = null;
	
	@Override
	protected void onResume() {
		RestartHomeChecker.getInstance().checkRestartHome(this);
		// Hands this activity to the popup callback again on each resume.
		fragmentCallback.setActivity(this);
		if (FeatureLabManager.getInstance().isTurnedOn("VOLUME")) {
			// The handler is created once and reused across resumes.
			if (volumeKeyListener == null) {
				volumeKeyListener = new SlideWindowVolumeKeyHandler(this);
			}
			addVolumeListener(volumeKeyListener);
		}
		super.onResume();
		NaverILayout layout = (NaverILayout) findViewById(R.id.naver_i_anim_root);
        if (layout != null) {
            if (FeatureLabManager.getInstance().isTurnedOn("NAVERI")) {
                if (layout.getVisibility() != View.VISIBLE) {
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.enableRepositioning();
                }
            } else {
                layout.setVisibility(View.GONE);
            }
        }
	}

	private VolumeKeyHandler volumeKeyListener;

	private TouchEventListener touchInterceptor = null;
	private KeyEventListener toolbarListener = null;
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // State is saved only when the fragment has a web view; onCreate reads the bundle back and
        // gives it to the new fragment.
        if (slideFragment != null && slideFragment.getWebView2() != null) {
            Bundle state = new Bundle();
            slideFragment.getWebView2().saveStateEx(state);
            outState.putBundle("slide_state", state);
        }
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void restartTimerCheck() {
		RestartHomeChecker.getInstance().onActivityPaused(getApplicationContext(), this);
	}
	
	public SlideWebViewFragment getSlideFragment() {
		return slideFragment;
	}
	
}
