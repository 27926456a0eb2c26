/*
 * Builds the screen where the user rearranges toolbar and more-menu entries. It inflates one
 * layout that holds a toolbar filled with the saved toolbar menus and a grid filled with the saved
 * more-menu list, and both can start a drag on touch-down. A long press on a grid item disables
 * the toolbar items, and a click enables them again. A guide panel with an animated preview
 * appears only until a stored preference flag is set. Confirm and cancel both pass a changed flag,
 * the toolbar list and the grid's current order to the EditListener.
 */
package com.nhn.android.search.browser.menu.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.R;
import com.nhn.android.search.browser.menu.common.CustomToolbarData;
import com.nhn.android.search.browser.menu.common.MenuDraggable;
import com.nhn.android.search.browser.menu.common.MenuType;
import com.nhn.android.search.browser.menu.moremenu.MoreMenuItem;
import com.nhn.android.search.browser.menu.toolbar.BrowserToolbar;
import com.nhn.android.search.preference.AppPreferences;

import java.util.Arrays;
import java.util.List;

public class MenuEditLayout extends RelativeLayout implements View.OnClickListener {
    private BrowserToolbar toolbar;
    private BrowserToolbar editToolbar;
    private GridView gridView;
    private TextView titleText;
    private View hintLayout;
    private TextView hintText;
    private List<MenuType> menuList;
    private int itemWidth = 0;
    private View editPanel;
    private View dragPreview;
    private View overlay;
    private GridView editGrid;
    private MenuGridAdapter adapter, editAdapter;
    private View footer;
    private ImageView arrowIcon;
    private View closeButton;
    private EditListener listener;
    private View contentView;
    /**
     * Screens under 540dp tall count as compact. On them the title and guide-panel dividers are
     * removed and the footer hint text is hidden to save height.
     */
    boolean compactScreen = ScreenInfo.getHeight(getContext()) < ScreenInfo.dp2px(540);

    /**
     * Both callbacks receive the same data. The hosting code decides whether to apply the lists,
     * and hasChanged lets it skip the work when nothing moved.
     */
    public interface EditListener {
        void onConfirm(boolean hasChanged, List<MenuType> toolbarMenus, List<MenuType> moreMenus);

        void onCancel(boolean hasChanged, List<MenuType> toolbarMenus, List<MenuType> moreMenus);
    }

    public MenuEditLayout(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.menu_edit, null);

        toolbar = view.findViewById(R.id.edit_bottom_menu);
        toolbar.setTouchListenerEnabled(true, touchListener);
        toolbar.setMenuList(CustomToolbarData.getInstance().getSavedToolbarMenus());


        gridView = view.findViewById(R.id.menu_grid);
        if (isInEditMode()) {
            // In the layout editor preview, the saved data is not read and the built-in default
            // more-menu list is shown instead.
            menuList = Arrays.asList(CustomToolbarData.MORE_MENUS);
        } else {
            menuList = CustomToolbarData.getInstance().getSavedMoreMenus();
        }
        adapter = new MenuGridAdapter(menuList, touchListener, adapterListener);
        gridView.setAdapter(adapter);

        view.findViewById(R.id.title_confirm).setOnClickListener(this);
        view.findViewById(R.id.title_cancel).setOnClickListener(this);

        titleText = view.findViewById(R.id.title_menu_text);
        titleText.setText(Html.fromHtml(getResources().getString(R.string.more_menu)));
        if (compactScreen) {
            view.findViewById(R.id.title_divider).setVisibility(GONE);
        }

        // Width of one grid cell, used for drag shadows and the guide preview. It is a quarter of
        // the screen width after 45dp is taken off, using integer division. On a 1080px-wide
        // screen at density 3 this is (1080 - 135) / 4 = 236px.
        itemWidth = (ScreenInfo.getWidth(getContext()) - ScreenInfo.dp2px(45)) / 4;

        //하단 힌트 영역
        hintLayout = view.findViewById(R.id.menu_hint_layout);
        hintText = view.findViewById(R.id.menu_hint_text);
        hintText.setText(Html.fromHtml(getResources().getString(R.string.edit_menu_footer)));
        // Runs once, after the first layout, when the hint area has a measured height. The hint
        // text is hidden if that height is under 19dp or if the screen is compact.
        hintLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (hintLayout != null) {
                    hintLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (compactScreen || hintLayout.getHeight() < ScreenInfo.dp2px(19)) {
                        if (hintText != null) {
                            hintText.setVisibility(GONE);
                        }
                    }
                }
            }
        });


        addView(view);
        contentView = view;

        // This call must come after contentView is assigned, because initEditViews looks up the
        // guide panel inside contentView and does nothing while contentView is null.
        showEditPanel();
    }

    /**
     * Used by the toolbar and by every item of the main grid. On touch-down over a MenuDraggable,
     * it starts a system drag with the view itself as local state and a shadow sized to itemWidth.
     * Other events and other views are left unhandled.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (v instanceof MenuDraggable) {
                        v.startDrag(null, new MenuDragShadow((MenuDraggable) v, itemWidth), v, 0);
                        handled = true;
                    }
                    break;
            }
            return handled;
        }
    };
    /**
     * The grid adapter reports a long press as the drag start and a click as the drag end, so the
     * toolbar's items stay disabled between the two.
     */
    private MenuGridAdapter.GridListener adapterListener = new MenuGridAdapter.GridListener() {
        @Override
        public void onItemDragStarted(MoreMenuItem item) {
            toolbar.setItemsEnabled(false);
        }

        @Override
        public void onItemDragEnded(MoreMenuItem item) {
            toolbar.setItemsEnabled(true);
        }
    };

    /**
     * Builds the guide panel lazily. Its grid uses a second adapter over the same menu list but
     * with no touch or grid listener, so its items display the menus without starting drags or
     * affecting the toolbar.
     */
    private void initEditViews() {
        if (contentView != null) {
            editPanel = contentView.findViewById(R.id.edit_panel);
            overlay = contentView.findViewById(R.id.edit_overlay);
            editToolbar = contentView.findViewById(R.id.edit_toolbar_menu);
            editGrid = contentView.findViewById(R.id.edit_grid);
            editAdapter = new MenuGridAdapter(menuList, null, null);
            editGrid.setAdapter(editAdapter);

            View titleMenuText = contentView.findViewById(R.id.edit_panel_text);
            if (titleMenuText instanceof TextView) {
                ((TextView) titleMenuText).setText(Html.fromHtml(getResources().getString(R.string.more_menu)));
            }

            if (compactScreen) {
                editPanel.findViewById(R.id.edit_panel_divider).setVisibility(GONE);
            }

            dragPreview = contentView.findViewById(R.id.preview_layout);
            footer = contentView.findViewById(R.id.menu_edit_footer);
            arrowIcon = contentView.findViewById(R.id.menu_edit_footer_img);
            closeButton = contentView.findViewById(R.id.edit_panel_close);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    editPanel.setVisibility(GONE);
                    hideEditPanel();

                }
            });

        }
    }

    private void hideEditPanel() {
        if (editPanel != null) {
            editPanel.setVisibility(GONE);
        }
    }

    /**
     * Also returns true before initEditViews has found the panel, so the animation steps treat an
     * uninitialised panel as hidden.
     */
    private boolean isEditPanelHidden() {
        return editPanel == null || editPanel.getVisibility() != VISIBLE;
    }

    /**
     * Shows the guide panel at most once: the stored flag is set right after the first showing, so
     * later calls return at once. If the panel view is not found, the flag stays unset and a later
     * call tries again.
     */
    public void showEditPanel() {
        if (AppPreferences.getInstance().getBoolean(R.string.key_menu_edit_panel_shown)) {
            return;
        }
        if (editPanel == null) {
            initEditViews();
        }

        if (editPanel != null) {
            editPanel.setVisibility(VISIBLE);

            animateEditPanel();

            AppPreferences.getInstance().setValue(R.string.key_menu_edit_panel_shown, true);

        }
    }

    /**
     * Waits for the next layout so that window positions are measured. It then places the preview
     * over the first item of the guide grid, with y taken relative to the panel's top: with the
     * panel at window y 400 and the item at (30, 520), the preview starts at translation (30,
     * 120). The overlay fades in as it and the preview rise 60dp over 500ms. The preview then
     * glides to the cell whose view id matches that item's menu id and snaps back to its start.
     */
    public void animateEditPanel() {
        if (editPanel != null) {
            editPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (editPanel != null) {
                        editPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        // The panel may have been closed before layout finished, in which case
                        // nothing is measured or animated.
                        if (isEditPanelHidden()) {
                            return;
                        }

                        int[] location = new int[2];
                        editPanel.getLocationInWindow(location);

                        if (editGrid != null && editGrid.getChildCount() > 0) {
                            MoreMenuItem from = (MoreMenuItem) editGrid.getChildAt(0);
                            final MenuType menuType = from.getMenuType();

                            int[] fromLocation = new int[2];
                            from.getLocationInWindow(fromLocation);

                            final int ty = location[1];
                            final int fix = fromLocation[0];
                            final int fiy = fromLocation[1] - ty;

                            ((RelativeLayout.LayoutParams) dragPreview.getLayoutParams()).width = itemWidth;
                            dragPreview.setTranslationX(fix);
                            dragPreview.setTranslationY(fiy);

                            if (!isEditPanelHidden()) {
                                overlay.setAlpha(0f);
                                overlay.animate()
                                        .translationYBy(-1 * ScreenInfo.dp2px(60))
                                        .alpha(1f)
                                        .setInterpolator(new AccelerateInterpolator())
                                        .setDuration(500)
                                        .setListener(new AnimatorListenerAdapter() {
                                            // Starting the preview's rise here keeps it moving in
                                            // step with the overlay, since both use the same
                                            // distance and duration.
                                            public void onAnimationStart(Animator animator) {
                                                dragPreview.animate()
                                                        .translationYBy(-1 * ScreenInfo.dp2px(60))
                                                        .setDuration(500);
                                            }

                                            public void onAnimationEnd(Animator animator) {
                                                // Finds the target by view id inside the guide grid,
                                                // using the menu type of the first child. The lookup
                                                // therefore depends on item views carrying their
                                                // menu's item id as their view id.
                                                final MoreMenuItem to = (MoreMenuItem) editGrid.findViewById(menuType.getItemId());

                                                int[] toLocation = new int[2];
                                                to.getLocationInWindow(toLocation);


                                                final int tx = toLocation[0];
                                                final int tiy = toLocation[1] - ty;
                                                final View dragPreview = contentView.findViewById(R.id.preview_layout);
                                                dragPreview.animate()
                                                        .translationX(tx)
                                                        .translationY(tiy)
                                                        .setDuration(500)
                                                        .setListener(new AnimatorListenerAdapter() {
                                                            // Returns the preview to its starting offset at full
                                                            // opacity, unless the panel was closed during the
                                                            // glide.
                                                            public void onAnimationEnd(Animator animator) {
                                                                if (dragPreview != null && !isEditPanelHidden()) {
                                                                    dragPreview.setTranslationX(fix);
                                                                    dragPreview.setTranslationY(fiy);
                                                                    dragPreview.setAlpha(1f);
                                                                }
                                                    }
                                                });

                                            }
                                        })
                                        .start();
                            }
                        }
                    }
                }
            });
            editPanel.setVisibility(VISIBLE);
        }
    }

    /**
     * 메뉴의 순서, 항목이 변경됐는지 알려준다.
     */
    public boolean hasMenuChanged() {
        // Returns true when the toolbar reports a change in its entries or when the grid order
        // differs from the list the grid was built with. Returns false if either view does not
        // exist.
        if (toolbar != null && adapter != null) {
            return toolbar.hasMenuChanged() || adapter.hasOrderChanged();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_confirm:
                if (listener != null) {
                    listener.onConfirm(hasMenuChanged(), toolbar.getUIDataList(), adapter.getCurrentMenuTypes());
                }
                break;

            case R.id.title_cancel:
                if (listener != null) {
                    listener.onCancel(hasMenuChanged(), toolbar.getUIDataList(), adapter.getCurrentMenuTypes());
                }
                break;
        }
    }

    public void setListener(EditListener listener) {
        this.listener = listener;
    }

}
