/*
 * Selects how MultiWebViewManager.open routes a URL into page fragments.
 */
package com.nhn.android.search.browser.multiwebview;

public enum MultiWebViewMode
{
    ADD, ONLOAD, REPLACE, ONLOAD_OR_REPLACE, LAST

}
