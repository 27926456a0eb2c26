/*
 * initialize builds every page at once from CustomToolbarData's more-menu list and keeps pageCount
 * and currentPage as the paging state. A touch release and a fling both end in showPage, which
 * clamps the page, scrolls smoothly to page times page width, and tells the listener only when the
 * page changed. onSizeChanged sets every page to the new width and scrolls back to the current
 * page, so a rotation keeps the same page shown.
 */
package com.nhn.android.search.browser.menu.moremenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.search.browser.menu.common.CustomToolbarData;
import com.nhn.android.search.browser.menu.common.MenuClickListener;
import com.nhn.android.search.browser.menu.common.MenuType;

import java.util.List;

/**
 * The more menu's pages: the more-menu entries in rows of four, two rows a page, one page per
 * screen width. A swipe snaps to the nearest page and the listener hears the page count and the
 * page now shown.
 */
public class InAppMoreMenuPageScrollView extends HorizontalScrollView {

    private static final int COLUMNS = 4;
    private static final int ROWS = 2;

    // set by MoreMenuController for the screen that opens the menu
    public boolean isWuplus = false;
    public boolean isWuminus = false;
    public boolean isBox = false;
    public boolean isFavorite = false;
    public boolean isWeather = false;

    private MoreMenuPageListener pageListener;
    private LinearLayout pageContainer;
    private int pageCount = 0;
    private int currentPage = 0;
    /**
     * Set by fling during the same touch event, so the release does not snap a second time over
     * the page fling chose.
     */
    private boolean flung = false;

    public InAppMoreMenuPageScrollView(Context context) {
        super(context);
    }

    public InAppMoreMenuPageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMoreMenuPageIndexListener(MoreMenuPageListener listener) {
        this.pageListener = listener;
    }

    public void initialize(Context context, MenuClickListener menuClickListener) {
        setHorizontalScrollBarEnabled(false);
        removeAllViews();
        pageContainer = new LinearLayout(context);
        pageContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(pageContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        List<MenuType> menus = CustomToolbarData.getInstance().getMoreMenus();
        int perPage = COLUMNS * ROWS;
        int itemHeight = ScreenInfo.dp2px(69);
        // Ceiling division: 9 entries at 8 per page give (9 + 7) / 8 = 2 pages. A null list gives
        // 0 pages and the loop below never reads it.
        pageCount = menus == null ? 0 : (menus.size() + perPage - 1) / perPage;

        for (int page = 0; page < pageCount; page++) {
            LinearLayout pageLayout = new LinearLayout(context);
            pageLayout.setOrientation(LinearLayout.VERTICAL);
            for (int row = 0; row < ROWS; row++) {
                LinearLayout rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int col = 0; col < COLUMNS; col++) {
                    // Cells fill row by row: on page 1, row 0, column 2 the index is 8 + 0 + 2 =
                    // 10.
                    int index = page * perPage + row * COLUMNS + col;
                    // Zero width with weight 1 splits each row into four equal cells.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, itemHeight, 1.0f);
                    if (index < menus.size()) {
                        MoreMenuItem item = new MoreMenuItem(context);
                        item.setMenuType(menus.get(index));
                        item.setOnClickListener(menuClickListener);
                        rowLayout.addView(item, params);
                    } else {
                        // An empty view holds the place of a missing cell, so items on the last
                        // page keep the same widths as on full pages.
                        rowLayout.addView(new android.view.View(context), params);
                    }
                }
                pageLayout.addView(rowLayout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // Each page is one page width wide, so page n starts at scroll x n times that width;
            // the paging arithmetic below relies on this.
            pageContainer.addView(pageLayout, new LinearLayout.LayoutParams(getPageWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        currentPage = 0;
        if (pageListener != null) {
            pageListener.setPageCount(pageCount);
            if (pageCount > 0) {
                pageListener.setCurrentPage(0);
            }
        }
    }

    private int getPageWidth() {
        int width = getWidth();
        // Before the first layout getWidth returns 0, so the screen width is used instead.
        return width > 0 ? width : ScreenInfo.getWidth(getContext());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pageContainer != null && w > 0 && w != oldw) {
            for (int i = 0; i < pageContainer.getChildCount(); i++) {
                pageContainer.getChildAt(i).getLayoutParams().width = w;
            }
            pageContainer.requestLayout();
            // Posted so the scroll runs after the relayout has given the pages their new widths.
            post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(currentPage * getPageWidth(), 0);
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Cleared before super handles the event, because a fling started on release sets it again
        // inside that call.
        flung = false;
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // A release or cancel without a fling snaps to the nearest page.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
            snapToPage();
        }
        return handled;
    }

    @Override
    public void fling(int velocityX) {
        // paging replaces free flinging
        flung = true;
        int width = getPageWidth();
        // Zero velocity keeps the nearest page by scroll position. A positive velocity moves to
        // the next page and a negative one to the previous page, one page at most per fling,
        // wherever the scroll stands.
        int page = Math.round((float) getScrollX() / width);
        if (velocityX > 0) {
            page = Math.min(pageCount - 1, currentPage + 1);
        } else if (velocityX < 0) {
            page = Math.max(0, currentPage - 1);
        }
        showPage(page);
    }

    private void snapToPage() {
        int width = getPageWidth();
        // Rounding picks the nearer page: with a width of 1080, scroll x 600 gives 0.56 and so
        // page 1, while 500 gives page 0.
        showPage(Math.round((float) getScrollX() / width));
    }

    private void showPage(int page) {
        // With no pages there is nothing to scroll to, and the listener is not told.
        if (pageCount <= 0) {
            return;
        }
        page = Math.max(0, Math.min(pageCount - 1, page));
        smoothScrollTo(page * getPageWidth(), 0);
        // The listener hears only real changes, so snapping back to the same page sends nothing.
        if (page != currentPage) {
            currentPage = page;
            if (pageListener != null) {
                pageListener.setCurrentPage(page);
            }
        }
    }
}
