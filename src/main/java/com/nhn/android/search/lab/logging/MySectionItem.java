/*
 * Copies a panel's id, URL and title at construction, for later encoding in add/delete logs.
 */
package com.nhn.android.search.lab.logging;

import com.nhn.android.search.dao.mainv2.PanelData;

public class MySectionItem {
    String id;
    String url;
    String title;

    public MySectionItem(PanelData data){
        id=data.id();
        url=data.url;
        title=data.title;
    }
}
