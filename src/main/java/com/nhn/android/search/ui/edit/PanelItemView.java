/*
 * Provides the abstract row view for one PanelItem, where subclasses supply the views and draw the
 * title, enabled state and on/off state. setUIData binds with bound cleared, so the first applyOn
 * always repaints even when the state is unchanged. Later toggles repaint only on a real change
 * and notify the listener only when asked. The badge drawable is resolved by name from the panel's
 * badge string plus an optional suffix.
 */
package com.nhn.android.search.ui.edit;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public abstract class PanelItemView extends RelativeLayout {
    PanelItem item;
    PanelItemListener listener = null;
    boolean bound = false;
    ImageView badgeView = null;
    String badgeSuffix = null;

    /**
     * Called from the constructor before subclass field initialisers have run.
     */
    protected abstract void initViews();

    public PanelItemView(Context context, PanelItem panelItem) {
        super(context);
        initViews();
        if (panelItem != null) {
            setUIData(panelItem);
        }
    }

    /**
     * Disabled items are forced off in the model; enabled items are painted through applyOn
     * without notifying the listener.
     */
    protected void bindItem(PanelItem panelItem) {

        if (panelItem == null) {
            return;
        }

        setTitleUI(panelItem.getTitle());
        if (!panelItem.isEnabled()) {
            setSectionStatusUI(false);
            panelItem.setVisible(false);
        } else {
            setSectionStatusUI(true);
            updateBadge();
            applyOn(panelItem.isVisible(), false);
        }
    }

    protected abstract void setSectionStatusUI(boolean enabled);

    protected abstract void setTitleUI(String title);

    public void applyOn(boolean on, boolean notify) {
        PanelItem item = getUIData();

        if (item == null) {
            return;
        }

        // While binding, bound is false, so the state is always drawn.
        boolean changed = (!bound || (item.isVisible() != on));

        // The item is updated before the early return, so it matches the request even when nothing
        // is repainted.
        item.setVisible(on);

        if (!changed) {
            return;
        }

        setOnUI(on);

        if (notify && listener != null) {
            listener.onToggled(this, on);
        }
    }

    public void setOn(boolean on) {
        applyOn(on, true);
    }

    protected abstract void setOnUI(boolean b);


    public void setListener(PanelItemListener listener) {
        this.listener = listener;
    }

    public PanelItem getUIData() {
        return item;
    }


    public void setUIData(PanelItem panelItem) {
        item = panelItem;
        bound = false;
        bindItem(panelItem);
        bound = true;
    }

    /**
     * Does nothing until setBadgeView is called, so a badge view must exist during binding for the
     * badge to show then.
     */
    public void updateBadge() {
        if (badgeView == null) {
            return;
        }

        ImageView badgeView = this.badgeView;

        int resId = getBadgeResId();

        if (resId == 0) {
            badgeView.setVisibility(View.GONE);
        } else {
            badgeView.setImageResource(resId);
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops everything from the first dot and appends the suffix, so "new.png" with suffix "_s"
     * looks up drawable "new_s"; 0 means no badge or no such drawable.
     */
    public int getBadgeResId() {
        int ret = 0;

        PanelItem panelItem = item;

        if (panelItem == null) {
            return ret;
        }

        String param = panelItem.getBadge();

        if (TextUtils.isEmpty(param)) {
            return ret;
        }

        if (param.indexOf(".") != -1) {
            param = param.substring(0, param.indexOf(".")) ;
        }

        param = (param + (badgeSuffix == null ? "" : badgeSuffix));
        ret = getResources().getIdentifier(param, "drawable", this.getContext().getPackageName());
        return ret;
    }

    public void setBadgeResPostFix(String postFix) {
        badgeSuffix = postFix;
    }

    public void setBadgeView(ImageView badge) {
        badgeView = badge;
    }

}
