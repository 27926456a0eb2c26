/*
 * A vertical stack built once from a QuickMenuItem: icon, white title and a red badge that stays
 * hidden until setBadge gets a count above 0. The item is kept so click handlers can read back
 * which entry was tapped through getData.
 */
package com.nhn.android.search.ui.widget.quickmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One entry of the circular menu or the submenu: icon, title and a badge count shown when above 0.
 */
public class QuickMenuItemView extends LinearLayout {
    private final QuickMenuItem data;
    private final TextView badgeView;

    public QuickMenuItemView(Context context, QuickMenuItem data) {
        super(context);
        this.data = data;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        // Resource id 0, which QuickMenuRow passes, leaves the image empty.
        if (data.getIconResId() != 0) {
            icon.setImageResource(data.getIconResId());
        }
        addView(icon);
        TextView title = new TextView(context);
        title.setText(data.getTitle());
        title.setTextColor(Color.WHITE);
        addView(title);
        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setBackgroundColor(Color.RED);
        badgeView.setVisibility(View.GONE);
        addView(badgeView);
    }

    public QuickMenuItem getData() {
        return data;
    }

    /**
     * The text is always updated, but only a count above 0 shows it; GONE also frees the badge's
     * space in the stack.
     */
    public void setBadge(int badge) {
        badgeView.setText(String.valueOf(badge));
        badgeView.setVisibility(badge > 0 ? View.VISIBLE : View.GONE);
    }
}
