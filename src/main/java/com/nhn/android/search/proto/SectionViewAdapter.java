/*
 * Builds one SectionView per pager position on demand, maps that position onto a visible panel
 * from MenuPanelManager, and hands each page to the SectionViewController. setPrimaryItem reports
 * the newly current page to the panel manager and the listeners, and destroyItem returns the
 * page's web view to the shared pool. The host assigns sectionViewController; without it, pages
 * are neither registered nor selected.
 */
package com.nhn.android.search.proto;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.search.dao.mainv2.MenuPanelManager;
import com.nhn.android.search.dao.mainv2.PanelData;

/**
 * Pages of the section pager. With three or more visible panels the panels repeat for CYCLES
 * rounds so the user can swipe past either end; the pager starts in the middle round. Each page
 * is tagged with its position.
 */
public class SectionViewAdapter extends PagerAdapter {

    /**
     * With 4 visible panels the pager has 40 positions and starts at position 20.
     */
    private static final int CYCLES = 10;

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    public SectionViewController sectionViewController;

    private final Activity activity;
    private final boolean singleCycle;
    private final CoverPresenter coverPresenter;

    private View.OnTouchListener scrollTouchListener;
    private LightMainCallback mainCallback;
    private PageListener pageListener;
    private AbsHomeFragment.SectionChangeListener sectionChangeListener;
    private OnDataChangedListener dataChangedListener;

    public SectionViewAdapter(Activity activity, boolean singleCycle, CoverPresenter coverPresenter) {
        this.activity = activity;
        this.singleCycle = singleCycle;
        this.coverPresenter = coverPresenter;
    }

    public void setScrollTouchListener(View.OnTouchListener listener) {
        this.scrollTouchListener = listener;
    }

    public void setMainCallback(LightMainCallback callback) {
        this.mainCallback = callback;
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    public void setSectionChangeListener(AbsHomeFragment.SectionChangeListener listener) {
        this.sectionChangeListener = listener;
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    private int getVisibleCount() {
        return MenuPanelManager.getInstance().getVisibleCount();
    }

    private boolean isLooping() {
        // Two or fewer panels, or a single-cycle adapter, show each panel exactly once.
        return !singleCycle && getVisibleCount() > 2;
    }

    @Override
    public int getCount() {
        int count = getVisibleCount();
        return isLooping() ? count * CYCLES : count;
    }

    /**
     * The first position of the middle round, or 0 when the panels do not repeat.
     */
    public int getFirstPosition() {
        // Starting at a multiple of the visible count makes the first page show panel 0: 4 panels
        // give 20, and 20 % 4 is 0.
        return isLooping() ? getVisibleCount() * (CYCLES / 2) : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 23 with 4 visible panels gives panel 3; each round repeats the same order.
        PanelData panel = MenuPanelManager.getInstance().getVisiblePanel(position % getVisibleCount());
        SectionView page = new SectionView(activity);
        page.setTag(position);
        container.addView(page);
        // A page for an unavailable panel is added but left unbound, with no panel and no web
        // view.
        if (sectionChangeListener == null || !sectionChangeListener.isUnavailable(panel.id())) {
            page.bind(panel, panel.getOrderInVisiblesInCategory(), scrollTouchListener);
        }
        if (sectionViewController != null) {
            sectionViewController.register(position, page);
        }
        if (mainCallback != null) {
            // Fires for every page the pager builds, including off-screen neighbours, not just the
            // one shown.
            mainCallback.onPendingPanelChanged(panel.id());
        }
        return page;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        SectionView page = (SectionView) object;
        // The pager calls this repeatedly for the same page; comparing with selectedView makes the
        // callbacks run once per actual change.
        if (sectionViewController != null && sectionViewController.selectedView != page) {
            sectionViewController.selectedView = page;
            if (page.getPanel() != null) {
                MenuPanelManager.getInstance().setCurrentPanelId(page.getPanel().id());
                if (mainCallback != null) {
                    mainCallback.onVisiblePanelChanged(page.getPanel().id());
                }
            }
            if (pageListener != null) {
                pageListener.onPageChanged(true, false);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        SectionView page = (SectionView) object;
        container.removeView(page);
        // Unregistering before release keeps the controller from reaching a page whose web view
        // has gone back to WebViewSet.
        if (sectionViewController != null) {
            sectionViewController.unregister(position, page);
        }
        page.release();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as gone on notifyDataSetChanged, so all pages are destroyed and
        // rebuilt against the current panel list.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged();
        }
    }

    public void release() {
        // Only the listeners are dropped; the pages and sectionViewController stay as they are.
        scrollTouchListener = null;
        mainCallback = null;
        pageListener = null;
        sectionChangeListener = null;
        dataChangedListener = null;
    }
}
