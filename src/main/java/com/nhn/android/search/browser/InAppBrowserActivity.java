/*
 * Hosts an in-app browser: a MultiWebViewManager loads pages as fragments into the
 * R.id.fragmentAddBrowser container, and a page-list MultiWebViewControlFragment can be added on
 * top under the tag "controller". onCreate builds the manager, then either opens the launching
 * intent's URL or restores the page or controller from the flags that onSaveInstanceState wrote.
 * The back handling, closeController, onPause and onSaveInstanceState all look up the controller
 * by that tag, and the controller fragment reports back through the shared handler. Toolbar
 * callbacks installed through setKeyListener and setTouchListener get menu/back keys and touch
 * events first; showToolbar clears the key listener and hideToolbar clears the touch interceptor.
 */
package com.nhn.android.search.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.menu.toolbar.ToolbarCallbacks.KeyEventListener;
import com.nhn.android.search.browser.menu.toolbar.ToolbarCallbacks.ToolbarController;
import com.nhn.android.search.browser.menu.toolbar.ToolbarCallbacks.TouchEventListener;
import com.nhn.android.search.browser.multiwebview.MultiWebViewControlFragment;
import com.nhn.android.search.browser.multiwebview.MultiWebViewManager;
import com.nhn.android.search.browser.multiwebview.MultiWebViewManager2;
import com.nhn.android.search.browser.multiwebview.MultiWebViewMode;
import com.nhn.android.search.crashreport.NativeCrashHandler;
import com.nhn.android.search.history.cache.HistoryDatabaseManager;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.feature.cover.CoverManager2;
import com.nhn.android.search.lab.feature.mysection.MySectionAddPopup;
import com.nhn.android.search.lab.feature.mysection.MySectionAddPopup.AddPopupParams;
import com.nhn.android.search.lab.feature.mysection.MySectionManager;
import com.nhn.android.search.lab.feature.volume.BrowserVolumeKeyHandler;
import com.nhn.android.search.lab.feature.volume.VolumeKeyHandler;
import com.nhn.android.search.location.NLocationManager;
import com.nhn.android.search.stats.RestartHomeChecker;
import com.nhn.android.search.stats.SearchCountLog;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.common.MainNavigator;
import com.nhn.android.search.ui.recognition.conversation.NaverILayout;
import com.nhn.android.system.SystemInfo;
import com.nhn.webkit.WebEngine;

@SuppressLint("NewApi")
public class InAppBrowserActivity extends EffectActivity implements ToolbarController {
	/**
	 * Created in onCreate, released and set to null in onDestroy, and rebuilt in onNewIntent if
	 * null; the other methods use it without a null check, so they rely on running while it is
	 * set.
	 */
	MultiWebViewManager multiWebView = null;
	/**
	 * The anchor for the MySection popup, and the view passed to captureCurrentPage when
	 * showController captures the current page.
	 */
	View anchorView = null;
	private ActionMode actionMode = null;
	private VolumeKeyHandler volumeFeature;

	private boolean incognitoMode;
	// set when the browser was opened from the main home
	private boolean fromMain = false;

	private KeyEventListener toolbarKeyListener = null;
	private TouchEventListener touchInterceptor = null;

	/**
	 * Set whenever onActivityResult opens a page; onResume then calls removeController once and
	 * clears it.
	 */
	boolean reloadOnResume = false;
	/**
	 * Each controller fragment gets this handler, so message 0 finishes the activity and message 1
	 * runs closeController on the main thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// 0: finish the activity, 1: close the page list controller
			switch (msg.what) {
			case 0:
				finish();
				break;
			case 1:
				closeController();
				break;
			}
			return false;
		}
	});

	/**
	 * Hides whatever fragment occupies the browser container, then adds the controller with the
	 * tag "controller" that every other lookup depends on.
	 */
	private void attachControllerFragment(MultiWebViewControlFragment fragment) {

		Fragment existing = getSupportFragmentManager().findFragmentById(R.id.fragmentAddBrowser);

		FragmentTransaction fragT = getSupportFragmentManager().beginTransaction();
		if (existing != null) {
			if (existing instanceof InAppBrowserFragment) {
				// hide the soft keyboard of the page being covered
				InAppBrowserFragment browser = (InAppBrowserFragment) existing;
				if (browser.getWebView() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(browser.getWebView().getWindowToken(), 0);
				}
			}
			// The page is hidden rather than removed, so handleBack can show the same fragment
			// again later with its state intact.
			fragT.hide(getSupportFragmentManager().findFragmentById(R.id.fragmentAddBrowser));
		}
		// All four animation resources are 0, so the controller appears without a transition.
		fragT.setCustomAnimations(0, 0, 0, 0);
		fragT.add(R.id.fragmentAddBrowser, fragment, "controller");
		fragT.commit();
	}

	/**
	 * Must run after anchorView is set, because showMySectionPopup anchors its popup to that view.
	 */
	private void handleIntentExtras(Intent intent) {
		readFromMainFlag(intent);
		showMySectionPopup(intent);
	}

	/**
	 * fromMain is only overwritten when the bundle is present, so an intent without it keeps the
	 * previous value.
	 */
	private void readFromMainFlag(Intent intent) {
		if (intent != null) {
			Bundle srcBundle = intent.getBundleExtra("extra_me_alarm_click_bundle");
			if (srcBundle != null) {
				fromMain = srcBundle.getBoolean("extra_from_main", false);
			}
		}
	}

	/**
	 * A popup is shown only when the intent carries a full scheme URI and MySectionManager builds
	 * params for it; a null "extra_from" value is passed through as is.
	 */
	private void showMySectionPopup(Intent intent) {
		if (intent == null) {
			return;
		}
		String fullUri = intent.getStringExtra("extra_scheme_full_uri");
		String fromValue = intent.getStringExtra("extra_from");
		if (fullUri != null) {
			AddPopupParams params = MySectionManager.createAddPopupByName(this, fullUri, fromValue);
			if (params != null) {
				new MySectionAddPopup().showPopup(this, params, anchorView);
			}
		}
	}

	/**
	 * Falls back to REPLACE when the intent is null or has no mode extra.
	 */
	private MultiWebViewMode getMultiViewMode(Intent intent) {
		MultiWebViewMode mode = MultiWebViewMode.REPLACE;
		if (intent != null) {
			MultiWebViewMode mode_ = (MultiWebViewMode) intent.getSerializableExtra("EXTRA_MULTI_VIEW_MODE");
			if (mode_ != null) {
				mode = mode_;
			}
		}
		return mode;
	}

	// records the referer in the history
	private void recordReferer(Intent intent) {
		if (intent != null) {
			String referer = intent.getStringExtra("refererUrl");
			// The referer may be null here, and it is posted with task code 5 all the same.
			HistoryDatabaseManager.getInstance().postUrlTask(5, referer);
		}

	}

	String getLoadUrl(Intent intent) {
		String url = intent.getDataString();
		url = (url == null) ? intent.getStringExtra("loadUrl") : url;
		return url;
	}

	public void releaseWebViews() {
		multiWebView.removeController();
		MultiWebViewManager2.getInstance().savePageList();
		MainNavigator.goToHomeFirstPanel(InAppBrowserActivity.this);
	}

	/**
	 * Index 1 marks a controller opened over a page, so back can return to that page; index 0
	 * marks a startup controller, where back finishes the activity.
	 */
	public void openController(int index) {
		MultiWebViewControlFragment fragment = new MultiWebViewControlFragment();
		fragment.handler = handler;
		fragment.index = index;
		attachControllerFragment(fragment);
	}

	@Override
	public void setTouchListener(TouchEventListener interceptor) {
		touchInterceptor = interceptor;
	}

	@Override
	public void setKeyListener(KeyEventListener listener) {
		toolbarKeyListener = listener;
	}

	public void loadUrl(String url) {
		multiWebView.openPage(url, null, true, true);
	}

	/**
	 * With captureCurrent true the current page is captured first and index 1 is used; with false,
	 * index 0 is used and back will finish the activity.
	 */
	public void showController(boolean captureCurrent) {
		if (captureCurrent) {
			multiWebView.captureCurrentPage(anchorView);
		}

		MultiWebViewControlFragment fragment = new MultiWebViewControlFragment();
		fragment.handler = handler;
		fragment.index = captureCurrent ? 1 : 0;
		attachControllerFragment(fragment);
	}

	String getReferer(Intent intent) {
		return intent.getStringExtra("refererUrl");
	}

	/**
	 * Returns false only when no controller exists. A controller with a selected url opens that
	 * page and is removed; a controller with none finishes the activity. commitAllowingStateLoss
	 * lets this run from a handler message even after the state has been saved.
	 */
	public boolean closeController() {
		FragmentManager manager = getSupportFragmentManager();
		MultiWebViewControlFragment controller = (MultiWebViewControlFragment) manager.findFragmentByTag("controller");
		if (controller != null) {
			String selectedUrl = controller.url;
			if (selectedUrl != null) {
				this.multiWebView.openPage(selectedUrl, null, true, true);
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.remove(controller);
				transaction.commitAllowingStateLoss();
				return true;
			} else {
				finish();
				return true;
			}
		}
		return false;
	}

	@Override
	public void showToolbar() {
		toolbarKeyListener = null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// If the interceptor returns false, the event never reaches the views and false is
		// returned. An IllegalArgumentException thrown during normal dispatch is printed and also
		// yields false.
		boolean ret = true;

		if (touchInterceptor != null) {
			ret = touchInterceptor.onTouch(ev);
		}

		if (ret) {
            try {
			    ret = super.dispatchTouchEvent(ev);
            }catch(IllegalArgumentException e) {
                e.printStackTrace();
                ret = false;
            }
                
		}

		return ret;
	}

	@Override
	public void hideToolbar() {
		touchInterceptor = null;
	}

	public void handleBack() {
		// -1 means no controller. Both -1 and 0 finish the activity.
		int index = -1;
		MultiWebViewControlFragment fragment = (MultiWebViewControlFragment) getSupportFragmentManager().findFragmentByTag("controller");
		if (fragment != null) {
			index = fragment.index;
		}
		if (index == 0) {
			finish();
		} else if (index == 1) {
			boolean finish = true;
			if (fragment.url != null) {
				String url = fragment.url;
				// Page fragments are looked up by a tag equal to the controller's url. If one is
				// found, the controller is removed and that page is shown again without finishing.
				Fragment page = getSupportFragmentManager().findFragmentByTag(url);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				if (page != null) {
					ft.remove(fragment);
					ft.show(page);
					ft.commitAllowingStateLoss();
					finish = false;
				}
			}

			if (finish) {
				// If no page fragment matched, closeController opens the url or finishes; if the
				// controller is already gone, the activity finishes here.
				if (!closeController()) {
					finish();
				}
			}
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();

		// The left-to-right slide is used only when the browser was opened from the main home.
		if (fromMain) {
			overridePendingTransition(R.anim.push_in_left_to_right, R.anim.push_out_left_to_right);
		}
	}

	@SuppressLint("NewApi")
	public ActionMode getActionMode() {
		return actionMode;
	}

	public MultiWebViewManager getMultiWebView() {
		return multiWebView;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActionModeFinished(ActionMode mode) {
		super.onActionModeFinished(mode);
		// The stored mode is cleared only if it is the one that ended, so a newer mode that has
		// already started stays recorded.
		if (actionMode != null && actionMode.equals(mode)) {
			actionMode = null;
		}
		InAppBrowserFragment currFragment = multiWebView.getCurrentFragment();
		if (currFragment != null) {
			currFragment.hideToolbar();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onActionModeStarted(ActionMode mode) {
		super.onActionModeStarted(mode);
		actionMode = mode;
		InAppBrowserFragment currFragment = multiWebView.getCurrentFragment();
		if (currFragment != null) {
			currFragment.showToolbar();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 12) {

			if (resultCode == Activity.RESULT_OK && data != null) {
				String inputUrl = data.getStringExtra("inputUrl");
				if (inputUrl != null && inputUrl.length() > 0) {
					Intent intent = new Intent();
					intent.setData(Uri.parse(inputUrl));
					reloadOnResume = true;
					// A freshly generated page name is used so the result opens as a new page,
					// with -1 as the position argument.
					multiWebView.openIntentInFragment(intent, MultiWebViewManager2.getInstance().generateName(), -1);
				} else {
					String keyword = data.getStringExtra("EXTRA_KEYWORD");
					String searchTextSource = data.getStringExtra("EXTRA_SEARCH_TEXT_SOURCE");
					String url = BrowserLauncher.buildSearchUrl(keyword, searchTextSource);

					Intent intent = new Intent();
					intent.setData(Uri.parse(url));
					reloadOnResume = true;
					multiWebView.openIntentInFragment(intent, MultiWebViewManager2.getInstance().generateName(), -1);
					// count the search
					SearchCountLog.incrementToday();
				}

				HistoryDatabaseManager.getInstance().postUrlTask(5, null);
			}
		} else if (requestCode == 14 || requestCode == 15) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				String pageaddress = data.toUri(0);
				if (pageaddress != null && pageaddress.length() > 0) {

					reloadOnResume = true;

					String crrPageName = MultiWebViewManager2.getInstance().currentPageName;
					multiWebView.openPage(crrPageName, pageaddress, true, false);

					HistoryDatabaseManager.getInstance().postUrlTask(5, null);
				}
			}
		} else if (requestCode == 16) {
			if (resultCode == Activity.RESULT_OK) {
				CoverManager2.showHomeMoveDialog(this);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Captured once here so that onResume can detect a later change in the engine's incognito
		// setting.
		incognitoMode = FeatureLabManager.getInstance().isTurnedOn("SECRET");
		BrowserUtils.applyStatusBarColor(this);

		if (SystemInfo.isSupportWebViewAdjustPan() == false) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		// The layout must be set before init, because the manager attaches fragments to
		// R.id.fragmentAddBrowser.
		setContentView(R.layout.activity_browser1);
		((NaverILayout) this.findViewById(R.id.naveriAddBrowser)).setBottomMargin(ScreenInfo.dp2px(42));
		anchorView = this.findViewById(R.id.browser_anchor_view);
		multiWebView = new MultiWebViewManager(this);
		multiWebView.init(getSupportFragmentManager(), R.id.fragmentAddBrowser);

		handleIntentExtras(getIntent());
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			if (intent != null) {
				Bundle bundle = intent.getBundleExtra("EXTRA_FILE_UPLOAD");
				boolean isPageList = intent.getBooleanExtra("multiController", false);
				MultiWebViewMode mode = getMultiViewMode(intent);

				// An intent with "startKey" always opens its URL and skips recordReferer.
				// Otherwise the "multiController" flag chooses between opening the URL and showing
				// the startup controller.
				if (intent.getStringExtra("startKey") != null) {
					multiWebView.open(mode, getLoadUrl(intent), bundle, getReferer(intent));
				} else {
					if (!isPageList) {
						multiWebView.open(mode, getLoadUrl(intent), bundle, getReferer(intent));
					} else {
						this.showController(false);
					}

					recordReferer(intent);
				}
			}
		} else {
			boolean isInController = savedInstanceState.getBoolean("is_incontroller", false);
			boolean isStartController = savedInstanceState.getBoolean("is_startupcontroller", false);
			String currentPageName = savedInstanceState.getString("current_page");

			// A startup controller, or a missing page name, restores to the startup controller.
			// Otherwise the saved page is reopened, and if the controller was visible it is opened
			// over that page with index 1.
			if (isStartController || TextUtils.isEmpty(currentPageName)) {
				this.showController(false);
			} else {
				multiWebView.openUrl(currentPageName);
				if (isInController) {
					this.openController(1);
				}
			}

		}

	}

	@Override
	protected void onDestroy() {
		// The field is set to null after release, so a later onNewIntent rebuilds the manager
		// instead of using the released one.
		multiWebView.release();
		multiWebView = null;
		anchorView = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key is always consumed, and it is forwarded to the toolbar listener when one is
		// set.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (toolbarKeyListener != null) {
				toolbarKeyListener.onKey(keyCode);
			}
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_BACK && !event.isCanceled()) {

			// Back is tried in order: controller handling, the toolbar listener, then restoring
			// the last page. Only if all three decline does the default handling run.
			if (getSupportFragmentManager().findFragmentByTag("controller") != null) {
				handleBack();
				return true;
			}
			if (toolbarKeyListener != null && toolbarKeyListener.onKey(keyCode) == true) {
				return true;
			}
			if (multiWebView.restoreLastPage()) {
				return true;
			}

		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Logger.e("onLowMemory", "onLowMemory");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The manager is rebuilt if onDestroy has cleared it, before the new intent's URL is
		// opened in the mode the intent carries.
		if (multiWebView == null) {
			multiWebView = new MultiWebViewManager(this);
			multiWebView.init(getSupportFragmentManager(), R.id.fragmentAddBrowser);
		}

		if (intent != null) {
			MultiWebViewMode mode = getMultiViewMode(intent);
			Bundle bundle = intent.getBundleExtra("EXTRA_FILE_UPLOAD");
			multiWebView.open(mode, getLoadUrl(intent), bundle, getReferer(intent));
			handleIntentExtras(intent);
		}

		super.onNewIntent(intent);

		// This runs even when the intent is null; recordReferer checks for that itself.
		recordReferer(intent);
	}

	@Override
	protected void onPause() {
		ViewGroup chromeView = (ViewGroup) findViewById(R.id.fragmentAddBrowser);
		FragmentManager manager = getSupportFragmentManager();
		// A capture of the current page is taken only when no controller is attached, because a
		// controller covers the page.
		if (manager.findFragmentByTag("controller") == null) {
			multiWebView.captureCurrentPage(chromeView);
		}

		// Paired with addVolumeListener in onResume, so the volume handler is only active while
		// the activity is resumed.
		removeVolumeListener(volumeFeature);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// go to the main screen when the incognito mode has changed
		if (incognitoMode != WebEngine.getIncognitoMode()) {
			MainNavigator.goToMain(this);
		}

		if (reloadOnResume) {
			multiWebView.removeController();
			reloadOnResume = false;
		}

		multiWebView.attachActivity(this);
		// check restart time
		RestartHomeChecker.getInstance().checkRestartHome(this);

		NLocationManager.getInstance(this).retryPendingDialog();

		// keep the activity stack for native crash reports
		try {
			NativeCrashHandler.saveActivityStack();
		} catch (Throwable e) {
		}

		if (FeatureLabManager.getInstance().isTurnedOn("VOLUME")) {
			// The handler is created lazily on the first resume with the feature on, and the same
			// instance is reused afterwards.
			if (volumeFeature == null) {
				volumeFeature = new BrowserVolumeKeyHandler(this);
			}
			addVolumeListener(volumeFeature);
		}

		NaverILayout layout = (NaverILayout) findViewById(R.id.naveriAddBrowser);
		if (layout != null) {
			if (FeatureLabManager.getInstance().isTurnedOn("NAVERI")) {
				// With the feature on, a hidden layout is made visible unless it is tagged
				// "multi". A layout that is already visible, or is tagged "multi", only gets
				// enableRepositioning.
				if (layout.getVisibility() != View.VISIBLE && !"multi".equals(layout.getTag())) {
					layout.setVisibility(View.VISIBLE);
				} else {
					layout.enableRepositioning();
				}
			} else {
				layout.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		MultiWebViewControlFragment controller = (MultiWebViewControlFragment) getSupportFragmentManager().findFragmentByTag("controller");

		boolean isInController = false;
		boolean isStartupController = false;

		if (controller != null) {
			if (controller.isVisible()) {
				isInController = true;
				if (controller.index == 0) {
					isStartupController = true;
				}
			}
		}

		if (isStartupController == true) {
			outState.putBoolean("is_incontroller", isInController);
			outState.putBoolean("is_startupcontroller", isStartupController);
		} else {
			String crrPageName = MultiWebViewManager2.getInstance().currentPageName;
			MultiWebViewManager2.getInstance().savePageList();
			outState.putBoolean("is_incontroller", isInController);
			outState.putString("current_page", crrPageName);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();

		// Only when the WebEngine check passes is the current page's toolbar restored from
		// fullscreen as the user leaves.
		if (WebEngine.isNaverWebView()) {
			InAppBrowserFragment crrFragment = multiWebView.getCurrentFragment();
			if (crrFragment != null) {
				crrFragment.restoreToolbarAfterFullscreen();
			}
		}
	}

	/**
	 * Returns true even when the controller fragment is attached but hidden.
	 */
	public boolean isControllerShown() {
		FragmentManager manager = getSupportFragmentManager();
		MultiWebViewControlFragment controller = (MultiWebViewControlFragment) manager.findFragmentByTag("controller");
		if (controller != null) {
			return true;
		}
		return false;
	}

	@Override
	protected void restartTimerCheck() {
		RestartHomeChecker.getInstance().onActivityPaused(getApplicationContext(), this);
	}
}
