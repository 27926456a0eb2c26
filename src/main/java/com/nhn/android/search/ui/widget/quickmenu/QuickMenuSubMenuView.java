/*
 * A dark overlay holding a three-column grid of toggle cells and an OK and Quit row. The static
 * sizes from setGridValues must be set first: the constructor reads gridWidth and setMenuItems
 * reads the cell sizes. setMenuItems rebuilds the cells and the selected list, and cell taps edit
 * that list. OK saves the list with Search first and Setting last, then passes it to the callback.
 * Key releases go to keyListener before normal dispatch.
 */
package com.nhn.android.search.ui.widget.quickmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.search.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings overlay of the quick menu, opened by its Setting item. A grid of three columns lists
 * every item that can go in the menu; the ones in it are highlighted and a tap toggles one. OK saves
 * the choice (Search first, Setting last) and hands it to onItemsChanged; Quit turns the quick menu
 * off through onDismiss; dismiss() closes without changes through onRefresh.
 */
public class QuickMenuSubMenuView extends LinearLayout {
    /**
     * These fields are static, so every instance shares them. A gridWidth of 0 falls back to wrap
     * content, while the cell sizes are used as they are.
     */
    private static int cellWidth;
    private static int cellHeight;
    private static int gridWidth;

    private final GridLayout grid;
    /**
     * Codes keep the grid's order for items already in the menu; codes turned on later go to the
     * end, and that is the order OK saves.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    private QuickMenuCallback callback;
    private KeyListener keyListener;

    public QuickMenuSubMenuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xCC000000);
        grid = new GridLayout(context);
        grid.setColumnCount(3);
        addView(grid, new LayoutParams(gridWidth > 0 ? gridWidth : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, selected [A, B] is saved and reported as [Search, A, B, Setting].
                List<String> items = new ArrayList<String>();
                items.add("Search");
                items.addAll(selected);
                items.add("Setting");
                QuickMenuUtils.saveFloatingItems(getContext(), items);
                if (callback != null) {
                    callback.onItemsChanged(items);
                }
            }
        });
        buttons.addView(ok);
        Button quit = new Button(context);
        quit.setText(R.string.terminate);
        quit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        buttons.addView(quit);
        addView(buttons);
    }

    public static void setGridValues(int width, int height, int screenWidth) {
        cellWidth = width;
        cellHeight = height;
        gridWidth = screenWidth;
    }

    public void setOnKeyEventFromHome(KeyListener listener) {
        keyListener = listener;
    }

    public void setEventListener(QuickMenuCallback callback) {
        this.callback = callback;
    }

    /** items: the codes now in the menu; the grid offers every registry item and home panel ("#CODE"). */
    public void setMenuItems(ArrayList<String> items) {
        selected.clear();
        grid.removeAllViews();
        // Only codes from the default and visible registry maps get cells. A code in items that is
        // in neither map never enters selected, so pressing OK drops it from the menu.
        List<String> codes = new ArrayList<String>(QuickMenuRegistry.getDefaultItems(getContext()).keySet());
        if (QuickMenuRegistry.getVisibleItems(getContext()) != null) {
            codes.addAll(QuickMenuRegistry.getVisibleItems(getContext()).keySet());
        }
        for (final String code : codes) {
            if (items.contains(code)) {
                selected.add(code);
            }
            final TextView cell = new TextView(getContext());
            cell.setText(QuickMenuRegistry.findItem(getContext(), code).getTitle());
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.WHITE);
            cell.setSelected(selected.contains(code));
            cell.setBackgroundColor(cell.isSelected() ? 0xFF00C73C : 0xFF505050);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the code was absent, so one call both tests and
                    // toggles: a tap removes a selected code or appends an unselected one.
                    if (selected.remove(code) == false) {
                        selected.add(code);
                    }
                    cell.setSelected(selected.contains(code));
                    cell.setBackgroundColor(cell.isSelected() ? 0xFF00C73C : 0xFF505050);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = cellWidth;
            params.height = cellHeight;
            grid.addView(cell, params);
        }
    }

    /** The submenu has no inner level, so Back always closes it. */
    public boolean handleBackKey() {
        return false;
    }

    /**
     * Nothing is saved here. The edited selection stays only in memory until the next setMenuItems
     * rebuilds it.
     */
    public void dismiss() {
        if (callback != null) {
            callback.onRefresh();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener sees only key releases and cannot consume them; every event still goes on
        // to normal dispatch.
        if (keyListener != null && event.getAction() == KeyEvent.ACTION_UP) {
            keyListener.onKey(this, event);
        }
        return super.dispatchKeyEvent(event);
    }
}
