/*
 * Runs a screen for editing which panels are shown and in what order. The panels in use sit in a
 * flexbox layout that can be dragged and toggled, and the rest sit in a grid below it, both backed
 * by one EditPanelManager. onCreate must create the model before bindViews hands it to the flexbox
 * and grid adapter, and the coachmark needs the flexbox already bound. Any edit slides up an apply
 * bar, and applying writes the flexbox's checked items back through the model. When the user picks
 * grid items while scrolled past the flexbox, they are queued and a fade hint shows until the user
 * scrolls back up.
 */
package com.nhn.android.search.ui.edit.manage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.DeviceUtils;
import com.nhn.android.search.R;
import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;
import com.nhn.android.search.lab.logging.LabLogManager;
import com.nhn.android.search.lab.logging.NaverLabSectionEditLog;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.search.stats.NClickTracker;
import com.nhn.android.search.ui.common.CustomToast;
import com.nhn.android.search.ui.common.EffectActivity;
import com.nhn.android.search.ui.common.MainNavigator;
import com.nhn.android.search.ui.edit.EditPanelManager;
import com.nhn.android.search.ui.edit.EditToast;
import com.nhn.android.search.ui.edit.PanelItem;
import com.nhn.android.search.ui.edit.PanelItemView;
import com.nhn.android.search.ui.edit.toast.ToastProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 전문탭 편집(수정) 액티비티 
 */
public class SectionManageActivity extends EffectActivity {

	/**
	 * Applied as the status bar colour in onCreate on Lollipop and later.
	 */
	public static final int STATUS_BAR_COLOR = Color.parseColor("#999999");

	/**
	 * Screens no wider than this always get two grid columns in calcColumnCount.
	 */
	final int compactWidthPx = ScreenInfo.dp2px(320);
	final int itemWidthPx = ScreenInfo.dp2px(96);
	final int sideMarginPx = ScreenInfo.dp2px(20);
	final int gapPx = ScreenInfo.dp2px(8);
	final int topBarHeightPx = ScreenInfo.dp2px(48);
	final int applyBarHeightPx = ScreenInfo.dp2px(48);
	final int hideOffsetPx = ScreenInfo.dp2px(36);
	/**
	 * Handed to DragScroller negated, as its top offset.
	 */
	final int shiftPx = ScreenInfo.dp2px(41.5F);

	/**
	 * Bottom edge of the flexbox, kept current by its layout listener. While scrollY is below this
	 * value, grid selections are inserted into the flexbox at once; otherwise they are queued.
	 */
	int scrollThresholdY = 0;

	// 스크롤 위치 때문에 바로 추가하지 못한 항목들 (스크롤이 올라가면 추가됨)
	private boolean pendingReorder = false;
	/**
	 * Created on the first queued item and set back to null when the scroll listener takes the
	 * queue.
	 */
	List<PanelItem> pendingItems = null;

	/**
	 * Set by showApplyBar and never cleared here, so it marks that at least one edit was made;
	 * saveChanges and the back action rely on it.
	 */
	boolean applyBarShown = false;
	boolean fadeShown = false;
	/**
	 * Either flag makes finishWithTransition play the exit animation; fromHome also opens the main
	 * screen.
	 */
	boolean fromMain = false;
	boolean fromHome = false;

	LockableScrollView scrollView;
	TextView countText;
	TextView countText2;
	View applyBar;
	SectionFlexboxLayout sectionLayout;

	CustomToast toast;
	SectionManageCoachmark coachmark;
	DragScroller scrollController;

	EditPanelManager editModel = null;
	View editPanel;
	GridView gridView;
	EditAdapter gridAdapter;
	TextView selectedCountText;
	CheckBox selectAllBox;
	View completeHint;
	View fadeView;
	View autoSortButton;

	AlertDialog dialog = null;
	CharSequence unusedTitle = null;

	boolean isLabHome = false;
	/**
	 * Lets onResume reset the scroll only once.
	 */
	boolean firstResume = true;
	
	SectionFlexboxLayout.OnSectionChangeListener flexListener = new SectionFlexboxLayout.OnSectionChangeListener() {

		@Override
		public void onItemMoved(View view, int fromIndex, int toIndex) {

			// The apply bar appears even for a drop in place, but the click log is sent only when
			// the index really changed.
			showApplyBar();

			if (fromIndex != toIndex && view instanceof PanelItemView) {
				PanelItem item = ((PanelItemView) view).getUIData();
				if (item != null) {
					PanelData panel = item.getPanelData();
					if (panel != null) {
						String clkcode = panel.getNClkCode("hcm", "cng");
						NClickTracker.getInstance().sendClick(clkcode);
					}
				}
			}
		}

		@Override
		public void onItemToggled(PanelItem item, boolean attatched) {

			// A detach is rejected when the model reports fewer than one selected item: the item
			// is re-attached in the flexbox and the toast explains why.
			if (attatched == false && editModel != null && editModel.getSelectedCount() < 1) {
				sectionLayout.updateItemState(item, true, false);
				ToastProvider.getInstance(SectionManageActivity.this).show(toast);
			} else {
				refreshCount();
				if (gridAdapter != null) {
					// New-item animation stays on only for this one refresh; the posted runnable
					// turns it off after the grid has handled the change.
					gridAdapter.setAnimateNewItems(true);
					gridAdapter.notifyDataSetChanged();
					gridView.post(new Runnable() {

						@Override
						public void run() {
							gridAdapter.setAnimateNewItems(false);
						}
					});
				}
				showApplyBar();

			}
		}

		@Override
		public void onItemAdded(SectionManageMyItem item) {
			refreshCount();
			PanelItem panelItem = item.getUIData();
			if (panelItem != null) {
				panelItem.setForceVisible(true);
			}
			// The auto-sort button is only re-evaluated while it is disabled, so an added item can
			// enable it but never disables it here.
			if (!autoSortButton.isEnabled()) {
				// Can only switch the button on here; it is never switched off from this callback.
				updateAutoSortEnabled();
			}
		}
	};

	EditAdapter.SelectionListener gridListener = new EditAdapter.SelectionListener() {

		@Override
		public void onSelectionChanged(PanelItem item, boolean selected) {

			// Same guard as the flexbox toggle: the grid item is made visible again instead of
			// being deselected.
			if (!selected && editModel != null && editModel.getSelectedCount() < 1) {
				item.setVisible(true);
				gridAdapter.notifyDataSetChanged();
				ToastProvider.getInstance(SectionManageActivity.this).show(toast);
			} else {
				float y = scrollView.getScrollY();
				// Example: threshold 600 and scrollY 400 put a new item at index 0 with a Pop
				// animation right away; scrollY 800 queues it and shows the fade hint.
				boolean flexStartPhase = y < scrollThresholdY;
				boolean contains = sectionLayout.containsItem(item);

				if (flexStartPhase) {
					if (contains) {
						sectionLayout.updateItemState(item, selected, false);
					} else {
						sectionLayout.insertItem(item, 0, SectionManageMyItem.AttachedAnimType.Pop, true);
					}
				} else {
					if (contains) {
						sectionLayout.updateItemState(item, selected, false);
					} else {
						pendingReorder = true;
						if (pendingItems == null) {
							pendingItems = new ArrayList<PanelItem>();
						}

						// The queue holds no duplicates; picking a queued item again and
						// deselecting it drops it from the queue.
						if (!pendingItems.contains(item)) {
							pendingItems.add(item);
						} else {
							if (selected == false) {
								pendingItems.remove(item);
							}
						}

					}
					// Shown whenever the selection happens past the threshold, even when the item
					// was already in the flexbox.
					showFadeIn();
				}
				refreshCount();
				showApplyBar();
			}
		}

		@Override
		public void onEmpty() {
			completeHint.setVisibility(View.VISIBLE);
		}
	};

	CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Runs only when the mode really changes. Order numbers are shown during the rebuild,
			// and the posted runnable hides them and restores the scroll position captured before
			// the change.
			if (gridAdapter != null && gridAdapter.isSelectionOnly() != isChecked) {

				gridAdapter.setShowOrder(true);
				if (isChecked == false) {
					if (completeHint.getVisibility() == View.VISIBLE) {
						completeHint.setVisibility(View.GONE);
					}
				}

				final int scrollY = scrollView.getScrollY();

				gridAdapter.setSelectionOnly(isChecked);
				gridView.post(new Runnable() {

					@Override
					public void run() {
						gridAdapter.setShowOrder(false);
						scrollView.scrollTo(0, scrollY);
					}
				});

				NClickTracker.getInstance().sendClick(isChecked ? "hca.notselon" : "hca.notseloff");

			}

			// The preference is written on every call, even when the mode did not change.
			AppPreferences.getInstance();
			AppPreferences.setBoolean(R.string.AES_key_section_manage_select_show_only, isChecked);
		}
	};

	ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

		@Override
		public void onScrollChanged() {

			if (sectionLayout == null) {
				return;
			}

			// Flushes only once the user scrolls back above the flexbox bottom.
			if ((pendingReorder == true || fadeShown == true)) {
				if (scrollView.getScrollY() < scrollThresholdY) {

					pendingReorder = false;
					fadeShown = false;

					// The list is taken into a local variable because the field is reset before
					// the delayed runnable runs.
					final List<PanelItem> pending = pendingItems;
					pendingItems = null;
					if (pending != null) {
						sectionLayout.postDelayed(new Runnable() {

							@Override
							public void run() {
								// Indices 0, 1, 2 are used in queue order, so the first item
								// picked ends up first in the flexbox.
								int index = 0;
								for (PanelItem item : pending) {
									SectionManageMyItem.AttachedAnimType type
											= SectionManageMyItem.AttachedAnimType.Pop;
									sectionLayout.addItem(item, index, type);
									index++;
								}
								pending.clear();
							}
						}, 200);
					}

					hideFadeOut();
				}
			}
		}
	};

	private void loadFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			fromMain = intent.getBooleanExtra("extra_from_main", false);
			fromHome = intent.getBooleanExtra("PostHome", false);
		}
	}

	private void showCount(int count) {
		String cnt = String.valueOf(count);
		if (countText != null) {
			countText.setText(cnt);
		}
		if (countText2 != null) {
			countText2.setText(cnt);
		}
	}

	/**
	 * Reorders the flexbox to follow the given keys. Example: keys [a, c, x] against items a, b, c
	 * and my-section m give [a, c, b, m]. The key x matches nothing and is skipped. Leftover
	 * non-my-section items follow HashMap iteration order, and my-section items always go last.
	 */
	private void applyOrder(String[] pkeys) {
		if (pkeys != null) {
			// all items
			List<PanelItem> datas = sectionLayout.getCheckedData(false);
			if (datas != null) {
				// map <panel key , item)
				Map<String, PanelItem> linked = new HashMap<String, PanelItem>();
				for (PanelItem data : datas) {
					if (data != null) {
						String key = data.getId();
						if (key != null) {
							linked.put(key, data);
						}
					}
				}

				if (linked.size() > 0) {
					// list keeps item ordering
					List<PanelItem> newList = new ArrayList<PanelItem>();
					for (String pkey : pkeys) {
						// remove() makes a key that repeats in the list place its item only once.
						PanelItem prepped = linked.remove(pkey);
						if (prepped != null) {
							newList.add(prepped);
						}
					}

					List<PanelItem> mysections = null;
					Collection<PanelItem> left = linked.values();
					for (PanelItem last : left) {
						// 마이섹션을 마지막으로 재구성한다.
						if (!last.isMySection()) {
							newList.add(last);
						} else {
							if (mysections == null) {
								mysections = new ArrayList<PanelItem>();
							}
							mysections.add(last);
						}
					}

					if (mysections != null) {
						for (PanelItem sec : mysections) {
							newList.add(sec);
						}
					}

					if (newList.size() > 0) {
						sectionLayout.setItems(newList, SectionManageMyItem.AttachedAnimType.ShowUp);
						showApplyBar();
					}
				}
			}
		}
	}

	/**
	 * Width of one grid cell, used as the item height so cells are square. Example at one pixel
	 * per dp: width 360 with three columns gives (360 − 40 − 32) / 3 = 96.
	 */
	private int calcGridWidth(int columns) {
		return (ScreenInfo.getWidth(this) - (sideMarginPx * 2) - (gapPx * 2 * (columns - 1))) / columns;
	}

	private void bindViews() {

		View backView = findViewById(R.id.back_btn2);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressedAction();
				NClickTracker.getInstance().sendClick("hcs.back");
			}
		});

		TextView fontSet = (TextView) findViewById(R.id.improve);
		if (fontSet != null) {
			int resId = DeviceUtils.isKitKatOrLater()
					? R.string.font_settings_bracket : R.string.font_settings;
			fontSet.setText(resId);
			fontSet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SectionManageActivity.this, SectionManageMoreSettingActivity.class);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.tab_edit_text_panel_open, R.anim.tab_edit_text_panel_close);
					NClickTracker.getInstance().sendClick("hcs.fontsz2");
				}
			});
		}

		scrollView = (LockableScrollView) findViewById(R.id.scroll_view);
		ViewTreeObserver observer = scrollView.getViewTreeObserver();
		observer.addOnScrollChangedListener(scrollListener);

		sectionLayout = (SectionFlexboxLayout) findViewById(R.id.flex_box);
		sectionLayout.setHapticFeedbackEnabled(false);
		sectionLayout.setInfo(editModel);
		sectionLayout.setListener(flexListener);
		sectionLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			                           int
					                           oldRight, int oldBottom) {
				// All-zero bounds are ignored so that a layout without bounds does not reset the
				// threshold to 0.
				if (left != 0 || top != 0 || right != 0 || bottom != 0) {
					scrollThresholdY = bottom;
				}

			}
		});
		countText = (TextView) findViewById(R.id.count);
		refreshCount();

		autoSortButton = findViewById(R.id.gender_btn);
		autoSortButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shown as "?" when the period value is empty or null.
				String used = MenuPanelManager.getInstance().getMainData("usedMenuPeriod");
				String[] items = {
						"최근 " + (TextUtils.isEmpty(used) ? "?"
								: used) + "일간 많이 본 순",
						getGenderSortLabel()
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(SectionManageActivity.this);
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						SectionManageActivity.this.dialog = null;

						// The dialog order is fixed: 0 applies the used-menu order and 1 applies
						// the ranking order.
						if (which == 0) {

							loadUsedMenu();

						} else if (which == 1) {

							loadRanking();
						}
					}
				});

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						SectionManageActivity.this.dialog = null;
					}
				});
				dialog = builder.create();
				dialog.show();
				NClickTracker.getInstance().sendClick("hcm.autolist");
			}
		});
		updateAutoSortEnabled();

		editPanel = findViewById(R.id.edit_panel);
		completeHint = findViewById(R.id.complete_hint);
		// The grid side is built only when some panels are hidden. Otherwise gridView,
		// gridAdapter, selectAllBox, fadeView and countText2 stay null, so the fade methods do
		// nothing and onConfigurationChanged skips the grid.
		if (!editModel.isAllVisible()) {

			editPanel.setVisibility(View.VISIBLE);
			completeHint.setVisibility(View.GONE);

			TextView conslatory = (TextView) completeHint.findViewById(R.id.txt_congratulation);
			conslatory.setText("모든 판을 추가했어요!");

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) completeHint.getLayoutParams();
			lp.topMargin = ScreenInfo.dp2px(51.5F);

			gridView = (GridView) findViewById(R.id.left_board_grid);
			int columns = calcColumnCount();
			gridView.setNumColumns(columns);

			gridAdapter = new EditAdapter(editModel);
			gridAdapter.setItemHeight(calcGridWidth(columns));
			gridAdapter.setCallback(gridListener);
			gridView.setAdapter(gridAdapter);

			selectedCountText = (TextView) findViewById(R.id.total_selected_count);
			selectedCountText.setText(String.valueOf(gridAdapter.getTotalCount()));

			selectAllBox = (CheckBox) findViewById(R.id.select_all_box);

			// Adds 19dp of extra left padding to the checkbox below API 17.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				selectAllBox.setPadding(selectAllBox.getPaddingLeft() + ScreenInfo.dp2px(19),
						selectAllBox.getPaddingTop(), selectAllBox.getPaddingRight(), selectAllBox.getPaddingBottom());
			}

			AppPreferences.getInstance();
			boolean selectionOnly = AppPreferences.getBoolean(R.string.AES_key_section_manage_select_show_only);
			// The saved mode is restored before the listener is attached, so restoring it neither
			// logs a click nor rewrites the preference.
			selectAllBox.setChecked(selectionOnly);
			gridAdapter.setSelectionOnly(selectionOnly);
			selectAllBox.setOnCheckedChangeListener(checkedListener);

			fadeView = findViewById(R.id.fade_view);
			fadeView.setVisibility(View.GONE);

			countText2 = (TextView) findViewById(R.id.count2);
			countText2.setText(selectedCountText.getText());

		} else {
			completeHint.setVisibility(View.VISIBLE);
			editPanel.setVisibility(View.GONE);

			sectionLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		applyBar = findViewById(R.id.section_manage_apply_bar);
		applyBar.setVisibility(View.GONE);
		// Starts one bar height below its place; showApplyBar slides it up by the same amount.
		applyBar.setTranslationY(applyBarHeightPx);
		applyBar.setClickable(true);
		applyBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveChanges();
				NClickTracker.getInstance().sendClick("hcs.apply");
			}
		});

		toast = (CustomToast) findViewById(R.id.toast);
		toast.setTimings(CustomToast.defaultShowTime, 3000L, CustomToast.defaultHideTime);
		toast.setVisibility(View.GONE);

		// Example at one pixel per dp: with a 1000px scroll view the footer bound is 1000 − 50 −
		// 48 = 902, or 854 while the apply bar is visible.
		scrollController = new DragScroller(scrollView, sectionLayout, new DragScroller.ScrollBounds() {

			@Override
			public int getTopOffset() {
				// Returned as a whole pixel value.
				return -1 * shiftPx;
			}

			@Override
			public int getBottomOffset() {
				int bottom = topBarHeightPx;
				if (applyBar.getVisibility() == View.VISIBLE) {
					bottom += applyBarHeightPx;
				}
				return bottom;
			}

			@Override
			public int getHeaderHeight() {
				return ScreenInfo.dp2px(50);
			}

			@Override
			public int getFooterHeight() {
				int footer = scrollView.getHeight() - ScreenInfo.dp2px(50)
						- ScreenInfo.dp2px(48);
				if (applyBar.getVisibility() == View.VISIBLE) {
					footer -= applyBarHeightPx;
				}
				return footer;
			}
		});

	}

	private void initModel() {
		editModel = new EditPanelManager();
	}

	/**
	 * Marks the coachmark as viewed as soon as the layout listener is registered, before it is
	 * actually drawn.
	 */
	private void showCoachmark() {

		AppPreferences.getInstance();
		boolean viewed = AppPreferences.getBoolean(R.string.AES_key_section_manage_coachmark_viewed);

		coachmark = (SectionManageCoachmark) findViewById(R.id.coachmark);
		if (coachmark != null) {

			if (viewed == false) {
				sectionLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener removes itself so the coachmark is shown after the first
						// layout only.
						sectionLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						coachmark.setVisibility(View.VISIBLE);
						coachmark.show(sectionLayout, findViewById(R.id.section_manage_header));
					}
				});

				AppPreferences.getInstance();
				AppPreferences.setBoolean(R.string.AES_key_section_manage_coachmark_viewed, true);

			} else {
				coachmark.setVisibility(View.GONE);
			}
		}
	}

	private void refreshCount() {
		if (editModel != null) {
			showCount(editModel.getSelectedCount());
		}
	}

	/**
	 * Example at one pixel per dp: width 360 is above 320, so columns are (360 − 40 + 16) / (96 +
	 * 16) = 3.
	 */
	private int calcColumnCount() {

		int width = ScreenInfo.getWidth(this);
		int columns = 2;
		if (width > compactWidthPx) {
			columns = (width - (sideMarginPx * 2) + (gapPx * 2)) / (itemWidthPx + (gapPx * 2));
		}

		return columns;
	}

	private void showApplyBar() {

		// Runs once; later calls do nothing, and the bar is never slid back down.
		if (!applyBarShown) {
			applyBarShown = true;
			applyBar.setVisibility(View.VISIBLE);
			applyBar.animate().translationYBy(-1 * applyBarHeightPx).setDuration(300)
					.setInterpolator(new DecelerateInterpolator(1.5F)).start();
		}
	}

	private String getGenderSortLabel() {
		String label = "인기 순";
		String sex = MenuPanelManager.getInstance().getMainData("gender");
		if (sex != null) {
			sex = sex.trim();
			// Case and surrounding spaces are ignored; any other value keeps the plain popularity
			// label.
			if ("m".equalsIgnoreCase(sex)) {
				label = "또래 남성 인기 순";
			} else if ("f".equalsIgnoreCase(sex)) {
				label = "또래 여성 인기 순";
			}
		}
		return label;
	}

	private void loadUsedMenu() {
		String seq = MenuPanelManager.getInstance().getMainData("usedMenuList");
		if (seq != null) {
			// The value is trimmed and split on semicolons into panel keys.
			applyOrder(seq.trim().split(";"));
		}
	}

	private void loadRanking() {
		String seq = MenuPanelManager.getInstance().getMainData("ranking");
		if (seq != null) {
			applyOrder(seq.trim().split(";"));
		}
	}

	// 자동 정렬에 필요한 값이 모두 있는지 확인
	private boolean isDataReady() {
		MenuPanelManager manager = MenuPanelManager.getInstance();
		String[] items = {
				"usedMenuPeriod", "usedMenuList", "gender", "ranking"
		};
		boolean ready = true;
		for (String item : items) {
			String seq = manager.getMainData(item);
			if (seq == null) {
				ready = false;
				break;
			}
		}
		return ready;
	}

	private void updateAutoSortEnabled() {
		// Disabled when every section is already on or any sort value is missing.
		boolean enabled = !sectionLayout.isAllOn() && isDataReady();
		autoSortButton.setEnabled(enabled);
	}

	private void saveChanges() {

		// With no edits, the screen just closes without touching the model. Otherwise the model is
		// reset, the checked items are applied, images for added ids are preloaded when needed,
		// and the returned items are highlighted.
		if (applyBarShown) {
			editModel.reset();
			EditPanelManager.EditResult result = new EditPanelManager.EditResult();
			List<PanelItem> checked = sectionLayout.getCheckedData(true);
			List<PanelItem> highlights = editModel.applyEdits(checked, result);
			if (result.needsRefresh && result.addedIds != null) {
				EditAdapterHolder.getInstance(this).preloadImages(result.addedIds);
			}
			editModel.selectHighlight(highlights);

			EditToast.show(this, null);

			// lab
			MenuPanelManager menuManager = MenuPanelManager.getInstance();
			// The model's dirty flag decides the first value of the lab log.
			isLabHome = menuManager.isDirty();
			LabLogManager.getInstance().send(new NaverLabSectionEditLog(isLabHome, NaverLabSectionEditLog.Where.HOME_EDIT));
		}

		finishWithTransition();
	}

	private void onBackPressedAction() {

		if (applyBarShown) {
			showExitDialog();
		} else {
			finishWithTransition();
		}
	}

	private void showExitDialog() {
		// 변경 사항 저장 여부 확인 팝업
		if (this == null || this.isFinishing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(R.string.select_save_description);

		builder.setPositiveButton(R.string.select_save_apply, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				saveChanges();
				NClickTracker.getInstance().sendClick("hcs.bsave");
			}
		});

		// Only logs the click; the dialog closes and the screen stays open.
		builder.setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				NClickTracker.getInstance().sendClick("hcs.bcancel");

			}
		});

		builder.setNegativeButton(R.string.select_save_not_apply, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				finishWithTransition();
				NClickTracker.getInstance().sendClick("hcs.bnotsave");
			}
		});

		builder.show();
	}

	/**
	 * The coachmark is hidden and the model released before finishing. The transition override
	 * comes after finish() so it applies to this exit.
	 */
	private void finishWithTransition() {
		if (coachmark != null) {
			coachmark.hide();
		}

		if (editModel != null) {
			editModel.release();
		}

		finish();

		if (fromHome == true) {
			MainNavigator.goToMain(this);
		}

		if (shouldAnimateExit()) {
			overridePendingTransition(R.anim.tab_edit_panel_open, R.anim.tab_edit_hide_fade_out);
		}
	}

	private boolean shouldAnimateExit() {
		return fromMain || fromHome;
	}

	private void showFadeIn() {
		// Both fade methods lock on the activity and start from a fixed state: transparent and
		// shifted up, then faded in over 300ms.
		synchronized (this) {
			if (fadeView != null) {
				if (fadeView.getVisibility() != View.VISIBLE) {
					fadeView.setAlpha(0);
					fadeView.setTranslationY(-1 * hideOffsetPx);
					fadeView.setVisibility(View.VISIBLE);

					fadeView.animate().alpha(1).translationY(0).setInterpolator(new DecelerateInterpolator())
							.setDuration(300).start();
					fadeShown = true;
				}
			}
		}
	}

	private void hideFadeOut() {

		synchronized (this) {
			if (fadeView != null) {
				fadeView.animate().alpha(0).translationY(-1 * hideOffsetPx).setInterpolator(new DecelerateInterpolator
						()).setDuration(300).setListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						fadeView.animate().setListener(null);
						fadeView.setVisibility(View.GONE);
					}
				}).start();
				// The flag clears at once, while the view is hidden only when the fade-out
				// animation ends.
				fadeShown = false;
			}
		}

	}

	@Override
	protected boolean onBackKeyPressed() {
		onBackPressedAction();
		// Returns true after running the same save-or-confirm path as the on-screen back button.
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Columns and cell height are recomputed for the new width whenever the grid exists.
		if (gridView != null) {
			int columns = calcColumnCount();
			gridView.setNumColumns(columns);
			gridAdapter.setItemHeight(calcGridWidth(columns));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_edit_panel_layout_new);

		// The cache update is requested before the model and views are created.
		MenuPanelManager.getInstance().tryUpdateCache();

		loadFromIntent();

		initModel();

		bindViews();

		showCoachmark();

		if (DeviceUtils.isLollipopOrLater()) {
			Window window = getWindow();
			//statusBar의 color 적용하는 전제조건
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			//Translucent color flag 제거
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//android:colorPrimaryDark 컬러셋팅 없이 런타임에 변경하는 방법
			window.setStatusBarColor(STATUS_BAR_COLOR);
		}

		// Resets the font step shared with the settings screen to -1 each time the screen is
		// created.
		SectionManageMoreSettingActivity.lastFontStep = -1;// default
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the adapter holder that saveChanges may have used to preload images.
		EditAdapterHolder.release();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent runs first so loadFromIntent reads the new extras; a fresh model is then
		// created.
		setIntent(intent);

		loadFromIntent();

		initModel();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (firstResume == true) {
			// Posted so the scroll to the top happens after the first layout.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					if (scrollView != null) {
						scrollView.scrollTo(0, 0);
					}
				}
			});
			firstResume = false;
		}
	}
}
