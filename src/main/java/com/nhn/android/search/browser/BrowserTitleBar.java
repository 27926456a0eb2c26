/*
 * Draws the in-app browser's title bar, with the page URL, a secure icon, a page-count button and
 * a button that switches between stop and refresh. The hosting code drives it. showStopButton and
 * showRefreshButton flip the loading flag that decides what the refresh button does. setUrlText
 * records the last URL and sets the secure icon from it. All clicks go through one onClick, and
 * the page-count and URL buttons act through the fragment given to setFragment.
 */
package com.nhn.android.search.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.dialog.SslErrorDialog;
import com.nhn.android.search.browser.multiwebview.MultiWebViewManager2;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.stats.AccessibilityHelper;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.control.searchwindow.suggest.SearchWindowSuggestListActivity;
import com.nhn.android.search.ui.control.urlinput.URLInputActivity;
import com.nhn.webkit.WebView;

public class BrowserTitleBar extends LinearLayout implements OnClickListener {

	private WebView webView = null;
	private TextView urlView = null;
	private TextView windowCountView;
	private View refreshButton;
	private View secureIcon;
	private RelativeLayout mainView;
	private Fragment fragment;
	
	private View innerLayout;

	private boolean loading;
	private String lastUrl;
	
	private boolean secretMode;

	public BrowserTitleBar(final Context context, WebView webView) {
		super(context, null);

		this.webView = webView;
		this.fragment = null;
		this.loading = false;
		this.lastUrl = null;

		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// This is read once, at construction: the layout and every icon picked later use the
		// secret variants when the SECRET lab feature is on, and an existing bar keeps that
		// choice.
		secretMode = FeatureLabManager.getInstance().isTurnedOn("SECRET"); 
		if (secretMode) {
			inflater.inflate(R.layout.inapp_titlebar_layout_secret, this);
		} else {
			inflater.inflate(R.layout.inapp_titlebar_layout, this);
		}

		// The shared layouts hold dictionary and app-name views that this bar hides.
		this.findViewById(R.id.dict_button).setVisibility(View.GONE);
		this.findViewById(R.id.app_name).setVisibility(View.GONE);
		
		urlView = (TextView) this.findViewById(R.id.statusbar_editbox);
		this.secureIcon = this.findViewById(R.id.secure_icon);

		windowCountView = (TextView)findViewById(R.id.window_button);
		// The count starts from MultiWebViewManager2 and later changes only through
		// setMultiWebViewCount.
		int pageCount = MultiWebViewManager2.getInstance().getPageCount();
		windowCountView.setText(String.valueOf(pageCount));
		windowCountView.setOnClickListener(this);
		
		AccessibilityHelper.getInstance().setDescriptionWithPrefix(windowCountView, Integer.toString(pageCount), R.string.page_number);
		findViewById(R.id.accountbook_button).setOnClickListener(this);
		findViewById(R.id.popup_button).setOnClickListener(this);

		this.refreshButton = this.findViewById(R.id.statusbar_refresh_button);
		this.refreshButton.setOnClickListener(this);
		mainView = (RelativeLayout)findViewById(R.id.main_layout);
		innerLayout = findViewById(R.id.innser_lay);
	}

	private void updateSecureIcon() {
		// The icon is green only when a URL is known and SslErrorDialog.isTrustedHost accepts it;
		// a null or empty lastUrl gives gray.
		if (!TextUtils.isEmpty(lastUrl) && SslErrorDialog.isTrustedHost(lastUrl)) {
			this.secureIcon.setBackgroundResource(secretMode?R.drawable.secure_icon_green_secret:R.drawable.secure_icon_green_bg);
		} else {
			this.secureIcon.setBackgroundResource(secretMode?R.drawable.secure_icon_gray_secret:R.drawable.secure_icon_gray_bg);
		}
	}

	/**
	 * While loading is true, the next tap on the refresh button stops the page instead of
	 * reloading it.
	 */
	public void showStopButton() {
		this.loading = true;
		this.refreshButton.setBackgroundResource(secretMode?R.drawable.stop_icon_post_svg_secret:R.drawable.stop_icon_post_svg);
		AccessibilityHelper.getInstance().setDescriptionFromResource(this.refreshButton,
				R.string.dub_stop);
	}

	public void showRefreshButton() {
		this.loading = false;
		this.refreshButton.setBackgroundResource(secretMode?R.drawable.refresh_icon_post_svg_secret:R.drawable.refresh_icon_post);
		AccessibilityHelper.getInstance().setDescriptionFromResource(this.refreshButton,
				R.string.dub_refresh);
	}
	
	/**
	 * Before any setUrlText call, this passes null, which clears the text and sets lastUrl to an
	 * empty string.
	 */
	public void refreshUrlText() {
		setUrlText(lastUrl);
	}
	
	public int getBGColor() {
		// Expects the main layout's background to be a ColorDrawable; any other drawable type
		// throws ClassCastException.
		return ((ColorDrawable)mainView.getBackground()).getColor();
	}
	
	public View getInnerLayout() {
		return innerLayout;
	}

	public String getLastUrl() {
		return lastUrl;
	}

	@Override
	public void onClick(View v) {
		// Any exception thrown in a branch is printed and swallowed.
		try {
			switch (v.getId()) {
			case R.id.window_button:{
				final FragmentActivity activity = this.fragment.getActivity();
				if (activity != null && activity instanceof InAppBrowserActivity) {
					((InAppBrowserActivity) activity).showController(true);
				}
	
				NClickTracker.getInstance().sendClick("wcu.openpage");
				break;
			}
			case R.id.accountbook_button:
				Intent intent = new Intent(getContext(), SearchWindowSuggestListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getContext().startActivity(intent);
				NClickTracker.getInstance().sendClick("wcu.search");
				break;
	
			case R.id.popup_button:
				// The URL input screen opens with the text now shown, and its result returns to
				// the fragment's onActivityResult with request code 9101.
				Intent intentUrlInput = new Intent(getContext(), URLInputActivity.class);
				intentUrlInput.putExtra("inputUrl", urlView.getText());
				fragment.startActivityForResult(intentUrlInput, 9101);
				NClickTracker.getInstance().sendClick("wcu.url");
				break;
	
			case R.id.statusbar_refresh_button:
				// Does nothing when the web view is null or not shown. While loading, the tap
				// stops the page; otherwise it closes an InAppBrowserFragment's dictionary panel
				// and then reloads.
				if (this.webView != null && this.webView.isShown()) {
					if (this.loading) {
						this.webView.stopLoading();
						NClickTracker.getInstance().sendClick("wcu.stop");
					} else {
						if (this.fragment instanceof InAppBrowserFragment) {
							((InAppBrowserFragment)this.fragment).hideDictionaryIfShown();
							((InAppBrowserFragment)this.fragment).closeDictionaryPanel();
						}
						this.webView.reload();
						NClickTracker.getInstance().sendClick("wcu.refresh");
					}
				}
				break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setMainViewSize(float statusBarHeight) {
		LinearLayout.LayoutParams mainViewParam =  (LinearLayout.LayoutParams) mainView.getLayoutParams();
		// statusBarHeight is given in dp and converted to pixels.
		mainViewParam.height = ScreenInfo.dp2px(statusBarHeight);
	}

	/**
	 * A count of zero or less shows an empty label, while the accessibility text still gets the
	 * raw number; for example, 0 gives blank text but a description built from "0".
	 */
	public void setMultiWebViewCount(int count) {
		AccessibilityHelper.getInstance().setDescriptionWithPrefix(windowCountView, Integer.toString(count), R.string.page_number);;
		if(count > 0 ){
			windowCountView.setText(String.valueOf(count));
		}else{
			windowCountView.setText("");
		}
	}

	public void setUrlText(final String urlText) {
		boolean https = false;
		if (urlText != null) {
			urlView.setText(urlText);
			https = (urlText.startsWith("https://"));
			lastUrl = urlText;
		} else {
			urlView.setText("");
			lastUrl = "";
		}
		this.secureIcon.setVisibility(https ? View.VISIBLE : View.GONE);
		updateSecureIcon();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}
}
