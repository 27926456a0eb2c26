/*
 * Hosts the settings screen: it inflates the setup layout under a title bar, links the search
 * panel's location-off events to the push panel, shows the installed version and checks for a
 * newer one. It also downloads APKs announced by a local broadcast, and the back key closes open
 * popups first. The push handler and APK receiver are registered in onCreate and released in
 * onDestroy. Intents with "extra_section" scroll to that section, both at creation and in
 * onNewIntent.
 */
package com.nhn.android.search.setup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;

import com.nhn.android.search.R;
import com.nhn.android.search.download.DownloadRequest;
import com.nhn.android.search.lab.feature.cover.CoverManager2;
import com.nhn.android.search.location.NLocationManager;
import com.nhn.android.search.notification.NotificationHelper;
import com.nhn.android.search.setup.control.PreferenceScrollView;
import com.nhn.android.search.setup.control.PreferenceView;
import com.nhn.android.search.setup.control.TitlePreference;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.upgrade.UpgradeManager;
import com.nhn.android.widget.StackedViewActivity;

import java.net.URLDecoder;

public class SetupActivity extends StackedViewActivity {

	/**
	 * Created on first show and reused after that; onBackKeyPressed checks both popups.
	 */
	public BrowserSettingPopup mainPopup = null;

	public SetupDefaultBrowserFailPopup defaultBrowserFailPopup = null;

	private Context context;

	/**
	 * The inflated settings layout; the panel helpers look up panels inside it and do nothing
	 * while it is null.
	 */
	private View setupView;

	public PreferenceScrollView scrollView;

	/**
	 * Filled by loadVersionInfo and updated later by UpgradeInfoListener when an update exists.
	 */
	private TitlePreference versionTitle;

	/** 기타 설정 패널. 백키 처리에서 참조한다. */
	public EtcSetupPanel etcSetupPanel;

	private void openSectionFromIntent(Intent intent) {
		String section = intent.getStringExtra("extra_section");
		// Intents without the extra leave the scroll position as it is; a given section is
		// scrolled to with offset 0.
		if (section != null) {
			scrollToSection(section, 0);
		}
	}

	private void startBrowserPanel(View view) {
		if (view != null) {
			BrowserSetupPanel browserPanel = (BrowserSetupPanel)view.findViewById(R.id.setup_browser);
			// Refreshed on every onResume, after onPanelShown.
			browserPanel.refreshDefaultBrowserState();
		}
	}

	private void resumeBrowserPanel(View view) {
		if (view != null) {
			BrowserSetupPanel browserPanel = (BrowserSetupPanel)view.findViewById(R.id.setup_browser);
			browserPanel.onPanelShown();
		}
	}

	private void destroyBrowserPanel(View view) {
		if (view != null) {
			BrowserSetupPanel browserPanel = (BrowserSetupPanel)view.findViewById(R.id.setup_browser);
			browserPanel.onPanelHidden();
		}
	}

	private void initPushPanel(View view) {
		if (view != null) {
			PushSetupPanel pushPanel = (PushSetupPanel)view.findViewById(R.id.setup_push);
			// Paired with unregisterHandler in destroyPushPanel, which runs from onDestroy.
			pushPanel.registerHandler();
		}
	}

	private void setupViews() {
		TitleBarLayout titleLayout = new TitleBarLayout(this);
		titleLayout.setTitleText("포털앱 설정", 13);
		titleLayout.setLeftButton(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NClickTracker.getInstance().sendClick("stt.back");
				finish();
			}
		});

		setupView = LayoutInflater.from(this).inflate(R.layout.setup, null);
		addEntry("SetupActivity", titleLayout, setupView, null);
		// These lookups go through the activity's window, so they must follow addEntry.
		scrollView = (PreferenceScrollView)findViewById(R.id.setup_lv_title);
		TitlePreference titleSetup = (TitlePreference)findViewById(R.id.setup_tp_setup);
		titleSetup.setCellType(PreferenceView.CellType.GROUP_SINGLE);

		loadVersionInfo();

		PushSetupPanel pushPanel = (PushSetupPanel)findViewById(R.id.setup_push);
		SearchSetupPanel searchPanel = (SearchSetupPanel)findViewById(R.id.setup_search);
		// When the search panel turns location agreement off, the push panel's listener is called.
		searchPanel.setOnLocationAgreementOffListener(pushPanel.getOnLocationAgreementOffListener());
		etcSetupPanel = (EtcSetupPanel)findViewById(R.id.setup_etc);
	}

	private void destroyPushPanel(View view) {
		if (view != null) {
			PushSetupPanel pushPanel = (PushSetupPanel)view.findViewById(R.id.setup_push);
			pushPanel.unregisterHandler();
		}
	}

	private void loadVersionInfo() {
		// 현재 버전 표시
		versionTitle = (TitlePreference)findViewById(R.id.setup_tp_version);
		versionTitle.setCellType(PreferenceView.CellType.GROUP_SINGLE);
		try {
			// Uses the context field, so context must be set before setupViews calls this method.
			PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The installed versionName is placed into the HTML title text.
			versionTitle.titleView.setText(Html.fromHtml(String.format("버전 정보 (최신버전 %s <font color=\"#00C73C\">사용 중</font>)", pkg.versionName)));
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, the title keeps its layout text and the version request
			// below still runs.
			e.printStackTrace();
		}

		// The version check is asynchronous; its result goes to UpgradeInfoListener.
		UpgradeManager.getInstance().requestVersionInfo(context, new UpgradeInfoListener(), "http://cdn.portal.example/app/android/search/upgrade/info_android.xml", true);
	}

	final BroadcastReceiver apkDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String uri = intent.getStringExtra("url");
				String mimetype = "application/vnd.android.package-archive";
				// The file name is guessed from the "url" extra with the APK MIME type and
				// URL-decoded only when it is non-empty.
				String filename = URLUtil.guessFileName(uri, null, mimetype);
				if (!TextUtils.isEmpty(filename)) {
					filename = URLDecoder.decode(filename);
				}
				DownloadRequest.getInstance().downloadToDefaultDir(context, uri, true, 0, null, mimetype, filename);
			} catch (Exception e) {
				// Any failure in the download request is printed and otherwise ignored.
				e.printStackTrace();
			}
		}
	};

	private class UpgradeInfoListener implements UpgradeManager.VersionInfoResolver {

		@Override
		public void onInfo(boolean hasUpdate, int resource, String version, String apkUrl) {
			// Without an update, the view is left as it is; with one, the summary is hidden and
			// the update container shown.
			if(hasUpdate)
			{
				versionTitle.summaryView.setVisibility(View.GONE);
				versionTitle.container.setVisibility(View.VISIBLE);
				versionTitle.setTitleState("최신버전 업데이트 하기");
			}
		}
	}

	protected void showMainPopup() {
		if (mainPopup == null) {
			mainPopup = new BrowserSettingPopup(this);
		}

		// The popup is shown against the window's decor view.
		mainPopup.show(getWindow().getDecorView());
	}

	protected void showDefaultBrowserFail(String packageName) {
		if (defaultBrowserFailPopup == null) {
			defaultBrowserFailPopup = new SetupDefaultBrowserFailPopup(this);
		}

		// A single popup instance is reused for every package name passed in.
		defaultBrowserFailPopup.show(getWindow().getDecorView(), packageName);
	}

	void scrollToSection(String sectionId, int y) {
		scrollView.scrollToView(sectionId, y);
	}

	protected void showDefaultBrowserFailWithResource(String packageName, SetupDefaultBrowserFailPopup.PopupResource res) {
		if (defaultBrowserFailPopup == null) {
			defaultBrowserFailPopup = new SetupDefaultBrowserFailPopup(this);
		}

		defaultBrowserFailPopup.show(getWindow().getDecorView(), packageName, res);
	}

	protected void hideMainPopup() {
		// Dismisses only a popup that exists and is showing; otherwise nothing happens.
		if (mainPopup != null && mainPopup.isShowing()) {
			mainPopup.dismiss();
		}
	}

	protected void hideDefaultBrowserFail() {
		if (defaultBrowserFailPopup != null && defaultBrowserFailPopup.isShowing()) {
			defaultBrowserFailPopup.dismiss();
		}
	}

	/**
	 * 위치/알림 패널의 상태를 다시 반영한다.
	 */
	public void refreshPanels() {
		// Either panel may be absent from the layout, so each one is null-checked before it is
		// refreshed.
		SearchSetupPanel searchPanel = (SearchSetupPanel)findViewById(R.id.setup_search);
		if (searchPanel != null) {
			searchPanel.syncLocationCheck();
		}
		PushSetupPanel pushPanel = (PushSetupPanel)findViewById(R.id.setup_push);
		if (pushPanel != null) {
			pushPanel.updateLocationView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 1 with RESULT_OK shows the home move dialog and does not reach super; every
		// other result goes to super.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			CoverManager2.showHomeMoveDialog(this);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onBackKeyPressed() {
		// Checked in order: the browser popup, the fail popup, then the etc panel's permission
		// popup. true means the back press was consumed.
		if (mainPopup != null && mainPopup.isShowing()) {
			hideMainPopup();
			return true;
		} else if (defaultBrowserFailPopup != null && defaultBrowserFailPopup.isShowing()) {
			hideDefaultBrowserFail();
			return true;
		} else if (etcSetupPanel.hasPermissions()) {
			etcSetupPanel.dismissPermissionPopup();
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The two notification extras are checked separately, so both can send their clicks and
		// collapse the status bar.
		if (getIntent().getBooleanExtra("update_set_click", false)) {
			NClickTracker.getInstance().sendClick("set.nupdateset");
			NotificationHelper.getInstance().collapseStatusBar(this);
		}

		if (getIntent().getBooleanExtra("event_set_click", false)) {
			NClickTracker.getInstance().sendClick("set.neventset");
			NotificationHelper.getInstance().collapseStatusBar(this);
		}

		// Set before setupViews, because loadVersionInfo reads this field.
		context = this;

		IntentFilter apkfilter = new IntentFilter("com.nhn.android.minibrowser.ACTION_APK_DOWNLOAD");
		// Unregistered in onDestroy before super.
		LocalBroadcastManager.getInstance(this).registerReceiver(apkDownloadReceiver, apkfilter);

		// The views must exist before the section scroll and before the push panel's handler is
		// registered.
		setupViews();
		openSectionFromIntent(getIntent());
		initPushPanel(setupView);
	}

	@Override
	protected void onDestroy() {
		// Browser and push panels are released before the receiver is removed.
		destroyBrowserPanel(setupView);
		destroyPushPanel(setupView);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(apkDownloadReceiver);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openSectionFromIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPanelShown runs before the default browser state is refreshed.
		resumeBrowserPanel(setupView);
		startBrowserPanel(setupView);

		// Retries, on every resume, a location dialog that NLocationManager held back.
		NLocationManager.getInstance(this).retryPendingDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The null check guards calls made before setupViews has assigned the panel.
		if (etcSetupPanel != null) {
			etcSetupPanel.refreshLabBadge();
		}
	}
	
}
