/*
 * Callbacks for when a page in the list is chosen or closed.
 */
package com.nhn.android.search.browser.multiwebview;

public interface OpenPageListener 
{
	public void onPageClosed(String name, boolean first,Object data);
	public void onPageSelected(String name, int pageIndex,Object data);
}
