/*
 * Empty marker interface; declares no methods or constants.
 */
package com.nhn.android.search.browser;

public interface BrowserOptionsMarker {

}
