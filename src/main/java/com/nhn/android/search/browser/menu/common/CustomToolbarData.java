/*
 * Keeps the browser's toolbar and more-menu layout in a lazily created singleton. The layout is
 * stored as one preference string of the form V1-T:ids|M:ids, where the ids are menu item string
 * ids separated by spaces. When the TOOLBAR feature-lab flag is on and a saved string exists, it
 * is parsed into the saved lists and repaired: menus missing from both lists are added back, and
 * PDF, dictionary and search-in-page are forced in or out. If the repair changed the lists, they
 * are re-saved; otherwise the default arrays are used. The working lists are copies built from the
 * saved lists, and the more list is adjusted again for fixed menus and night mode on each read.
 * Saving with refresh reloads from the preference and notifies registered listeners.
 */
package com.nhn.android.search.browser.menu.common;

import android.text.TextUtils;

import com.nhn.android.log.Logger;
import com.nhn.android.search.R;
import com.nhn.android.search.lab.FeatureLabManager;
import com.nhn.android.search.lab.feature.night.BlueLightFilterManager;
import com.nhn.android.search.preference.AppPreferences;
import com.nhn.android.system.SystemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomToolbarData {

    /**
     * Separates the toolbar part from the more-menu part; '|' is a regex metacharacter, so every
     * split on it puts a backslash in front.
     */
    private final static String TOOLBAR_DATA_DIVIDER = "|";
    /**
     * Each part begins with its prefix, so a stored value looks like V1-T:a b|M:c d; parseMenuData
     * returns an empty list for a part whose prefix does not match.
     */
    private final static String TOOL_MENU_DATA_PREFIX = "T:";
    private final static String MORE_MENU_DATA_PREFIX = "M:";
    /**
     * Strings that lack this prefix are treated as the older format and rewritten by
     * migrateOldData inside readPrefData.
     */
    private final static String VERSION_PREFIX = "V1-";

    // 커스텀 툴바 메뉴 데이타가 저장되는 preference 키 (resource id)
    private final static int PREF_KEY_CUSTOM_TOOLBAR_DATA = R.string.key_custom_toolbar_data;
	
    /**
     * Default more-menu order, and one of the sets addDroppedMenus restores; PDF, DICTIONARY and
     * SEARCHINPAGE in it are also enforced by ensureRequiredMenus.
     */
    public final static MenuType[] MORE_MENUS = {
        MenuType.CAPTURE,
        MenuType.URLCOPY,
        MenuType.ADDSHORTCUT,
        MenuType.BOOKMARKLIST,
        MenuType.DOWNLOAD,
        MenuType.BROWSER,
        MenuType.DICTIONARY,
        MenuType.TRANSLATOR,
        MenuType.SITELIST,
        MenuType.SEARCHINPAGE,
        MenuType.MEMO,
        MenuType.PDF,
        MenuType.SETTING,
        MenuType.MYSECTION,
        MenuType.SBI,
    };
    /**
     * Default toolbar order; its seven entries equal the size limit addDroppedMenus uses before it
     * spills restored menus into the more list.
     */
    public final static MenuType[] TOOLBAR_MENUS = {
            MenuType.HOME,
            MenuType.PREV,
            MenuType.NEXT,
            MenuType.REFRESH,
            MenuType.BOOKMARK,
            MenuType.SHARE,
            MenuType.MORE,
    };
    /**
     * In custom mode these sit in the more list only while the toolbar lacks them; when custom
     * mode is off they are stripped from it (see applyFixedMenus and removeFixedMenus).
     */
    public final static MenuType[] FIXED_MENUS = {
            MenuType.SEARCH,
            MenuType.OPENPAGE,
            MenuType.GOTOP,
    };
	
    private static CustomToolbarData instance = null;

    /**
     * Reverse lookup from each MenuType's item string id to the type, used to turn stored ids back
     * into menus.
     */
    private Map<String, MenuType> menuTypeMap;
	
    /**
     * Working toolbar list returned by getToolbarMenus; after loadDefaults it is the fixed-size
     * Arrays.asList view of TOOLBAR_MENUS, otherwise a fresh ArrayList copy.
     */
    private List<MenuType> toolbarMenus;
	
    /**
     * Working more list; getMoreMenus edits this list in place on every call.
     */
    private List<MenuType> moreMenus;
    /**
     * Last parsed and repaired lists from the preference; null until loadSavedData succeeds, and
     * left unchanged when a later load fails.
     */
    private List<MenuType> savedToolbarMenus; // 저장된 정보를 가지고 있는 리스트
    private List<MenuType> savedMoreMenus;

    private List<OnChangeListener> listeners;
    /**
     * Mirrors the TOOLBAR feature-lab flag; it chooses between saved and default menus and decides
     * whether fixed menus are added or removed.
     */
    private boolean customToolbarEnabled = false;
    
    public static interface OnChangeListener {
        public void onChanged();
    }

    /**
     * The first call creates the instance, and the constructor reads the feature flag, so that
     * call also reads the preference when custom mode is on.
     */
    public static CustomToolbarData getInstance() {
        if (instance == null) {
            instance = new CustomToolbarData();
        }
        return instance;
    }

    private CustomToolbarData() {

        // Must run before any loading, since parseMenuData looks ids up in this map.
        initMenuTypeMap();
        
        customToolbarEnabled = FeatureLabManager.getInstance().isTurnedOn("TOOLBAR");
        
        if (this.customToolbarEnabled) {
            loadMenus();
        }
        else {
            loadDefaults();
        }
    }
	
    /**
     * Returns true whenever the device cannot print, even if PDF was not in the list, and
     * otherwise only when a menu was added; this is why loadSavedData compares the lists instead
     * of trusting this flag alone. A menu counts as present if either list holds it, and missing
     * menus go only to the more list. With a null more list nothing is checked.
     */
    private boolean ensureRequiredMenus(List<MenuType> moreMenuList, List<MenuType> toolbarMenuList) {
        boolean isChanged = false;

        if (moreMenuList == null) {
            return isChanged;
        }
        
        if (!SystemInfo.isPrintable()) { // pdf 인쇄 안되는 폰에서는 list에서 제거
            Logger.e("CustomToolbarData", "LIMIT!! NOT Printable. remove PDF.");
            moreMenuList.remove(MenuType.PDF);
            isChanged = true;
        } else {
            if (!containsMenu(MenuType.PDF, moreMenuList, toolbarMenuList)) {
                Logger.e("CustomToolbarData", "LIMIT!! add PDF.");
                moreMenuList.add(MenuType.PDF);
                isChanged = true;
            }
        }

        if (!containsMenu(MenuType.DICTIONARY, moreMenuList, toolbarMenuList)) { // 사전 더보기 목록에 강제 추가 
            Logger.e("CustomToolbarData", "LIMIT!! add DIC.");
            moreMenuList.add(MenuType.DICTIONARY);
            isChanged = true;
        }

        if (!containsMenu(MenuType.SEARCHINPAGE, moreMenuList, toolbarMenuList)) {
            Logger.e("CustomToolbarData", "LIMIT!! add SearchInPage.");
            moreMenuList.add(MenuType.SEARCHINPAGE);
            isChanged = true;
        }
        return isChanged;
    }
    
    /**
     * If two types share an id, the one later in values() order wins, because HashMap.put replaces
     * the earlier value.
     */
    private void initMenuTypeMap() {

        this.menuTypeMap = new HashMap<String, MenuType>();

        for (int i = 0; i < MenuType.values().length; i++) {
            MenuType type = MenuType.values()[i];
            String id = type.getItemStrId();
            
            this.menuTypeMap.put(id, type);
        }
    }
    
    /**
     * With checkFeatureLab the flag is read again first; if it changed, the menus are reloaded and
     * listeners notified before returning. The result is the working list itself, not a copy.
     */
    public List<MenuType> getToolbarMenus(boolean checkFeatureLab) {
        if (checkFeatureLab) {
            syncEnabledState(true);
        }
        return toolbarMenus;
    }

    /**
     * Both steps edit this.moreMenus in place, so repeated calls follow the current toolbar
     * contents and night-mode setting; the returned list is that same object.
     */
    public List<MenuType> getMoreMenus() {
        filterByMode(this.moreMenus);
    	return applyNightMode(this.moreMenus);
    }

    public void addListener(OnChangeListener listener) {
        if (listener == null) {
            return;
        }

        if (this.listeners == null) {
            this.listeners = new ArrayList<OnChangeListener>();
        }

        this.listeners.add(listener);
    }

    /**
     * Passing null removes every listener.
     */
    public void removeListener(OnChangeListener listener) {
    	if (listener != null) {
    		if (this.listeners != null) {
    			this.listeners.remove(listener);
    		}
    	}
    	else {
    		if (this.listeners != null) {
        		this.listeners.clear();
        	}
    	}
    }
    
    private void notifyListeners() {
        if (this.listeners != null) {
            for (int i = 0; i < this.listeners.size(); i++) {
                this.listeners.get(i).onChanged();
            }
        }
    }

    /**
     * Returns the two parts that follow the version prefix, or null when nothing follows it. An
     * old-format string is migrated and written back first, so later reads skip migration.
     * String.split drops trailing empty strings, so V1-T:a| gives one element, which loadSavedData
     * rejects.
     */
    private String[] readPrefData() {
        String[] arrayMenuStr = null;
        
        AppPreferences.init();
        String dataStr = AppPreferences.getString(PREF_KEY_CUSTOM_TOOLBAR_DATA);
        
        Logger.d("CustomToolbarData", "getPrefData() data = " + dataStr);
        
        if (!dataStr.startsWith(VERSION_PREFIX)) {
           // 구 버전 데이타 발견, 새 버전으로 마이그레이션 필요
            Logger.d("CustomToolbarData", "OLD VERSION!! data=" + dataStr);
            dataStr = migrateOldData(dataStr);  // 구 버전 메뉴 ID를 새 ID로 변환
            Logger.d("CustomToolbarData", "OLD VERSION!! AFTER migrated. data=" + dataStr);
            AppPreferences.init();
            AppPreferences.setString(PREF_KEY_CUSTOM_TOOLBAR_DATA, dataStr);
        }

        // Every path reaching here starts with V1-, because migrateOldData always returns a string
        // that begins with it.
        dataStr = dataStr.substring(VERSION_PREFIX.length());
        if (!TextUtils.isEmpty(dataStr)) {
            arrayMenuStr = dataStr.split("\\" + TOOLBAR_DATA_DIVIDER);
        } 
        
        return arrayMenuStr;
    }
    
    /**
     * An empty or null list produces an empty part with no prefix.
     */
    public void saveData(List<MenuType> toolbarList, List<MenuType> moreMenuList, boolean needRefresh) {
        String toolbarDataString = toDataString(toolbarList, TOOL_MENU_DATA_PREFIX);
        String moreDataString = toDataString(moreMenuList, MORE_MENU_DATA_PREFIX);

        // For example, toolbar ids a b and more id c give V1-T:a b|M:c.
        String dataStr = VERSION_PREFIX + toolbarDataString + TOOLBAR_DATA_DIVIDER + moreDataString;
        Logger.d("CustomToolbarData", "saveData() dataStr=" + dataStr);

        AppPreferences.init();
        AppPreferences.setString(PREF_KEY_CUSTOM_TOOLBAR_DATA, dataStr);
        
        // The saved lists are read back from the preference instead of taken from the arguments,
        // so they pass through the same parsing and repair as a normal load. The toolbar copy is
        // assigned before createMoreMenuList because that method checks required menus against
        // this.toolbarMenus.
        if (needRefresh) {
            loadSavedData();

            this.toolbarMenus = copyList(this.savedToolbarMenus);
            this.moreMenus = createMoreMenuList(this.savedMoreMenus);

            notifyListeners();
        }
    }

    public void saveData(List<MenuType> toolbarMenuList, List<MenuType> moreMenuList) {
        saveData(toolbarMenuList, moreMenuList, true);
    }
    
    /**
     * Arrays.asList returns a fixed-size list backed by TOOLBAR_MENUS: add or remove on it throws
     * UnsupportedOperationException, and set would write into the static array.
     */
    private List<MenuType> defaultToolbarMenus() {

        return Arrays.asList(TOOLBAR_MENUS);
    }
    
    private List<MenuType> defaultMoreMenus() {
        List<MenuType> moreMenuList = new ArrayList<MenuType>();
        for (int i = 0; i < MORE_MENUS.length; i++) {
            moreMenuList.add(MORE_MENUS[i]);
        }

        // loadDefaults assigns toolbarMenus before calling this, so the required-menu check sees
        // the default toolbar.
        ensureRequiredMenus(moreMenuList, this.toolbarMenus);
        
        return applyNightMode(moreMenuList);
    }
    
    public void loadDefaults() {
    	this.toolbarMenus = defaultToolbarMenus();
    	this.moreMenus = defaultMoreMenus();
    }
    
    /**
     * True when there is no toolbar list or GOTOP is not on it.
     */
    public boolean isGoTopAddable() {
        return this.toolbarMenus == null || !this.toolbarMenus.contains(MenuType.GOTOP);
    }
    
    /**
     * Whether the toolbar may hide while the page scrolls. No setting turns this off.
     */
    public boolean isToolbarAutoHideEnabled() {
        return true;
    }

    /**
     * True when the TOOLBAR feature is registered and not removed in the feature lab, whether or
     * not it is turned on.
     */
    public boolean isToolbarFeatureChanged() {
        return FeatureLabManager.getInstance().isRegistered("TOOLBAR") && !FeatureLabManager.getInstance().isRemoved("TOOLBAR");
    }
    
    /**
     * Does nothing if the value is unchanged. Without notify only the flag changes, and the
     * working lists keep their old contents until the next load.
     */
    public void setCustomToolbarEnabled(boolean enabled, boolean notify) {
    	if (this.customToolbarEnabled != enabled) {
    		this.customToolbarEnabled = enabled;
    		
    		if (notify) {
    		    loadMenus();
    			notifyListeners();
    		}
    	}
    }
    
    /**
     * Saved lists are used only when custom mode is on and both are non-null. Lists from an
     * earlier successful load stay in use even when the current preference string is empty or
     * malformed, because loadSavedData leaves them untouched in that case.
     */
    private void loadMenus() {
        if (this.customToolbarEnabled && hasSavedData()) {
            loadSavedData();
        }
        if (this.customToolbarEnabled && this.savedToolbarMenus != null && this.savedMoreMenus != null) {
        	// Copied so edits to the working toolbar do not reach the saved list; this assignment
        	// must come before createMoreMenuList.
        	this.toolbarMenus = copyList(this.savedToolbarMenus);
        	this.moreMenus = createMoreMenuList(this.savedMoreMenus);
        }
        else {
        	loadDefaults();
        }
    }
    
    public void syncEnabledState(boolean notify) {
        boolean enabled = FeatureLabManager.getInstance().isTurnedOn("TOOLBAR");
        if (enabled != customToolbarEnabled) {
        	setCustomToolbarEnabled(enabled, notify);
        }
    }
    
    /**
     * The saved list is copied, then required menus are checked against the current toolbarMenus
     * and night mode is applied.
     */
    private List<MenuType> createMoreMenuList(List<MenuType> savedMenus) {
        List<MenuType> moreMenuList = new ArrayList<MenuType>(savedMenus);
        
        ensureRequiredMenus(moreMenuList, this.toolbarMenus);
    	return applyNightMode(moreMenuList);
    }

    private List<MenuType> removeFixedMenus(List<MenuType> menuList) {
        if (menuList != null) {
            for (int i = 0; i < FIXED_MENUS.length; i++) {
                menuList.remove(FIXED_MENUS[i]);
            }
        }
        return menuList;
    }

    /**
     * For each fixed menu: if the toolbar has it, it is dropped from this list; otherwise it is
     * appended once. For example, a toolbar holding GOTOP and a more list holding SEARCH end with
     * SEARCH kept, OPENPAGE appended and GOTOP absent.
     */
    private List<MenuType> applyFixedMenus(List<MenuType> menuList) {
        if (menuList != null) {
            for (int i = 0; i < FIXED_MENUS.length; i++) {
                MenuType fixedMenuType = FIXED_MENUS[i];

                if (this.toolbarMenus != null
                        && this.toolbarMenus.contains(fixedMenuType)) {
                    menuList.remove(fixedMenuType);
                }
                else {
                    if (!menuList.contains(fixedMenuType)) {
                        menuList.add(FIXED_MENUS[i]);
                    }
                }
            }
        }

        return menuList;
    }

    private List<MenuType> copyList(List<MenuType> list) {
        return new ArrayList<MenuType>(list);
    }
    
    /**
     * With nothing saved this returns a copy of the working toolbar. If data exists but is
     * malformed, loadSavedData leaves the field null and null is returned.
     */
    public List<MenuType> getSavedToolbarMenus() {
        if (this.savedToolbarMenus == null) {
            if (hasSavedData()) {
                loadSavedData();
                return this.savedToolbarMenus;
            }
            else {
                return new ArrayList<MenuType>(this.toolbarMenus);
            }
        }
        else {
            return this.savedToolbarMenus;
        }
    }
    
    /**
     * The fallback copies the working more list, applies fixed menus and drops NIGHTMODE, giving
     * the same shape toDataString would persist, since it never writes NIGHTMODE.
     */
    public List<MenuType> getSavedMoreMenus() {
        if (this.savedMoreMenus == null) {
            if (hasSavedData()) {
                loadSavedData();
                return this.savedMoreMenus;
            }
            else {
                List<MenuType> copiedMoreMenus = new ArrayList<MenuType>(this.moreMenus);
                applyFixedMenus(copiedMoreMenus); 
                copiedMoreMenus.remove(MenuType.NIGHTMODE);
                return copiedMoreMenus;
            }
        }
        else {
            return this.savedMoreMenus;
        }
    }
    
    /**
     * True for any non-empty value, including old-format strings that readPrefData will migrate.
     */
    public boolean hasSavedData() {
        AppPreferences.init();
        String menuDataStr = AppPreferences.getString(PREF_KEY_CUSTOM_TOOLBAR_DATA);
        return !TextUtils.isEmpty(menuDataStr);
    }

    /**
     * Needs exactly two parts; otherwise it returns and leaves the saved lists as they were.
     * Dropped menus are restored before required menus are enforced. A re-save happens only when a
     * list differs in length or order from its parsed state, and it passes needRefresh false,
     * because true would call loadSavedData again.
     */
    public void loadSavedData() {
        String[] dataArray = readPrefData();
        if (dataArray == null || dataArray.length != 2) {
        	return;
        }
        
        this.savedToolbarMenus = parseToolbarData(dataArray[0]);
        this.savedMoreMenus = parseMoreMenuData(dataArray[1]);

        boolean needSaveAgain = false;

        // 저장된 데이타에 추가/누락된 메뉴 검사 & 필수로 포함되야 하는 메뉴 검사. 만일 변경이 필요하면 다시 저장한다.
        // 시스템에서 지원하는 메뉴 아이템들 검색하다 빠진 값이 있는지 확인. 
        List<MenuType> savedToolbarListBefore = new ArrayList<MenuType>(this.savedToolbarMenus);
        List<MenuType> savedMoreListBefore = new ArrayList<MenuType>(this.savedMoreMenus);

        boolean droppedMenu = checkDroppedMenus(this.savedMoreMenus, this.savedToolbarMenus);
        boolean ensured = ensureRequiredMenus(this.savedMoreMenus, this.savedToolbarMenus);
        
        if (droppedMenu || ensured) {
            if (this.savedToolbarMenus.size() != savedToolbarListBefore.size()) {
                needSaveAgain = true;
            }
            else if (this.savedMoreMenus.size() != savedMoreListBefore.size()) {
                needSaveAgain = true;
            }
            else {
                // Enum constants are singletons, so comparing by identity gives the same result as
                // equals.
                for (int k = 0; k < this.savedToolbarMenus.size(); k++) {
                    if (this.savedToolbarMenus.get(k) != savedToolbarListBefore.get(k)) {
                        needSaveAgain = true;
                        break;
                    }
                }
                if (!needSaveAgain) {
                    for (int k = 0; k < this.savedMoreMenus.size(); k++) {
                        if (this.savedMoreMenus.get(k) != savedMoreListBefore.get(k)) {
                            needSaveAgain = true;
                            break;
                        }
                    }
                }
            }
        }

        if (needSaveAgain) {
            Logger.e("CustomToolbarData", "CHANGED!! saveData again.");
            saveData(this.savedToolbarMenus, this.savedMoreMenus, false);
        }    	
    }
    
    /**
     * In manual blue-light mode NIGHTMODE is removed and re-added, so it appears once, at the end;
     * otherwise it is removed. The list must be resizable.
     */
    public List<MenuType> applyNightMode(List<MenuType> menuList) {
    	if (menuList != null) {
    		if (BlueLightFilterManager.getInstance().isManualMode()) {
				menuList.remove(MenuType.NIGHTMODE);
				menuList.add(MenuType.NIGHTMODE);
			}
			else {
				menuList.remove(MenuType.NIGHTMODE);
			}
    	}    	    	
        return menuList;
    }
    
    /**
     * Custom mode adds or removes fixed menus according to the toolbar; default mode strips all of
     * them.
     */
    public List<MenuType> filterByMode(List<MenuType> menuList) {
        if (menuList != null) {
            if (this.customToolbarEnabled) {
                applyFixedMenus(menuList);
            } else {
                removeFixedMenus(menuList);
            }
        }
        return menuList;
    }

    /**
     * The order matters: toolbar defaults come first, then more menus, then fixed menus. A short
     * saved toolbar is filled from the earlier arrays before later ones spill into the more list.
     */
    private boolean checkDroppedMenus(List<MenuType> moreMenuList, List<MenuType> toolbarMenuList) {
        Logger.d("CustomToolbarData", "checkDroppedMenu(). toolbarMenuList size =" + (toolbarMenuList == null? "null" :toolbarMenuList.size() ));

        boolean modified = false;
        
        modified |= addDroppedMenus(TOOLBAR_MENUS, moreMenuList, toolbarMenuList);
        modified |= addDroppedMenus(MORE_MENUS, moreMenuList, toolbarMenuList);
        modified |= addDroppedMenus(FIXED_MENUS, moreMenuList, toolbarMenuList);
        
        return modified;
    }
    
    /**
     * Each menu found in neither list goes to the toolbar while it holds fewer than 7 entries, and
     * otherwise to the more list. For example, a toolbar of 6 missing both SHARE and MORE gets
     * SHARE, reaching 7, and MORE then goes to the more list.
     */
    private boolean addDroppedMenus(MenuType[] fullList, List<MenuType> moreMenuList, List<MenuType> toolbarMenuList) {
        boolean modified = false;

        if (fullList == null || moreMenuList == null) {
            return modified;
        }


        MenuType type;
        for (int i = 0; i < fullList.length; i++) {
            type = fullList[i];
            if (!containsMenu(type, moreMenuList, toolbarMenuList)) { 
                if (toolbarMenuList != null && toolbarMenuList.size() < 7) {
                    toolbarMenuList.add(type);
                    Logger.e("CustomToolbarData", "FOUND DROPPED MENU! add to toolbar. type=" + type.getItemStrId());
                }
                else {
                    moreMenuList.add(type);
                    Logger.e("CustomToolbarData", "FOUND DROPPED MENU! add to more menu. type=" + type.getItemStrId());
                }            	
                modified = true;
            }
        }

        return modified;
    }

    /**
     * A null list counts as not containing the menu.
     */
    private boolean containsMenu(MenuType type, List<MenuType> moreMenuList, List<MenuType> toolbarMenuList) {
        if (toolbarMenuList != null && toolbarMenuList.contains(type)) {
            return true;
        }

        if (moreMenuList != null && moreMenuList.contains(type)) {
            return true;
        }

        return false;
    }
    
    private List<MenuType> parseToolbarData(String menuDataStr) {
        return parseMenuData(menuDataStr, TOOL_MENU_DATA_PREFIX);
    }

    private List<MenuType> parseMoreMenuData(String menuDataStr) {
        return parseMenuData(menuDataStr, MORE_MENU_DATA_PREFIX);
    }
    
    /**
     * Returns an empty list when the string or prefix is empty or the prefix is absent. Ids not in
     * menuTypeMap are skipped, including empty tokens from double spaces. split also drops
     * trailing empty tokens, so the trailing space left by migrateOldData adds nothing.
     */
    private List<MenuType> parseMenuData(String menuDataStr, 
        String prefix) {
        List<MenuType> menuList = new ArrayList<MenuType>();
        
        if (!TextUtils.isEmpty(menuDataStr) && !TextUtils.isEmpty(prefix) && menuDataStr.startsWith(prefix)) {
        	menuDataStr = menuDataStr.substring(prefix.length());
            String[] menuStr = menuDataStr.split(" ");
            String str;
            MenuType type;
            
            Logger.d("CustomToolbarData", "=======" + prefix + "========");
            
            for (int i = 0; i < menuStr.length; i++) {
                str = menuStr[i];
                Logger.d("CustomToolbarData", "[" + i + "] " + str);
                
                type = this.menuTypeMap.get(str);
                if (type != null) {
                    menuList.add(type);
                }
            }
        }
        
        return menuList;
    }
    
    /**
     * Returns an empty string with no prefix for a null or empty list, and never writes NIGHTMODE.
     * A space follows every written id except the one at the last index, so when NIGHTMODE is last
     * the previous id keeps a trailing space, which split later discards.
     */
    private String toDataString(List<MenuType> menuList, String prefix) {
        StringBuilder menuStr = new StringBuilder();
        
        if (menuList != null && menuList.size() > 0) {
            menuStr.append(prefix);
            int count = menuList.size();
            for (int i = 0; i < count; i++) {
                if (menuList.get(i) == MenuType.NIGHTMODE) {
                    continue;
                }

                menuStr.append(menuList.get(i).getItemStrId());
                if (i != count - 1) {
                    menuStr.append(" ");
                }
            }
        }
        
        return menuStr.toString();
    }
    
    /**
     * Rebuilds the string under V1- by translating each old id with toShortCode, dropping unknown
     * ones and putting a space after each. Empty input, or input that does not split into two
     * parts, yields just V1-, which readPrefData turns into no data. A part without its expected
     * prefix is left out: a toolbar part lacking T: gives V1-|M:..., whose toolbar parses to an
     * empty list.
     */
    private String migrateOldData(String dataStr) { // 구 버전 데이터 포맷 마이그레이션
        String result = VERSION_PREFIX;
        if (TextUtils.isEmpty(dataStr)) {
        	return result;
        }
        
        String[] dataArray = dataStr.split("\\" + TOOLBAR_DATA_DIVIDER);
        if (dataArray == null || dataArray.length != 2) {
            return result;
        }

        String migratedStr;
        String[] menuStr;
        String str;
        String shortCode;

        migratedStr = dataArray[0];
        if (migratedStr.startsWith(TOOL_MENU_DATA_PREFIX)) { // 툴 메뉴 데이타 검사
            migratedStr = migratedStr.substring(TOOL_MENU_DATA_PREFIX.length());
            menuStr = migratedStr.split(" ");

            result += TOOL_MENU_DATA_PREFIX;
            if (menuStr != null) {
                for (int i = 0; i < menuStr.length; i++) {
                    str = menuStr[i];
                    shortCode = toShortCode(str);
                    if (shortCode != null) {
                        result += shortCode + " ";
                    }
                }
            }
        }

        migratedStr = dataArray[1];
        if (migratedStr.startsWith(MORE_MENU_DATA_PREFIX)) { // 더보기 메뉴 데이타 검사
            migratedStr = migratedStr.substring(MORE_MENU_DATA_PREFIX.length());
            menuStr = migratedStr.split(" ");

            result += TOOLBAR_DATA_DIVIDER + MORE_MENU_DATA_PREFIX;
            if (menuStr != null) {
                for (int i = 0; i < menuStr.length; i++) {
                    str = menuStr[i];
                    shortCode = toShortCode(str);
                    if (shortCode != null) {
                        result += shortCode + " ";
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Fixed table from old ids to current short codes; returns null for an empty or unknown id.
     */
    private String toShortCode(String oldID) {
        if (!TextUtils.isEmpty(oldID)) {
            if ("HOME".equals(oldID)) {
                return "HM";
            }
            else if ("PREV".equals(oldID)) {
                return "PV";
            }
            else if ("NEXT".equals(oldID)) {
                return "NX";
            }
            else if ("RFSH".equals(oldID)) {
                return "RF";
            }
            else if ("BOMK".equals(oldID)) {
                return "BM";
            }
            else if ("SHRE".equals(oldID)) {
                return "SR";
            }
            else if ("MORE".equals(oldID)) {
                return "MR";
            }
            else if ("CAPT".equals(oldID)) {
                return "CT";
            }
            else if ("URLC".equals(oldID)) {
                return "UC";
            }
            else if ("ASCT".equals(oldID)) {
                return "AC";
            }
            else if ("BMLT".equals(oldID)) {
                return "BL";
            }
            else if ("DNLD".equals(oldID)) {
                return "DL";
            }
            else if ("BRSR".equals(oldID)) {
                return "BR";
            }
            else if ("DICT".equals(oldID)) {
                return "ED";
            }
            else if ("TRNS".equals(oldID)) {
                return "TR";
            }
            else if ("STLT".equals(oldID)) {
                return "SL";
            }
            else if ("SIPG".equals(oldID)) {
                return "SP";
            }
            else if ("MEMO".equals(oldID)) {
                return "MO";
            }
            else if ("PDF".equals(oldID)) {
                return "PS";
            }
            else if ("SETG".equals(oldID)) {
                return "AS";
            }
            else if ("SRCH".equals(oldID)) {
                return "SC";
            }
            else if ("OPPG".equals(oldID)) {
                return "OP";
            }
            else if ("GTOP".equals(oldID)) {
                return "GT";
            }
        }
        return null;
    }
}
