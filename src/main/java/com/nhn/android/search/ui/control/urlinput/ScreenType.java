package com.nhn.android.search.ui.control.urlinput;

/**
 * What URLInputSuggestView shows under the tabs: the lists, the empty-history notice, or the
 * notice that history recording is off.
 */
public enum ScreenType {
    MATCH_LIST, EMPTY_INPUTTED, EMPTY_INPUTTED_SETTING
}
