package com.nhn.android.search.ui.widget.quickmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The quick-menu items laid out on a half circle that opens away from the screen edge the handle is
 * docked on. A tap on an item goes to the listener's onViewSelected; size changes go to its
 * onSizeChanged, so the host can centre the menu on the handle.
 */
public class CircularMenu extends ViewGroup {
    /** Registry defaults added to Search and Setting when no items are saved. */
    private static final int DEFAULT_ITEM_COUNT = 4;

    private final ArrayList<String> currentMenu = new ArrayList<String>();
    private final HashMap<String, Integer> badges = new HashMap<String, Integer>();
    private ViewListener listener;
    private boolean leftSide;
    private final int itemSize;
    private final int radius;

    public CircularMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSize = (int) QuickMenuUtils.dpToPx(context, 64.0f);
        radius = (int) QuickMenuUtils.dpToPx(context, 120.0f);
    }

    public void setCircularLayoutListener(ViewListener listener) {
        this.listener = listener;
    }

    /** Unknown codes (no registry entry) are left out. */
    public void setMenus(List<String> menus, boolean isLeftSide) {
        clearMenu();
        leftSide = isLeftSide;
        for (String code : menus) {
            QuickMenuItem item = QuickMenuRegistry.findItem(getContext(), code);
            if (item == null) {
                continue;
            }
            currentMenu.add(code);
            QuickMenuItemView view = new QuickMenuItemView(getContext(), item);
            Integer badge = badges.get(code);
            view.setBadge(badge != null ? badge : 0);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewSelected(v);
                    }
                }
            });
            addView(view);
        }
    }

    public void setDefaultMenus(boolean isLeftSide) {
        List<String> menus = new ArrayList<String>();
        for (QuickMenuItem item : QuickMenuRegistry.getBaseItems(getContext())) {
            menus.add(item.getId());
        }
        Iterator<String> defaults = QuickMenuRegistry.getDefaultItems(getContext()).keySet().iterator();
        for (int i = 0; i < DEFAULT_ITEM_COUNT && defaults.hasNext(); i++) {
            menus.add(defaults.next());
        }
        setMenus(menus, isLeftSide);
    }

    public ArrayList<String> getCurrentMenu() {
        return new ArrayList<String>(currentMenu);
    }

    public void clearMenu() {
        removeAllViews();
        currentMenu.clear();
    }

    /** Drops any pressed state left from the last time the menu was shown. */
    public void resetMenu() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setPressed(false);
        }
    }

    public void prepareShow() {
        relayoutMenu();
    }

    public void setIsOnTheLeftSide(boolean isLeftSide) {
        leftSide = isLeftSide;
    }

    public void relayoutMenu() {
        requestLayout();
    }

    public void setBadge(String menuId, int badge) {
        badges.put(menuId, badge);
        int index = currentMenu.indexOf(menuId);
        if (index >= 0) {
            ((QuickMenuItemView) getChildAt(index)).setBadge(badge);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int spec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        int size = 2 * radius + itemSize;
        setMeasuredDimension(size, size);
    }

    /** Items go from the top of the half circle to its bottom, on the side away from the edge. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int center = radius + itemSize / 2;
        for (int i = 0; i < count; i++) {
            double angle = Math.PI / 2 - (count > 1 ? Math.PI * i / (count - 1) : Math.PI / 2);
            int dx = (int) (radius * Math.cos(angle));
            int x = leftSide ? center + dx : center - dx;
            int y = center - (int) (radius * Math.sin(angle));
            getChildAt(i).layout(x - itemSize / 2, y - itemSize / 2, x + itemSize / 2, y + itemSize / 2);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
