/*
 * Fetches the slide menu's service list with a GET request and counts how many service rows the
 * answer holds. request resets the count, maps one "code" column for each service row and opens
 * the URL; the base class then calls updateRow once for each parsed row, so getMenuCount gives the
 * number of services only after parsing has run.
 */
package com.nhn.android.search.dao.main.slidemenu;

import android.content.Context;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.apptoolkit.ListConnection;
import com.nhn.android.apptoolkit.XPathColumnList;
import com.nhn.android.data.ServerConfig;

/**
 * Requests the slide menu's service list (the one SlideMenuDataLoader reads) and counts its services.
 */
public class SlideMenuConnection extends ListConnection {

    static final String ROW_PATH = "/message/result/serviceList/service";

    private int menuCount = 0;

    public boolean request(Context context) {
        menuCount = 0;
        create(0, false, null);
        XPathColumnList col = XPathColumnList.newInstance();
        col.create("slideMenu");
        col.addColumnXPath("code", "code");
        setXPathColumn(ROW_PATH, col);
        return openURL(ServerConfig.slideAllServiceApiUrl, METHOD_GET);
    }

    public int getMenuCount() {
        return menuCount;
    }

    @Override
    protected boolean updateRow(DbRow row, DbRow exRow) {
        menuCount++;
        return super.updateRow(row, exRow);
    }
}
