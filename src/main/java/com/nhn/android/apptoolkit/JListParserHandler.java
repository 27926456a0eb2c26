/*
 * Callbacks a JSON list parser uses to report item starts, matched element values and item ends.
 */
package com.nhn.android.apptoolkit;

interface JListParserHandler {
    public void onElement(String element, String value, Object object, FilterType type);
    public void onStartItem(String element, Object object, FilterType type);
    public void onEndItem(String element, Object object, FilterType type);
}
