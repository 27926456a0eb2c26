/*
 * Home-screen fragment that shows a web page beneath a collapsible header. onCreateView inflates
 * the layout and lets the base class set up its views. initUI then builds the page URL and creates
 * the layout, header and web controllers, and initBrowser creates the download listener. Only
 * after that is the header controller handed to the other two controllers and the page refreshed.
 * Most lifecycle, banner and content callbacks from the base class are forwarded to the header
 * controller, which is also returned as the main listener.
 */
package com.nhn.android.search.proto;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nhn.android.log.Logger;
import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.browser.download.DownloadWebListener;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.ui.home.contextmenu.HomeContextMenuHelper;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebView;

public class LightMainFragment extends AbsHomeFragment {

	/**
	 * Null until initUI runs, so the methods that can be called earlier check it before use.
	 */
	LightWebController webController = null;
	HomeLayoutController layoutController;
	ContentHeaderController headerController;

	HomeContextMenuHelper contextMenuHelper = null;

	DownloadWebListener browserPool;

	private ViewGroup headerContainer;
	private ViewGroup webContainer;

	private View headerView;
	private View toolbarView2;

	private int headerPadding; // 헤더패딩길이
	/**
	 * Keeps the last offset from setScrollOffset so that onCreateView can apply it to a header
	 * controller created after the call.
	 */
	private int scrollOffset = 0;
	/**
	 * Only reaching the top of the page has an effect: the header is updated without animation.
	 */
	private LightMainCallback scrollCallback = new LightMainCallback() {

		@Override
		public void onScrollUp() {
		}

		@Override
		public void onScrollDown() {
		}

		@Override
		public void onScrollToTop() {

			applyHeaderState(false);

		}

	};
	private String webUrl;

	/**
	 * The overrides only log; the icon binding happens in initUI, and the icon is refreshed in
	 * onResume.
	 */
	private RecogPanelController recogPanelController = new RecogPanelController(true) {

		@Override
		protected void onPanelShown() {

			Logger.d("LightMainFragment", "onRecogPanelOpened");
		}

		@Override
		protected void onPanelHidden() {

			Logger.d("LightMainFragment", "onRecogPanelClosed");
		}

		public void onPostRecogPanelClosed() {

			Logger.d("LightMainFragment", "onPostRecogPanelClosed");

		}
	};

	public LightMainFragment() {
		super();
	}

	/**
	 * Stores the given view in the inherited contentView field.
	 */
	public LightMainFragment(View contentView) {
		super();
		this.contentView = contentView;
	}

	/**
	 * A new helper is built for every menu. v must be a WebView, which onCreateContextMenu ensures
	 * by passing the web controller's view.
	 */
	private void showContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		contextMenuHelper = new HomeContextMenuHelper((WebView)v, getActivity(), this, browserPool);
		contextMenuHelper.createMenu(menu);
	}

	private void applyHeaderState(boolean animation) {
		if (layoutController != null) {
			layoutController.updateHeader(animation);
		}
	}

	private void initUI(View view) {
		Logger.d("LightMainFragment", "initUI");

		LightNaverBanner naverBanner = ((MainActivity)getActivity()).getNaverBanner();
		if (naverBanner != null) {
			naverBanner.setVisibility(View.GONE);
		}

		headerPadding = SearchApplication.getAppContext().getResources()
				.getDimensionPixelSize(R.dimen.light_webview_padding_top);
		// The header height is passed to the page as paddingTop, in pixels. For example, if the
		// dimension resolves to 120 px, the URL gets paddingTop=120 and needScheme=YES on top of
		// LIGHT_MAIN_URL.
		webUrl = Uri.parse(NaverCookieConfig.LIGHT_MAIN_URL).buildUpon()
				.appendQueryParameter("paddingTop", headerPadding + "")
				.appendQueryParameter("needScheme", "YES")
				.build().toString();

		headerContainer = (ViewGroup)view.findViewById(R.id.topHeaderContainer);
		headerView = view.findViewById(R.id.headerView);
		toolbarView2 = view.findViewById(R.id.toolbar2);

		// The layout controller is created first because ContentHeaderController.create takes it.
		// Its back-reference to the header controller is set later, in onCreateView.
		layoutController = new HomeLayoutController(this, headerView, toolbarView2);
		headerController = ContentHeaderController.create(getActivity(), this, headerContainer, headerView, null, layoutController);

		webController = new LightWebController(this, scrollTouchListener, scrollCallback, scrollListener, pageListener,
				webUrl, headerController);
		webContainer = (ViewGroup)view.findViewById(R.id.webview_container);
		webContainer.addView(webController);

		View logoView = headerView.findViewById(R.id.logo_layout);
		ImageView menuIcon = (ImageView)headerView.findViewById(R.id.menu_icon);
		recogPanelController.bind(logoView, toolbarView2, menuIcon, true);

		view.requestLayout();
	}

	private void initBrowser() {

		browserPool = new DownloadWebListener(getActivity(), null);
		browserPool.createReceivers();
	}

	@Override
	protected void setContentTranslation(float translationY) {
		super.setContentTranslation(translationY);

		// From Lollipop on, any nonzero translation marks the status bar as covered (true) and a
		// zero translation restores it (false).
		if (DeviceUtils.isLollipopOrLater()) {
			if (translationY == 0) {
				headerController.updateStatusBar(false, secondaryView);
			} else {
				headerController.updateStatusBar(true, secondaryView);
			}
		}

	}

	@Override
	protected void onPageChanged(int pageIndex) {
		webController.onPageChanged(pageIndex);
	}

	@Override
	protected void dismissContent(boolean showHeader) {
		super.dismissContent(showHeader);

		if (DeviceUtils.isLollipopOrLater()) {
			headerController.updateStatusBar(false, secondaryView);
		}
	}

	public void setScrollOffset(int offset) {
		this.scrollOffset = offset;

		if (headerController != null) {
			headerController.setScrollOffset(offset);
		}
	}

	@Override
	public boolean canShowBanner() {
		// Returns true only when the header was hidden, and in that case asks for an animated
		// header update first.
		boolean result = false;
		if (headerController.isHeaderHidden()) {
			applyHeaderState(true);
			result = true;
		}

		return result;
	}

	@Override
	protected void prepareHackBanner() {
		if (webController != null) {
			webController.prepareHackBanner();
		}
	}

	@Override
	protected void bindHackBanner() {
		headerController.refreshHeader();
	}

	@Override
	protected void onContentHidden() {
		headerController.onContentHidden();
	}

	@Override
	protected void onContentShown() {
		headerController.onContentShown();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base class receives null instead of the saved state.
		super.onCreate(null);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		if (webController != null && webController.getWebView() != null) {
			View webView = webController.getWebView().getThis();
			showContextMenu(menu, webView, menuInfo);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d("LightMainFragment", "onCreateView");

		View view = inflater.inflate(R.layout.light_fragment_main, container, false);
		MenuPanelManager.getInstance().resetVisiblePanels();

		// When the fragment is being recreated from saved state, the activity is asked to replace
		// it with this instance before the views are set up.
		if(savedInstanceState != null) {
			((MainActivity)getActivity()).replaceFragment(this);
		}

		initViews(view, savedInstanceState);

		// This order is required: initUI creates headerController, which the lines below use, and
		// initHeader also reads secondaryView.
		initUI(view);
		initBrowser();

		headerController.initHeader(null, null, null, null, null, secondaryView);
		headerController.setScrollOffset(scrollOffset);

		// This closes the loop between the layout and header controllers, since neither existed
		// when the other was constructed.
		layoutController.setHeaderController(headerController);
		webController.setContentHeaderController(headerController);

		registerForContextMenu(view);

		if (scrollListener != null) {
			scrollListener.notifyViewCreated();
		}
		refreshContent();
		return view;
	}

	@Override
	public void onDestroy() {

		Logger.d("LightMainFragment", "onDestory");
		super.onDestroy();
	}

	@Override
	public void onPause() {

		// Pausing the web view applies only when the WebEngine check passes. The header is then
		// updated without animation before the base class pauses.
		if (WebEngine.isNaverWebView() && webController != null) {
			webController.pauseWebView();
		}
		applyHeaderState(false);
		super.onPause();
	}

	@Override
	public void onResume() {

		if (WebEngine.isNaverWebView() && webController != null) {
			webController.resumeWebView();
		}

		if (webController != null) {
			webController.onResumed();
		}

		super.onResume();

		// From KitKat on, the panel background follows the "SECRET" feature-lab switch, and the
		// header controller is told to match it.
		if (DeviceUtils.hasKitKatApi()) {
			secondaryView.setBackgroundResource(FeatureLabManager.getInstance().isTurnedOn("SECRET") ? R.color.default_panel_bg_secret : R.color.default_panel_bg);
			headerController.updateBackground(secondaryView, null, null);
		}

		recogPanelController.refreshIcon();
	}

	/**
	 * Does not call super, so the fragment writes nothing into outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onBannerShown() {
		headerController.onBannerShown();
	}

	/**
	 * Resets the page to a fresh state: the hack banner is hidden, home state is reset, and the
	 * web view is scrolled to the top and reloaded through refreshPage before the header is
	 * redrawn.
	 */
	@Override
	public void onBannerHidden() {
		hideHackBanner();
		homeState.reset();
		if (webController != null && webController.getWebView() != null) {
			webController.getWebView().scrollTo(0, 0);
			webController.refreshPage();
		}
		headerController.refreshHeader();
	}

	@Override
	protected ContentHeaderHost getMainListener() {
		return headerController;
	}

	@Override
	protected WebView getWebView() {
		return webController == null ? null : webController.getWebView();
	}

	/**
	 * Calls refreshPage on the controller, while reloadWebView below calls reload on the web view
	 * itself.
	 */
	public void refreshContent() {
		homeState.reset();
		if (webController != null && webController.getWebView() != null) {
			webController.refreshPage();
		}
	}

	public void reloadWebView() {
		if (webController != null && webController.getWebView() != null) {
			webController.getWebView().reload();
		}
	}

	/**
	 * Reloads only when the controller reports that it needs a reload; with no controller it only
	 * logs.
	 */
	public void reloadIfNeeded() {

		if(webController != null) {
			if(webController.needsReload()) {
				reloadWebView();
			}
		} else {
			Logger.d("LightMainFragment", "mLightInAppWebViewControll is null");
		}
	}

}
