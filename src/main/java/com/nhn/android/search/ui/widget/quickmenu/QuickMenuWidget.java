/*
 * A floating handle drawn in its own system window, which the user drags, docks to the left or
 * right screen edge, and taps to open a circular menu, a settings submenu or one of two first-use
 * guides. A mode field plus previousMode drives setWidgetMode, which swaps which view is attached
 * to the WindowManager. currentView tracks that attached view and is removed before the next one
 * is added. The handle uses small non-focusable widgetParams, while the full-screen overlays share
 * overlayParams. The docked position is persisted in default SharedPreferences and reloaded after
 * overlays close, and guide timeouts are scheduled as AlarmManager intents to QuickMenuService.
 */
package com.nhn.android.search.ui.widget.quickmenu;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.R;
import com.nhn.android.search.appmanager.AppManagerActivity;
import com.nhn.android.search.browser.BrowserIntentOptions;
import com.nhn.android.search.browser.BrowserLauncher;
import com.nhn.android.search.browser.multiwebview.MultiWebViewMode;
import com.nhn.android.search.proto.MainActivity;
import com.nhn.android.search.ui.common.MainNavigator;
import com.nhn.android.search.ui.control.searchwindow.suggest.SearchWindowSuggestListActivity;
import com.nhn.android.search.ui.recognition.RecognitionActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class QuickMenuWidget extends RelativeLayout implements View.OnTouchListener, ViewListener, KeyListener,
		QuickMenuCallback {
	/**
	 * Values held in mode and previousMode; dockSide only ever holds the two dock values.
	 */
	private static final int MODE_NORMAL = 0;
	private static final int MODE_DOCK_LEFT = 1;
	private static final int MODE_DOCK_RIGHT = 2;
	private static final int MODE_GUIDE_1 = 3;
	private static final int MODE_GUIDE_2 = 4;
	private static final int MODE_EXPANDED = 5;
	private static final int MODE_SUBMENU = 6;
	// window animation style resource of the framework
	public static int windowAnimStyle = android.R.style.Animation_Toast;

	/**
	 * Actions of the guide-timeout intents sent to QuickMenuService; cancelGuideAlarm rebuilds the
	 * same intent so AlarmManager can match and cancel it.
	 */
	private static final String ACTION_FINISH_FIRST_FLOATING_WIDGET_GUIDE = "finish_first_floating_widget_guide";
	private static final String ACTION_FINISH_SECOND_FLOATING_WIDGET_GUIDE = "finish_second_floating_widget_guide";

	private WindowManager windowManager;

	private RelativeLayout rootLayout;
	private WindowManager.LayoutParams widgetParams;
	/**
	 * The view currently added to the window manager: this handle, the circular layout, the second
	 * guide or the submenu.
	 */
	private View currentView;
	private int mode;
	/**
	 * Set to the old mode on each setWidgetMode call, so closing an overlay with
	 * setWidgetMode(previousMode) returns to the mode it was opened from.
	 */
	private int previousMode;
	/**
	 * Reflects only the outcome of the latest addViewToWindow call; updateViewPosition does
	 * nothing while it is false.
	 */
	private boolean attached = false;
	/**
	 * Pixel size; a right-docked handle has x equal to screenWidth.
	 */
	private float screenWidth, screenHeight;
	private Drawable bgNormal;
	private Drawable bgLeft;
	private Drawable bgRight;

	private WindowManager.LayoutParams overlayParams;
	private int defaultWindowAnimations;
	/**
	 * Last docked side, compared on each dock so the circular menu is relaid out only when the
	 * side actually changes.
	 */
	private int dockSide;
	private ImageButton handleButton;
	private CircularMenu circularMenu;
	private CircularLayout circularLayout;
	private RelativeLayout guideLayout;
	private TextView guideText;
	private Button guideCancelButton;
	private Button guideConfirmButton;
	private QuickMenuGuide2Layout secondGuideLayout;
	private int statusBarHeight;
	private QuickMenuSubMenuView subMenuView;
	/**
	 * Finger position and window origin captured on ACTION_DOWN; each move offsets the origin by
	 * the finger's travel since then.
	 */
	private float touchDownRawX;
	private float touchDownRawY;
	private int initialX;
	private int initialY;

	public QuickMenuWidget(Context context) {
		this(context, null, 0);
	}

	@SuppressLint("NewApi")
	public QuickMenuWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		setOnTouchListener(this);
		Point point = new Point();
		windowManager.getDefaultDisplay().getSize(point);
		int screenWidth = point.x;
		// Three submenu cells span the screen width minus a 6dp gap: on a 1080px-wide screen at
		// density 3, (1080 - 18) / 3 gives 354px per cell, 147px (49dp) tall.
		float gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0f, getResources().getDisplayMetrics());
		int cellWidth = (int) ((screenWidth - gap) / 3.0f);
		int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49.0f,
				getResources().getDisplayMetrics());
		QuickMenuSubMenuView.setGridValues(cellWidth, cellHeight, screenWidth);

		// Looked up by name from the framework's dimensions; stays 0 when absent, and
		// onSizeChanged adds it to the circular menu's Y.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		initViews(context);
	}

	private void initViews(Context context) {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;

		rootLayout = (RelativeLayout) inflate(context, R.layout.quickmenu_layout, this);
		handleButton = (ImageButton) rootLayout.findViewById(R.id.handle_button);
		handleButton.setOnTouchListener(this);

		widgetParams = new WindowManager.LayoutParams();
		// Top-left gravity makes x and y offsets from the screen's top-left corner;
		// FLAG_NOT_FOCUSABLE keeps the handle from taking key focus.
		widgetParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		widgetParams.format = PixelFormat.TRANSLUCENT;
		widgetParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		widgetParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		widgetParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		widgetParams.gravity = Gravity.LEFT | Gravity.TOP;

		defaultWindowAnimations = widgetParams.windowAnimations;

		// Full-screen overlay params shared by the circular menu, second guide and submenu;
		// without FLAG_NOT_FOCUSABLE these windows can take key events.
		overlayParams = new WindowManager.LayoutParams();
		overlayParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		overlayParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		overlayParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		overlayParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		overlayParams.format = PixelFormat.TRANSLUCENT;
		overlayParams.windowAnimations = defaultWindowAnimations;

		if (DeviceUtils.isLgF4SeriesOnLollipop()) {
			windowAnimStyle = android.R.style.Animation_Activity;
		}

		bgNormal = getResources().getDrawable(R.drawable.control_floating);
		bgLeft = getResources().getDrawable(R.drawable.control_floating_left);
		bgRight = getResources().getDrawable(R.drawable.control_floating_right);

		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and reused each time the second guide is shown; lifting a finger anywhere
		// on it opens the circular menu.
		secondGuideLayout = (QuickMenuGuide2Layout) inflate.inflate(R.layout.quickmenu_guide2, null);
		secondGuideLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					setWidgetMode(MODE_EXPANDED);
					QuickMenuUtils.sendNClicks(getContext(), "flt.seh");
					return true;
				}
				return false;
			}
		});
		secondGuideLayout.setOnKeyEventFromHome(this);

		// With no saved position, the handle starts at the right edge 70% down; on a 1920px-tall
		// screen y is 1344.
		if (isInitialStartUp()) {
			widgetParams.x = (int) screenWidth;
			widgetParams.y = (int) (screenHeight * 0.7);
		} else {
			loadPosition();
		}

		dockSide = isLeftSide() ? MODE_DOCK_LEFT : MODE_DOCK_RIGHT;

		// Must precede snapToSide, because docking to a side other than dockSide calls into
		// circularMenu; since mode starts as MODE_NORMAL, this docking sets x and the background
		// and saves the position but attaches nothing (attachHandle does that).
		initCircularMenu(context);

		snapToSide(widgetParams.x);
	}

	private void startMainActivity(Context context, String panelId) {
		Intent mainIntent = new Intent(context, MainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.putExtra("extra_panel_id", panelId);
		context.startActivity(mainIntent);
	}

	/**
	 * Null items or ids do nothing; panel items open the main screen, known ids run their action,
	 * and any other id opens the item's URL in the in-app browser.
	 */
	private void handleMenuItem(QuickMenuItem menu) {
		if (menu == null) {
			return;
		}
		String id = menu.getMenuId();
		if (id == null) {
			return;
		}
		Context context = getContext();
		if (menu.isPanelMenu()) {
			// Relies on every panel menu being a QuickMenuRow.
			QuickMenuRow menuRow = (QuickMenuRow) menu;
			startMainActivity(context, menuRow.getPanelId());
		} else {
			if ("Setting".equals(id)) {
				setWidgetMode(MODE_SUBMENU);
			} else if ("Search".equals(id)) {
				Intent i = new Intent(context, SearchWindowSuggestListActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("inFloating", true);
				context.startActivity(i);
			} else if ("MusicRecog".equals(id)) {
				Intent intent = new Intent(context, RecognitionActivity.class);
				intent.putExtra("extra_recog_type", RecognitionActivity.TYPE_MUSIC);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			} else if ("RecApps".equals(id)) {
				toggleRecentApps();
			} else if ("AppMgr".equals(id)) {
				Intent intent = new Intent(context, AppManagerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				openBrowserUrl(context, menu.getUrl());
			}
		}
		// Runs after every dispatched item, including the Setting one that only switches to the
		// submenu.
		markMenuItemRead(menu);
	}

	private void setHandleVisible(boolean visible) {
		if (currentView != null) {
			currentView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns false without adding the view when there is no window manager or no overlay
	 * permission; callers set currentView only on true.
	 */
	private boolean addViewToWindow(View view, ViewGroup.LayoutParams params) {
		if (windowManager == null) {
			attached = false;
			return false;
		}
		if (!checkOverlayPermission()) {
			attached = false;
			return false;
		}
		windowManager.addView(view, params);
		attached = true;
		return true;
	}

	/**
	 * Inflates a new circular layout on each call (refreshLayout calls it again), replacing all
	 * the guide and menu references; fewer than four saved items, or none, fall back to the
	 * default menus.
	 */
	private void initCircularMenu(Context context) {
		List<String> menus = QuickMenuUtils.loadFloatingItems(context);
		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		circularLayout = (CircularLayout) inflate.inflate(R.layout.quickmenu_circular_layout, null);
		guideLayout = (RelativeLayout) circularLayout.findViewById(R.id.guide_first);
		guideText = (TextView) circularLayout.findViewById(R.id.guide_text);
		guideCancelButton = (Button) circularLayout.findViewById(R.id.guide_cancel_button);
		guideConfirmButton = (Button) circularLayout.findViewById(R.id.guide_confirm_button);
		circularMenu = (CircularMenu) circularLayout.findViewById(R.id.circular_menu);
		circularMenu.setCircularLayoutListener(this);
		if (menus != null && menus.size() >= 4) {
			circularMenu.setMenus(menus, isLeftSide());
		} else {
			circularMenu.setDefaultMenus(isLeftSide());
		}
		circularLayout.setOnTouchListener(menuTouchListener);
		circularLayout.setOnKeyEventFromHome(this);
	}

	private void openBrowserUrl(Context context, String url) {
		if (url != null) {
			BrowserIntentOptions opt = new BrowserIntentOptions();
			opt.flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP;
			BrowserLauncher.openInAppBrowser(context, url, MultiWebViewMode.REPLACE, opt);
		}
	}

	/**
	 * The handle is laid out with widgetParams and every other view with overlayParams; nothing
	 * happens before a successful attach.
	 */
	private void updateViewPosition(View view) {
		if (!attached || view == null) {
			return;
		}
		if (view == this) {
			windowManager.updateViewLayout(view, widgetParams);
		} else {
			windowManager.updateViewLayout(view, overlayParams);
		}
	}

	/**
	 * Only forwards the item's nClick code to sendNClicks when it has one.
	 */
	private void markMenuItemRead(QuickMenuItem menu) {
		if (menu == null) {
			return;
		}
		String nClick = menu.getNClickCode();
		if (nClick != null) {
			QuickMenuUtils.sendNClicks(getContext(), nClick);
		}
	}

	private OnTouchListener menuTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent event) {
			// A touch outside the overlay closes it: the previous mode is restored and the saved
			// position is reread into widgetParams.
			if (event.getActionMasked() == MotionEvent.ACTION_OUTSIDE) {
				QuickMenuUtils.sendNClicks(getContext(), "flt.fes");
				setWidgetMode(previousMode);
				loadPosition();
				return true;
			}
			return false;
		}
	};

	private OnTouchListener handleTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Tapping the first guide's caption moves on to the second guide on initial start-up,
			// or back to the previous mode otherwise, then hides this widget.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (isInitialStartUp()) {
					setWidgetMode(MODE_GUIDE_2);
				} else {
					setWidgetMode(previousMode);
				}
				setVisibility(View.INVISIBLE);
				return true;
			}
			return false;
		}
	};

	/**
	 * Builds a new submenu each time, listing the circular menu's current items except Search and
	 * Setting.
	 */
	private void initSubMenu(Context context) {
		subMenuView = new QuickMenuSubMenuView(context);
		subMenuView.setOnKeyEventFromHome(this);
		subMenuView.setEventListener(this);
		subMenuView.setOnTouchListener(menuTouchListener);
		ArrayList<String> subMenuItems = new ArrayList<String>();
		ArrayList<String> currentMenuList = circularMenu.getCurrentMenu();
		for (int i = 0; i < currentMenuList.size(); i++) {
			String s = currentMenuList.get(i);
			if ("Search".equals(s) || "Setting".equals(s))
				continue;
			subMenuItems.add(s);
		}
		subMenuView.setMenuItems(subMenuItems);
	}

	private void cancelGuideAlarm() {
		String action;
		// Only the two guide modes have an alarm; in any other mode this returns without
		// cancelling anything.
		if (mode == MODE_GUIDE_1) {
			action = ACTION_FINISH_FIRST_FLOATING_WIDGET_GUIDE;
		} else if (mode == MODE_GUIDE_2) {
			action = ACTION_FINISH_SECOND_FLOATING_WIDGET_GUIDE;
		} else {
			return;
		}
		Intent intent = new Intent(getContext(), QuickMenuService.class);
		intent.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getService(getContext(), 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * The value -1 means nothing was saved, and it falls back to the right edge at 70% height;
	 * only widgetParams change, and the window is not updated here.
	 */
	private void loadPosition() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		int x = settings.getInt("floating_widget_x", -1);
		if (x == -1) {
			x = (int) screenWidth;
		}
		int y = settings.getInt("floating_widget_y", -1);
		if (y == -1) {
			y = (int) (screenHeight * 0.7);
		}
		widgetParams.x = x;
		widgetParams.y = y;
	}

	private boolean isDockedMode() {
		return mode == MODE_DOCK_RIGHT || mode == MODE_DOCK_LEFT;
	}

	/**
	 * Keeps x within 0..screenWidth and y within 0..screenHeight.
	 */
	private void clampPosition() {
		if (widgetParams.x < 0) {
			widgetParams.x = 0;
		} else if (widgetParams.x > screenWidth) {
			widgetParams.x = (int) screenWidth;
		}
		if (widgetParams.y < 0) {
			widgetParams.y = 0;
		} else if (widgetParams.y > screenHeight) {
			widgetParams.y = (int) screenHeight;
		}
	}

	private void showSubMenu() {
		removeCurrentView();
		initSubMenu(getContext());
		QuickMenuSubMenuView view = subMenuView;
		if (addViewToWindow(view, overlayParams)) {
			currentView = view;
		}
	}

	/**
	 * Re-adds this handle as a small non-focusable window with the caption hidden, after removing
	 * whatever overlay was shown.
	 */
	private void showCollapsed() {
		widgetParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		widgetParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		widgetParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		widgetParams.windowAnimations = windowAnimStyle;
		rootLayout.findViewById(R.id.caption_font).setVisibility(View.GONE);
		removeCurrentView();
		if (addViewToWindow(this, widgetParams)) {
			currentView = this;
		}
	}

	/**
	 * Shows the handle with its tappable caption; once attached, an alarm fires the first-guide
	 * finish action at QuickMenuService 3 seconds later.
	 */
	private void showFirstGuide() {
		widgetParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		widgetParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		widgetParams.windowAnimations = windowAnimStyle;
		View handle = rootLayout.findViewById(R.id.caption_font);
		handle.setVisibility(View.VISIBLE);
		handle.setOnTouchListener(handleTouchListener);
		removeCurrentView();
		if (addViewToWindow(this, widgetParams)) {
			currentView = this;

			AlarmManager alm = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(getContext(), QuickMenuService.class);
			intent.setAction(ACTION_FINISH_FIRST_FLOATING_WIDGET_GUIDE);
			PendingIntent pendingIntent = PendingIntent.getService(getContext(), 0, intent, 0);
			alm.set(AlarmManager.RTC, System.currentTimeMillis() + 3000L, pendingIntent);
		}
	}

	private void showSecondGuide() {
		removeCurrentView();
		QuickMenuGuide2Layout view = secondGuideLayout;
		if (addViewToWindow(view, overlayParams)) {
			currentView = view;

			AlarmManager alm = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(getContext(), QuickMenuService.class);
			intent.setAction(ACTION_FINISH_SECOND_FLOATING_WIDGET_GUIDE);
			PendingIntent pendingIntent = PendingIntent.getService(getContext(), 0, intent, 0);
			// The second guide's finish alarm fires 8 seconds after it is shown.
			alm.set(AlarmManager.RTC, System.currentTimeMillis() + 8000L, pendingIntent);
		}
	}

	@SuppressLint("NewApi")
	private void setBackgroundBySdkVer(Drawable drawable) {
		ImageButton b = ((ImageButton) rootLayout.findViewById(R.id.handle_button));
		// setBackground exists from API 16; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			b.setBackground(drawable);
		} else {
			b.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * On API 23 and later, a missing overlay permission turns the quick menu off through onDismiss
	 * and shows a one-time notice; earlier versions always pass.
	 */
	private boolean checkOverlayPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(getContext())) {
				onDismiss();
				QuickMenuUtils.showNoticeOnce(getContext());
				return false;
			}
		}
		return true;
	}

	private void showCircularMenu() {
		removeCurrentView();
		// The menu is reset and prepared before it is shown, and the first-guide panel is hidden
		// until a guide item is chosen.
		circularMenu.resetMenu();
		circularMenu.prepareShow();
		circularLayout.setVisibility(View.VISIBLE);
		guideLayout.setVisibility(View.GONE);
		View view = circularLayout;
		if (addViewToWindow(view, overlayParams)) {
			currentView = view;
		}
	}

	// Toggles the recent apps screen through the hidden status bar service.
	private void toggleRecentApps() {
		try {
			// The status bar binder is taken from the platform service registry, and its interface
			// descriptor gives the interface class. That class's first nested class supplies
			// asInterface for a callable proxy. Any exception is swallowed, so on failure the menu
			// item does nothing.
			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getService = serviceManagerClass.getMethod("getService", String.class);
			IBinder retbinder = (IBinder) getService.invoke(serviceManagerClass, "statusbar");
			Class<?> statusBarClass = Class.forName(retbinder.getInterfaceDescriptor());
			Object statusBarObject = statusBarClass.getClasses()[0].getMethod("asInterface", IBinder.class).invoke(
					null, new Object[] { retbinder });
			Method toggleRecentApps = statusBarClass.getMethod("toggleRecentApps");
			toggleRecentApps.setAccessible(true);
			toggleRecentApps.invoke(statusBarObject);
		} catch (Exception e) {
		}
	}

	/**
	 * Only x <= 0 counts as the left side; any positive x counts as the right.
	 */
	private boolean isLeftSide() {
		return widgetParams.x <= 0;
	}

	/**
	 * Rebinds both guide buttons on each call: confirm closes the menu and opens the
	 * floating-widget settings action, while cancel stops the service and opens the help action.
	 */
	private void showGuideText() {
		guideText.setText(Html.fromHtml(getResources().getString(R.string.quickmenu_guide)));
		guideConfirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				QuickMenuUtils.sendNClicks(getContext(), "flt.situ");
				setWidgetMode(previousMode);
				setVisibility(View.INVISIBLE);

				Intent appSettings = new Intent();
				appSettings
						.setAction("com.nhn.android.search.ui.control.searchwindow.settings.activity.ACTION_SET_FLOATING_WIDGET");
				appSettings.addCategory(Intent.CATEGORY_DEFAULT);
				appSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				getContext().startActivity(appSettings);
			}
		});

		guideCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				QuickMenuUtils.sendNClicks(getContext(), "flt.nues");
				QuickMenuController.stopQuickMenuService();

				Intent intent = new Intent();
				intent.setAction("com.nhn.android.search.intent.action.HELP_ACTIVITY");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				getContext().startActivity(intent);
			}
		});

		guideLayout.setVisibility(View.VISIBLE);
	}

	private void requestLayoutIfVisible() {
		if (currentView != null) {
			currentView.requestLayout();
		}
	}

	/**
	 * Outside the docked modes, the saved position is reloaded and re-docked; in every mode the
	 * current view is then hidden.
	 */
	public void reset() {
		if (mode != MODE_DOCK_LEFT && mode != MODE_DOCK_RIGHT) {
			loadPosition();
			snapToSide(widgetParams.x);
		}
		setHandleVisible(false);
	}

	/**
	 * Half-width threshold: on a 1080px-wide screen, x = 540 docks right and x = 539 docks left.
	 */
	public void snapToSide(float curXPos) {
		int mode = MODE_DOCK_LEFT;
		if (curXPos >= screenWidth / 2.0f) {
			mode = MODE_DOCK_RIGHT;
		}
		setWidgetMode(mode);
	}

	/**
	 * Docking sets x to the edge, re-adds the handle only when leaving an overlay or guide mode,
	 * and saves the position. Expanding shows the menu only from a docked mode or the second
	 * guide, yet the mode is recorded either way.
	 */
	public void setWidgetMode(int mode) {
		switch (mode) {
		case MODE_NORMAL:
			if (this.mode == MODE_EXPANDED || this.mode == MODE_SUBMENU || this.mode == MODE_GUIDE_1
					|| this.mode == MODE_GUIDE_2) {
				showCollapsed();
			}
			setBackgroundBySdkVer(bgNormal);
			break;
		case MODE_DOCK_LEFT:
			widgetParams.x = 0;
			if (this.mode == MODE_EXPANDED || this.mode == MODE_SUBMENU || this.mode == MODE_GUIDE_1
					|| this.mode == MODE_GUIDE_2) {
				showCollapsed();
			}
			if (dockSide == MODE_DOCK_RIGHT) {
				dockSide = MODE_DOCK_LEFT;
				circularMenu.setIsOnTheLeftSide(true);
				circularMenu.relayoutMenu();
			}
			setBackgroundBySdkVer(bgLeft);
			savePosition();
			break;
		case MODE_DOCK_RIGHT:
			widgetParams.x = (int) screenWidth;
			if (this.mode == MODE_EXPANDED || this.mode == MODE_SUBMENU || this.mode == MODE_GUIDE_1
					|| this.mode == MODE_GUIDE_2) {
				showCollapsed();
			}
			if (dockSide == MODE_DOCK_LEFT) {
				dockSide = MODE_DOCK_RIGHT;
				circularMenu.setIsOnTheLeftSide(false);
				circularMenu.relayoutMenu();
			}
			setBackgroundBySdkVer(bgRight);
			savePosition();
			break;
		case MODE_GUIDE_1:
			showFirstGuide();
			break;
		case MODE_GUIDE_2:
			showSecondGuide();
			break;
		case MODE_EXPANDED:
			if (this.mode == MODE_DOCK_LEFT || this.mode == MODE_DOCK_RIGHT || this.mode == MODE_GUIDE_2) {
				// The expanded menu is anchored to the edge the handle is docked on.
				widgetParams.x = dockSide == MODE_DOCK_LEFT ? 0 : (int) screenWidth;
				showCircularMenu();
			}
			break;
		case MODE_SUBMENU:
			showSubMenu();
			break;
		default:
			assert (false);
		}
		// The submenu reference is dropped when leaving submenu mode unless the submenu is still
		// the attached view.
		if (mode != MODE_SUBMENU) {
			if (subMenuView != null && currentView != subMenuView) {
				subMenuView = null;
			}
		}
		previousMode = this.mode;
		this.mode = mode;
		invalidate();
	}

	/**
	 * Scales the position proportionally: x = 1080 on a 1080px width becomes 1920 on a 1920px
	 * width; the window is neither updated nor re-docked here.
	 */
	public void onScreenSizeChanged(int newScreenWidth, int newScreenHeight) {
		int newXPos = Math.round((newScreenWidth * widgetParams.x) / screenWidth);
		int newYPos = Math.round((newScreenHeight * widgetParams.y) / screenHeight);
		widgetParams.x = newXPos;
		widgetParams.y = newYPos;
		screenWidth = newScreenWidth;
		screenHeight = newScreenHeight;
	}

	@Override
	public void onViewSelected(View selected) {
		QuickMenuItemView customViewGroup = (QuickMenuItemView) selected;
		QuickMenuItem menu = customViewGroup.getData();
		if (menu == null) {
			return;
		}
		// Type-1 items show the guide text panel inside the open circular menu instead of running
		// an action.
		if (menu.getType() == 1) {
			markMenuItemRead(menu);
			showGuideText();
			return;
		}
		if (menu instanceof QuickMenuRow) {
			QuickMenuRow menuRow = (QuickMenuRow) menu;
			// A panel item not yet added sends the user to the main screen with an add-menu
			// command instead of opening it.
			if (!menuRow.isMenuAdded()) {
				String menuId = menuRow.getPanelId();
				MainNavigator.goToMainWithMenu(getContext(), new MainNavigator.MenuAddCommand(
						"https://m.portal.example/portalapp/?cmd=addMenu&menu=" + menuId));
				markMenuItemRead(menu);
				return;
			}
		}
		// The menu closes and the widget hides before the item runs.
		setWidgetMode(previousMode);
		setVisibility(View.INVISIBLE);
		handleMenuItem(menu);
	}

	@Override
	public void onKey(View view, KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_APP_SWITCH
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			// With a submenu open, Back first goes to the submenu's own handling and dismisses it
			// only when that returns false.
			if (keyCode == KeyEvent.KEYCODE_BACK && subMenuView != null) {
				if (subMenuView.handleBackKey()) {
					return;
				}
				subMenuView.dismiss();
				return;
			}
			// Home, recents, menu, or Back without a submenu closes the overlay, reloads the saved
			// position and re-docks.
			setWidgetMode(previousMode);
			loadPosition();
			snapToSide(widgetParams.x);
		}
	}

	public void setMenuItemBadge(String menuId, int badge) {
		circularMenu.setBadge(menuId, badge);
	}

	/**
	 * Drops the cached submenu; a non-null list replaces the circular items, and the handle is
	 * re-docked either way.
	 */
	@Override
	public void onItemsChanged(List<String> menuItems) {
		subMenuView = null;
		if (menuItems != null) {
			circularMenu.clearMenu();
			circularMenu.setMenus(menuItems, isLeftSide());
		}
		snapToSide(widgetParams.x);
	}

	public void showHandle() {
		// The check runs for its side effect of turning the menu off when overlay permission is
		// missing; the view is made visible either way.
		checkOverlayPermission();
		setHandleVisible(true);
	}

	/**
	 * Default true until setIsInitialStartUp(false) is stored.
	 */
	public boolean isInitialStartUp() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		return settings.getBoolean("is_initial_startup", true);
	}

	public boolean isInitialCircularMenuOpen() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
		return settings.getBoolean("is_initial_circular_menu_open", true);
	}

	public void savePosition() {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		editor.putInt("floating_widget_x", widgetParams.x);
		editor.putInt("floating_widget_y", widgetParams.y);
		// commit writes synchronously, so a later loadPosition sees these values.
		editor.commit();
	}

	public void attachHandle() {
		if (addViewToWindow(this, widgetParams)) {
			currentView = this;
		}
	}

	public void snapToCurrentSide() {
		snapToSide(widgetParams.x);
	}

	public int getWidgetMode() {
		return mode;
	}

	/**
	 * Re-inflates the circular menu, then updates the window twice: once with the current params
	 * and again after re-docking, so the docked x takes effect.
	 */
	public void refreshLayout() {
		initCircularMenu(getContext());
		requestLayoutIfVisible();
		updateViewPosition(currentView);
		snapToCurrentSide();
		requestLayout();
		updateViewPosition(currentView);
	}

	/**
	 * A view that is no longer attached throws IllegalArgumentException, which is ignored;
	 * currentView itself is left unchanged.
	 */
	public void removeCurrentView() {
		if (currentView != null) {
			try {
				windowManager.removeView(currentView);
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Override
	public void onRefresh() {
		subMenuView = null;
		setWidgetMode(previousMode);
	}

	@Override
	public void onDismiss() {
		// Stores false under the resource's entry name in the "null" preferences file in
		// multi-process mode, stops the service, and broadcasts the on/off update action.
		subMenuView = null;
		Context context = getContext();
		SharedPreferences settings = context.getSharedPreferences("null", Context.MODE_MULTI_PROCESS);
		String key = getResources().getResourceEntryName(R.string.pref_key_use_quickmenu);
		settings.edit().putBoolean(key, false).commit();
		QuickMenuController.stopQuickMenuService();

		Intent onoffBroadCast = new Intent();
		onoffBroadCast.setAction("com.nhn.android.search.ui.widget.quickmenu.ACTION_UPDATE_ONOFF_PREF");
		getContext().sendBroadcast(onoffBroadCast);
	}

	@SuppressLint("NewApi")
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (circularMenu != null) {
			// Centres the circular menu 24dp inside the docked edge: with a 600px-wide menu and
			// 72px for 24dp, a left dock gives x = -300 + 72 = -228.
			float halfWidth = QuickMenuUtils.dpToPx(getContext(), 24.0f);
			if (widgetParams.x == 0) {
				circularMenu.setX(-(circularMenu.getWidth() / 2) + halfWidth);
			} else {
				circularMenu.setX((screenWidth - (circularMenu.getWidth() / 2)) - halfWidth);
			}
			// Vertically the menu is centred 45px below the handle's top, offset by the status bar
			// height.
			circularMenu.setY((statusBarHeight + widgetParams.y) + 45 - (circularMenu.getHeight() / 2));
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// the first guide consumes all touches
		if (mode == QuickMenuWidget.MODE_GUIDE_1) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The first touch ever shows the second guide and clears the flag instead of starting
			// a drag.
			if (isInitialCircularMenuOpen() && mode != MODE_GUIDE_1) {
				setWidgetMode(MODE_GUIDE_2);
				setIsInitialCircularMenuOpen(false);
				break;
			}

			touchDownRawX = event.getRawX();
			touchDownRawY = event.getRawY();

			initialX = widgetParams.x;
			initialY = widgetParams.y;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getRawX() - touchDownRawX);
			int dy = (int) (event.getRawY() - touchDownRawY);
			// Outside normal mode, 50px of travel on either axis undocks the handle: dx = 30 with
			// dy = 60 switches to MODE_NORMAL.
			if ((mode != MODE_NORMAL && Math.abs(dx) >= 50) || (mode != MODE_NORMAL && Math.abs(dy) >= 50)) {
				setWidgetMode(MODE_NORMAL);
			} else if (mode == MODE_NORMAL) {
				widgetParams.x = initialX + dx;
				widgetParams.y = initialY + dy;
				updateViewPosition(this);
				// Clamping runs after the window update, so the clamped position is applied by the
				// update at the end of this method.
				clampPosition();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting a finger on a docked handle expands the menu; otherwise the handle docks to
			// the side under the finger.
			if (isDockedMode()) {
				QuickMenuUtils.sendNClicks(getContext(), "flt.exe");
				setWidgetMode(QuickMenuWidget.MODE_EXPANDED);
			} else {
				snapToSide(event.getRawX());
			}
			break;
		}
		// Pushes any change in position or mode to whichever view is currently attached.
		updateViewPosition(currentView);
		return false;
	}

	/**
	 * Committed synchronously so the next ACTION_DOWN reads the new value.
	 */
	public void setIsInitialCircularMenuOpen(boolean isInitialCircularMenuOpen) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		editor.putBoolean("is_initial_circular_menu_open", isInitialCircularMenuOpen);
		editor.commit();
	}

	public void setIsInitialStartUp(boolean isInitialStartUp) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		editor.putBoolean("is_initial_startup", isInitialStartUp);
		editor.commit();
	}
}
