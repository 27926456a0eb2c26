/*
 * Builds a lab log of two menu lists: the toolbar menus go in tes and the invite menus in mes.
 * Each list is written as its menus' two-character ids joined by semicolons.
 */
package com.nhn.android.search.lab.logging;

import android.net.Uri;

import com.nhn.android.search.browser.menu.common.MenuType;

import java.util.List;

public class ToolbarLog extends LabLogBase {

    List<MenuType> toolbarMenus;
    List<MenuType> inviteMenus;

    public ToolbarLog(List<MenuType> toolbarMenus, List<MenuType> inviteMenus) {
        super(LoggingType.TOOLBAR.getCode());

        this.toolbarMenus = toolbarMenus;
        this.inviteMenus = inviteMenus;
    }

    /**
     * A null list gives "". Ids that are null or not exactly two characters are skipped, and the
     * trailing semicolon is cut. For example, ids "ab", null, "xyz", "cd" give "ab;cd".
     */
    private String menuCodes(List<MenuType> menus) {
        String menuCodes = "";
        if (menus != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < menus.size(); i++) {
                String menuCode = menus.get(i).getItemStrId();
                if (menuCode == null || menuCode.length() != 2) {
                    continue;
                }
                builder.append(menuCode).append(";");
            }
            menuCodes = builder.toString();
            if(menuCodes.endsWith(";") == true){
                menuCodes = menuCodes.substring(0, menuCodes.length()-1);
            }
        }
        return menuCodes;
    }

    @Override
    public void appendParams() {
        String parentTemp = urlBuilder.build().toString();
        // Adds tes and mes by string concatenation and reparsing rather than appendQueryParameter,
        // so the values go in as raw text. The leading "&" works because buildUrl's common
        // parameters have already started the query.
        urlBuilder = Uri.parse(parentTemp + "&" + "tes=" + menuCodes(toolbarMenus) + "&" + "mes=" + menuCodes(inviteMenus)).buildUpon();
    }
}
