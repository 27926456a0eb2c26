/*
 * Handles taps on the in-app browser's toolbar and more-menu items. onClick reads the MenuType
 * from a MenuDraggable view and dispatches to the fragment, web view, activity or capture plugin.
 * Afterwards it hides the more menu, refreshes toolbar state and sends a click-tracking code. The
 * activity comes from the constructor, and the fragment, web view and plugin are injected through
 * setters. setFragment also decides whether the listener serves the slide window, which changes
 * tracking prefixes and several intent extras. Branches whose required field is still null skip
 * their action, and many of them skip the trailing bookkeeping too.
 */
package com.nhn.android.search.browser.menu.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.BrowserUtils;
import com.nhn.android.search.browser.InAppBrowserActivity;
import com.nhn.android.search.browser.InAppBrowserFragment;
import com.nhn.android.search.browser.menu.moremenu.MoreMenuItem;
import com.nhn.android.search.browser.menu.toolbar.JSoupUrlThumbDownloader;
import com.nhn.android.search.browser.menu.toolbar.ToolbarView;
import com.nhn.android.search.browser.multiwebview.MultiWebViewMode;
import com.nhn.android.search.browser.plugin.CapturePlugin;
import com.nhn.android.search.browser.slidewebview.SlideWebViewFragment;
import com.nhn.android.search.kin.MemoWebView;
import com.nhn.android.search.lab.feature.night.BlueLightFilterAutoUse;
import com.nhn.android.search.lab.feature.night.BlueLightFilterManager;
import com.nhn.android.search.lab.feature.night.BlueLightFilterPrefs;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.lab.logging.NightModeLogEntry;
import com.nhn.android.search.setup.SetupActivity;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.MainNavigator;
import com.nhn.android.search.ui.control.searchwindow.suggest.SearchWindowSuggestListActivity;
import com.nhn.android.search.ui.recognition.RecognitionActivity;
import com.nhn.android.system.RuntimePermissions;
import com.nhn.android.system.SystemInfo;
import com.nhn.webkit.WebEngine;
import com.nhn.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MenuClickListener implements View.OnClickListener {

	/**
	 * Stays null until setFragment runs. Many cases return early while it is null, which skips
	 * both the more-menu handling and tracking at the end of onClick.
	 */
	private InAppBrowserFragment fragment = null;
	private WebView webView = null;
	private Activity activity = null;
	/**
	 * Derived only in setFragment. It selects the "2wd" tracking prefixes and is passed on to
	 * sharing, memo, setup and the capture plugin.
	 */
	private boolean fromSlideWindow = false;
	/**
	 * Set only by disableClick and never cleared here, so every later click is ignored for the
	 * life of this listener.
	 */
	private boolean clickDisabled = false;
    private CapturePlugin capturePlugin = null;

    public MenuClickListener(Activity activity) {
		this.activity = activity;
	}

	// NClick area prefix: toolbar or more menu, normal or two-window
	public static String makeNClickPrefix(boolean isMoreMenu, boolean fromSlideWindow) {
		// Combines the two flags into one of four area prefixes; for example, a more-menu item in
		// the slide window gives "2wd*m".
		if (isMoreMenu == false) {
			if (fromSlideWindow == false) {
				return "wct";
			} else {
				return "2wd";

			}
		} else {
			if (fromSlideWindow == false) {
				return "wct*m";
			} else {
				return "2wd*m";

			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View view) {
		// Checked before anything else, so a disabled listener does no action and no tracking.
		if (clickDisabled) {
			return;
		}

		// Only MenuDraggable views can report a MenuType; other views are ignored silently.
		if (!(view instanceof MenuDraggable)) {
			return;
		}

		MenuDraggable item = (MenuDraggable) view;

		MenuType menuType = item.getMenuType();
		switch (menuType) {
		// In this switch, a case that ends in return skips the shared post-processing and
		// sendNClick, while a case that ends in break falls through to them.
		case HOME:
			if (fragment != null) {
				MainNavigator.goToMain(activity);
			} else {
				return;
			}
			break;
		case PREV:
			if (fragment != null) {
				// The overlay is removed before navigating so it does not stay over the previous
				// or next page.
				fragment.removeOverlayView();

				onBackClick(view);
			} else {
				return;
			}
			break;
		case NEXT:
			if (fragment != null) {
				fragment.removeOverlayView();

				onForwardClick(view);
			} else {
				return;
			}
			break;
		case REFRESH:
			if (fragment != null) {
				// Reload needs both the fragment and the web view; the dictionary panel is closed
				// first.
				if (webView != null) {
					fragment.closeDictionaryPanel();
					webView.reload();

				} else {
					return;
				}
			} else {
				return;
			}
			break;
		case PAUSE:
			if (webView != null) {
				webView.stopLoading();
			}
			break;
		case BOOKMARK:
			if (fragment != null) {
				fragment.addBookmark();
			}
			break;
		case SHARE:
			if (fragment != null) {
				fragment.shareCurrentPage(fromSlideWindow);

			}
			break;
		case MORE:
			if (fragment != null) {
				fragment.toggleMoreMenu();

			}
			break;
		case CAPTURE:
            Logger.d("more", "InAppMoreMenuPanel.CAPTURE");
            if (capturePlugin != null) {
                // Plugin flags are rewritten on every click: busy follows the slide-window flag,
                // and sound is enabled only when the tap came from a more-menu item.
                capturePlugin.busy = fromSlideWindow;
                capturePlugin.soundEnabled = view instanceof MoreMenuItem;
                capturePlugin.execute(webView, null, null);
            }
			break;
		case MEMO:
            Logger.d("more", "InAppMoreMenuPanel.MEMO");
            if (activity != null) {
                if (webView != null) {
                    Intent intent = new Intent(view.getContext(), MemoWebView.class);
                    String title = null;
                    String url = null;
                    // The fragment's title and URL take priority; each falls back to the web
                    // view's value only when it is null.
                    if (fragment != null) {
                        title = fragment.getPageTitle();
                        url = fragment.getPageUrl();
                    }
                    if (title == null) {
                        title = webView.getTitle();
                    }
                    if (url == null) {
                        url = webView.getUrl();
                    }
                    intent.putExtra("extra_from_twowindow", fromSlideWindow);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                }
            }
			break;
		case URLCOPY:
            Logger.d("more", "InAppMoreMenuPanel.URLCOPY");
            // The URL must be non-null because it is copied as plain text under the label "URL".
            if (webView != null && webView.getUrl() != null && activity != null) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("URL", webView.getUrl());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, R.string.text_inappbrowser_url_copy, Toast.LENGTH_SHORT).show();
            }
			break;

		case DOWNLOAD:
			// Storage permission is requested asynchronously. Tracking for this case is sent only
			// from the callback when permission is granted, because sendNClick has no DOWNLOAD
			// entry.
			RuntimePermissions.requestStorage(fragment.getActivity(), granted -> {
				if (granted) {
					fragment.startPendingDownload();
					sendDownloadNClick(MenuType.DOWNLOAD, view);
				} else {
					showStoragePermissionSnackbar();
				}
			});
			break;

		case BROWSER:
            Logger.d("more", "InAppMoreMenuPanel.BROWSER");
            if (webView != null && webView.getUrl() != null && activity != null) {
                // If the helper throws, the stack trace is printed and a plain ACTION_VIEW intent
                // for the same URL is started instead.
                try {
                    BrowserUtils.openUrlInBrowserWithFallback(webView.getUrl(), activity);
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
                    activity.startActivity(browserIntent);
                }
            }
			break;
		case SETTING:
            Logger.d("more", "InAppMoreMenuPanel.SETTING");
            if (activity != null) {
                Intent intent = new Intent(activity, SetupActivity.class);
                intent.putExtra("EXTRA_IS_SECONDRY", fromSlideWindow);
                if (fragment != null) {
                    // Setup is launched only through the fragment, with request code 2005, so the
                    // result comes back to the fragment; without a fragment nothing is started.
                    fragment.startActivityForResult(intent, 2005);
                }
            }
			break;
		case ADDSHORTCUT:
            if (activity != null) {
                if (webView != null) {
                    // The favicon may be null; createDefaultIcon in the dialog builds the
                    // placeholder from whatever is passed.
                    Bitmap bitmap = webView.getFavicon();
                    showHomeShortcutDialog(activity, bitmap, view);
                }
            }
			break;
		case SBI:
            if (activity != null) {
                Intent iRecog = new Intent(activity, RecognitionActivity.class);
                iRecog.putExtra("extra_recog_type", 4);
                iRecog.putExtra("extra_result_multi_wvmode", MultiWebViewMode.ONLOAD);
                activity.startActivity(iRecog);
            }
			break;
		case SEARCHINPAGE:
			// Find-in-page opens only when the activity has no action mode running; old matches
			// are cleared and the dialog starts with empty text.
			boolean isActionModeStared = false;
			if (activity instanceof InAppBrowserActivity) {
				isActionModeStared = ((InAppBrowserActivity) activity)
						.getActionMode() != null;
			}
			if (webView != null && isActionModeStared == false) {
				webView.clearMatches();
				webView.showFindDialog("", true);
			}
			break;
		case BOOKMARKLIST:
			if (fragment != null) {
				fragment.loadHomeAfterLogin();
			} else {
				return;
			}
			break;
		case SITELIST:
			if (fragment != null) {
				fragment.openFavoriteSites();
			} else {
				return;
			}
			break;
		case DICTIONARY:
			if (fragment != null) {
				// When language features are disabled, a toast is shown and the case breaks rather
				// than returns, so the more menu is still hidden and the click is still tracked.
				if (fragment.isLanguageDisabled()) {
					if (activity != null) {
						Toast.makeText(activity,
								R.string.text_inappbrowser_language_disable,
								Toast.LENGTH_LONG).show();
					}
					break;
				}

				fragment.hideLanguageMenu();
			} else {
				return;
			}
			break;
		case TRANSLATOR:
			if (fragment != null) {
				if (fragment.isLanguageDisabled()) {
					if (activity != null) {
						Toast.makeText(activity,
								R.string.text_inappbrowser_translate_disable,
								Toast.LENGTH_LONG).show();
					}
					break;
				}
				fragment.showDictionaryToolbar();
			} else {
				return;
			}
			break;
		case PDF: {
			// Under this engine type the case returns after a toast, so neither post-processing
			// nor the "savepdf" tracking happens.
			if (WebEngine.mEngineType == WebEngine.WEBVIEW_TYPE.NAVER_WEBVIEW) {
				Toast.makeText(activity, "Naver WebEngine에서는 아직 지원되지 않는 기능입니다.",
						Toast.LENGTH_SHORT).show();
				return;
			}
			PrintManager printManager = (PrintManager) activity
					.getSystemService(Context.PRINT_SERVICE);
			String jobName;
			PrintDocumentAdapter printAdapter;
			// From Lollipop on, the adapter receives the title-based name and the print job gets a
			// fixed name; on older versions the title-based name becomes the job name and the
			// adapter takes no argument.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				jobName = "webview_pdf";
				printAdapter = webView.createPrintDocumentAdapter(getPdfJobName(webView));
			} else {
				jobName = getPdfJobName(webView);
				printAdapter = webView.createPrintDocumentAdapter();
			}

			// A null adapter only produces a failure toast; the case still breaks, so tracking
			// runs.
			if (printAdapter != null) {
				PrintAttributes printAttributes = new PrintAttributes.Builder()
						.build();
				printManager.print(jobName, printAdapter, printAttributes);
			} else {
				Toast.makeText(this.webView.getContext(), "PDF 저장에 실패했습니다.", Toast.LENGTH_SHORT).show();
			}

			break;
		}
		case MYSECTION:
			if (fragment != null) {
				fragment.addToMySection();
			} else {
				return;
			}
			break;

		case NIGHTMODE:
			BlueLightFilterPrefs prefs = BlueLightFilterManager.getInstance().getPrefs();
			if (prefs != null) {
				BlueLightFilterAutoUse use = prefs.getAutoUse();
				if (use != null) {
					// The new manual state is the inverse of whether the filter is active now. It
					// is applied, the filter state is recomputed, the setting is saved and a log
					// entry records the chosen state.
					boolean isOn = !BlueLightFilterManager.getInstance().isFilterActive();
					use.setManuallyOn(isOn);
					BlueLightFilterManager.getInstance().updateFilterState();
					BlueLightFilterAutoUse.saveBlueLightFilterAutoUse(use);
					NightModeLogEntry entry = new NightModeLogEntry(isOn);
					LabLogManager.getInstance().send(entry);
				}
			}
			break;

		case SEARCH:
			if (activity != null) {
				Intent intent = new Intent(activity, SearchWindowSuggestListActivity.class);
				// SINGLE_TOP reuses an existing instance at the top of the task instead of
				// stacking another suggest screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
			}
			break;

		case OPENPAGE: {
			if(activity != null && activity != null && activity instanceof InAppBrowserActivity) {
				((InAppBrowserActivity) activity).showController(true);
			}
			break;
		}

		case GOTOP:
			if(webView != null)
				webView.goTop();
			break;
		}

		// 공통으로 나중에 처리하는 부분
		// 더보기가 아닌경우 더보기를 닫음
        if (fragment != null) {
			// MORE has already toggled the menu itself; every other handled type closes it.
			if (menuType != MenuType.MORE) {
				fragment.hideMoreMenu();
			}
            // don't invalidate when search in page
			if (menuType != MenuType.SEARCHINPAGE) {
				// toolbar item만 invalid
				if (view instanceof ToolbarView)
					fragment.invalidateToolbar(webView);
			}
		}

		// NClick응용 코드
		sendNClick(menuType, view);
	}

	/**
	 * Shows a dialog where the user edits the title and previews the icon before adding a
	 * home-screen shortcut to the current page.
	 */
	@SuppressLint("NewApi")
	private void showHomeShortcutDialog(final Context context, Bitmap favicon, final View view) {
		if (webView == null)
			return;

		final String pageUrl = webView.getUrl();
        String pageTitle = webView.getTitle();

		// With a null or empty URL no dialog is shown.
		if (!TextUtils.isEmpty(pageUrl)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setView(View.inflate(context, R.layout.layout_imagedownloaddilog, null));
			dialog.setTitle(R.string.img_download_dialog_title);
			// The title and icon are read back from the dialog at confirm time, so user edits and
			// a downloaded icon that replaced the default are both used.
			dialog.setPositiveButton(R.string.btn_ok, (dialogInterface, which) -> {
                EditText shortcutTitle = (EditText) ((AlertDialog) dialogInterface).findViewById(R.id.image_title);
                ImageView shortcutIcon = (ImageView) ((AlertDialog) dialogInterface).findViewById(R.id.image);
                fragment.addHomeShortcut(context, pageUrl, shortcutTitle.getText().toString(), shortcutIcon.getDrawable());
			});
			dialog.setNegativeButton(R.string.btn_cancel, (dialogInterface, which) -> {
                dialogInterface.dismiss();
            });

			// The views are looked up on the dialog returned by show(), which holds the inflated
			// layout.
			AlertDialog savePageDialog = dialog.show();
            EditText titleEditText = (EditText) savePageDialog.findViewById(R.id.image_title);
			// Showing the keyboard is posted so it runs after the field is attached and focused.
			titleEditText.post(() -> {
                ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(titleEditText, 0);
            });

			titleEditText.setText(pageTitle);
            titleEditText.setHint("제목 없음");
            titleEditText.requestFocus();
            // Places the cursor after the pre-filled title.
            titleEditText.setSelection(titleEditText.length());

			String appIconUrl = fragment.getTouchIconUrl(webView.getUrl());
			// The default icon, built from the favicon, is shown at once so the preview is never
			// empty while a download runs.
			Bitmap defaultBitmap = ShortcutIconDownloader.createDefaultIcon(context, favicon, true);
			ImageView imageEffector = (ImageView) savePageDialog.findViewById(R.id.image);

			if ((defaultBitmap != null) && (defaultBitmap.isRecycled() == false)) {
				imageEffector.setImageBitmap(defaultBitmap);
			}

			// Without a touch-icon URL the progress bar is hidden and the default icon is final.
			// Otherwise the preview is dimmed to alpha 100 and ShortcutIconDownloader fetches the
			// icon with the page's user agent.
			if (TextUtils.isEmpty(appIconUrl)) {
                ProgressBar bar = (ProgressBar) savePageDialog.findViewById(R.id.progress_bar);
                bar.setVisibility(View.GONE);
			} else {
                // SystemInfo picks between the two alpha setters, whose availability depends on
                // the platform version.
                if (!SystemInfo.isImageViewSetAlphaMethodNameChanged()) {
                    imageEffector.setAlpha(100);
                } else {
                    imageEffector.setImageAlpha(100);
                }

                String userAgent = webView.getSettingsEx().getUserAgentString();
                appIconUrl = appIconUrl.trim();
                JSoupUrlThumbDownloader downloader = new ShortcutIconDownloader(savePageDialog);
                downloader.execute(appIconUrl, userAgent);
			}
		}
	}

	/**
	 * Builds "np_" plus the page title, for example "np_News". An empty or null title is replaced
	 * by the current time formatted as yyyyMMdd_HHmmss.
	 */
	private String getPdfJobName(WebView view) {
		String title = view.getTitle();
		String name;
		if (!TextUtils.isEmpty(title)) {
			name = title;
		} else {
			name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		}
		return String.format("np_%s", name);
	}

	/**
	 * The snackbar action opens this app's details screen in system settings, where the storage
	 * permission can be turned on.
	 */
	private void showStoragePermissionSnackbar() {
		Snackbar.make(fragment.getActivity()
						.findViewById(android.R.id.content), "해당 기능을 사용하기 위해서는 '권한>저장소'를 ON 시켜주어야 합니다.",
				Snackbar.LENGTH_LONG)
				.setAction("설정가기", v -> activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.parse("package:" + activity.getPackageName())))).show();
	}

	/**
	 * Order of precedence: an open more menu is closed first unless the tap came from the menu
	 * itself. Otherwise history is used. With no history, the normal window finishes the activity
	 * and the slide window closes itself. The fragment, web view and activity must all be set, or
	 * nothing happens.
	 */
	public void onBackClick(View view) {
		boolean isMore = view instanceof MoreMenuItem;

		if (fragment != null && webView != null && activity != null) {
			if (fragment.isMoreMenuShown() && !isMore) {
				fragment.hideMoreMenu();
			} else if (webView.canGoBack()) {
				// On this error-page URL the entry before it is skipped by moving back two steps.
				// That happens only when the current index is at least 2; otherwise the tap does
				// nothing.
				if (TextUtils.equals(webView.getUrl(), "about:blank?nerror")) {
                    // 에러 페이지를 건너뛰고 이전 페이지로 이동
                    if (webView.copyBackForwardListEx().getCurrentIndex() >= 2) {
                        webView.goBackOrForward(-2);
                    }
                } else {
                    webView.goBack();
                }
			} else {
				if (!fromSlideWindow) {
                    Intent intent = new Intent();
                    // The result is put as an extra on the activity's own intent just before
                    // finishing.
                    intent.putExtra("ACTIVITY_RESULT", Activity.RESULT_OK);
                    activity.setIntent(intent);
					activity.finish();
				} else {
					((SlideWebViewFragment) fragment).closeSlideWindow();
				}
			}
		}
	}

	/**
	 * Same precedence as onBackClick: an open more menu is closed first unless the tap came from
	 * it; otherwise the web view moves forward.
	 */
	public void onForwardClick(View view) {
		boolean isMore = view instanceof MoreMenuItem;

		if (fragment != null && webView != null) {
			if (fragment.isMoreMenuShown() && !isMore) {
				fragment.hideMoreMenu();
			} else {
				webView.goForward();
			}
		}
	}

	/**
	 * Also recomputes fromSlideWindow; passing null resets it to false.
	 */
	public void setFragment(InAppBrowserFragment fragment) {
		this.fragment = fragment;
		this.fromSlideWindow = fragment instanceof SlideWebViewFragment;
	}

	/**
	 * Without a plugin the CAPTURE case does nothing, though it is still tracked.
	 */
	public void setCapturePlugin(CapturePlugin capturePlugin) {
		this.capturePlugin = capturePlugin;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	public void disableClick() {
		clickDisabled = true;
	}

	/**
	 * The prefix depends on whether the tapped view is a more-menu item and on the window kind.
	 */
	private String getNClickPrefix(View view) {
		boolean moreClicked = view instanceof MoreMenuItem;
		return makeNClickPrefix(moreClicked, fromSlideWindow);
	}

	/**
	 * Tracking for the download case is sent separately because it must wait for the permission
	 * result.
	 */
	private void sendDownloadNClick(MenuType menuType, View v) {
		String prefix = getNClickPrefix(v);
		if (prefix == null)
			return;
		String nestedClickCode = null;
		switch (menuType) {
		case DOWNLOAD:
			nestedClickCode = "down";
			break;

		}

		if (nestedClickCode != null) {
			NClickTracker.getInstance().sendNestedClick(nestedClickCode, prefix);
		}
	}

	/**
	 * Maps each handled MenuType to its tracking code under the area prefix. Types without an
	 * entry, such as DOWNLOAD, send nothing.
	 */
	private void sendNClick(MenuType menuType, View v) {
		String prefix = getNClickPrefix(v);
		if (prefix == null)
			return;

		String nestedClickCode = null;
		switch (menuType) {
		case HOME:
			nestedClickCode = "home";
			break;
		case PREV:
			nestedClickCode = "back";
			break;
		case NEXT:
			nestedClickCode = "forward";
			break;
		case REFRESH:
			nestedClickCode = "refresh";
			break;
		case PAUSE:
			nestedClickCode = "stop";
			break;
		case BOOKMARK:
			nestedClickCode = "badd";
			break;
		case SHARE:
			nestedClickCode = "share";
			break;
		case MORE:
			nestedClickCode = "more";
			break;
		case CAPTURE:
			nestedClickCode = "ctmenu";
			break;
		case MEMO:
			nestedClickCode = "memo";
			break;
		case URLCOPY:
			nestedClickCode = "urlcopy";
			break;
		case BROWSER:
			nestedClickCode = "new";
			break;
		case SETTING:
			nestedClickCode = "setting";
			break;
		case ADDSHORTCUT:
			nestedClickCode = "qia";
			break;
		case SBI:
			nestedClickCode = "sbi";
			break;
		case SEARCHINPAGE:
			nestedClickCode = "find";
			break;
		case BOOKMARKLIST:
			nestedClickCode = "bmk";
			break;
		case SITELIST:
			nestedClickCode = "freq";
			break;
		case DICTIONARY:
			nestedClickCode = "endicon";
			break;
		case TRANSLATOR:
			nestedClickCode = "transon";
			break;
		case PDF:
			nestedClickCode = "savepdf";
			break;
		case MYSECTION:
			nestedClickCode = "mysection";
			break;

		case NIGHTMODE:
			// The code comes from the view's selected state when tracking is sent: selected gives
			// "ngtoff", and unselected or a null view gives "ngton".
			boolean isActive = false;
			if (v != null) {
				isActive = v.isSelected();
			}

			if (isActive) {
				nestedClickCode = "ngtoff";
			} else {
				nestedClickCode = "ngton";
			}
			break;

		case SEARCH: {
			nestedClickCode = "search";
			break;
		}
		case OPENPAGE: {
			nestedClickCode = "openpage";
			break;
		}
		case GOTOP:
			nestedClickCode = "cttop";
			break;
		}

		// Only codes set by the switch are sent, to the shared tracker instance.
		if (nestedClickCode != null) {
			NClickTracker.getInstance().sendNestedClick(nestedClickCode, prefix);
		}
	}

}
