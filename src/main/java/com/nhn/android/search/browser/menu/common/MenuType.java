/*
 * Defines every entry that can appear in the browser toolbar or the more-menu panel. Each entry is
 * bound to a short string code, a view id, a panel icon, a toolbar icon, a setting label and an
 * accessibility description. Callers map a clicked view back to its entry with getById and read
 * its resources through the getters. A -1 in a resource slot marks that slot as absent: an entry
 * with no label cannot move to the other menu panel, and an entry with no toolbar icon has nothing
 * to draw in the toolbar.
 */
package com.nhn.android.search.browser.menu.common;

import com.nhn.android.search.R;

public enum MenuType {
    /**
     * HOME passes -1 as its label, and MORE does the same below, so isMovableToOtherMenuPanel
     * returns false for these two entries only.
     */
    HOME("HM", R.id.menu_home, R.drawable.more_home, R.drawable.toolbar_list_home, -1/*home*/, R.string.menu_desc_home),
    PREV("PV", R.id.menu_prev, R.drawable.more_pre, R.drawable.toolbar_list_back, R.string.pref_mymenu_prev/*prev*/, R.string.menu_desc_back),
    NEXT("NX", R.id.menu_next, R.drawable.more_next, R.drawable.toolbar_list_forward, R.string.pref_mymenu_next, R.string.menu_desc_front),
    REFRESH("RF", R.id.menu_refresh, R.drawable.more_refresh, R.drawable.toolbar_list_refresh, R.string.pref_mymenu_refresh/*refresh*/, R.string.menu_desc_refresh),
    /**
     * PAUSE, MYSECTION and NIGHTMODE pass -1 as the toolbar icon, so getItemWhiteIcon returns -1
     * rather than a drawable id for these three.
     */
    PAUSE("PASE", R.id.menu_pause, R.drawable.more_pause, -1, R.string.pref_mymenu_pause, R.string.menu_desc_pause),
    BOOKMARK("BM", R.id.menu_bookmark, R.drawable.more_bookmark, R.drawable.toolbar_list_bookmark, R.string.pref_mymenu_bookmark, R.string.menu_desc_bookmark),
    SHARE("SR", R.id.menu_find_share, R.drawable.more_share, R.drawable.toolbar_list_share, R.string.pref_mymenu_share, R.string.menu_desc_share),
    MORE("MR", R.id.menu_more, R.drawable.more_more, R.drawable.toolbar_list_more/*more*/, -1, R.string.menu_desc_more),
    CAPTURE("CT", R.id.menu_capture_img, R.drawable.more_capture, R.drawable.toolbar_list_handy, R.string.pref_advanced_capture_img, R.string.menu_desc_capture),
    URLCOPY("UC", R.id.menu_url_copy, R.drawable.more_url, R.drawable.toolbar_list_urlcopy, R.string.pref_advanced_url_copy, R.string.menu_desc_url),
    ADDSHORTCUT("AC", R.id.menu_add_shortcut, R.drawable.more_shortcut, R.drawable.toolbar_list_shortcut, R.string.pref_advanced_add_shortcut, R.string.menu_desc_shortcut),
    BOOKMARKLIST("BL", R.id.menu_bookmark_list, R.drawable.more_bookmarklist, R.drawable.toolbar_list_bookmarklist, R.string.pref_advanced_bookmark_list, R.string.menu_desc_booklist),
    DOWNLOAD("DL", R.id.menu_download, R.drawable.more_downloadlist, R.drawable.toolbar_list_download, R.string.pref_advanced_down, R.string.menu_desc_downloadlist),
    BROWSER("BR", R.id.menu_open_browser, R.drawable.more_browser, R.drawable.toolbar_list_browser, R.string.pref_advanced_open_browser, R.string.menu_desc_browser),
    DICTIONARY("ED", R.id.menu_edict, R.drawable.more_dictionary, R.drawable.toolbar_list_dictionary, R.string.pref_advanced_edict, R.string.menu_desc_edict),
    TRANSLATOR("TR", R.id.menu_translator, R.drawable.more_translator, R.drawable.toolbar_list_translator, R.string.pref_advanced_translator, R.string.menu_desc_translator),
    SITELIST("SL", R.id.menu_sitelist, R.drawable.more_sitelist, R.drawable.toolbar_list_sitelist, R.string.pref_advanced_sitelist, R.string.menu_desc_sitelist),
    /**
     * SEARCHINPAGE and SEARCH share R.id.menu_search_keyword. getById scans in declaration order,
     * so that id always resolves to SEARCHINPAGE and SEARCH is never returned by it.
     */
    SEARCHINPAGE("SP", R.id.menu_search_keyword, R.drawable.more_search, R.drawable.toolbar_list_search, R.string.pref_advanced_search_keyword, R.string.menu_desc_search),
    MEMO("MO", R.id.menu_memo, R.drawable.more_memo, R.drawable.toolbar_list_memo, R.string.pref_advanced_memo, R.string.menu_desc_memo),
    PDF("PS", R.id.menu_pdf, R.drawable.more_pdf, R.drawable.toolbar_list_pdf, R.string.pref_advanced_pdf, R.string.menu_desc_pdf),
    SETTING("AS", R.id.menu_all_setting, R.drawable.more_allsetting, R.drawable.toolbar_list_setting, R.string.pref_more_setting, R.string.menu_desc_setting),
    SBI("SI", R.id.menu_sbi, R.drawable.more_icon, R.drawable.toolbar_list_sbi, R.string.pref_advanced_sbi, R.string.menu_desc_sbi),
    MYSECTION("MS", R.id.menu_mysection, R.drawable.more_mysection, -1, R.string.pref_advanced_mysection, R.string.menu_desc_mysection),
    NIGHTMODE("NIMD", R.id.menu_night_mode, R.drawable.more_night, -1, R.string.pref_advanced_night_mode, R.string.menu_desc_night),
    SEARCH("SC", R.id.menu_search_keyword, R.drawable.more_historyvoice, R.drawable.toolbar_list_search, R.string.pref_advanced_searchhistory, R.string.menu_desc_searchhistory),
    OPENPAGE("OP", R.id.menu_capture_list, R.drawable.more_capture_list, R.drawable.toolbar_list_open, R.string.pref_advanced_capture_list, R.string.menu_desc_open),
    GOTOP("GT", R.id.scroll_top, R.drawable.more_goup, R.drawable.toolbar_list_goup, R.string.scroll_top, R.string.menu_desc_goup);

    /**
     * 이 메뉴가 가진 문자열 ID.
     */
    private String itemStrId;
    /**
     * 메뉴 인스턴스 구분을 위한 ID값.
     */
    private int itemId = 0;
    /**
     * 메뉴의 아이콘 이미지 리소스 ID
     */
    private int itemIcon = 0;
    /**
     * 메뉴의 아이콘 흰색 이미지 리소스 ID
     */
    private int itemWhiteIcon = 0;
    /**
     * 이 메뉴의 텍스트를 구성하는 문자열 리소스 ID.
     */
    private int itemText = 0;

    /**
     * contentDescription 텍스트 리소스 ID
     */
    private int contentDescriptionResId;

    /**
     * Arguments come in the order code, view id, panel icon, toolbar icon, label, description. All
     * but the first are plain ints, so swapping two arguments in a constant still compiles but
     * binds the wrong resources.
     */
    MenuType(String itemStrId, int itemId, int itemIcon, int itemWhiteIcon, int itemText, int contentDescriptionResId) {
        this.itemStrId = itemStrId;
        this.itemId = itemId;
        this.itemWhiteIcon = itemWhiteIcon;
        this.itemIcon = itemIcon;
        this.itemText = itemText;
        this.contentDescriptionResId = contentDescriptionResId;
    }

    /**
     * Does a linear scan over all constants, comparing view ids, and returns the first match. It
     * returns null when no entry uses the id, so callers must handle null for views that do not
     * belong to this enum.
     */
    public static MenuType getById(int id) {
        MenuType[] values = values();
        for (MenuType v : values) {
            if (v.getItemId() == id) {
                return v;
            }
        }
        return null;
    }

    public int getContentDescriptionResId() {
        return contentDescriptionResId;
    }

    public int getItemIcon() {
        return itemIcon;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemStrId() {
        return itemStrId;
    }

    public int getItemText() {
        return itemText;
    }

    public int getItemWhiteIcon() {
        return itemWhiteIcon;
    }


    /**
     * Returns true unless the label resource is -1, which among the constants happens only for
     * HOME and MORE.
     */
    public boolean isMovableToOtherMenuPanel(){
        return itemText != -1;
    }
}
