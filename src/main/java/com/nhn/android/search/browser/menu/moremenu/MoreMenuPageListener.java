/*
 * Callback from the more-menu paging view giving its page count and the page now shown.
 */
package com.nhn.android.search.browser.menu.moremenu;

/**
 * 페이지 리스너
 */
public interface MoreMenuPageListener {

    public void setPageCount(int nCount);

    public void setCurrentPage(int index);
}
