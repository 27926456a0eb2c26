/*
 * SectionViewAdapter registers each page it builds under its pager position and unregisters it
 * when the page is destroyed. The adapter also sets selectedView when the current page changes.
 * The controller then routes lifecycle, banner, back-key and context-menu events either to
 * selectedView or to every registered page. destroy releases all pages, which returns their web
 * views to WebViewSet.
 */
package com.nhn.android.search.proto;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.View;

import com.nhn.android.baseapi.ControlState;
import com.nhn.android.baseapi.StateControllable;
import com.nhn.android.search.ui.home.contextmenu.HomeContextMenuHelper;
import com.nhn.webkit.WebView;

/**
 * Keeps track of the live pages of the section pager and passes the host's lifecycle on to them.
 * selectedView is the page on screen.
 */
public class SectionViewController implements StateControllable {

    public SectionViewerFragment sectionViewerFragment;
    public SectionView selectedView;

    private final Activity activity;
    /**
     * Keyed by pager position; registering again at a position replaces the earlier page.
     */
    private final SparseArray<SectionView> views = new SparseArray<SectionView>();
    private final ControlState controlState = new ControlState(0);

    public SectionViewController(Activity activity) {
        this.activity = activity;
    }

    void register(int position, SectionView view) {
        views.put(position, view);
    }

    void unregister(int position, SectionView view) {
        // A different page already registered at this position is kept.
        if (views.get(position) == view) {
            views.remove(position);
        }
        // Clearing selectedView stops later calls from touching a released page.
        if (selectedView == view) {
            selectedView = null;
        }
    }

    public SectionView getCurrentView() {
        return selectedView;
    }

    /**
     * Reloads every live page.
     */
    public void refresh() {
        for (int i = 0; i < views.size(); i++) {
            // load reapplies each page's initial scroll position, if one is set.
            views.valueAt(i).load();
        }
    }

    public void resume() {
        if (selectedView != null && selectedView.getWebView() != null) {
            selectedView.getWebView().onResume();
        }
    }

    /**
     * The in-app browser moved to another page; the shown section stays as it is but stops
     * loading in the background.
     */
    public void onPageChanged(int pageIndex) {
        for (int i = 0; i < views.size(); i++) {
            SectionView view = views.valueAt(i);
            if (view != selectedView && view.getWebView() != null) {
                view.getWebView().stopLoading();
            }
        }
    }

    /**
     * The pager is about to move; the page being left keeps no scroll position to return to.
     */
    public void onPageMove() {
        if (selectedView != null) {
            // With -1, load skips its scrollTo call, so no earlier position is restored.
            selectedView.setInitialScrollY(-1);
        }
    }

    public void prepareHackBanner() {
        if (selectedView != null && selectedView.getWebView() != null) {
            selectedView.getWebView().stopLoading();
            selectedView.scrollToTop();
        }
    }

    public void onBannerHidden() {
        if (selectedView != null) {
            selectedView.scrollToTop();
            // Scrolling to the top first lets the reload start from the top; an initialScrollY
            // above 0 still applies after loadUrl.
            selectedView.load();
        }
    }

    public void startPage(int position) {
        // Positions with no registered page, or with a page that has no web view, are ignored.
        SectionView view = views.get(position);
        if (view != null && view.getWebView() != null) {
            view.getWebView().onResume();
        }
    }

    public void stopPage(int position) {
        SectionView view = views.get(position);
        if (view != null && view.getWebView() != null) {
            view.getWebView().onPause();
        }
    }

    public void createContextMenu(ContextMenu menu, View webView, ContextMenu.ContextMenuInfo info) {
        // Without a shown page that has a web view, nothing is added to the menu.
        if (selectedView == null || selectedView.getWebView() == null) {
            return;
        }
        WebView view = selectedView.getWebView();
        new HomeContextMenuHelper(view, activity, sectionViewerFragment, null).createMenu(menu);
    }

    public void destroy() {
        for (int i = 0; i < views.size(); i++) {
            views.valueAt(i).release();
        }
        // Released pages are forgotten, so later calls see no pages.
        views.clear();
        selectedView = null;
    }

    @Override
    public void finish() {
    }

    @Override
    public boolean init() {
        return true;
    }

    @Override
    public ControlState getState() {
        // A ControlState created with 0 and not changed anywhere in this class.
        return controlState;
    }

    @Override
    public void onResume() {
        resume();
    }

    @Override
    public void onPause() {
        if (selectedView != null && selectedView.getWebView() != null) {
            selectedView.getWebView().onPause();
        }
    }

    @Override
    public void onDestroy() {
        destroy();
    }

    @Override
    public boolean onBackKeyPressed() {
        // Returns true only when the shown page had history to go back to; otherwise the host
        // handles the key.
        if (selectedView != null && selectedView.getWebView() != null && selectedView.getWebView().canGoBack()) {
            selectedView.getWebView().goBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
