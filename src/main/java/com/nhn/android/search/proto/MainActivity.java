/*
 * Runs the home screen: a drawer with a slide menu, a URL bar, a banner and one fragment in
 * viewer_container, which is either the section viewer (a panel pager) or the light home, picked
 * by LightNaverCookieController.isLightEnabled(). onCreate runs startup work, binds views,
 * registers login, notification and badge listeners, then routes the launch intent through
 * handleIntent and falls back to showHome. Later intents from onNewIntent and onSetNewIntent take
 * the same route, which finds, adds or moves panels in the MenuPanelManager singleton before
 * showing them. Fields shared across the lifecycle carry work between calls: stopTime from onStop
 * to onResume, the dirty flag from panel changes to handlePendingPanel, and drawerOpenOnResume,
 * pendingReload and pendingClosePanelId. Listeners added in onCreate are removed in onDestroy and
 * releaseResources.
 */
package com.nhn.android.search.proto;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.Logger;
import com.nhn.android.login.LoginEventListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.search.AppHelper;
import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.R;
import com.nhn.android.search.SearchApplication;
import com.nhn.android.search.backup.BackupController;
import com.nhn.android.search.backup.UserDataBackupManager;
import com.nhn.android.search.browser.BrowserIntentOptions;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.multiwebview.MultiWebViewMode;
import com.nhn.android.search.cookie.SearchCookieManager;
import com.nhn.android.search.crashreport.AbstractReportSender;
import com.nhn.android.search.crashreport.CrashReporter;
import com.nhn.android.search.crashreport.NativeCrashHandler;
import com.nhn.android.search.crashreport.NativeError;
import com.nhn.android.search.dao.DefaultRequestHandler;
import com.nhn.android.search.dao.ServiceUrls;
import com.nhn.android.search.dao.main.HomeNotiManager;
import com.nhn.android.search.dao.main.LogoConnector;
import com.nhn.android.search.dao.main.slidemenu.ProfileInfoConnector;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.feature.gesture.GestureManager;
import com.nhn.android.search.lab.feature.mysection.MyPanelFilter;
import com.nhn.android.search.lab.feature.volume.HomeVolumeKeyHandler;
import com.nhn.android.search.location.NLocationManager;
import com.nhn.android.search.notice.NoticeManager;
import com.nhn.android.search.notification.BadgeNotificator;
import com.nhn.android.search.notification.PushCoreAgent;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.proto.callback.ActionCallback;
import com.nhn.android.search.proto.slidemenu.SlideMenuController;
import com.nhn.android.search.proto.slidemenu.interfaces.SlideMenuCallback;
import com.nhn.android.search.setup.SetupActivity;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.stats.RestartHomeChecker;
import com.nhn.android.search.stats.SearchCountLog;
import com.nhn.android.search.stats.abroadlogging.AbroadAlarmManager;
import com.nhn.android.search.stats.abroadlogging.AbroadInfoProcessor;
import com.nhn.android.search.stats.abroadlogging.AbroadStatsManager;
import com.nhn.android.search.stats.abroadlogging.CountryFinder;
import com.nhn.android.search.stats.cufeed.CufeedCounter;
import com.nhn.android.search.ui.SplashView;
import com.nhn.android.search.ui.common.AppStorage;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.common.MainNavigator;
import com.nhn.android.search.ui.control.searchwindow.suggest.SearchWindowSuggestListActivity;
import com.nhn.android.search.ui.control.urlinput.URLInputActivity;
import com.nhn.android.search.ui.edit.manage.SectionManageActivity;
import com.nhn.android.search.ui.edit.tab.recommend.RecommendActivity;
import com.nhn.android.search.ui.recognition.conversation.NaverIButton;
import com.nhn.android.search.ui.recognition.conversation.NaverILayout;
import com.nhn.android.search.ui.webengine.WebEngineHelper;
import com.nhn.android.system.SystemInfo;
import com.nhn.webkit.WebEngine;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MainActivity extends EffectActivity implements QuickMenuController {

	/**
	 * Built in onCreate and given this activity. Later it hides the widget on destroy, decides on
	 * back press whether a widget is shown, and reports through hasNoticeTask whether the backup
	 * popup may appear.
	 */
	SearchStartupController startupController = null;
	
	private View headerView;
	private HomeUrlBar urlBar;
	private View drawerView;
	private ViewGroup rootContainer;
	private ViewGroup contentContainer;
	private ViewGroup postContainer;

	private View urlBarContainer;

	private GestureOverlayView gestureOverlay;
	private LightMainFragment lightHome;
	private FragmentManager fragmentManager;

	private DrawerLayout drawerLayout;
	
	private LightNaverBanner naverBanner;
	/**
	 * The last value passed to applyIndex. Each new section viewer or light home gets it as its
	 * scroll position or offset. The callers pass notification or badge counts, or 0 on logout.
	 */
	private int pendingIndex;

	private SectionViewerFragment sectionViewer;
	private SlideMenuController slideMenu;

	private ProgressBar progressBar;
	/**
	 * Wall-clock seconds at the last onStop, cast to int. 0 means no stop is recorded, and the
	 * timeout checks skip in that case.
	 */
	private int stopTime = 0;
	/**
	 * Set by refreshWithPending and handed to showSectionViewer as the showCover flag in
	 * handlePendingPanel. It is cleared there and again on every onResume.
	 */
	private boolean pendingReload = false;
	private boolean fromTutorial = false;
	private HomeVolumeKeyHandler volumeController;
	/**
	 * Set by markPendingRefresh. The next onResume consumes it once, without a dirty panel list,
	 * by asking the section viewer for its footer banner.
	 */
	private boolean drawerOpenOnResume = false;

	/**
	 * Its onComplete is called each time the drawer finishes closing.
	 */
	protected ActionCallback homeListener;

	
	/**
	 * Needs the layout from setContentView, which is why onCreate calls it only after views are
	 * bound.
	 */
	private void initWebEngine() {
		ViewGroup nwebviewWrapper = (ViewGroup) this.findViewById(R.id.webview_layout_wrapper);
		WebEngineHelper.init(this, nwebviewWrapper);
	}
	/**
	 * Receives the country code that CountryFinder posts as msg.obj. The previous code must be
	 * read before saveBeforeCookie overwrites the same preference key, or bef and cur would always
	 * match. Returning false leaves the message unconsumed by this callback.
	 */
	Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String cur = (String) msg.obj;
			String bef = AppPreferences.getStringValue(R.string.key_last_country_v3);
			Logger.d("MainActivity", "cur="+cur+" bef="+bef);
			Logger.d("MainActivity", "onCreate lightcookie="+LightNaverCookieController.getLabLightValue());
			
			saveBeforeCookie(cur);
			
			handleCountryChange(bef, cur);
			
			return false;
		}
	});

	/**
	 * Runs on every onResume. Offline, no request is sent, so country changes are noticed only
	 * with a network connection.
	 */
	private void setupCountryHandler() {
		if (CountryFinder.isNetworkConnected()) {
			CountryFinder.requestCountry(messageHandler);
		}
	}
	
	/**
	 * The light cookie reset comes before the banner check, so the isLightEnabled tests in the
	 * banner logic see the state after any reset.
	 */
	private void handleCountryChange(String bef, String cur) {
		resetLightCookie();
		
		updateBannerForCountry(bef, cur);
	}
	
	/**
	 * An empty previous code, as on the first run, skips everything. Example: bef "jp" and cur
	 * "kr" resets the banner status. bef "kr" and cur "us" shows the banner unless light mode or
	 * its shortcut is on. Equal codes do nothing. Matching is exact and case-sensitive.
	 */
	private void updateBannerForCountry(String bef, String cur) {
		if (!TextUtils.isEmpty(bef)) {
			if(!TextUtils.equals(bef, "kr")   && TextUtils.equals(cur, "kr")){ 
				LightNaverBanner.resetBannerStatus();
			}
			
			if(TextUtils.equals(bef, "kr")   && !TextUtils.equals(cur, "kr")) { 
				if(!LightNaverCookieController.isLightEnabled()) {  // 알뜰모드 적용 시에는 알뜰배너 표시하지 않음
					if(!LightNaverCookieController.isLightShortcutOn()){	// 알뜰모드 바로가기가 설정됐으면 알뜰배너 표시하지 않음
						if(naverBanner!=null){
							naverBanner.onStatusAction();
						}
					}
				}
			}
		}
	}

	private void resetLightCookie() {
		if (CountryFinder.isNotJapan()) {
			LightNaverCookieController.clearLightSetting();
		}
	}

	/**
	 * Always builds a new light home fragment. showLightHomeFragment reuses the one on screen
	 * instead.
	 */
	private void showLightHome() {
		setLightHome(new LightMainFragment(contentContainer));
		replaceFragment(lightHome);
	}

	/**
	 * Returns true when the intent was consumed and the caller should not fall back to its own
	 * handling. The checks run in a fixed order: home-first-panel, panel id, footer move, reload,
	 * add-complete, then a menu-add command. The footer and reload branches act but still return
	 * false. In onCreate a false result leads to showHome; in onNewIntent it leads to the drawer
	 * and scroll-top extras. The first check reads getIntent(), so onNewIntent calls setIntent
	 * before this.
	 */
	private boolean handleIntent(Intent intent) {
		boolean handled = true;
		if (isHomeFirstPanelIntent(getIntent())) {
			showHome();
		} else {
			String shortcutPanelId = getPanelIdExtra(intent);
			if (shortcutPanelId != null) {
				boolean openAndMove = isPanelOnIntent(intent);
				String sibling = intent.getStringExtra("extra_sibling");
				// The result depends on openPanelWithSibling. It is false for an unknown panel,
				// which is then checked asynchronously, or for a hidden panel the caller may not
				// turn on.
				return openPanelWithSibling(shortcutPanelId, openAndMove, -1,
						sibling);
			}
			if (isFooterMoveIntent(intent)) {
				if (slideMenu != null) {
					slideMenu.onMenuOpened();
				}
				markPendingRefresh();
				return false;
			}
			if (isReloadIntent(intent)) {
				resetToHome();
				return false;
			}
			if (isAddCompleteIntent(intent)) {
				Fragment fragment = getCurrentFragment();
				// While the light home is showing, the add-complete intent is dropped. With no
				// fragment yet, a TODAY section viewer is built on the current panel and reloaded,
				// because handled is still true here.
				if (!(fragment instanceof SectionViewerFragment) && fragment != null) {
					return false;
				}
				if (fragment == null) {
					MenuPanelManager.getInstance().setDirty(false);
					String panelId = MenuPanelManager.getInstance()
							.getCurrentPanelId();
					showSectionViewer("TODAY", panelId, handled, false);
				}
				// Clears the activity intent so the add-complete extra is not read again through
				// getIntent().
				setIntent(null);

				showPanelAddedSnackbar(intent.getExtras());
				return handled;
			}
			MainNavigator.MenuAddCommand command = MainNavigator.MenuAddCommand
					.fromIntent(intent);
			if (command != null) {
				applyMenuAddCommand(command);
				return openPanelWithSibling(command.panelId,
						command.forceMenuOn, command.panelOrder, command.sibling);
			}
			handled = false;
		}

		return handled;
	}

	/**
	 * An intent relaunched from the recent-apps list carries FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY,
	 * and it is not treated as a fresh add-complete, so the snackbar is not repeated.
	 */
	private boolean isAddCompleteIntent(Intent intent) {
		if (intent == null) {
			return false;
		}
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			return false;
		}
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return false;
		}
		return extras.getBoolean("extra_my_panel_add_complete", false);
	}

	/**
	 * Opens a panel and may turn it on and place it. The sibling is dropped while the menu is
	 * being edited or when the sibling panel is hidden. An unknown panel id goes to
	 * checkPanelAndOpen and returns false at once. A visible panel is only moved when targetIndex
	 * is not -1. A hidden panel needs openAndMove, or the edit dialog is shown. Otherwise it is
	 * moved to targetIndex, appended, or placed after the sibling. The method returns true
	 * whenever a panel is shown.
	 */
	public boolean openPanelWithSibling(String shortcutPanelId, boolean openAndMove, int targetIndex, String sibling) {
		if (MenuPanelManager.getInstance().isMenuEditing() || sibling == null) {
			sibling = null;
		} else {
			PanelData siblingPanel = MenuPanelManager.getInstance()
					.findPanel(sibling);
			if (siblingPanel != null && !siblingPanel.isVisible()) {
				sibling = null;
			}
		}

		PanelData panelData = MenuPanelManager.getInstance().findPanel(
				shortcutPanelId);
		if (panelData == null) {
			checkPanelAndOpen(shortcutPanelId, openAndMove);
			return false;
		}

		if (panelData.isVisible()) {
			boolean isOrderChanged = false;
			if (targetIndex != -1) {
				isOrderChanged = MenuPanelManager.getInstance().setPanelVisibleAndMove(
						shortcutPanelId, targetIndex);
			}

			// The toast and the panel refresh happen only when setPanelVisibleAndMove reports an
			// actual change in order.
			if (isOrderChanged) {
				TopicPanelHelper.showOrderChangedToast(panelData.title,
						targetIndex, true);

				if (sectionViewer != null
						&& getCurrentFragment() instanceof SectionViewerFragment) {
					sectionViewer.refreshPanels();
				}
			}

			if(LightNaverCookieController.isLightEnabled()) {
				showLightHomeFragment();
			}
			else {
				showSectionViewer(panelData.getCategory().getCode(),
						panelData.id(), false, false);
			}
		} else {
			if (!openAndMove) {
				showEditMenuDialog(shortcutPanelId);
				return false;
			}
			if (targetIndex != -1) {
				MenuPanelManager.getInstance().setPanelVisibleAndMove(shortcutPanelId,
						targetIndex);
				TopicPanelHelper.showOrderChangedToast(panelData.title,
						targetIndex, false);
			} else {
				// The panel is marked visible before addPanel or the move, so the manager receives
				// it in its visible state.
				panelData.visible = true;
				if (sibling == null || MenuPanelManager.getInstance().findPanel(sibling) == null) {
					MenuPanelManager.getInstance().addPanel(panelData);
					TopicPanelHelper.showPanelAddedToast(panelData.title);
				} else {
					// Example: the sibling is at visible index 2 and 6 panels are visible.
					// destinationIndex becomes 3; 3 + 1 < 6, so it becomes 4. With 4 visible
					// panels, 3 + 1 >= 4, so -1 is passed, the same value this method uses for "no
					// target index".
					int siblingIndex = MenuPanelManager.getInstance()
							.indexOfVisiblePanel(sibling);
					int destinationIndex = siblingIndex + 1;
					if (destinationIndex + 1 >= MenuPanelManager
							.getInstance().getVisibleCount()) {
						destinationIndex = -1;
					} else {
						destinationIndex++;
					}
					MenuPanelManager.getInstance().setPanelVisibleAndMove(shortcutPanelId,
							destinationIndex);
				}
			}
			MenuPanelManager.getInstance().restoreState(false);

			// The panel is looked up again after restoreState instead of reusing panelData, and
			// the null check guards that second lookup.
			if(MenuPanelManager.getInstance().findPanel(shortcutPanelId)!=null ) {
				MenuPanelManager.getInstance().findPanel(shortcutPanelId).setHighlight(true);
			}

			if (sectionViewer != null && getCurrentFragment() instanceof SectionViewerFragment) {
				sectionViewer.refreshPanels();
			}
			
			if (LightNaverCookieController.isLightEnabled()) {
				showLightHomeFragment();
			} else {
				showSectionViewer(panelData.getCategory().getCode(),
						panelData.id(), false, false);
			}

			// Clears the dirty flag that onResume and handlePendingPanel check, so the viewer
			// shown here is not rebuilt on the next resume.
			MenuPanelManager.getInstance().setDirty(false);
		}

		return true;
	}

	/**
	 * Only commands with a submenu code set a cookie. The lifetime passed is 600000L when the
	 * panel exists and is visible, and 315360000000L otherwise.
	 */
	private void applyMenuAddCommand(MainNavigator.MenuAddCommand command) {
		if (TextUtils.isEmpty(command.subMenuCode)) {
			return;
		}
		PanelData panelData = MenuPanelManager.getInstance().findPanel(command.panelId);
		boolean isVisible = false;
		if(panelData!=null) {
			if(panelData.isVisible()) {
				isVisible = true;
			}
		}
		long timetoset = 315360000000L;
		if(isVisible) {
			timetoset = 600000L;
		}
		SearchCookieManager.getInstance().setSubMenuCookie(command.subMenuCode, timetoset);
	}

	/**
	 * Has no null check. Both callers pass the activity intent, which setIntent has just set in
	 * onNewIntent.
	 */
	private boolean isHomeFirstPanelIntent(Intent intent) {
		return intent.getBooleanExtra("extra_home_first_panel", false);
	}

	private String getPanelIdExtra(Intent intent) {
		if (intent == null) {
			return null;
		}
		return intent.getStringExtra("extra_panel_id");
	}

	private boolean isPanelOnIntent(Intent intent) {
		if (intent == null) {
			return false;
		}
		return intent.getBooleanExtra("extra_panel_on", false);
	}

	private boolean isFooterMoveIntent(Intent intent) {
		boolean moveFooter = false;
		if (intent != null) {
			moveFooter = intent.getBooleanExtra("extra_footer_move", false);
			Logger.d("MainActivity", "isFooterMove=" + moveFooter);
		}
		return moveFooter;
	}

	private boolean isReloadIntent(Intent intent) {
		boolean reset = false;
		if (intent != null) {
			reset = intent.getBooleanExtra("extra_reload", false);
			Logger.d("MainActivity", "isReload=" + reset);
		}
		return reset;
	}

	/**
	 * Does nothing before a section viewer exists or while light mode is on. Otherwise onResume
	 * later shows the section viewer's footer banner once.
	 */
	private void markPendingRefresh() {
		if (sectionViewer == null) {
			return;
		}
		if (!LightNaverCookieController.isLightEnabled()) {
			drawerOpenOnResume = true;
		}
	}

	/**
	 * Runs only when MenuPanelManager is dirty, and clears that flag first so a failure later does
	 * not repeat it. The viewer's pending id is passed as the category argument. The panel is the
	 * manager's current one, or the viewer's visible one if that is null. forceHome, or a current
	 * id of "REST", replaces it with visible panel 0. The method returns true whenever the flag
	 * was set, even if no section viewer existed to rebuild.
	 */
	private boolean handlePendingPanel(boolean forceHome) {
		boolean handled = false;
		if (MenuPanelManager.getInstance().isDirty()) {
			MenuPanelManager.getInstance().setDirty(false);
			if(LightNaverCookieController.isLightEnabled()){
				showLightHomeFragment();
			}
			else if (sectionViewer != null) {
				String pendingId = sectionViewer.getPendingPanelId();
				String currentId = MenuPanelManager.getInstance().getCurrentPanelId();
				if (currentId == null) {
					currentId = sectionViewer.getVisiblePanelId();
				}
				if (forceHome || "REST".equals(currentId)) {
					currentId = MenuPanelManager.getInstance()
							.getVisiblePanel(0).id();
				}
				showSectionViewer(pendingId, currentId, true,
						pendingReload);
				// pendingReload is consumed here as the cover flag, so a later rebuild does not
				// show the cover again.
				pendingReload = false;
			}
			handled = true;
		}
		return handled;
	}

	public boolean openPanel(String panelId, boolean forceMenuOn, int targetIndex) {
		return openPanelWithSibling(panelId, forceMenuOn, targetIndex, null);
	}

	/**
	 * The positive button opens section management; the negative button only closes the dialog.
	 */
	public void showEditMenuDialog(final String panelId) {
		new AlertDialog.Builder(MainActivity.this)
				.setTitle("알림")
				.setMessage(
						"홈 메뉴 편집화면으로 이동하여 OFF된 메뉴를 ON해 주세요.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openSectionManage(panelId);
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	/**
	 * The extra marks the launch as coming from this screen. The slide-up animation pairs with the
	 * home pull-out.
	 */
	public void openSectionManage(String initialPanelId) {
		Intent intent = new Intent(this, SectionManageActivity.class);
		intent.putExtra("extra_from_main", true);
		
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.home_pull_out);
	}

	/**
	 * Reuses the current section viewer only when it is on screen and no reload is asked; then
	 * only the selection changes. Otherwise a new viewer is wired and swapped in. commit is
	 * asynchronous, so during applySpecialLogo here getCurrentFragment still returns the previous
	 * fragment. The cover therefore reaches the new viewer only when a section viewer was already
	 * showing. Each fragment gets a tag made from its hash, so tags differ per instance.
	 */
	public void showSectionViewer(String categoryCode, String panelId, boolean shouldReload, boolean showCover) {
		if(sectionViewer!=null && getCurrentFragment() instanceof SectionViewerFragment  && shouldReload == false) {
			sectionViewer.setPanelSelection(categoryCode, panelId);
		}
		else {
			sectionViewer = new SectionViewerFragment(categoryCode, panelId, contentContainer);
			sectionViewer.setScrollPosition(pendingIndex);
			sectionViewer.setUrlBar(urlBar);
			sectionViewer.setSecondaryView(headerView);
			sectionViewer.setPendingCoverShow(showCover);
			applySpecialLogo(true, specialLogo);
			sectionViewer.setMainListener(progressListener);
			sectionViewer.setGestureOverlay(gestureOverlay);
			
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.viewer_container, sectionViewer, "VIEWER#" + sectionViewer.hashCode());
			fragmentTransaction.commit();
		}
	}

	/**
	 * Only stores and wires the fragment. replaceFragment must still add it to viewer_container.
	 */
	public void setLightHome(LightMainFragment lightHome) {
		this.lightHome = lightHome;

		lightHome.setContentView(contentContainer);
		lightHome.setScrollOffset(pendingIndex);
		lightHome.setUrlBar(urlBar);
		lightHome.setSecondaryView(headerView);
		lightHome.setMainListener(progressListener);
		lightHome.setGestureOverlay(gestureOverlay);
	}

	/**
	 * Wires a given viewer the same way showSectionViewer wires a new one, but without a
	 * transaction or setPendingCoverShow.
	 */
	public void setSectionViewer(SectionViewerFragment sectionViewer) {
		this.sectionViewer = sectionViewer;
		this.sectionViewer.setContentView(contentContainer);
		this.sectionViewer.setScrollPosition(pendingIndex);
		this.sectionViewer.setUrlBar(urlBar);
		this.sectionViewer.setSecondaryView(headerView);
		applySpecialLogo(true, specialLogo);
		this.sectionViewer.setMainListener(progressListener);
		this.sectionViewer.setGestureOverlay(gestureOverlay);
	}

	public void setHomeListener(ActionCallback listener) {
		homeListener = listener;
	}

	/**
	 * Stores the value even when no matching fragment is current, so the next viewer built picks
	 * it up through pendingIndex.
	 */
	private void applyIndex(int index) {
		this.pendingIndex = index;
		if (sectionViewer != null && getCurrentFragment() instanceof SectionViewerFragment) {
			sectionViewer.setScrollPosition(index);
		} else if (lightHome!= null && getCurrentFragment() instanceof LightMainFragment) {
			lightHome.setScrollOffset(index);
		}
	}

	/**
	 * The retrieved flag is always reset, but a load starts only when the user is logged in, login
	 * is idle, and connectProfileInfo has already set the connector.
	 */
	private void refreshProfile() {
		LoginManager loginManager = LoginManager.getInstance();

		ProfileInfoConnector.getInstance(getBaseContext()).setRetrieved(false);
		if (loginManager.isLoggedIn() && !loginManager.isBusy()) {
			if (profileInfoConnector != null) {
				profileInfoConnector
						.load(ProfileInfoConnector.RETRIVE_TYPE.RETRIVE_MAIN);
			}
		}
	}

	/**
	 * Must run before refreshProfile, which skips loading while profileInfoConnector is still
	 * null.
	 */
	private void connectProfileInfo() {
		profileInfoConnector = ProfileInfoConnector.getInstance(getBaseContext());
		profileInfoConnector.addImageListener(profileInfoListener);
	}

	public interface ProgressListener {
		public void onProgressChanged(int progress);
	}

	/**
	 * Values from 0 to 99 show and advance the bar only before Lollipop. 100 or any negative value
	 * hides it on every version.
	 */
	public ProgressListener progressListener = new ProgressListener() {

		@Override
		public void onProgressChanged(int progress) {
			if (progress < 100 && progress >= 0) {
				// 5.0 버전부터는 로딩바를 갱신하지 않는다.
				if (!DeviceUtils.isLollipopOrLater()) {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
				}
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	};

	private SlideMenuCallback slideMenuCallbacks = new SlideMenuCallback() {
	};

	/**
	 * A successful login loads the profile, then resyncs panel metadata when an age-based update
	 * or an age band change is due. startMetaApi comes before the request, and completeMetaApi and
	 * processLogin run in the callback whatever the result, so the backup flow continues even
	 * after a failed request. EVENT_LOGIN expects a non-null msg. Logout resets the index to 0 and
	 * clears the profile.
	 */
	private LoginEventListener loginListener = new LoginEventListener() {

		@Override
		public void onLoginEvent(int code, String msg) {
			switch (code) {
			case LoginManager.EVENT_LOGIN:
				if (msg.equals("success")) {
					CrashReporter.getInstance(AppHelper.getContext()).reportWarning(
							"MAIN_LOGIN_EVENT ");
					// 로그인된 상태에서 프로필 정보를 요청한다.
					ProfileInfoConnector.getInstance(getBaseContext()).load(ProfileInfoConnector.RETRIVE_TYPE.RETRIVE_LOGIN);
					ProfileInfoConnector.getInstance(getBaseContext()).setRetrieved(false);

					if (MenuPanelManager.getInstance().needToUpdateByAge()) {
						UserDataBackupManager.startMetaApi();
						MenuPanelManager.getInstance().requestReplaceList(new MenuPanelManager.MetadataListener() {
							@Override
							public void onResult(final int result) {
								if (result == 200) {
									MenuPanelManager.getInstance().updateAgeBand(); // 연령대 갱신여부업데이트
									AppHelper.showDevToast("Meta data has been replaced",Toast.LENGTH_SHORT);
									Logger.d("UserDataBackupManager", "mainactivity login event, requestReplaceList "+result);
								}
								UserDataBackupManager.completeMetaApi();
								UserDataBackupManager.processLogin("BACKUP_META_API_COMPLETE ");
							}
						});
					} else if (MenuPanelManager.getInstance().isAgeBandChanged()) {
						UserDataBackupManager.startMetaApi();
						MenuPanelManager.getInstance().requestUpdateSequence(new MenuPanelManager.MetadataListener() {
							@Override
							public void onResult(final int result) {
								if (result == 200) {
									MenuPanelManager.getInstance().updateAgeBand(); // 연령대 갱신여부업데이트
									AppHelper.showDevToast("Meta data sequence has been updated",Toast.LENGTH_SHORT);
									Logger.d("UserDataBackupManager", "mainactivity login event, requestUpdateSequence "+result);
								}
								UserDataBackupManager.completeMetaApi();
								UserDataBackupManager.processLogin("BACKUP_META_API_COMPLETE ");
							}
						});
					}
					else {
						UserDataBackupManager.processLogin("BACKUP_LOGIN_LISTENER ");
					}
				}
				break;
			case LoginManager.EVENT_LOGOUT:
				applyIndex(0);
				ProfileInfoConnector.getInstance(getBaseContext())
						.clearProfile();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Only meCount is used. A count of 0 or less broadcasts a badge of 0, but applyIndex receives
	 * the raw count. Events that arrive while finishing are dropped.
	 */
	HomeNotiManager.NotiListener mainDataListener = new HomeNotiManager.NotiListener() {
		@Override
		public void onNotiCountChanged(boolean isMeNew, boolean isCafeNew, int meCount, int mailCount, int noteCount, int mileageCount, int bizCount) {
			if (isFinishing()) {
				return;
			}
			if(meCount>0) {
				BadgeNotificator.getInstance().broadcastBadgeEvent(getApplicationContext(),meCount);
			}
			else {
				BadgeNotificator.getInstance().broadcastBadgeEvent(getApplicationContext(),0);
			}
			applyIndex(meCount);
		}
	};
	
	/**
	 * The drawer state is passed along, so the load knows whether the menu is on screen.
	 */
	private void refreshMainData() {
		HomeNotiManager.loadNotiCount(isDrawerOpen());
	}

	/**
	 * The long interval is checked first. A stop at least that long goes fully home and closes the
	 * drawer; one only past the short interval resets home. Example with intervals of 600 and
	 * 3600: a 1000-second stop resets home, and a 4000-second stop goes home. stopTime is then
	 * cleared, so each stop counts once.
	 */
	private void handleResumeTimeout() {
		if (stopTime != 0) {
			int currentTime = (int) (System.currentTimeMillis() / 1000);
			if (isAutoHideElapsed(stopTime, currentTime)) {
				goToHomeAndClose();
			} else if (isRefreshDue(stopTime, currentTime)) {
				resetToHome();
			}
			clearStopTime();
		}
	}

	/**
	 * A start time of 0 or less never counts as elapsed. Both times are in seconds, and the
	 * difference is compared with >=.
	 */
	private boolean isAutoHideElapsed(int startTime, int checkTime) {
		boolean result = false;
		if (startTime > 0) {
			result = (checkTime - startTime >= MenuPanelManager.getInstance()
					.getRefreshIntervalLong());
		}
		return result;
	}

	private boolean isRefreshDue(int startTime, int checkTime) {
		boolean result = false;
		if (startTime > 0) {
			result = (checkTime - startTime >= MenuPanelManager.getInstance()
					.getRefreshIntervalShort());
		}
		return result;
	}

	private void recordStopTime() {
		stopTime = (int) (System.currentTimeMillis() / 1000);
	}

	private void clearStopTime() {
		stopTime = 0;
	}

	/**
	 * Counts are applied through runOnUiThread, so the fragment call runs on the main thread
	 * whichever thread reports the change.
	 */
	BadgeNotificator.BadgeCountListener badgeListener = new BadgeNotificator.BadgeCountListener() {
		@Override
		public void onBadgeCountChanged(final int activecount) {
			if (isFinishing()) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					applyIndex(activecount);
				}
			});
		}
	};
	/**
	 * Posts to the UI thread and refreshes login-dependent data, skipping the work while
	 * finishing.
	 */
	BadgeNotificator.BadgeEventListener notificationListener = new BadgeNotificator.BadgeEventListener() {
		@Override
		public void onBadgeEvent() {
			if (isFinishing()) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshLoginUi();
				}
			});
		}
	};

	/**
	 * Must run after setContentView. On KitKat and later, content is laid out under the system
	 * bars. The drawer starts locked closed, so only code opens it. Opening unlocks it so the user
	 * can swipe it shut, and closing locks it again.
	 */
	private void initViews() {
		if(DeviceUtils.hasKitKatApi()) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		// View Binding
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerShadow(R.drawable.bg_shadow, Gravity.LEFT);
		drawerLayout.setDrawerShadow(R.drawable.bg_shadow_right, Gravity.RIGHT);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				slideMenu.refreshAll();
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				Fragment current = getCurrentFragment();
				if (current instanceof AbsHomeFragment) {
					AbsHomeFragment page = (AbsHomeFragment) current;
					page.dismissContent(true);
				}
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// A panel requested by the home page while the drawer was open is shown only after
				// the close. The id is cleared so it applies only once.
				if (pendingClosePanelId != null && sectionViewer != null) {
					sectionViewer.moveToPanel(pendingClosePanelId, false, true);
				}
				pendingClosePanelId = null;
				slideMenu.onMenuOpened();
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				if (homeListener != null) {
					homeListener.onComplete();
				}
			}
		});
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		drawerView = findViewById(R.id.drawer_container);
		slideMenu = new SlideMenuController(this, (RelativeLayout) findViewById(R.id.container), drawerLayout);
		slideMenu.setReceiveListener(slideMenuCallbacks);
		slideMenu.createScrollView();
		slideMenu.onMenuIdle();

		headerView = findViewById(R.id.header_setup_btns);
		// The home's controls: search box, menu button, section edit and recommendations.
		View.OnClickListener homeControls = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.home_search_box:
					openSearchSuggest();
					break;
				case R.id.home_menu_btn:
					openDrawer();
					break;
				case R.id.home_section_edit_btn:
					openSectionEdit();
					break;
				case R.id.home_recommend_btn:
					openRecommend();
					break;
				}
			}
		};
		// One listener serves all four header buttons. Each id must exist in headerView, or
		// setOnClickListener fails on a null view.
		for (int id : new int[] {R.id.home_search_box, R.id.home_menu_btn, R.id.home_section_edit_btn, R.id.home_recommend_btn}) {
			headerView.findViewById(id).setOnClickListener(homeControls);
		}
		urlBarContainer = findViewById(R.id.url_bar_container);

		urlBar = (HomeUrlBar) findViewById(R.id.url_bar);
		urlBar.setOnUrlBarClickListener(new HomeUrlBar.OnUrlBarClickListener() {
			@Override
			public void onRefreshClick() {
				if (LightNaverCookieController.isLightEnabled()) {
					showLightHomeFragment();
				} else {
					if (sectionViewer != null && getCurrentFragment() instanceof SectionViewerFragment) {
						sectionViewer.onBannerHidden();
					}
				}
			}

			@Override
			public void onUrlClick() {
				Intent intent = new Intent(MainActivity.this, URLInputActivity.class);
				// Request code 2006 sends the result to handleUrlResult through onActivityResult.
				startActivityForResult(intent, 2006);
			}

			@Override
			public void onTabCountClick() {
				BrowserLauncher.openMultiController(MainActivity.this);
			}
		});
		
		naverBanner = (LightNaverBanner) findViewById(R.id.naver_banner);
		// Going to the banner resets the light-setting cookie and then refreshes whichever home
		// fragment is current.
		naverBanner.setOnBannerClickListener(new LightNaverBanner.OnBannerClickListener() {
			@Override
			public void onBannerGo() {
				LightNaverCookieController.resetLightSettingCookie();
				refreshHome();
			}

		});
		

		gestureOverlay = (GestureOverlayView) findViewById(R.id.gesture_overlay);
	}

	/**
	 * A current fragment that matches the light cookie only hides its banner. A mismatch, or no
	 * fragment, goes through showHome, which builds the fragment that fits the cookie.
	 */
	private void syncFragmentWithCookie() {
		Fragment fragment = getCurrentFragment();
		boolean isLightHome = LightNaverCookieController.isLightEnabled();
		if (fragment == null) {
			showHome();
		}
		if (fragment instanceof SectionViewerFragment && !isLightHome) {
			if (sectionViewer != null) {
				sectionViewer.onBannerHidden();
			}
		} else if (fragment instanceof LightMainFragment && isLightHome) {
			if (lightHome != null) {
				lightHome.onBannerHidden();
			}
		} else {
			showHome();
		}
	}

	private void refreshLoginUi() {
		if (LoginManager.getInstance().isLoggedIn()) {
			refreshMainData();
		} else {
			applyIndex(0);
		}
	}

	/**
	 * The same light home is kept when it is on screen. Otherwise a new one replaces whatever is
	 * showing.
	 */
	private void showLightHomeFragment() {
		if (lightHome != null && getCurrentFragment() instanceof LightMainFragment) {
			if (lightHome != null) {
				lightHome.onBannerHidden();
			}
		} else {
			showLightHome();
		}
	}

	/**
	 * The title defaults to "MY", and its angle brackets are escaped because the message goes
	 * through Html.fromHtml, so a title cannot add tags. The snackbar waits 200 ms after posting.
	 * On KitKat it is shown a second time 70 ms later. Its action marks a pending refresh and
	 * opens the drawer.
	 */
	private void showPanelAddedSnackbar(Bundle extras) {
		String panelTitle = extras.getString("extra_my_panel_add_title");
		if (TextUtils.isEmpty(panelTitle)) {
			panelTitle = "MY";
		}
		panelTitle = panelTitle.replace("<", "&lt;").replace(">", "&gt;");
		final String html = getResources().getString(
				R.string.message_add_comp, panelTitle);

		contentContainer.postDelayed(new Runnable() {

			@Override
			public void run() {
				final Snackbar snackbar = Snackbar.make(contentContainer, Html.fromHtml(html),
						Snackbar.LENGTH_LONG);
				View view = snackbar.getView();
				view.setBackgroundColor(Color.parseColor("#323232"));
				TextView msg = (TextView) view
						.findViewById(R.id.snackbar_text);
				msg.setTextColor(Color.WHITE);
				snackbar.setActionTextColor(Color.parseColor("#00de43"));
				snackbar.setAction("판관리 이동", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						markPendingRefresh();
						drawerLayout.openDrawer(drawerView);
					}
				});
				snackbar.show();
				if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
					snackbar.getView().postDelayed(new Runnable() {
						@Override
						public void run() {
							snackbar.show();
						}
					}, 70);
				}
			}
		}, 200);
	}

	/**
	 * Uses the typed URL if present. Otherwise a search URL is built from the keyword and its
	 * source, and today's search count goes up by one. For hosts ServiceUrls accepts, home is
	 * reset first when not finishing. The page then opens as a new in-app browser tab reordered to
	 * the front.
	 */
	private void handleUrlResult(int resultCode, Intent data) {
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		
		String url = data.getStringExtra("inputUrl");
		if (TextUtils.isEmpty(url)) {
			String text = data.getStringExtra("EXTRA_KEYWORD");
			url = BrowserLauncher.buildSearchUrl(text, data.getStringExtra("EXTRA_SEARCH_TEXT_SOURCE"));
			SearchCountLog.incrementToday();
		}
		
		if (url != null && url.length() > 0) {
			if (ServiceUrls.isTrustedHost(url) && !isFinishing()) {
				showHome();
			}
			BrowserIntentOptions option = new BrowserIntentOptions();
			option.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
			BrowserLauncher.openInAppBrowser(this, url, MultiWebViewMode.ADD, option);
		}
	}

	/**
	 * The commit is asynchronous, so getCurrentFragment returns the old fragment until the
	 * transaction runs.
	 */
	void replaceFragment(Fragment newFragment) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.viewer_container, newFragment, "VIEWER#" + newFragment.hashCode());
		ft.commit();
	}

	public void closeDrawers() {
		if (drawerLayout != null) {
			drawerLayout.closeDrawers();
		}
	}
	
	/**
	 * The order matters here. Startup work comes first, then setContentView, then view binding,
	 * then fragmentManager, and only then intent handling, because showHome and handleIntent need
	 * both the views and the manager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DeviceUtils.isLollipopOrLater()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}
		Context context;
		// If the application context is not available, the activity's own context is stored and an
		// error report is sent, so startup can continue.
		try {
			context = SearchApplication.getAppContext();
		} catch (NullPointerException e) {
			context = getApplicationContext();
			SearchApplication.setAppContext(context);
			NativeError err = new NativeError("getAppContext_null \r\n");
			CrashReporter.getInstance(context).sendByLevel(AbstractReportSender.SendLevel.ERROR, null, err);
		}
		startupController = new SearchStartupController(context);
		startupController.activity = this;
		Intent intent = getIntent();
		fromTutorial = false;
		boolean needMeta = true;
		boolean isLoggedIn = false;
		// Launch extras are read only on a fresh start. After a restore, the defaults mean
		// metadata is reloaded and the backup check runs.
		if (intent != null && savedInstanceState == null) {
			if (intent.getIntExtra("extra_tutorial", -1) != -1) {
				fromTutorial = true;
			}
			needMeta = intent.getBooleanExtra("extra_need_meta", true);
			isLoggedIn = intent.getBooleanExtra("extra_tuto_loggedin", false);
		}
		
		Logger.d("Metadata", "MainActivity. fromTutorial=" + fromTutorial+ " needMetaData=" + needMeta);
		// On a restore the database and screen metrics are set up again before the startup flow
		// uses them.
		if(savedInstanceState != null) {
			AppHelper.initDb(this.getApplicationContext());
			ScreenInfo.create(this.getBaseContext());
			Logger.i("MainActivity onCreate()", "savedInstanceState restore success");
		}
		startupController.applyDebugMode();
		startupController.startFirstRunFlow();
		
		if (needMeta) {
			MenuPanelManager.getInstance().reloadMeta();
		}
		
		// The launch backup check is skipped only when coming from the tutorial with a login.
		if (!fromTutorial || !isLoggedIn) {
			UserDataBackupManager.checkOnLaunch();
		}

		PushCoreAgent.initialize(getApplicationContext());
		NoticeManager noticeManager = NoticeManager.getInstance();
		noticeManager.init(getApplicationContext(), new DefaultRequestHandler(true, false));
		noticeManager.loadCache();
		
		PushCoreAgent.startPushNoti();
		LoginManager.getInstance().nonBlockingSsoLogin(this, null);

		setContentView(R.layout.activity_main);
		NaverILayout naverIButtonWrapper = null;
		// The button wrapper is bound only on Lollipop and later. It stays null below that, and
		// later code tests for null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			naverIButtonWrapper = (NaverILayout) findViewById(R.id.naver_i_wrapper);
			naverIButtonWrapper.setTopMargin(getResources().getDimensionPixelSize(R.dimen.common_header_height));
		}

		rootContainer = (ViewGroup) findViewById(R.id.root_container);
		contentContainer = (ViewGroup) findViewById(R.id.content_container);
		postContainer = (ViewGroup) findViewById(R.id.post_container);

		initViews();
		fragmentManager = getSupportFragmentManager();
		connectProfileInfo();
		refreshProfile();
		
		if(!LightNaverCookieController.isLightEnabled()) {
			loadSpecialLogo();
		}
		LoginManager.getInstance().addLoginEventListener(loginListener);
		HomeNotiManager.addListener(mainDataListener);
		// Notification 받기
		BadgeNotificator.getInstance().addBadgeCountListener(badgeListener);
		BadgeNotificator.getInstance().addBadgeEventListener(notificationListener);

		boolean launcherIntent = false;
		// After a restore, the fragment manager restores the viewer itself, so intent routing runs
		// only on a fresh create.
		if (savedInstanceState == null) {
			launcherIntent = getIntent().getBooleanExtra("extra_launcher", false);
			if (launcherIntent) {
				showHome();
			} else {
				if (!handleIntent(getIntent())) {
					showHome();
				}
			}
		}
		
		// The in-app button is shown on every create except a launcher start, and only when the
		// wrapper was bound.
		if (!launcherIntent && naverIButtonWrapper != null) {
			NaverIButton naverIButton = (NaverIButton)naverIButtonWrapper.findViewById(R.id.naver_i_button);
			naverIButton.showInApp();
		}

		if (CountryFinder.isAbroad()) {
			long bt = System.currentTimeMillis();
			AbroadStatsManager.recordBootTime();
			AbroadAlarmManager.getInstance().register();
			Logger.d("abroad", "Mainactivity oncreate ="+(System.currentTimeMillis() - bt) );
			Logger.d("abroad", "Mainactivity usage =" + TrafficStats.getUidRxBytes(android.os.Process.myUid()));
		}

		AbroadInfoProcessor.checkArrival();

		GestureManager.getInstance().setGestureStopped(false);

    	UserDataBackupManager.setResultListener(backupCallback);
    	UserDataBackupManager.backupOnAppLaunch();
    	initWebEngine();
    	showCleanedSectionToast();
    	CufeedCounter.createInstance();
    	MyPanelFilter.getInstance().fetchRemotePanelList();
    	
    	// The splash view is kept only for a fresh launcher start that neither skips the splash
    	// nor comes from the tutorial. onResume starts it.
    	if(intent!=null) {
    		boolean isAppLauch = intent.getBooleanExtra("extra_launcher", false);
    		boolean isSkipSplash = intent.getBooleanExtra("extra_skip_splash", false);
    		if(isAppLauch) {
				if(savedInstanceState == null) {
					if(!isSkipSplash && !fromTutorial) {
						splashView = (SplashView) findViewById(R.id.splash_view);
					}
				}
				AppPreferences.setValue(R.string.key_main_headshot_show, true);
			}
    	}
		boolean showIntro = AppPreferences.getBoolean(R.string.key_lab_main_intro_animation);
		if(showIntro == false) {
			// With the intro preference off, the current fragment runs its intro after 2000 ms.
			// The Throwable catch absorbs a missing or non-home fragment.
			postContainer.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(isFinishing()) return;
					try {
						AbsHomeFragment page = (AbsHomeFragment) getCurrentFragment();
						page.showIntroAnimation();
					} catch (Throwable e) {
					}
				}
			}, 2000);
		}
	}

	@Override
	protected void onDestroy() {
		// Marks the app inactive before the base class tears down.
		AppPreferences.getPrefs().setBoolean("keyActiveAppCheck", false);
		super.onDestroy();
		LoginManager.getInstance().removeLoginEventListener(loginListener);
		HomeNotiManager.removeListener(mainDataListener);
		UserDataBackupManager.clearResultListener();
		if (profileInfoConnector != null) {
			profileInfoConnector.clearImageListeners();
		} else {
			ProfileInfoConnector.getInstance(getBaseContext())
					.clearImageListeners();
		}
		releaseResources();
	}
	
	/**
	 * Example: with lastTime 0 the difference is far above 432000, so the cache is cleared and now
	 * is saved. A later exit within 5 days leaves the cache alone. If the clock moved back, the
	 * difference is negative and nothing is cleared. The end time is written on every exit.
	 */
	void releaseResources(){
		int now = (int) (System.currentTimeMillis() / 1000);
		// When the key is missing the last clear time defaults to 0, so the first exit clears the cache.
		int lastTime = AppPreferences.getPrefs().getInt("keyLastAppCacheClear", 0);
		int diffTime = now - lastTime;
		int intervalTime = 60*60*24*5;	// 5 days = 432,000 seconds
		if(diffTime >= intervalTime){
			AppStorage.clearCache(this);
			AppPreferences.getPrefs().setInt("keyLastAppCacheClear", now);
		}
		AppPreferences.getPrefs().setInt("keyActiveAppEndTime", now);
		
		startupController.hideWidget();
		if(WebEngine.isNaverWebView()){
			NativeCrashHandler.removeSavedUrl();
			NativeCrashHandler.clearRetryUrl();
		}
		// The badge listeners added in onCreate are removed here, after the slide menu is torn
		// down.
		slideMenu.onMenuDestroyed();
		BadgeNotificator.getInstance().removeBadgeCountListener(badgeListener);
		BadgeNotificator.getInstance().removeBadgeEventListener(notificationListener);
	}

	
    /**
     * Only result 2 leads to the recovery popup, and only when no notice task is pending and the
     * activity is resumed. Otherwise it just logs.
     */
    UserDataBackupManager.ResultListener backupCallback = new UserDataBackupManager.ResultListener() {
  		@Override
  		public void onResult(final int result, final BackupController controller) {
  			final MainActivity activity = MainActivity.this;
  			if(activity==null || activity.isFinishing()) return;
  			runOnUiThread(new Runnable() {
  				@Override
  				public void run() {
  					if(result == 2 && startupController != null && !startupController.hasNoticeTask()) {
  						if(activity==null) return ;
  						if(activity.isFinishing()) return ;
  						if(activity.mResumed) {
 						    UserDataBackupManager.showRecoverPopupIfNeeded(activity);
  						}
  	                    else{
  	                    	Logger.d("MainActivity", "main activity not resumed");
  	                    }
  					}
  				}
			});		
  		}
  	};
  	
    /**
     * The stored value is a ';'-separated list of panel ids, and only known panels that are now
     * hidden are named. Example: three hidden panels show the first title plus a count of 2. The
     * key is always removed, so the toast appears at most once, even though onCreate and onStart
     * both call this.
     */
    private void showCleanedSectionToast() {
    	String menuids = AppPreferences.getPrefs().getString("keyLabCleanSectionList", null);
    	if(TextUtils.isEmpty(menuids)) return;
    	String[] menuidArr = menuids.split(";");
    	List<String> menuNameList = new ArrayList<String>();
    	
    	if(menuidArr!=null && menuidArr.length>0) {
			for(String menuID : menuidArr) {
				PanelData panel = MenuPanelManager.getInstance().findPanel(menuID);
				if(panel !=null && !panel.isVisible()) {
					menuNameList.add(panel.title);
				}
			}
			if(menuNameList.size() >0) {
				if(menuNameList.size() ==1) {
					String msg = "<font color=\"#00c73c\">"+menuNameList.get(0)+"</font> 주제가 자동 정리되었습니다.";
					Toast.makeText(this, Html.fromHtml(msg), Toast.LENGTH_SHORT).show();
				}
				else {
					String msg = "<font color=\"#00c73c\">"+menuNameList.get(0)+" 외 "+(menuNameList.size()-1)+"개</font> 주제가 자동 정리되었습니다.";
					Toast.makeText(this, Html.fromHtml(msg), Toast.LENGTH_SHORT).show();
				}
			}
    	}
    	AppPreferences.getPrefs().remove("keyLabCleanSectionList");
    }
	 

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent comes first because handleIntent reads the activity intent.
		setIntent(intent);
		// A handled intent also clears stopTime, so the next onResume does not reset home on top
		// of it.
		if (handleIntent(intent)) {
			closeDrawer();
			clearStopTime();
			return;
		}
		if (intent == null) {
			return;
		}
		
		if (intent.getBooleanExtra("extra_open_slide", false)) {
			openDrawerIfClosed();
		} else {
			closeDrawer();
		}
		
		// Scroll-to-top applies only when a home fragment is current; it moves to page 0.
		if (intent.getBooleanExtra("extra_scroll_top", false)) {
			Fragment fragment = getCurrentFragment();
			if (fragment == null || !(fragment instanceof AbsHomeFragment)) {
				return;
			}
			AbsHomeFragment home = (AbsHomeFragment) fragment;
			home.onPageChanged(0);
		}
	}

	/**
	 * All three flags are set, so SetupActivity is brought up in a new task and reused if already
	 * on top.
	 */
	public void onClickSetup(View view) {
		Intent intent = new Intent(this, SetupActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * The open state is read before new layout params are set. In landscape the drawer is as wide
	 * as the screen. In portrait it fills the parent, shifted left by 64 dp. A drawer that was
	 * open is reopened in a post, after the new layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (drawerLayout == null || drawerView == null) {
			return;
		}
		boolean opened = drawerLayout.isDrawerOpen(drawerView);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (drawerView != null) {
				DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(ScreenInfo.mWidth, ViewGroup.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.LEFT;
				drawerView.setLayoutParams(params);
			}
		} else {
			if (drawerView != null) {
				DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				params.leftMargin = -ScreenInfo.dp2px(64);
				params.gravity = Gravity.LEFT;
				drawerView.setLayoutParams(params);
			}
		}

		if (opened) {
			drawerView.post(new Runnable() {
				
				@Override
				public void run() {
					drawerLayout.openDrawer(drawerView);
				}
			});
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * First the drawer is closed; then the current fragment can consume the press through
	 * canShowBanner. The cast needs an AbsHomeFragment to be current.
	 */
	public boolean consumeBackPress() {
		if (drawerLayout.isDrawerOpen(drawerView)) {
			closeDrawer();
			NClickTracker.getInstance().sendClick("xpt.bkclose");
			return true;
		} else if(((AbsHomeFragment) getCurrentFragment()).canShowBanner()){
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (slideMenu != null) {
			slideMenu.onMenuClosed();
		}
		if(naverBanner != null) {
			naverBanner.hideBanner(true);
		}
		// The volume listener added on each onResume is removed on each pause, so listeners do not
		// pile up.
		removeVolumeListener(volumeController);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Logger.d("MainActivity", "onRestoreInstanceState, mIsSavedState="+mIsSavedState+ ", lightfagment="+(lightHome!=null)+", curFragment:sectionViewer="+(getCurrentFragment() instanceof SectionViewerFragment)+",:light="+(getCurrentFragment() instanceof LightMainFragment)+",:lightCookie="+LightNaverCookieController.isLightEnabled());
		// The drawer goes back to locked closed after a restore, as in initViews.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	@Override
	protected void onResume() {
		// Secret-mode colors and the root background are set before super.onResume, so the screen
		// returns with the right look.
		boolean isSecretOn = FeatureLabManager.getInstance().isTurnedOn("SECRET");
		setSecretModeUi(isSecretOn);
		rootContainer.setBackgroundColor(urlBar.getBgColor());
		super.onResume();
		
		// With a dirty panel list, home is forced if the restart checker asks for it or the long
		// interval has passed since onStop. In that branch handleResumeTimeout does not run.
		if (MenuPanelManager.getInstance().isDirty()) {
			boolean needHide = RestartHomeChecker.getInstance().shouldRestartHome(this);
			if (!needHide) {
				int currentTime = (int) (System.currentTimeMillis() / 1000);
				needHide = isAutoHideElapsed(stopTime, currentTime);
			}
			if (needHide) {
				handlePendingPanel(true);
			} else {
				handlePendingPanel(false);
			}
		} else {
			RestartHomeChecker.getInstance().checkRestartHome(this);
			handleResumeTimeout();

			if (LightNaverCookieController.isLightEnabled()) {
				if (lightHome != null) {
					lightHome.reloadIfNeeded();
				}
			} else if (sectionViewer != null) {
				sectionViewer.refreshSectionViews();
				if (drawerOpenOnResume) {
					drawerOpenOnResume = false;
					sectionViewer.showFooterBanner();
				}
			}
		}
		// Cleared in both branches, so one stop never triggers two resets.
		clearStopTime();

		if (slideMenu != null) {
			slideMenu.onMenuScrolled();
		}
		
		refreshLoginUi();
		urlBar.updateTabCount();
		NLocationManager.getInstance(this).retryPendingDialog();
		pendingReload = false;
		
		setupCountryHandler();
		
		UserDataBackupManager.checkBackupOnResume(this,this.startupController.hasNoticeTask());
		
		if(FeatureLabManager.getInstance().isTurnedOn("VOLUME")) {
			// The handler is created once and registered again on every resume, matching the
			// removal in onPause.
			if(volumeController == null) {
				volumeController = new HomeVolumeKeyHandler(this);
			}
			addVolumeListener(volumeController);
		}
		
		NaverILayout naverIButtonWrapper = (NaverILayout) findViewById(R.id.naver_i_wrapper);
		if (naverIButtonWrapper != null) {
			if (FeatureLabManager.getInstance().isTurnedOn("NAVERI")) {
				if (naverIButtonWrapper.getVisibility() != View.VISIBLE) {
					naverIButtonWrapper.setVisibility(View.VISIBLE);
				}
				naverIButtonWrapper.enableRepositioning();

				NaverIButton button = (NaverIButton)naverIButtonWrapper.findViewById(R.id.naver_i_button);
				boolean isOn = AppPreferences.getBoolean(R.string.key_naver_i_on_flag);
				// A one-shot flag: it is cleared before the delayed 2000 ms show, so the button
				// appears this way once per setting.
				if (isOn) {
					AppPreferences.setValue(R.string.key_naver_i_on_flag, false);
					button.showHomeDelayed(2000l);
				}
			} else {
				naverIButtonWrapper.setVisibility(View.GONE);
			}
		}
		
		// The splash starts only on Marshmallow or later, and the field is cleared so later
		// resumes do not start it again.
		if(SystemInfo.isMoreThanMarshmallow() && splashView != null) {
			splashView.setOnSplashListener(new SplashView.SplashListener() {
				
				@Override
				public void onSplashStart() {
					AppHelper.enterImmersiveMode(MainActivity.this);
				}
				
				@Override
				public void onSplashEnd() {
					AppHelper.exitImmersiveMode(MainActivity.this);
				}
				
				@Override
				public void onSplashDismissed() {
				    AppHelper.exitImmersiveMode(MainActivity.this);
				}
			});
			splashView.start();
			splashView = null;
		}
	}
	private SplashView splashView;
	
	private void setSecretModeUi(boolean secretModeOn) {
		urlBar.setSecretModeUI(secretModeOn);
		if(secretModeOn) {
			urlBarContainer.setBackgroundResource(R.color.secret_header_gradient_bg);
			findViewById(R.id.shadow_view).setBackgroundResource(R.color.secret_header_gradient_bg);
		}
		else {
			urlBarContainer.setBackgroundColor(Color.parseColor("#999999"));
			findViewById(R.id.shadow_view).setBackgroundResource(R.color.bg_shadow_down);
		}
	}
	
	@Override
	protected void onStart() {
		// The panel cache update comes before super.onStart. The cast requires the current
		// fragment to be a home fragment or null.
		MenuPanelManager.getInstance().tryUpdateCache();
		super.onStart();
		AbsHomeFragment page = (AbsHomeFragment) getCurrentFragment();
		if (page != null) {
			page.dismissContent(false);
		}
		
		if (slideMenu != null) {
			slideMenu.onMenuResumed();
		}
		showCleanedSectionToast();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The stop time recorded here is measured against the refresh intervals on the next
		// onResume.
		recordStopTime();
		
		// Pending panel-management changes are applied only to a section viewer that is on screen.
		if(MenuPanelManager.getInstance().consumePendingUpdate()) {	// 판관리 변경사항이 있으면 업데이트
			if(sectionViewer != null && getCurrentFragment() instanceof SectionViewerFragment) {
				sectionViewer.refreshPanels();
			}
		}
		
		if (slideMenu != null) {
			slideMenu.onMenuPaused();
		}
	}

	public void openSearchSuggest() {
		Intent intent = new Intent(this, SearchWindowSuggestListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public LightNaverBanner getNaverBanner() {
		return naverBanner;
	}

	/**
	 * The banner is hidden before the drawer opens.
	 */
	public void openDrawer() {
		if(naverBanner != null){
			naverBanner.hideBanner(false);
		}
		drawerLayout.openDrawer(drawerView);
	}

	public void openSectionEdit() {
		if(naverBanner != null){
			naverBanner.hideBanner(false);
		}
		openSectionManage(null);
	}

	public void openRecommend() {
		startActivity(new Intent(this, RecommendActivity.class));
		overridePendingTransition(R.anim.slide_in_right, R.anim.home_pull_out);
	}

	/**
	 * If the panel list is not dirty, nothing is rebuilt and the flag stays set until the next
	 * onResume clears it.
	 */
	public void refreshWithPending() {
		pendingReload = true;
		handlePendingPanel(false);
	}

	/**
	 * Visible panels are reset. If the list was not dirty, handlePendingPanel does nothing and
	 * showHome is used instead.
	 */
	public void reloadHomePanels() {
		MenuPanelManager.getInstance().tryUpdateCache();
		MenuPanelManager.getInstance().resetVisiblePanels();
		if (!handlePendingPanel(true)) {
			showHome();
		}
		if (sectionViewer != null && getCurrentFragment() instanceof SectionViewerFragment) {
			loadSpecialLogo();
		}
	}

	/**
	 * With the section viewer or no fragment current, this switches to the light home whatever the
	 * cookie says.
	 */
	public void refreshHome() {
		if (getCurrentFragment() instanceof LightMainFragment) {
			if (lightHome != null) {
				lightHome.onBannerHidden();
			}
		} else if (getCurrentFragment() == null 
				|| getCurrentFragment() instanceof SectionViewerFragment) {
				showLightHomeFragment();
		}
	}
	
	public void setUrlBarVisible(boolean visible) {
		urlBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		urlBarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	/**
	 * Shows a blocking progress dialog while the menu name is requested. Results other than 200
	 * and 304, or a finishing activity, give a failure toast; 500 gets the retry message. On
	 * success the panel is shown, added when autoAdd is set, or the edit dialog opens. The dialog
	 * is dismissed in every branch, and the method always returns true.
	 */
	public boolean checkPanelAndOpen(final String panelId, final boolean autoAdd) {
		progressDialog = ProgressDialog.show(this, "", "해당 페이지 확인 중입니다...", true);
		MenuPanelManager.getInstance().requestMenuName(panelId, new MenuPanelManager.MetadataListener() {
			@Override
			public void onResult(int result) {
				if (isFinishing() || (result != 200 && result != 304)) {
					if (result == 500) {
						AppHelper.showToast(R.string.menu_name_fail_network_retry, Toast.LENGTH_SHORT);
					}
					else {
						AppHelper.showToast(R.string.menu_name_fail, Toast.LENGTH_SHORT);
					}
				} else {
					MenuPanelManager.getInstance().tryUpdateCache();
					PanelData panel = MenuPanelManager.getInstance().findPanel(panelId);
					if (panel != null) {
						if (panel.isVisible()) {
							if(LightNaverCookieController.isLightEnabled()) {
								showLightHomeFragment();
							}
							else {
								showSectionViewer(panel.tabCode, panelId, true, false);
							}
						} else {
							if (autoAdd) {
								panel.visible = true;
								MenuPanelManager.getInstance().addPanel(panel);
								MenuPanelManager.getInstance().reloadPanels();
								if(LightNaverCookieController.isLightEnabled()) {
									showLightHomeFragment();
								}
								else {
									showSectionViewer(panel.tabCode, panelId, true, false);
								}
								TopicPanelHelper.showPanelAddedToast(panel.title);
							} else {
								showEditMenuDialog(panelId);
							}
						}
					} else {
						AppHelper.showToast(R.string.menu_name_not_found, Toast.LENGTH_SHORT);
					}
				}
				dismissProgressDialog();
			}
		});
		return true;
	}
	
	/**
	 * The section viewer path asks for a reload, so it always builds a new viewer on TODAY.
	 */
	public void showTodayPanel() {
		if(LightNaverCookieController.isLightEnabled()) {
			showLightHome();
		}
		else {
			showSectionViewer("TODAY", null, true, false);
		}
	}

	public void showHome() {
		if(LightNaverCookieController.isLightEnabled()) {
			showLightHomeFragment();
		}
		else {
			showHomeFragment();
		}
	}
	
	/**
	 * Tab categories are reset first. On the first page only the banner is hidden. Otherwise the
	 * edge panel hides its banner, and a posted task moves to visible panel 0. With a non-viewer
	 * fragment current, showSectionViewer always builds a new TODAY viewer.
	 */
	protected void showHomeFragment() {
		MenuPanelManager.getInstance().resetTabCategories();
		if(getCurrentFragment() instanceof SectionViewerFragment) {
			if(sectionViewer.isFirstPage()) {
				sectionViewer.onBannerHidden();
			}
			else {
				if(sectionViewer.isEdgePanel()) {
					sectionViewer.onBannerHidden();
				}

				AppHelper.post(new Runnable() {
					@Override
					public void run() {
						PanelData topPanel = MenuPanelManager.getInstance().getVisiblePanel(0);
						sectionViewer.moveToPanel(topPanel.id(), false, true);
					}
				});
			}
		}
		else {
			showSectionViewer("TODAY", null, false, false);
		}
	}

	/**
	 * Unlike closeDrawer and openDrawerIfClosed, this one is safe before initViews.
	 */
	public boolean isDrawerOpen() {
		if (drawerLayout != null && drawerView != null) {
			return drawerLayout.isDrawerOpen(drawerView);
		}
		return false;
	}
	
	public void closeDrawer() {
		if (!drawerLayout.isDrawerOpen(drawerView)) {
			return;
		}
		boolean isDrawerOpened = drawerLayout.isDrawerOpen(drawerView);

		if (isDrawerOpened) {
			drawerLayout.closeDrawer(drawerView);
		}
	}

	public void goToHomeAndClose() {
		closeDrawer();
		showHome();
		clearStopTime();
	}

	/**
	 * The quick-button gesture brings the quick menu back when its setting is on.
	 */
	@Override
	public void checkLqbSetting() {
		com.nhn.android.search.ui.widget.quickmenu.QuickMenuController.startQuickMenuService();
	}

	/**
	 * What the home page's script asks of the drawer and the panels (through MenuBridge).
	 */
	public class HomeDrawerListener {
		/** The panel to show once the drawer has closed. */
		public void setPendingClose(String panelId) {
			pendingClosePanelId = panelId;
		}

		/** Turns a known panel on or off, saves the order and redraws the home panels. */
		public void showPanel(String panelId, boolean on) {
			if (MenuPanelManager.getInstance().findPanel(panelId) != null) {
				MenuPanelManager.getInstance().setPanelVisible(panelId, on, true);
				reloadHomePanels();
			}
		}

		/**
		 * Goes through openDrawer, so the banner is hidden first.
		 */
		public void openLeftMenu() {
			openDrawer();
		}
	}

	/**
	 * The single listener handed out by getDrawerListener. It shares pendingClosePanelId with the
	 * drawer-closed callback.
	 */
	private final HomeDrawerListener drawerListener = new HomeDrawerListener();
	private String pendingClosePanelId;

	public HomeDrawerListener getDrawerListener() {
		return drawerListener;
	}

	/**
	 * Handles an intent URI that the home page sends as if the screen had been started with it.
	 */
	public void onSetNewIntent(String intentUri) {
		// A malformed URI is logged and dropped. A parsed one takes the full onNewIntent path,
		// including setIntent.
		try {
			onNewIntent(Intent.parseUri(intentUri, 0));
		} catch (java.net.URISyntaxException e) {
			Logger.e("MainActivity", "onSetNewIntent() bad intent uri " + intentUri);
		}
	}

	@Override
	protected void onHomeMove() {
		goToHomeAndClose();
	}

	/**
	 * Only a light home is switched to the section viewer. A section viewer already on screen is
	 * left as it is.
	 */
	public void goHome() {
		if (getCurrentFragment() == null) {
			showHome();
		} else if (!(getCurrentFragment() instanceof SectionViewerFragment)
				&& getCurrentFragment() instanceof LightMainFragment) {
			showHomeFragment();
		}
	}
	
	/**
	 * The drawer closes, the fragment is matched to the light cookie, and the stored stop time is
	 * dropped.
	 */
	public void resetToHome() {
		closeDrawer();
		syncFragmentWithCookie();
		clearStopTime();
	}

	/**
	 * Reflects only executed transactions, so right after a commit it still returns the previous
	 * fragment.
	 */
	protected Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.viewer_container);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is routed. Request 2014 needs non-null data for its data string.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2006:
				handleUrlResult(resultCode, data);
				break;
			case 2014:
				BrowserLauncher.openInAppBrowser(this, data.getDataString());
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void saveBeforeCookie(String current) {
		AppPreferences.setValue(R.string.key_last_country_v3, current);
	}

	/**
	 * The back press is consumed by the drawer or banner first, then by the startup widget; only
	 * then does the base class handle it.
	 */
	@Override
	protected boolean onBackKeyPressed() {
		if (!consumeBackPress()) {
			if(!startupController.showWidgetIfNeeded()) {
				return super.onBackKeyPressed();
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The menu key toggles the drawer, and the click code sent depends on whether the light
		// home is current.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (drawerLayout.isDrawerOpen(drawerView)) {
				drawerLayout.closeDrawer(drawerView);
				NClickTracker.getInstance().sendClick("xpt.hdclose");
			} else {
				drawerLayout.openDrawer(drawerView);
				if (getCurrentFragment() instanceof LightMainFragment) {
					NClickTracker.getInstance().sendClick("lth.hdopen");
				} else {
					NClickTracker.getInstance().sendClick("sch.hdopen");
				}
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	public void openDrawerIfClosed() {
		if (!drawerLayout.isDrawerOpen(drawerView)) {
			drawerLayout.openDrawer(drawerView);
		}
	}
	
	/**
	 * Returns the stored field that matches the current fragment's type, or null for any other
	 * fragment.
	 */
	public AbsHomeFragment getCurrentHomeFragment() {
		Fragment fragment = getCurrentFragment();
		AbsHomeFragment ret = null;
		if (fragment instanceof SectionViewerFragment) {
			ret = sectionViewer;
		}
		else if (fragment instanceof LightMainFragment) {
			ret = lightHome;
		}
		return ret;
	}
	
	@Override
	protected void restartTimerCheck() {
		RestartHomeChecker.getInstance().onActivityPaused(getApplicationContext(), this);
	}
	
	/**
	 * A loaded logo is kept in specialLogo, so viewers built later get it through
	 * applySpecialLogo. A failure applies no cover but leaves any earlier specialLogo in place.
	 */
	SpecialLogoLoader.LoadCallback specialLogoListener = new SpecialLogoLoader.LoadCallback() {
		@Override
		public void onLoadFailed() {
			applySpecialLogo(false, null);
		}
		
		@Override
		public void onLoaded(LogoConnector.LogoItem logo, byte[] bytes, byte[] bgBytes) {
			specialLogo = new CoverInfo(bytes, bgBytes, logo.logoIsGif, logo.logoBGIsGif, logo.bgColor, logo.indicatorColor, logo.url, logo.urlLeft, logo.urlRight);
			
			if(getCurrentFragment() instanceof SectionViewerFragment && sectionViewer != null) {
				applySpecialLogo(true, specialLogo);
			}
		}
	};
	
	/**
	 * Each call creates a new loader, and its result arrives through specialLogoListener.
	 */
	private void loadSpecialLogo() {
		SpecialLogoLoader logoLoader = new SpecialLogoLoader(this);
		logoLoader.setCallback(specialLogoListener);
		logoLoader.load();
	}
	/**
	 * Has an effect only while a section viewer is on screen.
	 */
	private void applySpecialLogo(boolean success, CoverInfo coverInfo) {
		if (getCurrentFragment() instanceof SectionViewerFragment && sectionViewer != null) {
			sectionViewer.setCoverInfo(success, coverInfo);
		}
	}
	private CoverInfo specialLogo;

	ProfileInfoConnector profileInfoConnector = null;
	ProfileInfoConnector.ImageListener profileInfoListener = new ProfileInfoConnector.ImageListener() {

		@Override
		public void onImageReady(Bitmap bmp, String url) {
		}
	};
	/**
	 * Set by checkPanelAndOpen and cleared by dismissProgressDialog after cancel.
	 */
	ProgressDialog progressDialog;
}
