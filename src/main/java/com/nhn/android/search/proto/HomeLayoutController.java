/*
 * Shows the home header and toolbar again, either through an attached ContentHeaderController or
 * by resetting the header view's offset directly. The header controller can be set after
 * construction, and once set it takes over from the plain header view.
 */
package com.nhn.android.search.proto;

import android.view.View;

/**
 * Keeps the light home's header and lower toolbar in step: updateHeader brings the header back
 * and shows the toolbar again.
 */
public class HomeLayoutController {

    private final AbsHomeFragment fragment;
    private final View headerView;
    private final View toolbarView;
    private ContentHeaderController headerController;

    public HomeLayoutController(AbsHomeFragment fragment, View headerView, View toolbarView) {
        this.fragment = fragment;
        this.headerView = headerView;
        this.toolbarView = toolbarView;
    }

    public void setHeaderController(ContentHeaderController headerController) {
        this.headerController = headerController;
    }

    public void updateHeader(boolean animation) {
        // Without a fragment view the views belong to no live layout, so nothing is changed.
        if (fragment.getView() == null) {
            return;
        }
        if (headerController != null) {
            headerController.showHeader(animation);
        } else if (headerView != null) {
            // This fallback has no animation: translation 0 puts the header back at its laid-out
            // place.
            headerView.setTranslationY(0);
        }
        if (toolbarView != null) {
            toolbarView.setVisibility(View.VISIBLE);
        }
    }

    void setToolbarVisible(boolean visible) {
        if (toolbarView != null) {
            toolbarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
